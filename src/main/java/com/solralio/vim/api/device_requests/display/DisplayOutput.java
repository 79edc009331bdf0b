/*
 * Pairs a target device type with the DisplayContent to show on it, created through the nested
 * Builder and read back through getters. Fields not set on the builder stay null, and toString
 * nests the content's own toString.
 */
package com.solralio.vim.api.device_requests.display;

import com.solralio.vim.api.common.DeviceType;

public class DisplayOutput {

    private final DeviceType deviceType;
    private final DisplayContent content;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DisplayContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "DisplayOutput{" +
                "deviceType=" + deviceType +
                ", content=" + content +
                '}';
    }

    private DisplayOutput(Builder builder) {
        deviceType = builder.deviceType;
        content = builder.content;
    }

    /**
     * Each setter returns the same builder so calls chain. Build may be called again to make
     * another instance from the current values.
     */
    public static final class Builder {
        private DeviceType deviceType;
        private DisplayContent content;

        public Builder() {
        }

        public final Builder deviceType(DeviceType val) {
            deviceType = val;
            return this;
        }

        public final Builder content(DisplayContent val) {
            content = val;
            return this;
        }

        public final DisplayOutput build() {
            return new DisplayOutput(this);
        }
    }
}
