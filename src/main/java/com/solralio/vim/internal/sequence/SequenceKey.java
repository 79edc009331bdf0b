package com.solralio.vim.internal.sequence;

/**
 * Integer keys used to pick a counter in SequenceGenerator.nextSequence.
 */
public final class SequenceKey {

	public static final int FIRST = 1;

	public static final int SERVICE_ID = 2;
	
	public static final int DEVICE_ID = 3;

	private static final int[] VALUES = { FIRST, SERVICE_ID, DEVICE_ID };
}
