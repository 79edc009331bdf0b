/*
 * Packages what a terminal reported on a successful login: identifiers, a timestamp, software
 * details, environment, capabilities, serial number, global status, printer line length and
 * optional proxy software information. A Builder gathers these through chained setters, and
 * build() passes the builder to the private constructor, which copies each value into a final
 * field. Capabilities are added one at a time, and null or repeated entries are dropped. The
 * capability list is handed over by reference rather than copied, so the builder and every result
 * built from it share one list.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.TerminalCapabilitiesType;
import com.solralio.vim.api.common.TerminalEnvironmentType;
import com.solralio.vim.api.common.TerminalGlobalStatusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This is an instance of the class that holds the particular information about the successful login to the terminal.
 *
 */
public class LoginResult {
    private final String ecrId;
    private final String terminalId;
    /**
     * Stored as the same Date object that was passed in. Because Date is mutable, a change made by
     * whoever holds that object is visible through getTimestamp.
     */
    private final Date timestamp;
    private final String terminalSoftwareManufacturer;
    private final String terminalSoftwareName;
    private final String terminalSoftwareVersion;
    private final String terminalSoftwareCertificationCode;
    private final TerminalEnvironmentType terminalEnvironment;
    /**
     * This is the builder's own ArrayList, so it keeps the order in which capabilities were added.
     * It stays mutable through both the builder and this getter.
     */
    private final List<TerminalCapabilitiesType> terminalCapabilities;
    private final String terminalSerialNumber;
    private final TerminalGlobalStatusType terminalGlobalStatus;
    /**
     * Holds 0 when the builder's setter was never called.
     */
    private final int terminalPrinterLineLength;
    /**
     * May be null; toString leaves it out entirely in that case.
     */
    private final ProxySoftwareInformation proxySoftwareInformation;


    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getTerminalSoftwareManufacturer() {
        return terminalSoftwareManufacturer;
    }

    public String getTerminalSoftwareName() {
        return terminalSoftwareName;
    }

    public String getTerminalSoftwareVersion() {
        return terminalSoftwareVersion;
    }

    public String getTerminalSoftwareCertificationCode() {
        return terminalSoftwareCertificationCode;
    }

    public TerminalEnvironmentType getTerminalEnvironment() {
        return terminalEnvironment;
    }

    /**
     * Returns the live list, not a copy, so a caller that modifies it also changes this result and
     * any other result built from the same builder.
     */
    public List<TerminalCapabilitiesType> getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public TerminalGlobalStatusType getTerminalGlobalStatus() {
        return terminalGlobalStatus;
    }

    public int getTerminalPrinterLineLength() {
        return terminalPrinterLineLength;
    }

    public ProxySoftwareInformation getProxySoftwareInformation() {
        return proxySoftwareInformation;
    }

    @Override
    public String toString() {
        // The serial number is printed straight after terminalId rather than in field order. Proxy
        // information is appended only when it is non-null: for example, a result with no proxy
        // and a line length of 42 ends in terminalPrinterLineLength=42}.
        return "LoginResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", terminalSerialNumber='" + terminalSerialNumber + '\'' +
                ", timestamp=" + timestamp +
                ", terminalSoftwareManufacturer='" + terminalSoftwareManufacturer + '\'' +
                ", terminalSoftwareName='" + terminalSoftwareName + '\'' +
                ", terminalSoftwareVersion='" + terminalSoftwareVersion + '\'' +
                ", terminalSoftwareCertificationCode='" + terminalSoftwareCertificationCode + '\'' +
                ", terminalEnvironment=" + terminalEnvironment +
                ", terminalCapabilities=" + terminalCapabilities +
                ", terminalGlobalStatus=" + terminalGlobalStatus +
                ", terminalPrinterLineLength=" + terminalPrinterLineLength +
                ((proxySoftwareInformation == null) ? "" : ", proxySoftwareInformation='" + proxySoftwareInformation + '\'') +
                '}';
    }

    private LoginResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        terminalSerialNumber = builder.terminalSerialNumber;
        timestamp = builder.timestamp;
        terminalSoftwareManufacturer = builder.terminalSoftwareManufacturer;
        terminalSoftwareName = builder.terminalSoftwareName;
        terminalSoftwareVersion = builder.terminalSoftwareVersion;
        terminalSoftwareCertificationCode = builder.terminalSoftwareCertificationCode;
        terminalEnvironment = builder.terminalEnvironment;
        // The builder's list field is final and created along with the builder, so it is non-null
        // here and the first branch is taken. The result therefore shares that ArrayList, and
        // capabilities added to the builder after build() also appear in this result.
        terminalCapabilities = builder.terminalCapabilities != null ? builder.terminalCapabilities : Collections.emptyList();
        terminalGlobalStatus = builder.terminalGlobalStatus;
        terminalPrinterLineLength = builder.terminalPrinterLineLength;
        proxySoftwareInformation = builder.proxySoftwareInformation;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private String terminalSerialNumber;
        private Date timestamp;
        private String terminalSoftwareManufacturer;
        private String terminalSoftwareName;
        private String terminalSoftwareVersion;
        private String terminalSoftwareCertificationCode;
        private TerminalEnvironmentType terminalEnvironment;
        /**
         * Created once per builder and never replaced, so every LoginResult built from this
         * builder points at this same list.
         */
        private final List<TerminalCapabilitiesType> terminalCapabilities = new ArrayList<>();
        private TerminalGlobalStatusType terminalGlobalStatus;
        /**
         * Stays 0 unless terminalPrinterLineLength is called. No range check is made, so negative
         * values pass through unchanged.
         */
        private int terminalPrinterLineLength = 0;
        private ProxySoftwareInformation proxySoftwareInformation;

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder timestamp(Date val) {
            timestamp = val;
            return this;
        }

        public final Builder terminalSoftwareManufacturer(String val) {
            terminalSoftwareManufacturer = val;
            return this;
        }

        public final Builder terminalSoftwareName(String val) {
            terminalSoftwareName = val;
            return this;
        }

        public final Builder terminalSoftwareVersion(String val) {
            terminalSoftwareVersion = val;
            return this;
        }

        public final Builder terminalSoftwareCertificationCode(String val) {
            terminalSoftwareCertificationCode = val;
            return this;
        }

        public final Builder terminalEnvironment(TerminalEnvironmentType val) {
            terminalEnvironment = val;
            return this;
        }

        /**
         * Appends a capability only if it is non-null and not already present by equals, keeping
         * insertion order. For example, adding A, null, A, B leaves [A, B]. contains scans the
         * whole list, so each add costs time proportional to the current list size.
         */
        public final Builder addTerminalCapabilities(TerminalCapabilitiesType val) {
            if ((val != null) && !terminalCapabilities.contains(val)) {
                terminalCapabilities.add(val);
            }
            return this;
        }

        public final Builder terminalSerialNumber(String val) {
            terminalSerialNumber = val;
            return this;
        }

        public final Builder terminalGlobalStatus(TerminalGlobalStatusType val) {
            terminalGlobalStatus = val;
            return this;
        }

        public final Builder terminalPrinterLineLength(int val) {
            terminalPrinterLineLength = val;
            return this;
        }

        public final Builder proxySoftwareInformation(ProxySoftwareInformation val) {
            proxySoftwareInformation = val;
            return this;
        }

        /**
         * Repeated calls return distinct LoginResult objects that still share one capability list.
         */
        public final LoginResult build() {
            return new LoginResult(this);
        }
    }
}
