/*
 * Describes a print request for an ecrId and terminalId: the DocumentType being printed, two
 * flags, and the PrintContent to print. It is assembled through the nested Builder and fixed
 * afterwards, with each field stored exactly as set. Its toString nests the content's own
 * toString, which shows only the part that content's format selects.
 */
package com.solralio.vim.api.device_requests.print;

import com.solralio.vim.api.common.DocumentType;

public class PrintRequestData {

    private final String ecrId;
    private final String terminalId;
    private final DocumentType documentType;
    /**
     * These are primitive booleans, so a builder that never sets them yields false rather than
     * null. As a result, isIntegratedPrint and isSignatureRequired always return a value.
     */
    private final boolean integratedPrint;
    private final boolean signatureRequired;
    private final PrintContent content;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public boolean isIntegratedPrint() {
        return integratedPrint;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public PrintContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "PrintRequestData{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", documentType=" + documentType +
                ", integratedPrint=" + integratedPrint +
                ", signatureRequired=" + signatureRequired +
                ", content=" + content +
                '}';
    }

    private PrintRequestData(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        documentType = builder.documentType;
        integratedPrint = builder.integratedPrint;
        signatureRequired = builder.signatureRequired;
        content = builder.content;
    }

    /**
     * Setters chain by returning this, and calling one twice keeps the later value. For example,
     * new Builder().ecrId("A").signatureRequired(true).build() gives a request with terminalId,
     * documentType and content null and integratedPrint false.
     */
    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private DocumentType documentType;
        private boolean integratedPrint;
        private boolean signatureRequired;
        private PrintContent content;

        public Builder() {
        }

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder documentType(DocumentType val) {
            documentType = val;
            return this;
        }

        public final Builder integratedPrint(boolean val) {
            integratedPrint = val;
            return this;
        }

        public final Builder signatureRequired(boolean val) {
            signatureRequired = val;
            return this;
        }

        public final Builder content(PrintContent val) {
            content = val;
            return this;
        }

        public final PrintRequestData build() {
            return new PrintRequestData(this);
        }
    }
}
