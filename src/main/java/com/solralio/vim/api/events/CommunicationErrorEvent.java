package com.solralio.vim.api.events;

import java.util.Date;

/**
 * CommunicationError event. This shall be sent by the POI to the ECR to notify the ECR of an
 * error in the POI<->ECR communication protocol. The type of error is given in the event.
 */
public class CommunicationErrorEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final CommunicationErrorType type;
    private final String details;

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
     * Variable type getter
     * @return the type of communication error
     */
    public CommunicationErrorType getType() {
        return type;
    }

    /**
     * Variable details getter
     * @return the message relaying details of the communication error
     */
    public String getDetails() {
        return details;
    }

    /**
     * The details text is quoted in the output, and a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "CommunicationErrorEvent{" +
            "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", timestamp=" + timestamp +
            ", type=" + type +
            ", details='" + details + '\'' +
            '}';
    }

    /**
     * The only constructor is private, so events are created only through the Builder and cannot
     * be modified afterwards.
     */
    private CommunicationErrorEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        type = builder.type;
        details = builder.details;
    }


    /**
     * The details text is free-form and may be null. The type holds the category of the error.
     */
    public static final class Builder {

        private String ecrId;
        private String terminalId;
        private Date timestamp;
        private CommunicationErrorType type;
        private String details;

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

        public final Builder type(CommunicationErrorType val) {
            type = val;
            return this;
        }

        public final Builder details(String val) {
            details = val;
            return this;
        }

        /**
         * No default timestamp is applied here, and no field is checked, so any field left unset
         * stays null in the event.
         */
        public final CommunicationErrorEvent build() {
            return new CommunicationErrorEvent(this);
        }
    }
}
