package com.solralio.vim.internal.sequence;

import java.util.Random;

public final class SequenceGenerator {

	/**
	 * Each counter starts at a random value in 1..Integer.MAX_VALUE, so its first issued value is
	 * at least 2 unless it wraps.
	 */
	private static int serviceIdCounter = 1 + SequenceGenerator.randomStart();
	
        private static int secondCounter = 1 + SequenceGenerator.randomStart();
        
        private static int deviceIdCounter = 1 + SequenceGenerator.randomStart();

	public static String nextSequence(int counterType) {

		if (counterType == SequenceKey.SERVICE_ID) {

			final int sequence = serviceIdCounter = SequenceGenerator.wrapIncrement(serviceIdCounter);
			return String.valueOf(sequence);
		}
		
		if (counterType == SequenceKey.FIRST) {

			final int sequence = secondCounter = SequenceGenerator.wrapIncrement(secondCounter);
			return String.valueOf(sequence);
		}

		if (counterType == SequenceKey.DEVICE_ID) {

			final int sequence = deviceIdCounter = SequenceGenerator.wrapIncrement(deviceIdCounter);
			return String.valueOf(sequence);
		}

		// Any counterType other than FIRST, SERVICE_ID or DEVICE_ID yields null, and no counter advances.
		return null;
	}

	/**
	 * Result stays in 0..Integer.MAX_VALUE-1 for non-negative input, e.g. 2147483646 becomes 0, so
	 * issued values never go negative.
	 */
	public static int wrapIncrement(int value) {

		return (value + 1) % Integer.MAX_VALUE;
	}

	/**
	 * Get a random integer to use as a starting value.
	 */
	private static int randomStart() {

		// Masking clears the sign bit, giving 0..Integer.MAX_VALUE, so adding 1 can overflow only
		// when this returns exactly Integer.MAX_VALUE.
		return new Random().nextInt() & Integer.MAX_VALUE;
	}
}
