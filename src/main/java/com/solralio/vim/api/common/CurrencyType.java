/*
 * Currencies an amount can be given in, as ISO 4217 codes.
 */
package com.solralio.vim.api.common;

public enum CurrencyType {
	EUR, NOK, SEK, DKK, GBP, USD, HKD, ISK
}
