/*
 * One receipt document: its kind, its output content and two optional flags.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;

import java.io.Serializable;

/**
 * One receipt returned with a payment or reversal; field names are the JSON keys.
 */
public class PaymentReceipt implements Serializable {
    public DocumentQualifier DocumentQualifier;
    /**
     * Boxed, so an absent flag stays null rather than false.
     */
    public Boolean RequiredSignatureFlag;
    /**
     * Also boxed, so null means the flag was absent, which is not the same as false.
     */
    public Boolean IntegratedPrintFlag;
    public OutputContent OutputContent;
}
