/*
 * Checks that on a desktop JVM the factory returns ComputerInformationCollector, and that its
 * report matches the JVM's os.name and os.version properties and, where a display is reachable,
 * the default screen size.
 */
package com.solralio.vim.internal.system_information_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.AWTError;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

import org.junit.Test;

public class ComputerInformationCollectorTest {

    @Test
    public void desktopJvmGetsTheComputerCollectorAndItsFields() {
        InformationCollector collector = InformationCollectorFactory.createInformationCollector();
        assertEquals(ComputerInformationCollector.class, collector.getClass());

        SystemInformation info = collector.getSystemInformation();
        assertEquals(System.getProperty("os.name"), info.getOsName());
        assertEquals(System.getProperty("os.version"), info.getOsVersion());
        // Memory differs between runs, so only a non-null value is required.
        assertNotNull(info.getTotalMemory());
        assertNotNull(info.getFreeMemory());

        // The screen size is reported only where the JVM has a reachable display.
        String width = null;
        String height = null;
        // The expected size is derived here so the test holds with or without a screen. When the
        // JVM is headless, or when the toolkit throws, both expected values stay null, and the
        // collector must then report null as well.
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                width = Integer.toString(screen.width);
                height = Integer.toString(screen.height);
            } catch (AWTError | LinkageError e) {
                // a named display that cannot be reached counts as none
            }
        }
        assertEquals(width, info.getScreenSizeWidth());
        assertEquals(height, info.getScreenSizeHeight());
    }
}
