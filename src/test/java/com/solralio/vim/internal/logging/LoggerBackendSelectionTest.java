/*
 * Checks that LoggerConfiguratorFactory picks the configurator expected for the bound SLF4J
 * backend. LogConfiguration is then configured to log into a fresh temporary folder, and a debug
 * line logged through SLF4J must appear in that backend's log file.
 */
package com.solralio.vim.internal.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solralio.vim.api.configuration.VimConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.LoggerFactory;

/**
 * Runs once per surefire execution, each with one SLF4J binding on the class path; the property
 * vim.expectedConfigurator names the configurator that binding must select.
 */
public class LoggerBackendSelectionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void boundBackendIsConfiguredAndWritesTheLogFile() throws Exception {
        // Without the property, the Logback configurator is expected.
        String expected = System.getProperty("vim.expectedConfigurator", "LogbackConfigurator");
        assertEquals(expected, LoggerConfiguratorFactory.createLoggerConfigurator().getClass().getSimpleName());

        // configure takes effect once per JVM; another test of the same fork may have used it.
        Field instance = LogConfiguration.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VimConfig config = new VimConfig.Builder().logLocation(folder.getRoot().getPath()).build();
        LogConfiguration.configure(config.getLogLocation(), config.getLogLevel(), config.getLogAdditivity());

        // nanoTime makes the line unique, so finding it proves this call wrote it.
        String line = "backend check " + System.nanoTime();
        LoggerFactory.getLogger(LoggerBackendSelectionTest.class).debug(line);

        // The JDK14 configurator's file is named vim-0.log; every other backend writes vim.log.
        File logFile = new File(folder.getRoot(), "JDK14Configurator".equals(expected) ? "vim-0.log" : "vim.log");
        String written = new String(Files.readAllBytes(logFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(logFile + " lacks the line", written.contains(line));
    }
}
