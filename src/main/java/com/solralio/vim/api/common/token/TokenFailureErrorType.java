/*
 * Error values a TokenResponse carries; its builder requires one when the result is Failure.
 */
package com.solralio.vim.api.common.token;

public enum TokenFailureErrorType {
    NotFound,
    UnreachableHost,
    Refusal,
    NotAllowed,
    MessageFormat,
    RetrievalFailed
}
