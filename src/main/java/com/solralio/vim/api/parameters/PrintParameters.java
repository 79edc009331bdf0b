/*
 * Immutable print job for an ECR: the Builder collects an ECR id and an ordered list of print
 * elements, either given directly or made from plain text, and build() requires a non-empty id and
 * at least one element before the private constructor takes them over.
 */
package com.solralio.vim.api.parameters;

import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provided parameters for print data.
 */
public class PrintParameters {

    private final String ecrId;
    private final List<PrintElement> printElements;

    /**
     * Returns current ECR id.
     *
     * @return Current ECR id.
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Returns print elements.
     *
     * @return Print elements.
     */
    public List<PrintElement> getPrintElements() {
        // Read-only view; changes throw UnsupportedOperationException.
        return Collections.unmodifiableList(printElements);
    }

    @Override
    public String toString() {
        return "PrintParameters{"
                + "ecrId='"
                + ecrId
                + '\''
                + ", printElements="
                + printElements
                + '}';
    }

    private PrintParameters(final Builder builder) {
        this.ecrId = builder.ecrId;
        this.printElements = builder.printElements;
    }

    /**
     * Builder of {@link PrintParameters}.
     */
    public static class Builder {
        private String ecrId;
        private final List<PrintElement> printElements = new ArrayList<>();

        public Builder ecrId(final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        /**
         * Unlike the add methods of the other parameter builders, no duplicate check is made, so
         * the same element added twice prints twice; only null is skipped, and elements keep the
         * order they were added in.
         */
        public Builder addPrintElement(final PrintElement element) {
            if (element != null) {
                printElements.add(element);
            }
            return this;
        }

        /**
         * Wraps non-null text in a TextPrintElement built with only its text set; a null string is
         * ignored rather than rejected.
         */
        public Builder addPrintElement(final String printText) {
            if (printText != null) {
                printElements.add((new TextPrintElement.Builder()).text(printText).build());
            }
            return this;
        }

        public PrintParameters build() {
            validateEcrId();
            validatePrintElements();
            return new PrintParameters(this);
        }

        private void validateEcrId() {
            if (ecrId == null || ecrId.isEmpty()) {
                throw new IllegalArgumentException("EcrId is required.");
            }
        }

        /**
         * Ignored nulls do not count, so a builder that only received null elements fails here
         * with "No print elements added.".
         */
        private void validatePrintElements() {
            if (printElements.isEmpty()) {
                throw new IllegalArgumentException("No print elements added.");
            }
        }
    }
}
