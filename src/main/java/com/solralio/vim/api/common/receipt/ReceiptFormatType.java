package com.solralio.vim.api.common.receipt;

/**
 * The receipt content format.
 */
public enum ReceiptFormatType {

    /**
     * Plain text content.
     */
    Text
}
