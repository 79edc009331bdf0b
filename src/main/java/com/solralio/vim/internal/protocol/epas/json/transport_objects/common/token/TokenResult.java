/*
 * Success or failure of a token response, set beside its error condition.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum TokenResult {
    Success,
    Failure
}
