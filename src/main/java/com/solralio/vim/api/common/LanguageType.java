/*
 * Languages, each carrying a two-letter code fixed at declaration; for example, Swedish returns sv
 * from getISO639_1_Language.
 */
package com.solralio.vim.api.common;

public enum LanguageType {
	English("en"), Norwegian("no"), Swedish("sv"), Danish("da"), Finnish("fi");

	/**
	 * This is the ISO 639-1 language code.
	 */
	private final String ISO639_1_Language;

	LanguageType(String ISO639_1_Language) {
		this.ISO639_1_Language = ISO639_1_Language;
	}

	public final String getISO639_1_Language() {
		return ISO639_1_Language;
	}
}
