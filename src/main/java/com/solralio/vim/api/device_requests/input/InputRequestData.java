/*
 * Describes one request for user input on a device: the ecrId and terminalId it belongs to, the
 * InputRequestType, the device, an optional DisplayOutput to show with it, and limits on time and
 * length plus a default value. It is built through the nested Builder, which copies every field
 * across unchanged. Build checks nothing, so any field left unset stays null.
 */
package com.solralio.vim.api.device_requests.input;

import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.device_requests.display.DisplayOutput;

public class InputRequestData {

    private final String ecrId;
    private final String terminalId;
    private final InputRequestType inputType;
    private final DeviceType deviceType;
    private final DisplayOutput displayOutput;
    /**
     * These are boxed Integer rather than int, so null can mean no value was given. Callers that
     * unbox these getters must handle null first.
     */
    private final Integer timeoutInSeconds;
    /**
     * No relation between minLength and maxLength is enforced here. A request built with minLength
     * 10 and maxLength 5 keeps both values as given.
     */
    private final Integer minLength;
    private final Integer maxLength;
    /**
     * The default is not checked against the length limits. Because toString quotes it, an unset
     * default prints as 'null' rather than being left out.
     */
    private final String defaultInputString;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public InputRequestType getInputType() {
        return inputType;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DisplayOutput getDisplayOutput() {
        return displayOutput;
    }

    public Integer getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public String getDefaultInputString() { return defaultInputString; }

    /**
     * Lists displayOutput last, after the scalar fields, although the getters and builder place it
     * before timeoutInSeconds. String fields are quoted and the rest are not.
     */
    @Override
    public String toString() {
        return "InputRequestData{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", inputType=" + inputType +
                ", deviceType=" + deviceType +
                ", timeoutInSeconds=" + timeoutInSeconds +
                ", minLength=" + minLength +
                ", maxLength=" + maxLength +
                ", defaultInputString='" + defaultInputString + '\'' +
                ", displayOutput=" + displayOutput +
                '}';
    }

    private InputRequestData(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        inputType = builder.inputType;
        deviceType = builder.deviceType;
        displayOutput = builder.displayOutput;
        timeoutInSeconds = builder.timeoutInSeconds;
        minLength = builder.minLength;
        maxLength = builder.maxLength;
        defaultInputString = builder.defaultInputString;
    }

    /**
     * Every setter returns this so calls chain, and the last call for a field wins. The builder
     * keeps its values after build, so it can make further instances.
     */
    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private InputRequestType inputType;
        private DeviceType deviceType;
        private DisplayOutput displayOutput;
        private Integer timeoutInSeconds;
        private Integer minLength;
        private Integer maxLength;
        private String defaultInputString;

        public Builder() {
        }

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder inputType(InputRequestType val) {
            inputType = val;
            return this;
        }

        public final Builder deviceType(DeviceType val) {
            deviceType = val;
            return this;
        }

        public final Builder displayOutput(DisplayOutput val) {
            displayOutput = val;
            return this;
        }

        public final Builder timeoutInSeconds(Integer val) {
            timeoutInSeconds = val;
            return this;
        }

        public final Builder minLength(Integer val) {
            minLength = val;
            return this;
        }

        public final Builder maxLength(Integer val) {
            maxLength = val;
            return this;
        }

        public final Builder defaultInputString(String val) {
            defaultInputString = val;
            return this;
        }

        public final InputRequestData build() {
            return new InputRequestData(this);
        }
    }
}
