/*
 * Result of a TokenResponse; Failure makes its builder require an error value.
 */
package com.solralio.vim.api.common.token;

public enum TokenResultType {
    Success,
    Failure
}
