package com.solralio.vim.api.events;

import com.solralio.vim.api.common.account.AccountSearchCriteria;

import java.util.Date;

/**
 * Account search performed by customer event.
 * This shall be sent by the POI to the ECR when the customer has initiated an account search. The
 * criteria of the account search are provided.
 * The ECR can use this event to display the customer entry screen related to the account search
 */
public class AccountSearchEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final AccountSearchCriteria accountSearchCriteria;

    /**
     * Variable ecrId getter
     * @return the ecrId that identifies the ECR who should receive the event
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Variable terminalId getter
     * @return the unique id of the POI
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Variable timestamp getter
     * @return current time and date
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Variable accountSearchCriteria getter
     * @return the criteria of the account search
     */
    public AccountSearchCriteria getAccountSearchCriteria() {
        return accountSearchCriteria;
    }

    /**
     * The text lists every field, so a null field prints as "null" and does not throw.
     */
    @Override
    public String toString() {
        return "AccountSearchEvent{" +
            "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", timestamp=" + timestamp +
            ", accountSearchCriteria=" + accountSearchCriteria +
            '}';
    }

    /**
     * Only the Builder can create an instance, and every field is final, so the event cannot be
     * changed after build().
     */
    private AccountSearchEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        accountSearchCriteria = builder.accountSearchCriteria;
    }


    /**
     * Each setter returns the builder so calls can be chained. Fields left unset stay null, except
     * the timestamp, which build() fills in.
     */
    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private Date timestamp;
        private AccountSearchCriteria accountSearchCriteria;

        public final Builder ecrId(String val) {
            ecrId = val;
            return this;
        }

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder timestamp(Date val) {
            timestamp = val;
            return this;
        }

        public final Builder accountSearchCriteria(AccountSearchCriteria val) {
            accountSearchCriteria = val;
            return this;
        }

        /**
         * A missing timestamp is filled with the build time, so the event always carries a
         * non-null timestamp even when the sender never set one.
         */
        public final AccountSearchEvent build() {
            if (timestamp == null) {
                timestamp = new Date();
            }
            return new AccountSearchEvent(this);
        }
    }
}
