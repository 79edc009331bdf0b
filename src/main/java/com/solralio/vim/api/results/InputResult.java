/*
 * Holds one piece of terminal input together with the ecrId and terminalId it belongs to and the
 * DeviceType it came from. Callers fill a Builder with chained setters and call build(), which
 * passes the builder to the private constructor. That constructor copies each value into a final
 * field, so the result cannot change after it is built.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.DeviceType;
import com.solralio.vim.api.common.Input;

/**
 * This is an instance of the class represent a result of calling getting input from the terminal.
 *
 * @see com.solralio.vim.api.common.Input
 */
public class InputResult {
    private final String ecrId;
    private final String terminalId;
    private final DeviceType device;
    private final Input input;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public DeviceType getDevice() {
        return device;
    }

    public Input getInput() {
        return input;
    }

    @Override
    public String toString() {
        return "InputResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", device=" + device +
                ", input=" + input +
                '}';
    }

    /**
     * Reads the builder's values at this moment, so later setter calls on the same builder do not
     * affect this instance. Nothing is validated, and fields that were never set stay null.
     */
    private InputResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        device = builder.device;
        input = builder.input;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private DeviceType device;
        private Input input;

        /**
         * This is the setter for ecrId. Each call replaces the earlier value and returns the same
         * builder for chaining.
         */
        public final Builder ercId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder device(DeviceType val) {
            device = val;
            return this;
        }

        public final Builder input(Input val) {
            input = val;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new InputResult with the builder's
         * current values.
         */
        public final InputResult build() {
            return new InputResult(this);
        }
    }
}
