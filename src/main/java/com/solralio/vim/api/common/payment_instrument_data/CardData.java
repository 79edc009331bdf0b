/*
 * Immutable snapshot of the card behind a payment: brand, maskedPan value, entry mode, country
 * code and a SensitiveCardData object. The nested Builder gathers values in any order, and build
 * passes them to the private constructor, which copies each reference with no validation.
 * PaymentInstrumentData carries one of these in its cardData field.
 */
package com.solralio.vim.api.common.payment_instrument_data;

import com.solralio.vim.api.common.EntryModeType;
import com.solralio.vim.api.common.sensitive_card_data.SensitiveCardData;

/**
 *
 *
 *	<p><b>Applicable in messages:</b></p>
 *
 * {@link com.solralio.vim.api.common.payment_instrument_data.PaymentInstrumentData}
 */
public class CardData {


	private final String paymentBrand;
	private final String maskedPan;
	private final EntryModeType entryMode;
	/**
	 * This is a boxed Integer rather than an int, so an unset country code stays null instead of
	 * defaulting to 0.
	 */
	private final Integer cardCountryCode;
	private final SensitiveCardData sensitiveCardData;

	public String getPaymentBrand() {
		return paymentBrand;
	}

	public String getMaskedPan() {
		return maskedPan;
	}

	public EntryModeType getEntryMode() {
		return entryMode;
	}

	public Integer getCardCountryCode() {
		return cardCountryCode;
	}

	public SensitiveCardData getSensitiveCardData() {
		return sensitiveCardData;
	}

	private CardData(Builder builder) {
		this.paymentBrand = builder.paymentBrand;
		this.maskedPan = builder.maskedPan;
		this.entryMode = builder.entryMode;
		this.cardCountryCode = builder.cardCountryCode;
		this.sensitiveCardData = builder.sensitiveCardData;
	}

	@Override
	public String toString() {
		return "CardData{" +
				"paymentBrand='" + paymentBrand + '\'' +
				", maskedPan='" + maskedPan + '\'' +
				", entryMode=" + entryMode +
				", cardCountryCode=" + cardCountryCode +
				", sensitiveCardData=" + sensitiveCardData +
				'}';
	}

	/**
	 * Declares no constructor, so Java's default public one is used. Each setter returns the same
	 * builder to allow chaining, and a later call overwrites an earlier one.
	 */
	public static final class Builder {
		private String paymentBrand;
		private String maskedPan;
		private EntryModeType entryMode;
		private Integer cardCountryCode;
		private SensitiveCardData sensitiveCardData;

		public final Builder paymentBrand(String val) {
			paymentBrand = val;
			return this;
		}

		public final Builder maskedPan(String val) {
			maskedPan = val;
			return this;
		}

		public final Builder entryMode(EntryModeType val) {
			entryMode = val;
			return this;
		}

		public final Builder cardCountryCode(Integer val) {
			cardCountryCode = val;
			return this;
		}

		public final Builder sensitiveCardData(SensitiveCardData val) {
			sensitiveCardData = val;
			return this;
		}

		public final CardData build() {
			return new CardData(this);
		}
	}


}
