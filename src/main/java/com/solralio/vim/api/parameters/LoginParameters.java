/*
 * Immutable login data for connecting to a POI terminal: ECR identity, language, capabilities,
 * software details, printer settings and optional proxy information and gateway credentials. The
 * Builder starts from defaults, namely the ECR language from the VimContext configuration when a
 * context exists, certification "NONE", printer line length 0 and merchant printing on, and
 * callers override what they need before build(). build() runs eight checks in a fixed order and
 * throws IllegalArgumentException at the first failure; only then does the private constructor
 * copy every builder field.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.LanguageType;
import com.solralio.vim.api.common.ProxySoftwareInformation;
import com.solralio.vim.api.common.credentials.Credentials;
import com.solralio.vim.internal.integration.VimContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provided parameters for establishing connection to a POI terminal.
 */
public class LoginParameters {
    private final String ecrId;
    private final String ecrSerial;
    private final LanguageType ecrLanguage;
    private final List<EcrCapabilitiesType> ecrCapabilities;
    private final String softwareName;
    private final String softwareVersion;
    private final String softwareManufacturer;
    private final String softwareCertification;
    private final int ecrPrinterLineLength;
    private final boolean printMerchantInformationFlag;
    /**
     * The two trailing fields are optional and may be null in a built instance, which toString
     * handles by omitting them.
     */
    private final ProxySoftwareInformation proxySoftwareInformation;
    private final Credentials gatewayLoginCredentials;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Returns current ECR serial.
     *
     * @return Current ECR serial.
     */
    public String getEcrSerial() {
        return ecrSerial;
    }

    /**
     * Returns current ECR language.
     *
     * @return Current ECR language.
     */
    public LanguageType getEcrLanguage() {
        return ecrLanguage;
    }

    /**
     * Returns current ECR capabilities.
     *
     * @return Current ECR capabilities.
     */
    public List<EcrCapabilitiesType> getEcrCapabilities() {
        // Read-only view of the capability list; attempts to change it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(ecrCapabilities);
    }

    /**
     * Returns current ECR software name.
     *
     * @return Current ECR software name.
     */
    public String getSoftwareName() {
        return softwareName;
    }

    /**
     * Returns current ECR software version.
     *
     * @return Current ECR software version.
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Returns current ECR software manufacturer.
     *
     * @return Current ECR software manufacturer.
     */
    public String getSoftwareManufacturer() {
        return softwareManufacturer;
    }

    /**
     * Returns current ECR software certification.
     *
     * @return Current ECR software certification.
     */
    public String getSoftwareCertification() {
        return softwareCertification;
    }

    /**
     * Returns current ECR printer line length.
     *
     * @return Current ECR printer line length.
     */
    public int getEcrPrinterLineLength() {
        return ecrPrinterLineLength;
    }

    /**
     * Returns whether the merchant information should be printed.
     *
     * @return Should the merchant information be printed.
     */
    public boolean getPrintMerchantInformationFlag() {
        return printMerchantInformationFlag;
    }

    /**
     * Returns proxy software information.
     *
     * @return Proxy software information.
     */
    public ProxySoftwareInformation getProxySoftwareInformation() {
        return proxySoftwareInformation;
    }

    /**
     * Returns gateway login credentials.
     *
     * @return Gateway login credentials.
     */
    public Credentials getGatewayLoginCredentials() {
        return gatewayLoginCredentials;
    }

    /**
     * Fields are appended in declaration order; proxy information and gateway credentials are left
     * out entirely when null, while every other field is printed even if null, e.g.
     * "softwareName='null'".
     */
    @Override
    public String toString() {
        return "LoginParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + ", ecrSerial='"
                + ecrSerial
                + '\''
                + ", ecrLanguage="
                + ecrLanguage
                + ", ecrCapabilities="
                + ecrCapabilities
                + ", softwareName='"
                + softwareName
                + '\''
                + ", softwareVersion='"
                + softwareVersion
                + '\''
                + ", softwareManufacturer='"
                + softwareManufacturer
                + '\''
                + ", softwareCertification='"
                + softwareCertification
                + '\''
                + ", ecrPrinterLineLength="
                + ecrPrinterLineLength
                + ", printMerchantInformationFlag="
                + printMerchantInformationFlag
                + (proxySoftwareInformation == null ? "" : ", proxySoftwareInformation='" + proxySoftwareInformation + '\'')
                + (gatewayLoginCredentials == null ? "" : ", gatewayLoginCredentials='" + gatewayLoginCredentials + '\'')
                + '}';
    }

