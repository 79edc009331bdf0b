/*
 * Two constants naming which form a signature takes: image or points.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

public enum SignatureType {
    SignatureImage,
    SignaturePoints
}
