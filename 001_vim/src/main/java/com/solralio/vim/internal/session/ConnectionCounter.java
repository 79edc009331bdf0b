/*
 * Keeps a count checked against a fixed maximum, with every method synchronized on the instance so
 * concurrent callers share one count; tryIncrement refuses at the limit, while increment always
 * counts and only reports overflow.
 */
package com.solralio.vim.internal.session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionCounter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionCounter.class);

	//
	// Data
	//
	
	private final int maxCount;
	private int count;
	
	//
	// Methods
	//
	
	public ConnectionCounter(final int maxCount) {
		this.count = 0;
		this.maxCount = maxCount;
	}
	
	public final synchronized boolean tryIncrement() {
		if(this.count < maxCount) {
			this.count++;
			return true;
		}
		return false;
	}
	
	/**
	 * Counts even past the limit, so a false result still needs a decrement; with maxCount 2 and
	 * count 2, count becomes 3 and false is returned.
	 */
	public final synchronized boolean increment() {
		this.count++;
		if(this.count <= this.maxCount) {
			return true;
		}
		return false;
	}

	public final synchronized void decrement() {
		if(this.count > 0) {
			this.count--;
		} else {
			LOGGER.warn("Terminal count already zero");
		}
	}
	
	public final synchronized void reset() {
		this.count = 0;
	}

}