    /**
     * Private, so build() and its checks are the only way to create an instance.
     */
    private LoginParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
        this.ecrSerial = builder.ecrSerial;
        this.ecrLanguage = builder.ecrLanguage;
        this.ecrCapabilities = builder.ecrCapabilities != null
                ? builder.ecrCapabilities
                : Collections.emptyList();
        this.softwareName = builder.softwareName;
        this.softwareVersion = builder.softwareVersion;
        this.softwareManufacturer = builder.softwareManufacturer;
        this.softwareCertification = builder.softwareCertification;
        this.ecrPrinterLineLength = builder.ecrPrinterLineLength;
        this.printMerchantInformationFlag = builder.printMerchantInformationFlag;
        this.proxySoftwareInformation = builder.proxySoftwareInformation;
        this.gatewayLoginCredentials = builder.gatewayLoginCredentials;
    }

    /**
     * Builder of {@link LoginParameters}.
     */
    public static class Builder {

        private String ecrId;
        private String ecrSerial;
        /**
         * Field initializers and instance initializer blocks run in textual order, so this null is
         * assigned first and the block below may then replace it; moving the block above this line
         * would let the null overwrite the configured default.
         */
        private LanguageType ecrLanguage = null;
        {
            // Defaults to the configured ECR language when the context is available
            if (VimContext.getInstance() != null) {
                // If this returns null, the language stays unset and build() fails unless
                // ecrLanguage is called with a non-null value.
                ecrLanguage = VimContext.getInstance().getConfig().getDefaultEcrLanguage();
            }
        }
        private final List<EcrCapabilitiesType> ecrCapabilities = new ArrayList<>();
        private String softwareName;
        private String softwareVersion;
        private String softwareManufacturer;
        /**
         * Pre-set so that validateSoftwareCertification passes without a call to
         * softwareCertification; it fails only if a caller sets null or "".
         */
        private String softwareCertification = "NONE";
        /**
         * Not validated, so the 0 default and any caller-given value, including negatives, reach
         * the built object unchanged.
         */
        private int ecrPrinterLineLength = 0;
        /**
         * Merchant information printing is on unless printMerchantInformationFlag(false) is
         * called.
         */
        private boolean printMerchantInformationFlag = true;
        /**
         * Neither proxy information nor gateway credentials is checked by build(), so both may
         * stay null.
         */
        private ProxySoftwareInformation proxySoftwareInformation;
        private Credentials gatewayLoginCredentials;

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder ecrSerial(final String ecrSerial) {
            this.ecrSerial = ecrSerial;
            return this;
        }

        /**
         * Passing null here discards the configured default and makes build() throw "EcrLanguage
         * is required.".
         */
        public Builder ecrLanguage(final LanguageType languageType) {
            this.ecrLanguage = languageType;
            return this;
        }

        /**
         * Null and already present capabilities (by equals) are ignored, so adding the same
         * capability twice leaves one entry; at least one must be added before build().
         */
        public Builder addEcrCapability(final EcrCapabilitiesType ecrCapability) {
            if (ecrCapability != null && !ecrCapabilities.contains(ecrCapability)) {
                ecrCapabilities.add(ecrCapability);
            }
            return this;
        }

        public Builder softwareName(final String softwareName) {
            this.softwareName = softwareName;
            return this;
        }

        public Builder softwareVersion(final String softwareVersion) {
            this.softwareVersion = softwareVersion;
            return this;
        }

        public Builder softwareManufacturer(final String softwareManufacturer) {
            this.softwareManufacturer = softwareManufacturer;
            return this;
        }

        public Builder softwareCertification(final String softwareCertification) {
            this.softwareCertification = softwareCertification;
            return this;
        }

        public Builder ecrPrinterLineLength(final int ecrPrinterLineLength) {
            this.ecrPrinterLineLength = ecrPrinterLineLength;
            return this;
        }

        public Builder printMerchantInformationFlag(final boolean printMerchantInformationFlag) {
            this.printMerchantInformationFlag = printMerchantInformationFlag;
            return this;
        }

        public Builder proxySoftwareInformation(final ProxySoftwareInformation proxySoftwareInformation) {
            this.proxySoftwareInformation = proxySoftwareInformation;
            return this;
        }

        public Builder gatewayLoginCredentials(final Credentials loginCredentials) {
            this.gatewayLoginCredentials = loginCredentials;
            return this;
        }

        /**
         * Validation happens before construction, so a LoginParameters instance can only exist
         * with all eight required values present.
         */
        public LoginParameters build() {
            validateParameters();
            return new LoginParameters(this);
        }

        /**
         * The checks run in this order and the first failure throws, so a builder missing
         * everything reports only "EcrId is required."; fixing errors one at a time surfaces them
         * in this sequence.
         */
        private void validateParameters() {
            validateEcrId();
            validateEcrSerial();
            validateEcrLanguage();
            validateEcrCapabilities();
            validateSoftwareName();
            validateSoftwareVersion();
            validateSoftwareManufacturer();
            validateSoftwareCertification();
        }

        /**
         * Each string check below rejects null and "" alike but accepts whitespace-only text such
         * as " ".
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateEcrSerial() {
            if (ecrSerial == null || ecrSerial.isEmpty()) {
                throw new IllegalArgumentException("EcrSerial is required.");
            }
        }

        private void validateEcrLanguage() {
            if (ecrLanguage == null) {
                throw new IllegalArgumentException("EcrLanguage is required.");
            }
        }

        /**
         * The list itself is never null, so only emptiness is tested; any single distinct
         * capability satisfies it.
         */
        private void validateEcrCapabilities() {
            if (ecrCapabilities.isEmpty()) {
                throw new IllegalArgumentException("EcrCapabilities is required.");
            }
        }

        private void validateSoftwareName() {
            if (softwareName == null || softwareName.isEmpty()) {
                throw new IllegalArgumentException("SoftwareName is required.");
            }
        }

        private void validateSoftwareVersion() {
            if (softwareVersion == null || softwareVersion.isEmpty()) {
                throw new IllegalArgumentException("SoftwareVersion is required.");
            }
        }

        private void validateSoftwareManufacturer() {
            if (softwareManufacturer == null || softwareManufacturer.isEmpty()) {
                throw new IllegalArgumentException("SoftwareManufacturer is required.");
            }
        }

        /**
         * Fails only after softwareCertification was called with null or "", because the builder
         * starts from "NONE".
         */
        private void validateSoftwareCertification() {
            if (softwareCertification == null || softwareCertification.isEmpty()) {
                throw new IllegalArgumentException("SoftwareCertification is required.");
            }
        }
    }
}
