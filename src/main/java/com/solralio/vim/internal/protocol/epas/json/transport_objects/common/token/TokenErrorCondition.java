/*
 * Six error conditions a token response can report beside its result.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum TokenErrorCondition {
    NotFound,
    UnreachableHost,
    Refusal,
    NotAllowed,
    MessageFormat,
    RetrievalFailed
}
