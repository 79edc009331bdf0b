/*
 * Public entry point: every call gets a new collector from the factory and gathers a fresh
 * snapshot, so the memory figures reflect the moment of the call.
 */
package com.solralio.vim.internal.system_information_collector;

public class SystemInformationCollector {

    private SystemInformationCollector() {
        throw new IllegalStateException("Utility class");
    }

    public static SystemInformation getSystemInformation() {
        InformationCollector informationCollector = InformationCollectorFactory.createInformationCollector();
        return informationCollector.getSystemInformation();
    }
}
