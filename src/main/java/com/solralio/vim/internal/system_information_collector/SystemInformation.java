package com.solralio.vim.internal.system_information_collector;

/**
 * Immutable snapshot of host details; all values except bluetoothSupport are kept as strings, and
 * any of them may be null when the collector in use does not set them.
 */
public class SystemInformation {

    private final String deviceManufacturer;

    private final String deviceModel;

    private final String osName;

    private final String osVersion;

    private final String screenSizeWidth;

    private final String screenSizeHeight;

    private final String totalMemory;

    private final String freeMemory;

    /**
     * Boxed so that a missing value stays null, as with the common collector, instead of
     * defaulting to false.
     */
    private final Boolean bluetoothSupport;

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getScreenSizeWidth() {
        return screenSizeWidth;
    }

    public String getScreenSizeHeight() {
        return screenSizeHeight;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public String getFreeMemory() {
        return freeMemory;
    }

    public Boolean getBluetoothSupport() {
        return bluetoothSupport;
    }

    /**
     * Null fields print as 'null' inside the quotes, so an unset value cannot be told apart from
     * the text "null".
     */
    @Override
    public String toString() {
        return "SystemInformation{" +
                "deviceManufacturer='" + deviceManufacturer + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", osName='" + osName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", screenSizeWidth='" + screenSizeWidth + '\'' +
                ", screenSizeHeight='" + screenSizeHeight + '\'' +
                ", totalMemory='" + totalMemory + '\'' +
                ", freeMemory='" + freeMemory + '\'' +
                ", bluetoothSupport=" + bluetoothSupport +
                '}';
    }

    /**
     * Copies every builder field as it stands; unset fields stay null, since build performs no
     * checks.
     */
    private SystemInformation(Builder builder) {
        deviceManufacturer = builder.deviceManufacturer;
        deviceModel = builder.deviceModel;
        osName = builder.osName;
        osVersion = builder.osVersion;
        totalMemory = builder.totalMemory;
        freeMemory = builder.freeMemory;
        screenSizeWidth = builder.screenSizeWidth;
        screenSizeHeight = builder.screenSizeHeight;
        bluetoothSupport = builder.bluetoothSupport;
    }

    /**
     * {@code SystemInformation} builder static inner class.
     */
    public static class Builder {

        private String deviceManufacturer;
        private String deviceModel;
        private String osName;
        private String osVersion;
        private String screenSizeWidth;
        private String screenSizeHeight;
        private String totalMemory;
        private String freeMemory;
        private Boolean bluetoothSupport;

        public Builder() {
        }

        /**
         * Sets the {@code deviceManufacturer} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param deviceManufacturer the {@code deviceManufacturer} to set
         * @return a reference to this Builder
         */
        public Builder deviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
            return this;
        }

        /**
         * Sets the {@code deviceModel} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param deviceModel the {@code deviceModel} to set
         * @return a reference to this Builder
         */
        public Builder deviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        /**
         * Sets the {@code osName} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param osName the {@code osName} to set
         * @return a reference to this Builder
         */
        public Builder osName(String osName) {
            this.osName = osName;
            return this;
        }

        /**
         * Sets the {@code osVersion} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param osVersion the {@code osVersion} to set
         * @return a reference to this Builder
         */
        public Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        /**
         * Sets the {@code screenSizeWidth} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param screenSizeWidth the {@code screenSizeWidth} to set
         * @return a reference to this Builder
         */
        public Builder screenSizeWidth(String screenSizeWidth) {
            this.screenSizeWidth = screenSizeWidth;
            return this;
        }

        /**
         * Sets the {@code screenSizeHeight} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param screenSizeHeight the {@code screenSizeHeight} to set
         * @return a reference to this Builder
         */
        public Builder screenSizeHeight(String screenSizeHeight) {
            this.screenSizeHeight = screenSizeHeight;
            return this;
        }

        /**
         * Sets the {@code totalMemory} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param total_memory the {@code totalMemory} to set
         * @return a reference to this Builder
         */
        public Builder totalMemory(String total_memory) {
            this.totalMemory = total_memory;
            return this;
        }

        /**
         * Sets the {@code freeMemory} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param free_memory the {@code freeMemory} to set
         * @return a reference to this Builder
         */
        public Builder freeMemory(String free_memory) {
            this.freeMemory = free_memory;
            return this;
        }

        /**
         * Sets the {@code bluetoothSupport} and returns a reference to this Builder so
         * that the methods can be chained together.
         *
         * @param hasBluetooth the {@code bluetoothSupport} to set
         * @return a reference to this Builder
         */
        public Builder bluetoothSupport(boolean hasBluetooth) {
            this.bluetoothSupport = hasBluetooth;
            return this;
        }

        /**
         * Returns a {@code SystemInformation} built from the parameters previously set.
         *
         * @return a {@code SystemInformation} built with parameters of this {@code SystemInformation.Builder}
         */
        public SystemInformation build() {
            return new SystemInformation(this);
        }
    }
}
