package com.solralio.vim.api.terminal_information;

import com.solralio.vim.api.terminal_information.terminal_connection.TerminalConnection;
import com.solralio.vim.internal.integration.IntegrationProtocols;

import java.util.Collections;
import java.util.List;

/**
 * Object used to describe a Terminal, containing the information
 * required to connect to it.
 * <br/><br/>
 * Instances of this class should be built using its {@link TerminalInformation.Builder builder}.
 */
public class TerminalInformation {

    private final String serialNumber;
    private final String terminalId;
    private final String protocolName;
    private final String protocolVersion;
    private final List<TerminalSubDevice> subDevices;
    private final TerminalConnection terminalConnection;

    /**
     * Gets the serial number that identifies the terminal.
     * @return the serial number of the terminal
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * A name for the terminal. If not set, the terminal ID will be equal to the
     * terminal's serial number.
     * @return the terminal ID
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * The protocol's name.
     * @return the protocol's name
     */
    public String getProtocolName() {
        return protocolName;
    }

    /**
     * The protocol's version.
     * @return the protocol's version
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * A list of terminal sub-devices. When not provided the list is left empty.
     *
     * @see TerminalSubDeviceType
     * @return list of terminal sub-devices. This can be <b>empty</b>.
     */
    public List<TerminalSubDevice> getSubDevices() {
        return subDevices;
    }

    /**
     * The connection the client will use to connect to the terminal.
     * @return the terminal connection information that allows the client to connect to the terminal
     */
    public TerminalConnection getTerminalConnection() {
        return terminalConnection;
    }

    @Override
    public String toString() {
        return "TerminalInformation{" +
                "serialNumber='" + serialNumber + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", protocolName='" + protocolName + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", subDevices=" + subDevices +
                ", terminalConnection=" + terminalConnection +
                '}';
    }

    private TerminalInformation(Builder builder) {
        this.serialNumber = builder.serialNumber;
        // An empty or missing terminal ID falls back to the serial number, which build() has
        // already checked is non-empty, so the result is never null or empty.
        this.terminalId = builder.terminalId == null || builder.terminalId.isEmpty() ?
                builder.serialNumber :
                builder.terminalId;
        this.protocolName = builder.protocolName;
        this.protocolVersion = builder.protocolVersion;
        // A null list becomes an immutable empty list, so callers can iterate without a null check
        // but cannot add to the result. A non-null list is kept by reference, so later changes to
        // it by the caller show through.
        this.subDevices = builder.subDevices != null ? builder.subDevices : Collections.emptyList();
        this.terminalConnection = builder.terminalConnection;
    }

    public static class Builder {

        private String serialNumber;
        private String terminalId;
        private String protocolName;
        private String protocolVersion;
        private List<TerminalSubDevice> subDevices;
        private TerminalConnection terminalConnection;

        //By default, use the EPAS protocol name and version
        public Builder() {
            // The protocol fields start with EPAS defaults, so build() passes their checks unless
            // a setter overrides them with null or an empty string.
            this.protocolName = IntegrationProtocols.EPAS.getProtocolName();
            this.protocolVersion = IntegrationProtocols.EPAS.getProtocolVersion();
        }

        public Builder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        /**
         * Null or empty is accepted here and resolved to the serial number at build time.
         */
        public Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public Builder protocolName(String protocolName) {
            this.protocolName = protocolName;
            return this;
        }

        public Builder protocolVersion(String protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }

        /**
         * Null is accepted and becomes an empty list in the built instance.
         */
        public Builder subDevices(List<TerminalSubDevice> subDevices) {
            this.subDevices = subDevices;
            return this;
        }

        /**
         * Any TerminalConnection subclass is accepted. Only null is rejected at build time.
         */
        public Builder terminalConnection(TerminalConnection terminalConnection) {
            this.terminalConnection = terminalConnection;
            return this;
        }

        /**
         * Validation runs before construction, so every built instance has a non-empty serial
         * number, protocol name and version, and a non-null connection. The first failed check
         * throws IllegalArgumentException.
         */
        public TerminalInformation build() {
            validateParameters();
            return new TerminalInformation(this);
        }

        /**
         * The checks run in this order, so when several fields are invalid the exception names the
         * serial number first.
         */
        private void validateParameters() {
            validateSerialNumber();
            validateProtocolName();
            validateProtocolVersion();
            validateTerminalConnection();
        }

        private void validateSerialNumber() {
            if (this.serialNumber == null || this.serialNumber.isEmpty()) {
                throw new IllegalArgumentException("SerialNumber is mandatory");
            }
        }

        private void validateProtocolName() {
            if (this.protocolName == null || this.protocolName.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolName is mandatory");
            }
        }

        private void validateProtocolVersion() {
            if (this.protocolVersion == null || this.protocolVersion.isEmpty()) {
                throw new IllegalArgumentException("A valid protocolVersion is mandatory");
            }
        }

        private void validateTerminalConnection() {
            if (this.terminalConnection == null) {
                throw new IllegalArgumentException("TerminalConnection is mandatory");
            }
        }
    }
}
