/*
 * Immutable description of the instrument behind a payment or a balance: a PaymentInstrumentType
 * plus optional CardData and AlternativePaymentData. The nested Builder collects the values, and
 * the private constructor copies them unchanged. The type is not checked against which detail
 * object is present, so callers choose what to fill; for example, Card with cardData set and
 * alternativePaymentData left null. PaymentAccountStatus refers to one of these.
 */
package com.solralio.vim.api.common.payment_instrument_data;

/**
 *
 *
 *	<p><b>Applicable in messages:</b></p>
 * <p> {@link com.solralio.vim.api.common.balance_inquiry.PaymentAccountStatus}</p>
 */
public class PaymentInstrumentData {

	private final PaymentInstrumentType paymentInstrumentType;
	private final CardData cardData;
	private final AlternativePaymentData alternativePaymentData;

	public PaymentInstrumentType getPaymentInstrumentType() {
		return paymentInstrumentType;
	}

	public CardData getCardData() {
		return cardData;
	}

	public AlternativePaymentData getAlternativePaymentData() {
		return alternativePaymentData;
	}


	@Override
	public String toString() {
		return "PaymentInstrumentData{" +
				"paymentInstrumentType=" + paymentInstrumentType +
				", cardData=" + cardData +
				", alternativePaymentData=" + alternativePaymentData +
				'}';
	}

	public static final class Builder {
		private PaymentInstrumentType paymentInstrumentType;
		private CardData cardData;
		private AlternativePaymentData alternativePaymentData;

		public Builder() {
		}

		public final Builder paymentInstrumentType(PaymentInstrumentType val) {
			paymentInstrumentType = val;
			return this;
		}

		public final Builder cardData(CardData val) {
			cardData = val;
			return this;
		}

		public final Builder alternativePaymentData(AlternativePaymentData val) {
			alternativePaymentData = val;
			return this;
		}

		public final PaymentInstrumentData build() {
			return new PaymentInstrumentData(this);
		}
	}

	/**
	 * Each field is copied from the builder into this instance, so later builder calls do not
	 * affect an instance that is already built.
	 */
	private PaymentInstrumentData(Builder builder) {
		this.paymentInstrumentType = builder.paymentInstrumentType;
		this.cardData = builder.cardData;
		this.alternativePaymentData = builder.alternativePaymentData;
	}

}
