/*
 * Checks, under Robolectric's Android runtime, that InformationCollectorFactory picks
 * AndroidInformationCollector and that the collector fills SystemInformation from the simulated
 * device.
 */
package com.solralio.vim.internal.system_information_collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs in its own surefire execution with android-all (sdk from robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidInformationCollectorRobolectricTest {

    @Test
    public void androidRuntimeGetsTheAndroidCollectorAndItsFields() {
        InformationCollector collector = InformationCollectorFactory.createInformationCollector();
        assertEquals(AndroidInformationCollector.class, collector.getClass());

        SystemInformation info = collector.getSystemInformation();
        // The expected strings come from the Robolectric environment; per the class comment, the
        // sdk behind "35" is set in robolectric.properties, so changing it changes what this test
        // expects.
        assertEquals("robolectric", info.getDeviceManufacturer());
        assertEquals("robolectric", info.getDeviceModel());
        assertEquals("Android", info.getOsName());
        assertEquals("35", info.getOsVersion());
        assertEquals("320", info.getScreenSizeWidth());
        assertEquals("470", info.getScreenSizeHeight());
        assertEquals(Boolean.TRUE, info.getBluetoothSupport());
        // Memory figures differ from run to run, so only their presence is required.
        assertNotNull(info.getTotalMemory());
        assertNotNull(info.getFreeMemory());
    }
}
