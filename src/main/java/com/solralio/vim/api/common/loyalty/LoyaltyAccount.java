/*
 * Immutable pairing of a LoyaltyAccountId with a loyalty brand string, assembled through the
 * nested Builder with no validation, so either field may be null.
 */
package com.solralio.vim.api.common.loyalty;

public class LoyaltyAccount {

	private final LoyaltyAccountId loyaltyAccountId;
	private final String loyaltyBrand;
	public LoyaltyAccountId getLoyaltyAccountId() {
		return loyaltyAccountId;
	}

	public String getLoyaltyBrand() {
		return loyaltyBrand;
	}

	private LoyaltyAccount(Builder builder) {
		this.loyaltyAccountId = builder.loyaltyAccountId;
		this.loyaltyBrand = builder.loyaltyBrand;
	}

	@Override
	public String toString() {
		return "LoyaltyAccount{" +
				"loyaltyAccountId=" + loyaltyAccountId +
				", loyaltyBrand='" + loyaltyBrand + '\'' +
				'}';
	}

	/**
	 * Declares no constructor, so Java supplies the default public one, and new
	 * LoyaltyAccount.Builder() works like the explicit constructors in the other builders.
	 */
	public static final class Builder {
		private LoyaltyAccountId loyaltyAccountId;
		private String loyaltyBrand;


		public final Builder loyaltyAccountId(LoyaltyAccountId val) {
			loyaltyAccountId = val;
			return this;
		}

		public final Builder loyaltyBrand(String val) {
			loyaltyBrand = val;
			return this;
		}

		public final LoyaltyAccount build() {
			return new LoyaltyAccount(this);
		}
	}

}
