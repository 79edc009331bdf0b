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
 * Class for constructing {@link Vim} objects.
 */
public class VimFactory {

    private static final String IMPLEMENTATION_CLASS_SYSTEM_PROPERTY = "com.solralio.vim.VimImplementationClass";

    private static final String VIM_FACTORY_PROPERTIES = "/vimfactory.properties";

    private static final String STOCK_VIM_CLASS_NAME = VimImpl.class.getName();

    private static final Logger logger = LoggerFactory.getLogger(VimFactory.class);

    /**
     * Thrown even from reflective instantiation, so no instance can exist.
     */
    private VimFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Constructs a vim instance with a specific implementation found according to the
     * following procedure.
     * <ol>
     * <li>If the application provides a system property named IMPLEMENTATION_CLASS_SYSTEM_PROPERTY,
     * then its implementation value.</li>
     * <li>Otherwise, if vimfactory.properties file exists in the root location it has a property
     * named VimImplementationClass, then the specified implementation class is used.</li>
     * <li>Otherwise, the stock class {@link VimImpl} is used.</li>
     * </ol>
     *
     * @param config used by apps to set up the environment. Must have all mandatory properties set.
     * @return the live Vim object
     * @throws IllegalStateException if the vim object won't be constructed.
     */
    public static Vim createVim(VimConfig config) {

        // A null config is rejected here, so createVimWithClass always receives a non-null config
        // from this path and uses the VimConfig constructor.
        if (config == null) {
            throw new NullPointerException("config is null");
        }

        try {
            // Logging is configured before anything is logged, so the banner and config lines
            // below go to the location and level the config asks for.
            LogConfiguration.configure(config.getLogLocation(), config.getLogLevel(), config.getLogAdditivity());
            logBasicInfo(config);
            // Reflection failures of any kind, and exceptions thrown by the implementation's
            // constructor, are all wrapped into one IllegalStateException by the catch below.
            return createVimWithClass(getImplementationClassName(), config);
        } catch (Exception e) {
            // The class name is resolved a second time for the message; the properties file is
            // read again, and the message shows the name as resolved at that moment.
            throw new IllegalStateException("Failed to construct Vim instance using " + getImplementationClassName(), e);
        }
    }

    private static void logBasicInfo(VimConfig config) {
        logger.info("========== {} {} ==========", VimInfo.getVimType(), VimInfo.getVimVersion());
        logger.info("Logger: {}", logger.getClass());
        logger.info("{}", config);
    }

    /**
     * Resolution order is system property, then the VimImplementationClass key in a classpath-root
     * vimfactory.properties, then the stock VimImpl.
     */
    private static String getImplementationClassName() {

        String implClass;

        // use the class name provided by the application if there is one.
        if ((implClass = System.getProperty(IMPLEMENTATION_CLASS_SYSTEM_PROPERTY)) != null) {
            return implClass;
        }

        // Otherwise see if there is a root vimfactory.properties file which designates the implementation class
        // to use.
        Properties vimFactoryProperties = new Properties();
        InputStream inputStream;

        try {
            // A leading slash makes the lookup relative to the classpath root rather than this
            // package.
            if ((inputStream = VimFactory.class.getResourceAsStream(VIM_FACTORY_PROPERTIES)) != null) {
                vimFactoryProperties.load(inputStream);
                // A present file without the key still falls back to the stock class.
                return vimFactoryProperties.getProperty("VimImplementationClass", STOCK_VIM_CLASS_NAME);
            }
        } catch (IOException ignored) {
            // if there is a problem reading it then assume no file.
            return STOCK_VIM_CLASS_NAME;
        }

        // otherwise use the stock class name if there was no vimfactory.properties file
        return STOCK_VIM_CLASS_NAME;
    }

    /**
     * Creates vim instance with the specified implementation class name. Called by {@link VimFactory#createVim(VimConfig) createVim},
     * which has already confirmed that a name is specified.
     *
     * @return the created vim object
     * @throws ClassNotFoundException    if the class can't be found
     * @throws InstantiationException    if the class can't be instantiated
     * @throws IllegalAccessException    if not allowed access to the class
     * @throws InvocationTargetException if the implementation class constructor threw exception
     * @throws NoSuchMethodException     if the class has no constructor which takes a {@link VimConfig} object.
     */
    private static Vim createVimWithClass(String className, VimConfig config)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {

        // The name must be fully qualified; the class must have a public constructor taking
        // VimConfig and must implement Vim, or the cast throws ClassCastException.
        Class<?> impClass = Class.forName(className);
        if (config != null) {
            Constructor<?> constructor = impClass.getConstructor(VimConfig.class);
            return (Vim) constructor.newInstance(config);
        } else {
            Constructor<?> constructor = impClass.getConstructor();
            return (Vim) constructor.newInstance();
        }
    }

}
