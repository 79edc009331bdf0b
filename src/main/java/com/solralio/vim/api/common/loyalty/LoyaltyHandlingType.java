package com.solralio.vim.api.common.loyalty;

/**
 * Whether loyalty system operations are permitted for the transaction.
 */
public enum LoyaltyHandlingType {
	/**
	 * loyalty system operation is forbidden
	 */
	Forbidden,
	/**
	 * loyalty system operation is allowed.
	 */
	Allowed
}
