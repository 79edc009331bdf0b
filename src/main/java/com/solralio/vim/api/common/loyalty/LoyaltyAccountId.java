/*
 * Immutable loyalty account identifier that combines how the id was entered, what kind of
 * identification it is, which identification support applies, and the loyalty id string itself.
 * The nested Builder collects the four values in any order, and build hands them to the private
 * constructor, which copies them without checks, so unset values stay null. LoyaltyAccount holds
 * one of these.
 */
package com.solralio.vim.api.common.loyalty;

import com.solralio.vim.api.common.EntryModeType;

/**
 *
 * <p><b>Applicable in messages:</b></p>
 *
 * {@link com.solralio.vim.api.common.loyalty.LoyaltyAccount}
 */
public class LoyaltyAccountId {

	private final EntryModeType entryMode;
	private final IdentificationType identificationType;
	private final IdentificationSupportType identificationSupportType;
	private final String loyaltyId;
	public EntryModeType getEntryMode() {
		return entryMode;
	}

	public IdentificationType getIdentificationType() {
		return identificationType;
	}

	public IdentificationSupportType getIdentificationSupportType() {
		return identificationSupportType;
	}

	public String getLoyaltyId() {
		return loyaltyId;
	}

	private LoyaltyAccountId(Builder builder) {
		this.entryMode = builder.entryMode;
		this.identificationType = builder.identificationType;
		this.identificationSupportType = builder.identificationSupportType;
		this.loyaltyId = builder.loyaltyId;
	}

	@Override
	public String toString() {
		return "LoyaltyAccountId{" +
				"entryMode=" + entryMode +
				", identificationType=" + identificationType +
				", identificationSupportType=" + identificationSupportType +
				", loyaltyId='" + loyaltyId + '\'' +
				'}';
	}

	public static final class Builder {
		private EntryModeType entryMode;
		private IdentificationType identificationType;
		private IdentificationSupportType identificationSupportType;
		/**
		 * loyaltyId is a free string, and nothing here ties its format to identificationType.
		 */
		private String loyaltyId;


		public final Builder entryMode(EntryModeType val) {
			entryMode = val;
			return this;
		}

		public final Builder identificationType(IdentificationType val) {
			identificationType = val;
			return this;
		}

		/**
		 * This setter is named identificationSupport rather than identificationSupportType, so
		 * callers use this shorter name to fill the identificationSupportType field.
		 */
		public final Builder identificationSupport(IdentificationSupportType val) {
			identificationSupportType = val;
			return this;
		}

		public final Builder loyaltyId(String val) {
			loyaltyId = val;
			return this;
		}

		public final LoyaltyAccountId build() {
			return new LoyaltyAccountId(this);
		}
	}


}
