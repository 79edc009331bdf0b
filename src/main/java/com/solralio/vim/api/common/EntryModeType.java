/*
 * Entry modes covering keyed, scanned, chip, magnetic stripe, contactless and mobile entry.
 */
package com.solralio.vim.api.common;

public enum EntryModeType {
	RFID,
	Keyed,
	Manual,
	File,
	Scanned,
	MagStripe,
	ICC,
	SynchronousICC,
	Tapped,
	Contactless,
	Mobile
}
