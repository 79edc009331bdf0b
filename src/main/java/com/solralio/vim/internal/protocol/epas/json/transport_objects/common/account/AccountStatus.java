/*
 * Enumerates three account states, Open, Locked and Closed; AccountSearchCriteria filters by an
 * array of them.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

public enum AccountStatus {
    Open,
    Locked,
    Closed
}
