/*
 * Fallback collector used when the platform-specific one can't be created; it sets only OS name,
 * version and JVM memory and leaves the other fields null.
 */
package com.solralio.vim.internal.system_information_collector;

class CommonInformationCollector extends InformationCollector {

	@Override
	SystemInformation getSystemInformation() {
		return new SystemInformation.Builder()
				.osName(getOSName())
				.osVersion(getOSVersion())
				.freeMemory(getFreeMemory())
				.totalMemory(getTotalMemory())
				.build();
	}

}
