/*
 * Immutable success outcome of an admin request, holding ecrId, terminalId and a
 * ServiceIdentificationType. The nested Builder collects the three values, and build hands them to
 * the private constructor without validation, so any field may be null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.ServiceIdentificationType;

public class AdminResult {

    private final String ecrId;

    private final String terminalId;

    private final ServiceIdentificationType serviceIdentification;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public ServiceIdentificationType getServiceIdentification() {
        return serviceIdentification;
    }

    @Override
    public String toString() {
        // Only serviceIdentification is unquoted. With ecrId E1 and no terminalId, the output
        // starts AdminResult{ecrId='E1', terminalId='null'.
        return "AdminResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceIdentification=" + serviceIdentification +
                '}';
    }

    private AdminResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.serviceIdentification = builder.serviceIdentification;
    }

    /**
     * Each setter returns this for chaining, and a repeated call replaces the earlier value.
     */
    public final static class Builder {
        private String ecrId;

        private String terminalId;

        private ServiceIdentificationType serviceIdentification;

        public final Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder serviceIdentification (final ServiceIdentificationType serviceIdentification) {
            this.serviceIdentification = serviceIdentification;
            return this;
        }

        public final AdminResult build () {
            return new AdminResult(this);
        }
    }

}
