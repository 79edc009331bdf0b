package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.TransactionStatusType;

/**
 * Parameters related to transaction status operation.
 * This operation queries the status of a transaction.
 */
public class TransactionStatusParameters
{
    private final String ecrId;
    private final String referenceServiceId;
    private final TransactionStatusType transactionStatusType;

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

    /**
     * The service ID of the transaction for which information is needed.
     *
     * @return the service identifier
     */
    public String getReferenceServiceId()
    {
        return referenceServiceId;
    }

    /**
     * Type of transaction status operation to perform.
     *
     * @return the transaction status type
     */
    public TransactionStatusType getTransactionStatusType()
    {
        return transactionStatusType;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("TransactionStatusParameters{");
        sb.append("ecrId='").append(ecrId).append('\'');
        sb.append(", referenceServiceId='").append(referenceServiceId).append('\'');
        sb.append(", transactionStatusType=").append(transactionStatusType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The constructor is private, so every instance comes from Builder.build() with all three
     * fields present.
     */
    private TransactionStatusParameters(Builder builder)
    {
        this.ecrId = builder.ecrId;
        this.referenceServiceId = builder.referenceServiceId;
        this.transactionStatusType = builder.transactionStatusType;
    }

    /**
     * Builder for {@link TransactionStatusParameters}.
     */
    public static class Builder
    {
        private String ecrId;
        private String referenceServiceId;
        private TransactionStatusType transactionStatusType;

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
         * Set reference service ID.
         *
         * @param referenceServiceId - service ID
         * @return - builder
         */
        public Builder referenceServiceId(String referenceServiceId)
        {
            this.referenceServiceId = referenceServiceId;
            return this;
        }

        /**
         * Set transaction status type.
         *
         * @param transactionStatusType - status type
         * @return - builder
         */
        public Builder transactionStatusType(TransactionStatusType transactionStatusType)
        {
            this.transactionStatusType = transactionStatusType;
            return this;
        }

        /**
         * Validate and create the parameters.
         *
         * @return validated parameters.
         */
        public TransactionStatusParameters build()
        {
            // The checks run in field order, so the first missing field, starting with the ECR id,
            // is the one reported.
            validateEcrId();
            validateReferenceServiceId();
            validateTransactionStatusType();
            return new TransactionStatusParameters(this);
        }

        private void validateEcrId()
        {
            if (ecrId == null || ecrId.isEmpty())
            {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        private void validateReferenceServiceId()
        {
            // An empty reference service id is rejected like null, since an operation cannot look
            // up a transaction without one.
            if (referenceServiceId == null || referenceServiceId.isEmpty())
            {
                throw new IllegalArgumentException("ReferenceServiceId is required.");
            }
        }

        private void validateTransactionStatusType()
        {
            // There is no default status type, so a builder that never set one always fails here.
            if (transactionStatusType == null)
            {
                throw new IllegalArgumentException("TransactionStatusType is required.");
            }
        }
    }
}
