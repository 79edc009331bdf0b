package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.ReconciliationType;

/**
 * Parameters related to reconciliation operation.
 */
public class ReconciliationParameters
{
    private final String ecrId;
    private final ReconciliationType reconciliationType;

    /**
     * Identifier for the ECR sending the operation.
     * Required.
     *
     * @return - identifier for ECR sending the operation
     */
    public String getEcrId()
    {
        return ecrId;
    }

    /**
     * Reconciliation type.
     * Required.
     *
     * @return - reconciliation type
     */
    public ReconciliationType getReconciliationType()
    {
        return reconciliationType;
    }

    /**
     * The output quotes the ECR id, which makes empty and null values easy to tell apart in logs.
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("ReconciliationParameters{");
        sb.append("ecrId='").append(ecrId).append('\'');
        sb.append(", reconciliationType=").append(reconciliationType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Only the builder constructs instances, so every instance has passed the checks in build().
     */
    private ReconciliationParameters(Builder builder)
    {
        this.ecrId = builder.ecrId;
        this.reconciliationType = builder.reconciliationType;
    }

    /**
     * Builder for {@link ReconciliationParameters}
     */
    public static class Builder
    {
        private String ecrId;
        private ReconciliationType reconciliationType;

        /**
         * Set ECR identifier.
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
         * Set reconciliation type.
         *
         * @param reconciliationType - reconciliation type
         *
         * @return - builder
         */
        public Builder reconciliationType(ReconciliationType reconciliationType)
        {
            this.reconciliationType = reconciliationType;
            return this;
        }

        /**
         * Validate and create the parameters.
         *
         * @return validated parameters.
         */
        public ReconciliationParameters build()
        {
            // The two checks run in this order, so when both fields are missing the caller sees
            // the EcrId error first.
            validateEcrId();
            validateReconciliationType();
            return new ReconciliationParameters(this);
        }


        private void validateEcrId()
        {
            // An empty string is rejected just like null, so an ECR id of "" never reaches an
            // operation.
            if (ecrId == null || ecrId.isEmpty())
            {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateReconciliationType()
        {
            // There is no default type, so a builder that was never given one always fails here.
            if (reconciliationType == null)
            {
                throw new IllegalArgumentException("ReconciliationType is required.");
            }
        }
    }
}
