/*
 * Retrieval modes for a TokenRequest; its builder defaults to CreateIfNotExisting.
 */
package com.solralio.vim.api.common.token;

public enum TokenRetrievalType {
    CreateIfNotExisting,
    RetrieveOnly
}
