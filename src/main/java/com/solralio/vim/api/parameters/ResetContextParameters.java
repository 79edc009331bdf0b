package com.solralio.vim.api.parameters;

/**
 * Parameters related to reset context operation.
 */
public class ResetContextParameters
{
    private final String ecrId;

    /**
     * Identifier for the ECR sending the operation.
     * Required.
     *
     * @return - identifier for the ECR sending the operation
     */
    public String getEcrId()
    {
        return ecrId;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ResetContextParameters{");
        sb.append("ecrId='").append(ecrId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * The constructor is private, so every instance comes from Builder.build() and carries an ECR
     * id that is neither null nor empty.
     */
    private ResetContextParameters(Builder builder)
    {
        this.ecrId = builder.ecrId;
    }

    /**
     * Builder for {@link ResetContextParameters}.
     */
    public static class Builder
    {
        private String ecrId;

        /**
         * Set identifier for the ECR.
         *
         * @param ecrId - for the identifier ECR
         *
         * @return - builder
         */
        public Builder ecrId(String ecrId)
        {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Validate and create the parameters.
         *
         * @return validated parameters.
         */
        public ResetContextParameters build()
        {
            validateEcrId();
            return new ResetContextParameters(this);
        }

        private void validateEcrId()
        {
            // Both null and "" are rejected, since this is the only field and it is required.
            if (ecrId == null || ecrId.isEmpty())
            {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }
    }
}
