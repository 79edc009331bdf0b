package com.solralio.vim.internal.sequence;

/**
 * Integer keys used to pick a counter in SequenceGenerator.nextSequence.
 */
public final class SequenceKey {

	public static final int FIRST = 1;

	public static final int SECOND = 2;
	
	public static final int THIRD = 3;

	private static final int[] VALUES = { FIRST, SECOND, THIRD };
}
