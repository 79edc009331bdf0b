/*
 * Describes a successful reconciliation: the ecrId, terminalId and serviceId involved, the
 * ReconciliationType and a list of TransactionTotal entries. Builder collects the values through
 * chained setters, and build() passes itself to the private constructor, which copies them into
 * final fields. When no totals list was supplied, the constructor substitutes an empty one, so
 * getTransactionTotals never returns null.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.ReconciliationType;
import com.solralio.vim.api.common.transaction_totals.TransactionTotal;

import java.util.Collections;
import java.util.List;

/**
 * This is the result for a success of reconciliation operation.
 *
 */
public class ReconciliationResult {
    private final String ecrId;
    private final String terminalId;
    private final String serviceId;
    private final ReconciliationType reconciliationType;
    /**
     * Either the exact list the caller supplied or the shared immutable empty list; it is never
     * null.
     */
    private final List<TransactionTotal> transactionTotals;


    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public ReconciliationType getReconciliationType() {
        return reconciliationType;
    }

    /**
     * Returned as is. When no list was supplied this is Collections.emptyList(), so add or remove
     * calls throw UnsupportedOperationException. When a list was supplied, later changes by anyone
     * holding that list show up here.
     */
    public List<TransactionTotal> getTransactionTotals() {
        return transactionTotals;
    }

    @Override
    public String toString() {
        return "ReconciliationResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", reconciliationType=" + reconciliationType +
                ", transactionTotals=" + transactionTotals +
                '}';
    }

    private ReconciliationResult(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        serviceId = builder.serviceId;
        reconciliationType = builder.reconciliationType;
        // For example, building without calling transactionTotals, or after passing null, gives an
        // empty list, and toString then shows transactionTotals=[].
        transactionTotals = builder.transactionTotals != null ? builder.transactionTotals : Collections.emptyList();
    }

    public static final class Builder {
        private String ecrId;
        private String terminalId;
        private String serviceId;
        private ReconciliationType reconciliationType;
        /**
         * Remains null until the setter is called; the null is resolved only at build time.
         */
        private List<TransactionTotal> transactionTotals;

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder serviceId(String val) {
            serviceId = val;
            return this;
        }

        public final Builder reconciliationType(ReconciliationType val) {
            reconciliationType = val;
            return this;
        }

        /**
         * Keeps the caller's reference rather than copying it. Passing null is allowed and becomes
         * an empty list once build() runs.
         */
        public final Builder transactionTotals(List<TransactionTotal> val) {
            transactionTotals = val;
            return this;
        }

        public final ReconciliationResult build() {
            return new ReconciliationResult(this);
        }
    }
}
