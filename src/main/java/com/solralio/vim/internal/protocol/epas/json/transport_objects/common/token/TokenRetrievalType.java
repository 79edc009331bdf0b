/*
 * Two modes for a token request: create if missing, or retrieve only.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum TokenRetrievalType {
    CreateIfNotExisting,
    RetrieveOnly
}
