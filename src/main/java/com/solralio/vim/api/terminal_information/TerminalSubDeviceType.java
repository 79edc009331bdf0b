package com.solralio.vim.api.terminal_information;

/**
 * Types of terminal sub-devices.
 * @see TerminalSubDevice
 */
public enum TerminalSubDeviceType {
    /**
     * Unknown gives a value for a sub-device whose kind is not Hardware or Logical.
     */
    Hardware,
    Logical,
    Unknown
}
