/*
 * Immutable failure outcome of an admin request, holding ecrId, terminalId, a FailureErrorType, an
 * optional reason text and a ServiceIdentificationType. Values are set through the final fluent
 * methods of the nested Builder. When build is called, the private constructor copies them into
 * final fields. None are checked, so any may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.common.ServiceIdentificationType;

public class AdminFailureResult {
    private final String ecrId;

    private final String terminalId;

    private final FailureErrorType error;

    private final String additionalReason;

    /**
     * Named serviceIdentification on the object but set through a builder method whose parameter
     * is called serviceId.
     */
    private final ServiceIdentificationType serviceIdentification;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public FailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    public ServiceIdentificationType getServiceIdentification() {
        return serviceIdentification;
    }

    @Override
    public String toString() {
        // error and serviceIdentification are printed unquoted through their own toString, while
        // the three string fields are single-quoted.
        return "AdminFailureResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", error=" + error +
                ", additionalReason='" + additionalReason + '\'' +
                ", serviceIdentification=" + serviceIdentification +
                '}';
    }

    /**
     * Copies the builder state at build time, so changing the builder later does not reach an
     * existing result.
     */
    private AdminFailureResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.error = builder.error;
        this.additionalReason = builder.additionalReason;
        this.serviceIdentification = builder.serviceIdentification;
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private FailureErrorType error;
        private String additionalReason;
        private ServiceIdentificationType serviceIdentification;

        public final Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder error (final FailureErrorType error) {
            this.error = error;
            return this;
        }

        public final Builder additionalReason (final String additionalReason) {
            this.additionalReason = additionalReason;
            return this;
        }

        public final Builder serviceIdentification (final ServiceIdentificationType serviceId) {
            this.serviceIdentification = serviceId;
            return this;
        }

        /**
         * Returns a new object on every call, so two builds from one builder give distinct
         * instances holding the same values.
         */
        public final AdminFailureResult build () {
            return new AdminFailureResult(this);
        }
    }


}
