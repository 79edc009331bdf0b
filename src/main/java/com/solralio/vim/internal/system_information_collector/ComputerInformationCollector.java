/*
 * Builds the system information of a desktop JVM from the operating system, memory and primary
 * screen, filling the builder field by field. getSystemInformation is the entry point. The two
 * screen getters each call getScreenSize, which returns null instead of throwing when no display
 * can be used, so the build succeeds on servers too.
 */
package com.solralio.vim.internal.system_information_collector;

import java.awt.AWTError;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Collector for a desktop JVM. The JVM cannot tell the device manufacturer, model or Bluetooth
 * support, so those stay null as with the common collector.
 */
class ComputerInformationCollector extends InformationCollector {

	public ComputerInformationCollector() {
	}

	@Override
	SystemInformation getSystemInformation() {
		// The OS and memory values come from the inherited getters; only the screen size is worked
		// out in this class.
		return new SystemInformation.Builder()
				.osName(getOSName())
				.osVersion(getOSVersion())
				.totalMemory(getTotalMemory())
				.freeMemory(getFreeMemory())
				.screenSizeWidth(getScreenSizeWidth())
				.screenSizeHeight(getScreenSizeHeight())
				.build();
	}

	/**
	 * Size of the primary screen in pixels; null when the JVM has no display.
	 */
	String getScreenSizeWidth() {
		// Each getter asks the toolkit again, so the width and the height come from separate
		// calls.
		Dimension screenSize = getScreenSize();
		return screenSize == null ? null : Integer.toString(screenSize.width);
	}

	/**
	 * Same rule as the width: null when no display is available, otherwise the height in pixels as
	 * text.
	 */
	String getScreenSizeHeight() {
		Dimension screenSize = getScreenSize();
		return screenSize == null ? null : Integer.toString(screenSize.height);
	}

	/**
	 * A headless JVM would throw HeadlessException from the toolkit, so it is asked first. A
	 * display that is named (DISPLAY) but cannot be reached throws AWTError, and every later call
	 * NoClassDefFoundError from the failed toolkit class; such a display counts as none.
	 */
	private Dimension getScreenSize() {
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		try {
			return Toolkit.getDefaultToolkit().getScreenSize();
		} catch (AWTError | LinkageError e) {
			return null;
		}
	}
}
