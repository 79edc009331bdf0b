/*
 * Immutable id and timestamp pair; neither argument is checked for null.
 */
package com.solralio.vim.api.common.account;

import java.util.Date;

/**
 * Account identifier paired with its timestamp, as exchanged in the account selection messages.
 */
public class AccountId {

    private final String id;
    private final Date timestamp;

    /**
     * The Date reference is stored as passed, so later changes to that Date object show through
     * getTimestamp.
     */
    public AccountId(String id, Date timestamp) {
        this.id = id;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "AccountId{" +
                "id='" + id + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
