package com.solralio.vim.api.terminal_information;

/**
 * Describes a terminal sub-device, containing its type and
 * device ID
 */
public class TerminalSubDevice {

    private final TerminalSubDeviceType type;
    private final String id;

    /**
     * Neither argument is checked, so type and id may be null.
     */
    public TerminalSubDevice(TerminalSubDeviceType type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * The sub-device's type
     * @return sub-device type
     */
    public TerminalSubDeviceType getType() {
        return type;
    }

    /**
     * The sub-device ID
     * @return ID of the sub-device
     */
    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "TerminalSubDevice{" +
                "type=" + type +
                ", id='" + id + '\'' +
                '}';
    }
}
