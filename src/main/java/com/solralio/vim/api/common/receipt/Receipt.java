/*
 * Holds a receipt's document type, its two flags and its content as an immutable object filled
 * through a final nested Builder. build() performs no checks, so any field that is never set stays
 * null for objects or false for flags. toString() includes the content's own toString().
 */
package com.solralio.vim.api.common.receipt;

import com.solralio.vim.api.common.DocumentType;

public class Receipt {

    private final DocumentType documentType;
    private final boolean integratedPrint;
    private final boolean signatureRequired;
    private final ReceiptContent content;

    public DocumentType getDocumentType() {
        return documentType;
    }

    public boolean isIntegratedPrint() {
        return integratedPrint;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public ReceiptContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Receipt{" +
                "documentType=" + documentType +
                ", integratedPrint=" + integratedPrint +
                ", signatureRequired=" + signatureRequired +
                ", content=" + content +
                '}';
    }

    private Receipt(Builder builder) {
        this.documentType = builder.documentType;
        this.integratedPrint = builder.integratedPrint;
        this.signatureRequired = builder.signatureRequired;
        this.content = builder.content;
    }

    /**
     * Each setter is final and returns the same Builder, so calls can be chained in any order; a
     * later call to the same setter overwrites the earlier value.
     */
    public static final class Builder {
        private DocumentType documentType;
        private boolean integratedPrint;
        private boolean signatureRequired;
        private ReceiptContent content;

        public Builder() {
        }

        public final Builder documentType(final DocumentType val) {
            documentType = val;
            return this;
        }

        public final Builder integratedPrint(final boolean val) {
            integratedPrint = val;
            return this;
        }

        public final Builder signatureRequired(final boolean val) {
            signatureRequired = val;
            return this;
        }

        public final Builder content(final ReceiptContent val) {
            content = val;
            return this;
        }

        /**
         * Without validation, new Builder().build() yields a Receipt with a null document type and
         * null content, and both flags false.
         */
        public final Receipt build() {
            return new Receipt(this);
        }
    }
}
