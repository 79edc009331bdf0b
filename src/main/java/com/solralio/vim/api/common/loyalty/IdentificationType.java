package com.solralio.vim.api.common.loyalty;

/**
 * Type of identification used.
 *
 *
 *	<p><b>Applicable in messages:</b></p>
 *
 * {@link com.solralio.vim.api.common.loyalty.LoyaltyAccountId}
 */
public enum IdentificationType {
	/**
	 * Primary Account Number
	 */
	PAN,
	/**
	 * ISO Track 2
	 */
	ISOTrack2,
	/**
	 * Account Number
	 */
	AccountNumber,
	/**
	 * Phone Number
	 */
	PhoneNumber
}
