/*
 * Chooses and builds the collector for the current platform. It probes for android.app.Activity to
 * pick one of two class names, loads that class by name, and calls its public no-argument
 * constructor. On any exception it falls back to CommonInformationCollector. Loading by name means
 * this class never refers directly to the Android-dependent one.
 */
package com.solralio.vim.internal.system_information_collector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InformationCollectorFactory {

	private static final Logger logger =
			LoggerFactory.getLogger(InformationCollectorFactory.class);

	private static final String ANDROID_INFORMATION_COLLECTOR_CLASS =
			"com.solralio.vim.internal.system_information_collector.AndroidInformationCollector";
	/**
	 * If this class can't be loaded or built, createInformationCollector logs a warning and
	 * returns CommonInformationCollector.
	 */
	private static final String COMPUTER_INFORMATION_COLLECTOR_CLASS =
			"com.solralio.vim.internal.system_information_collector.ComputerInformationCollector";

	private InformationCollectorFactory() {
		throw new IllegalStateException("Utility class");
	}

	static InformationCollector createInformationCollector() {
		InformationCollector collector;
		try {
			collector = createInformationCollectorWithClass(getSystemInformationCollectorClassName());
		} catch (Exception e) {
			// Catching Exception covers every reflective failure declared below, and also a
			// ClassCastException when the loaded class isn't an InformationCollector.
			logger.warn("Failed to create system specific information collector: ", e);
			collector = new CommonInformationCollector();
		}
		return collector;
	}

	@SuppressWarnings("unchecked")
	private static InformationCollector createInformationCollectorWithClass(String className) throws
			ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, NoSuchMethodException, SecurityException {
		Class cls = Class.forName(className);
		Constructor constructor = cls.getConstructor();
		return (InformationCollector) constructor.newInstance();
	}

	private static String getSystemInformationCollectorClassName() {
		return isAndroid()
				? ANDROID_INFORMATION_COLLECTOR_CLASS
				: COMPUTER_INFORMATION_COLLECTOR_CLASS;
	}

	private static boolean isAndroid() {
		boolean isAndroid;
		try {
			// Used only as a marker: this class exists on the Android runtime and not on a
			// standard JVM, so loading it tests the platform.
			Class.forName("android.app.Activity");
			isAndroid = true;
		} catch (ClassNotFoundException e) {
			isAndroid = false;
		}
		return isAndroid;
	}

}
