/*
 * Pairs an OutputFormat tag with several alternative content fields; nothing in this class checks
 * that the filled field matches the tag.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;

import java.io.Serializable;

public class OutputContent implements Serializable {

    public OutputFormat OutputFormat;
    public PredefinedContent PredefinedContent;

    /**
     * An array, so text can arrive as several separately styled pieces.
     */
    public OutputText[] OutputText;

    public String OutputXHTML;

    public OutputBarcode OutputBarcode;

    public _vf_OutputSignature _vf_OutputSignature;
}
