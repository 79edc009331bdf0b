/*
 * Base for the collectors: each subclass builds a SystemInformation, reusing these helpers, which
 * read JVM system properties and Runtime figures as strings. The memory values are bytes of JVM
 * memory, not device RAM.
 */
package com.solralio.vim.internal.system_information_collector;

abstract class InformationCollector {

	abstract SystemInformation getSystemInformation();

	String getOSName() {
		return System.getProperty("os.name");
	}

	String getOSVersion() {
		return System.getProperty("os.version");
	}

	String getTotalMemory() {
		return Long.toString(Runtime.getRuntime().totalMemory());
	}

	String getFreeMemory() {
		return Long.toString(Runtime.getRuntime().freeMemory());
	}

	String getAvailableProcessors() {
		return Integer.toString(Runtime.getRuntime().availableProcessors());
	}

	String getRuntimeVersion() {
		return System.getProperty("java.version");
	}

}
