package com.solralio.vim.api;

import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.internal.VimImpl;
import com.solralio.vim.internal.logging.LogConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating instances of {@link Vim}.
 */
public class VimFactory {

	// System property overrides resource properties.
	// If neither is set, the internal value is the default.
	private static final String IMPLEMENTATION_CLASS_SYSTEM_PROPERTY = "com.solralio.vim.VimImplementationClass";
	private static final String VIM_FACTORY_PROPERTIES = "/vimfactory.properties";
	private static final String STOCK_VIM_CLASS_NAME = VimImpl.class.getName();

	private static final Logger logger = LoggerFactory.getLogger(VimFactory.class);

	private VimFactory() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Creates an implementation of a Vim. This uses reflection to look up which
	 * implementation to load.
	 *
	 * @param config
	 *            VimConfig
	 * @return an implementation of an {@link Vim}
	 */
	public static Vim createVim(VimConfig config) {
		// Checked before logging is configured, since configuration reads from config.
		if (config == null) {
			throw new NullPointerException("config is null");
		}

		try {
			// Logging is configured first so that the banner and any failure while loading the
			// class are written to the configured log.
			LogConfiguration.configure(config.getLogLocation(), config.getLogLevel(), config.getLogAdditivity());
			logBasicInfo(config);
			return createVimWithClass(getImplementationClassName(), config);

		} catch (Exception e) {
			// Every failure, including reflection errors, is wrapped; the message reads the
			// implementation name again, so it reflects the current property values.
			throw new IllegalStateException(
					"Failed to construct Vim instance using " + getImplementationClassName(), e);
		}
	}

	private static void logBasicInfo(VimConfig config) {
		logger.info("========== " + VimInfo.getVimType() + " " + VimInfo.getVimVersion() + " ==========");
		logger.info("Logger: " + logger.getClass());
		logger.info(config.toString());
	}

	/**
	 * Retrieves the name of the implementation of Vim that
	 * {@code createVim} will instantiate. This is determined by a system
	 * property or the library's resources. If neither names an implementation,
	 * the internal class is returned.
	 *
	 * @return the fully qualified name of the implementation of {@code Vim}
	 */
	private static String getImplementationClassName() {
		// If there's a property set with the system property, use that
		String result = System.getProperty(IMPLEMENTATION_CLASS_SYSTEM_PROPERTY);
		// The system property takes precedence over the resource file, even when it is empty.
		if (result != null) {
			return result;
		}
		// Otherwise use the resources
		Properties props = new Properties();
		try {
			// The resource path is absolute, so it is resolved from the classpath root, not this
			// package.
			InputStream inputStream = VimFactory.class.getResourceAsStream(VIM_FACTORY_PROPERTIES);
			if (inputStream != null) {
				props.load(inputStream);
				// If there is no VimImplementationClass key at hand, the
				// stock implementation is returned.
				result = props.getProperty("VimImplementationClass", STOCK_VIM_CLASS_NAME);
			} else {
				result = STOCK_VIM_CLASS_NAME;
			}
		}
		// Reading the properties failed; fall back to the stock implementation.
		catch (IOException e) {
			result = STOCK_VIM_CLASS_NAME;
		}
		return result;
	}

	/**
	 * The class must implement Vim and have a public constructor taking VimConfig; otherwise a
	 * ClassCastException or NoSuchMethodException is thrown.
	 */
	private static Vim createVimWithClass(final String className, VimConfig config)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		// Loading the class may throw ClassNotFoundException
		// This may be caused by not having the relevant JAR files
		// on the classpath.
		Class<?> theClass = Class.forName(className);

		Constructor<?> constructor = null;
		Vim vim = null;

		// createVim never passes null, so the no-argument constructor is reached only by other
		// callers.
		if (config != null) {
			// Construct object with VimConfig
			constructor = theClass.getConstructor(VimConfig.class);
			vim = ((Vim) constructor.newInstance(config));
		} else {
			constructor = theClass.getConstructor();
			vim = ((Vim) constructor.newInstance());
		}
		return vim;
	}
}
