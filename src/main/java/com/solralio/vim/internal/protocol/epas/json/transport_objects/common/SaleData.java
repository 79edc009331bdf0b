/*
 * Groups the sale side of a message: operator, language, shift, the sale transaction identifier
 * and reference, terminal data, a _vf_TokenRequest array, SaleToPOIData and SaleToAcquirerData
 * strings and a SaleToIssuerData object. Every field is public and may be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenRequest;

import java.io.Serializable;

public class SaleData implements Serializable {

    public String OperatorID;
    public String OperatorLanguage;
    public String ShiftNumber;
    public TransactionIdentificationType SaleTransactionID;
    public String SaleReferenceID;
    public SaleTerminalData SaleTerminalData;
    public _vf_TokenRequest[] _vf_TokenRequest;
    public String SaleToPOIData;
    public String SaleToAcquirerData;
    public SaleToIssuerData SaleToIssuerData;
}
