/*
 * Enumerates three loyalty handling states: Forbidden, Processed and Allowed.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

public enum LoyaltyHandling {
    Forbidden,
    Processed,
    Allowed
}
