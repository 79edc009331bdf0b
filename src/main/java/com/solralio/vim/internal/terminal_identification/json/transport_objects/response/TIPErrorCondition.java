/*
 * Reason codes a response can carry alongside its result.
 */
package com.solralio.vim.internal.terminal_identification.json.transport_objects.response;

public enum TIPErrorCondition {
    MessageFormat, UnavailableService,
    Refusal
}
