/*
 * Pairs a transaction id string with a creation timestamp, and the constructor rejects null for
 * either. createNext derives the following id from the last one. A null or empty last id uses the
 * default from the VimContext config, or "1" if there is no config. Any other last id is parsed as
 * an int and passed through SequenceGenerator.wrapIncrement.
 */
package com.solralio.vim.api.common;

import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.internal.integration.VimContext;
import com.solralio.vim.internal.sequence.SequenceGenerator;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionId {

    private static final Logger logger = LoggerFactory.getLogger(TransactionId.class);

    private final String id;
    private final Date timestamp;

    public TransactionId(String id, Date timestamp) {

        if (id == null) {
            throw new IllegalArgumentException("Id is required.");
        }

        if (timestamp == null) {
            throw new IllegalArgumentException("Timestamp is required.");
        }

        this.id = id;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public static TransactionId createNext(String lastTransactionId) {
        // This value survives when parseInt throws. For example, a last id of "abc", " 5" or
        // "3000000000" (beyond int range) yields "1", after the error is logged.
        String nextId = "1";

        try {
            if (lastTransactionId == null || lastTransactionId.isEmpty()) {
                nextId = getDefaultTransactionId();
            } else {
                nextId = generateNextTransactionId(lastTransactionId);
            }
        } catch (NumberFormatException e) {
            logger.error("Error parsing last TransactionId: ", e);
        }
        // The timestamp is the time of this call, not that of the last transaction.
        return new TransactionId(nextId, new Date());
    }

    private static String generateNextTransactionId(String lastTransactionId) throws NumberFormatException {
        // For example, "41" parses to 41 and goes to wrapIncrement, and the returned int becomes
        // the new id string.
        return String.valueOf(SequenceGenerator.wrapIncrement(Integer.parseInt(lastTransactionId)));
    }

    private static String getDefaultTransactionId() {
        VimConfig config = VimContext.getInstance().getConfig();
        if (config != null) {
            return String.valueOf(config.getDefaultTransactionId());
        }
        logger.warn("Default TransactionId not available.");
        return "1";
    }

    @Override
    public String toString() {
        return "TransactionId{" +
                "id='" + id + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
