package com.solralio.vim.api;

/**
 * Static class for accessing some information about the library
 */
public class VimInfo {

	/**
	 * Both values are printed in the banner that createVim logs.
	 */
	private static final String type = "vim-android";
	private static final String version = "1.1.4";

	private VimInfo() {
		throw new IllegalStateException("Utility class");
	}

	public static String getVimType() {
		return type;
	}

	public static String getVimVersion() {
		return version;
	}
}
