/*
 * Holds an immutable pair of transaction id string and timestamp, and derives the next id from the
 * previous one. createNext parses the last id as an int, passes it to TransactionIdCounter, and
 * stamps the result with the current time; a null or empty last id takes the Defaults initial id
 * instead.
 */
package com.solralio.vim.api.common;

import com.solralio.vim.internal.common.Defaults;
import com.solralio.vim.internal.transaction.TransactionIdCounter;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TransactionIdType complex type provides the element required to uniquely identify a
 * transaction in the device.
 *
 * @param id transaction identifier, required
 * @param timestamp transaction timestamp, required
 */
public class TransactionId {

    private static final Logger logger = LoggerFactory.getLogger(TransactionId.class);

    private final String id;
    private final Date timestamp;

    /**
     * Both arguments are checked for null, so every instance has an id and a timestamp.
     */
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

        // Kept as the fallback when parsing fails: for a last id of "abc", or "3000000000", which
        // is outside int range, Integer.parseInt throws, the assignment never runs and the new id
        // is "1".
        String transactionId = "1";

        try {
            // Both null and "" take the default branch, so they never reach parseInt, which would
            // throw on them.
            if (lastTransactionId != null && !lastTransactionId.isEmpty()) {
                transactionId = generateNextTransactionId(lastTransactionId);
            }
            else {
                transactionId = getDefaultTransactionId();
            }
        } catch (NumberFormatException e) {
            // The error is logged and not rethrown, so createNext still returns an instance.
            logger.error("Error parsing last TransactionId: ", e);
        }

        return new TransactionId(transactionId, new Date());
    }

    private static String generateNextTransactionId(String lastTransactionId) throws NumberFormatException {
        return String.valueOf(TransactionIdCounter.next(Integer.parseInt(lastTransactionId)));
    }

    private static String getDefaultTransactionId() {
        return String.valueOf(Defaults.initialTransactionId());
    }

    @Override
    public String toString() {
        return "TransactionId{"
            + "id='" + id + '\''
            + ", timestamp=" + timestamp
            + '}';
    }
}
