package com.solralio.vim.api.common.payment_instrument_data;

/**
 *
 *
 *	<p><b>Applicable in messages:</b></p>
 *
 * {@link com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData}
 */
public enum PaymentInstrumentType {
	/**
	 * Card used for payment.
	 */
	Card,
	/**
	 * Cash used for payment.
	 */
	Cash,
	/**
	 * Alternative payment methods.
	 */
	AlternativePayment
}
