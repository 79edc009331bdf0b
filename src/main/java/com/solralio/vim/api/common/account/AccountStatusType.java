/*
 * Lists the three account states; Locked requires a lock owner in AccountItem.
 */
package com.solralio.vim.api.common.account;

public enum AccountStatusType {
  Open,
  Locked,
  Closed
}
