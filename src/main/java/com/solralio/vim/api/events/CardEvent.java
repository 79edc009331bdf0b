package com.solralio.vim.api.events;

import java.util.Date;

/**
 * Card event
 * This is sent by the POI to the ECR when a card event occurs (eg card insertion, card removal)
 */
public class CardEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final CardEventType type;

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

    @Override
    public String toString() {
        return "CardEvent{" +
            "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", timestamp=" + timestamp +
            ", type=" + type +
            '}';
    }

    /**
     * Every field is final and set only here from the builder, so a built event never changes.
     */
    private CardEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        type = builder.type;
    }

    /**
     * Variable type getter
     * @return the type of card event
     */
    public CardEventType getType() {
        return type;
    }

    /**
     * All fields start as null. The type should be set so listeners can tell an insertion from a
     * removal.
     */
    public static final class Builder {

        private Date timestamp;
        private String terminalId;
        private CardEventType type;
        private String ecrId;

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

        public final Builder type(CardEventType val) {
            type = val;
            return this;
        }

        /**
         * Unlike the account search and barcode builders, this one does not fill in a timestamp,
         * so getTimestamp() returns null unless the sender set one.
         */
        public final CardEvent build() {
            return new CardEvent(this);
        }
    }
}
