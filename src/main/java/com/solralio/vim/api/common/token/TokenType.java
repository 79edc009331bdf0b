/*
 * Token kinds; the Token and TokenRequest builders both reject a missing type.
 */
package com.solralio.vim.api.common.token;

public enum TokenType {
    Transaction,
    Customer
}
