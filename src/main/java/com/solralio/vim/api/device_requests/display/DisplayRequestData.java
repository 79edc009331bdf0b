/*
 * Carries a display request for the given ecrId and terminalId, holding a list of DisplayOutput
 * entries that each name a device and its content. Instances come from the nested Builder, whose
 * list setter is named display rather than displayOutput.
 */
package com.solralio.vim.api.device_requests.display;

import java.util.Collections;
import java.util.List;

public class DisplayRequestData {

    private final String ecrId;
    private final String terminalId;
    private final List<DisplayOutput> displayOutput;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public List<DisplayOutput> getDisplayOutput() {
        return displayOutput;
    }

    @Override
    public String toString() {
        return "DisplayRequestData{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", displayOutput=" + displayOutput +
                '}';
    }

    /**
     * A null list becomes an empty list here, so getDisplayOutput never returns null. A non-null
     * list is kept by reference, so later changes the caller makes to it show through this object.
     */
    private DisplayRequestData(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        displayOutput = builder.displayOutput != null ? builder.displayOutput : Collections.emptyList();
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private List<DisplayOutput> displayOutput;

        public Builder() {}

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder display(List<DisplayOutput> val) {
            displayOutput = val;
            return this;
        }

        public final DisplayRequestData build() { return new DisplayRequestData(this);}
    }
}
