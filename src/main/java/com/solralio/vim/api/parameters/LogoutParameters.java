package com.solralio.vim.api.parameters;

/**
 * Provided parameters for logging out from the POI device and closing connection.
 */
public class LogoutParameters {

    private final String ecrId;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    @Override
    public String toString() {
        return "LogoutParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + '}';
    }

    private LogoutParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
    }

    /**
     * Builder of {@link LogoutParameters}.
     */
    public static final class Builder {

        /**
         * The builder is final with final methods, so its behaviour cannot be changed by
         * subclassing.
         */
        private String ecrId;

        public final Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Throws IllegalArgumentException if ecrId is null or empty.
         */
        public final LogoutParameters build() {
            validateEcrId();
            return new LogoutParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
