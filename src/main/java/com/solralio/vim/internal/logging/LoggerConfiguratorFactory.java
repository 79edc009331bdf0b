/*
 * Chooses a LoggerConfigurator by inspecting which SLF4J binding is active and instantiates it
 * reflectively. getLoggerConfiguratorClassName reads the binder's logger factory class string and
 * matches it by prefix to one of four configurator class names. createLoggerConfiguratorWithClass
 * loads that class by name and calls its public no-arg constructor. createLoggerConfigurator wraps
 * any failure, including an unknown binding, in a VimConfigException.
 */
package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.impl.StaticLoggerBinder;

/**
 * Suppresses warnings from the raw Class and Constructor types used in the reflective
 * instantiation.
 */
@SuppressWarnings("unchecked")
class LoggerConfiguratorFactory {

    private static final String LOGBACK_CONFIGURATOR_CLASS =
            "com.solralio.vim.internal.logging.LogbackConfigurator";

    private static final String LOG4J1_CONFIGURATOR_CLASS =
            "com.solralio.vim.internal.logging.Log4j1Configurator";

    private static final String LOG4J2_CONFIGURATOR_CLASS =
            "com.solralio.vim.internal.logging.Log4j2Configurator";

    private static final String JDK14_CONFIGURATOR_CLASS =
            "com.solralio.vim.internal.logging.JDK14Configurator";

    /**
     * Matched with startsWith against the binder's factory class string, so anything following the
     * prefix is ignored.
     */
    private static final String LOGBACK_LOGGER_FACTORY_CLASS_STRING_PREFIX =
            "ch.qos.logback.classic.util.ContextSelectorStaticBinder";

    private static final String LOG4J1_LOGGER_FACTORY_CLASS_STRING_PREFIX =
            "org.slf4j.impl.Log4jLoggerFactory";

    private static final String LOG4J2_LOGGER_FACTORY_CLASS_STRING_PREFIX =
            "org.apache.logging.slf4j.Log4jLoggerFactory";

    private static final String JDK14_LOGGER_FACTORY_CLASS_STRING_PREFIX =
            "org.slf4j.impl.JDK14LoggerFactory";

    static LoggerConfigurator createLoggerConfigurator() throws VimConfigException {
        try {
            // Catches every exception, including the VimConfigException thrown for an unknown
            // framework, and wraps it again with a generic message.
            return createLoggerConfiguratorWithClass(getLoggerConfiguratorClassName());
        } catch (Exception e) {
            throw new VimConfigException("Failed to configure logging", e);
        }
    }

    private static LoggerConfigurator createLoggerConfiguratorWithClass(String loggerConfiguratorClassName)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
        // Loading by name means only the configurator for the detected backend is loaded, so
        // classes that reference absent logging libraries are never touched.
        Class loggerConfiguratorClass = Class.forName(loggerConfiguratorClassName);
        // getConstructor finds only public constructors, which is why the package-private Log4j
        // configurators declare an explicit public one.
        Constructor constructor = loggerConfiguratorClass.getConstructor();
        return (LoggerConfigurator) constructor.newInstance();
    }

    private static String getLoggerConfiguratorClassName() throws VimConfigException {
        String loggerConfiguratorClassName;

        StaticLoggerBinder singleton = StaticLoggerBinder.getSingleton();
        String loggerFactoryStr = singleton.getLoggerFactoryClassStr();

        // The checks run in order and the first matching prefix wins.
        if (loggerFactoryStr.startsWith(
                LOGBACK_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            loggerConfiguratorClassName = LOGBACK_CONFIGURATOR_CLASS;
        } else if (loggerFactoryStr.startsWith(
                LOG4J1_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            loggerConfiguratorClassName = LOG4J1_CONFIGURATOR_CLASS;
        } else if (loggerFactoryStr.startsWith(LOG4J2_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            loggerConfiguratorClassName = LOG4J2_CONFIGURATOR_CLASS;
        } else if (loggerFactoryStr.startsWith(JDK14_LOGGER_FACTORY_CLASS_STRING_PREFIX)) {
            loggerConfiguratorClassName = JDK14_CONFIGURATOR_CLASS;
        } else {
            // No prefix matched, for example with a binding other than the four recognised ones.
            throw new VimConfigException("Unknown logging framework detected: " + loggerFactoryStr);
        }
        return loggerConfiguratorClassName;
    }

    private LoggerConfiguratorFactory() {
        throw new IllegalStateException("Utility class");
    }
}
