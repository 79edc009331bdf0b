/*
 * Public fields named like the JSON members; the Boolean flags may be null, and PrintHandler reads
 * a null flag as false.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;

import java.io.Serializable;

/**
 * What to print, which kind of document it is, and when the terminal should answer.
 */
public class PrintOutput implements Serializable {
    public DocumentQualifier DocumentQualifier;
    public ResponseMode ResponseMode;
    public OutputContent OutputContent;
    public Boolean IntegratedPrintFlag;
    public Boolean RequiredSignatureFlag;
}
