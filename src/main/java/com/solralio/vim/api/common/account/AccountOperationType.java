/*
 * Lists the four kinds of operation an account result can report.
 */
package com.solralio.vim.api.common.account;

public enum AccountOperationType {
  CompletePayment,
  PartialPayment,
  PrintAccount,
  PrintReceipt
}
