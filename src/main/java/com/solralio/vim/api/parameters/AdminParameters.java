/*
 * Immutable parameters for an admin service request, made only through the Builder, which takes an
 * ECR id and the requested service identification type. build() validates the id and then the
 * service type, throwing IllegalArgumentException for the first one that is null (or, for the id,
 * empty), and only then calls the private constructor that copies both values.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.ServiceIdentificationType;

/**
 * Provided parameters for admin service request.
 */
public class AdminParameters {

    private final String ecrId;
    private final ServiceIdentificationType serviceIdentification;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Returns requested service identification type.
     *
     * @return Requested service identification type.
     */
    public ServiceIdentificationType getServiceIdentification() {
        return serviceIdentification;
    }

    @Override
    public String toString() {
        return "AdminParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + ", serviceIdentification="
                + serviceIdentification
                + '}';
    }

    private AdminParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
        this.serviceIdentification = builder.serviceIdentification;
    }

    /**
     * Builder of {@link AdminParameters}.
     */
    public static class Builder {
        private String ecrId;
        private ServiceIdentificationType serviceIdentification;

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public Builder serviceIdentification(final ServiceIdentificationType serviceIdentification) {
            this.serviceIdentification = serviceIdentification;
            return this;
        }

        /**
         * Order matters for error reporting: when both values are missing, the caller sees "EcrId
         * is required." rather than the service message.
         */
        public AdminParameters build() {
            validateEcrId();
            validateServiceIdentification();
            return new AdminParameters(this);
        }

        /**
         * Rejects null and ""; whitespace-only ids are accepted.
         */
        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        /**
         * Any non-null ServiceIdentificationType value is accepted; no particular value is singled
         * out.
         */
        private void validateServiceIdentification() {
            if (serviceIdentification == null) {
                throw new IllegalArgumentException("ServiceIdentification is required.");
            }
        }
    }
}
