/*
 * Carries a single string, StatementReference, nested in SaleData as SaleToIssuerData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import java.io.Serializable;

public class SaleToIssuerData implements Serializable {

    public String StatementReference;
}
