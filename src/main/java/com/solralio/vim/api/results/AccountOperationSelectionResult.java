/*
 * Carries the successful outcome of an account operation selection. It holds which
 * AccountOperationType was chosen for an AccountId on a given ecrId and terminalId, plus four
 * detail objects for partial payment, reversal, refund and receipt printing. Values flow from the
 * fluent Builder setters into build, which hands the builder to the private constructor to fill
 * the final fields. Nothing ties the selected operation to the detail objects. Build accepts any
 * combination, including all details null, so a detail getter returns null whenever that detail
 * was never set.
 */
package com.solralio.vim.api.results;

import com.solralio.vim.api.common.account.AccountId;
import com.solralio.vim.api.common.account.AccountOperationType;
import com.solralio.vim.api.common.account.PartialPaymentDetails;
import com.solralio.vim.api.common.account.PrintReceiptDetails;
import com.solralio.vim.api.common.account.RefundDetails;
import com.solralio.vim.api.common.account.ReversalDetails;

public class AccountOperationSelectionResult {

    private final String ecrId;

    private final String terminalId;

    private final AccountId accountId;

    /**
     * Set through the Builder method selectedAccountOperation, whose parameter is named
     * accountOperationType. It may be null, since build does not check it.
     */
    private final AccountOperationType selectedAccountOperation;

    /**
     * The four detail fields are independent of each other and of selectedAccountOperation. Each
     * stays null unless its own setter was called.
     */
    private final PartialPaymentDetails partialPaymentDetails;

    private final ReversalDetails reversalDetails;

    private final RefundDetails refundDetails;

    private final PrintReceiptDetails printReceiptDetails;

    public String getEcrId() {
        return ecrId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public AccountId getAccountId() {
        return accountId;
    }

    public AccountOperationType getSelectedAccountOperation() {
        return selectedAccountOperation;
    }

    public PartialPaymentDetails getPartialPaymentDetails() {
        return partialPaymentDetails;
    }

    public ReversalDetails getReversalDetails() {
        return reversalDetails;
    }

    public RefundDetails getRefundDetails() {
        return refundDetails;
    }

    public PrintReceiptDetails getPrintReceiptDetails() {
        return printReceiptDetails;
    }

    @Override
    public String toString() {
        // Detail objects are appended through their own toString, so an unset one prints as
        // refundDetails=null. The two string ids are single-quoted.
        return "AccountOperationSelectionResult{" +
                "ecrId='" + ecrId + '\'' +
                ", terminalId='" + terminalId + '\'' +
                ", accountId=" + accountId +
                ", selectedAccountOperation=" + selectedAccountOperation +
                ", partialPaymentDetails=" + partialPaymentDetails +
                ", reversalDetails=" + reversalDetails +
                ", refundDetails=" + refundDetails +
                ", printReceiptDetails=" + printReceiptDetails +
                '}';
    }


    /**
     * Copies the eight builder fields once and holds no reference to the builder. Reusing or
     * changing the builder afterwards leaves this result unchanged.
     */
    private AccountOperationSelectionResult(Builder builder) {
        this.ecrId = builder.ecrId;
        this.terminalId = builder.terminalId;
        this.accountId = builder.accountId;
        this.selectedAccountOperation = builder.selectedAccountOperation;
        this.partialPaymentDetails = builder.partialPaymentDetails;
        this.reversalDetails = builder.reversalDetails;
        this.refundDetails = builder.refundDetails;
        this.printReceiptDetails = builder.printReceiptDetails;
    }

    /**
     * Mutable and has no synchronization. Each setter overwrites its field and returns the same
     * builder for chaining, so calling a setter twice keeps only the last value.
     */
    public final static class Builder {
        private String ecrId;
        private String terminalId;
        private AccountId accountId;
        private AccountOperationType selectedAccountOperation;
        private PartialPaymentDetails partialPaymentDetails;
        private ReversalDetails reversalDetails;
        private RefundDetails refundDetails;
        private PrintReceiptDetails printReceiptDetails;

        public final Builder ecrId (final String ecrId) {
            this.ecrId = ecrId;
            return this;
        }

        public final Builder terminalId (final String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public final Builder accountId (final AccountId accountId) {
            this.accountId = accountId;
            return this;
        }

        public final Builder selectedAccountOperation (final AccountOperationType accountOperationType) {
            this.selectedAccountOperation = accountOperationType;
            return this;
        }

        public final Builder partialPaymentDetails (final PartialPaymentDetails partialPaymentDetails) {
            this.partialPaymentDetails = partialPaymentDetails;
            return this;
        }

        public final Builder reversalDetails (final ReversalDetails reversalDetails) {
            this.reversalDetails = reversalDetails;
            return this;
        }

        public final Builder refundDetails (final RefundDetails refundDetails) {
            this.refundDetails = refundDetails;
            return this;
        }

        public final Builder printReceiptDetails (final PrintReceiptDetails printReceiptDetails) {
            this.printReceiptDetails = printReceiptDetails;
            return this;
        }

        /**
         * No field is required here, unlike AccountSelectionResult.Builder.build, which rejects a
         * null account id.
         */
        public final AccountOperationSelectionResult build () {
            return new AccountOperationSelectionResult(this);
        }
    }
}
