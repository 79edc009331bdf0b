/*
 * Lists image formats for signature image data; PNG is the only value.
 */
package com.solralio.vim.api.common.signature_capture;

public enum ImageFormatType {
    PNG;
}
