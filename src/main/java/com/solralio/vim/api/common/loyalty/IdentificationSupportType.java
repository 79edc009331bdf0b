package com.solralio.vim.api.common.loyalty;

/**
 *
 *
 *	<p><b>Applicable in messages:</b></p>
 *
 * {@link com.solralio.vim.api.common.loyalty.LoyaltyAccountId}
 */
public enum IdentificationSupportType {
    /**
     * The POS System should not read loyalty cards.
     */
    NoCard,
    /**
     * Traditional Loyalty Magnetic Card.
     */
    LoyaltyCard,
    /**
     * Hybrid payment card/loyalty card.
     */
    HybridCard,
    /**
     * External loyalty system.
     */
    LinkedCard
}
