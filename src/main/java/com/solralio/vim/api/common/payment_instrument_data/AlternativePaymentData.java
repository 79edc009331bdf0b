/*
 * Immutable description of a non-card payment: the brand name, how it was entered, and the
 * provider's transaction id. Values pass from the nested Builder to the private constructor
 * unchanged and unchecked. PaymentInstrumentData holds one of these in its alternativePaymentData
 * field.
 */
package com.solralio.vim.api.common.payment_instrument_data;

import com.solralio.vim.api.common.EntryModeType;
import com.solralio.vim.api.common.TransactionId;

/**
 *
 *
 *	<p><b>Applicable in messages:</b></p>
 *
 * {@link com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData}
 */
public class AlternativePaymentData {

	private final String alternativePaymentBrand;
	private final EntryModeType entryMode;
	/**
	 * Holds a reference to a TransactionId, so toString embeds that object's own string form.
	 */
	private final TransactionId providerTransactionId;

	public String getAlternativePaymentBrand() {
		return alternativePaymentBrand;
	}

	public EntryModeType getEntryMode() {
		return entryMode;
	}

	public TransactionId getProviderTransactionId() {
		return providerTransactionId;
	}

	private AlternativePaymentData(Builder builder) {
		this.alternativePaymentBrand = builder.alternativePaymentBrand;
		this.entryMode = builder.entryMode;
		this.providerTransactionId = builder.providerTransactionId;
	}

	@Override
	public String toString() {
		return "AlternativePaymentData{" +
				"alternativePaymentBrand='" + alternativePaymentBrand + '\'' +
				", entryMode=" + entryMode +
				", providerTransactionId=" + providerTransactionId +
				'}';
	}

	/**
	 * Declares no constructor, so Java's default public one is used. Setters may be called in any
	 * order, and the last call for a field wins.
	 */
	public static final class Builder {
		private String alternativePaymentBrand;
		private EntryModeType entryMode;
		private TransactionId providerTransactionId;

		public final Builder alternativePaymentBrand(String val) {
			alternativePaymentBrand = val;
			return this;
		}

		public final Builder entryMode(EntryModeType val) {
			entryMode = val;
			return this;
		}

		public final Builder providerTransactionId(TransactionId val) {
			providerTransactionId = val;
			return this;
		}

		public final AlternativePaymentData build() {
			return new AlternativePaymentData(this);
		}
	}




}
