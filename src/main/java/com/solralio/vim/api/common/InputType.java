/*
 * Input kinds; Barcode is the only member, matching Input's barcode field.
 */
package com.solralio.vim.api.common;

public enum InputType {
	Barcode
}
