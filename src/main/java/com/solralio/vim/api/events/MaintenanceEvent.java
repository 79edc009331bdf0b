package com.solralio.vim.api.events;

import java.util.Date;

/**
 * TerminalMaintenance event. This shall be sent by the POI to the ECR to notify the ECR of
 * a change to the status of the POI
 */
public class MaintenanceEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final MaintenanceEventType type;
    private final String details;

    /**
     * Variable ecrId getter.
     *
     * @return the ecrId that identifies the ECR who should receive the event
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Variable terminalId getter.
     *
     * @return the unique id of the POI
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Variable timestamp getter.
     *
     * @return current time and date
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Variable type getter.
     *
     * @return the type of event that the POI has undergone
     */
    public MaintenanceEventType getType() {
        return type;
    }

    /**
     * Variable details getter.
     *
     * @return the message giving details of the maintenance action
     */
    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "MaintenanceEvent{" +
            "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", timestamp=" + timestamp +
            ", type=" + type +
            ", details='" + details + '\'' +
            '}';
    }

    /**
     * The only way to create the event is through the private constructor, which copies the
     * builder's fields into final fields.
     */
    private MaintenanceEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        type = builder.type;
        details = builder.details;
    }


    /**
     * The details text can be null. The type should be set for listeners to act on the event.
     */
    public static final class Builder {

        private Date timestamp;
        private MaintenanceEventType type;
        private String details;
        private String ecrId;
        private String terminalId;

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

        public final Builder type(MaintenanceEventType val) {
            type = val;
            return this;
        }

        public final Builder details(String val) {
            details = val;
            return this;
        }

        /**
         * The timestamp is not defaulted and no field is validated, so unset fields, including the
         * timestamp, stay null.
         */
        public final MaintenanceEvent build() {
            return new MaintenanceEvent(this);
        }
    }
}
