/*
 * Enumerates three profile levels, Basic, Standard and Extended; SaleProfile holds one of them.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum GenericProfile {
    Basic,
    Standard,
    Extended
}
