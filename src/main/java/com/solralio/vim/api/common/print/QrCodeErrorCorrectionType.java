package com.solralio.vim.api.common.print;

/**
 * Error correction level for QR codes; a higher level recovers more damaged data.
 */
public enum QrCodeErrorCorrectionType {

    /**
     * Enables recovery of 7% of data.
     */
    Low,

    /**
     * Enables recovery of 15% of data.
     */
    Medium,

    /**
     * Enables recovery of 25% of data.
     */
    Quartile,

    /**
     * Enables recovery of 30% of data.
     */
    High
}
