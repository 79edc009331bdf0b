package com.solralio.vim.api.events;

import com.solralio.vim.api.terminal_information.TerminalInformation;

import java.util.Date;

/**
 * ConnectionChanged event. This is sent by the POI to the ECR when the connection status has
 * changed. The type of connection change is given in the event.
 */
public class ConnectionChangedEvent {

    private final String terminalId;
    private final Date timestamp;
    private final ConnectionChangedEventType type;
    private final TerminalInformation terminalInformation;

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
     * @return the current time and date
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Variable type getter.
     *
     * @return the type of connection change that occurred.
     */
    public ConnectionChangedEventType getType() {
        return type;
    }

    /**
     * Variable terminalInformation getter.
     *
     * @return information about the POI
     */
    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }

    @Override
    public String toString() {
        return "ConnectionChangedEvent{" +
            "terminalId='" + terminalId + '\'' +
            ", timestamp=" + timestamp +
            ", type=" + type +
            ", terminalInformation=" + terminalInformation +
            '}';
    }

    /**
     * Every field is final and copied from the builder, so the event cannot be changed once it is
     * built.
     */
    private ConnectionChangedEvent(Builder builder) {
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        type = builder.type;
        terminalInformation = builder.terminalInformation;
    }

    /**
     * terminalInformation may be left unset. In that case getTerminalInformation() returns null.
     */
    public static final class Builder {

        private String terminalId;
        private Date timestamp;
        private ConnectionChangedEventType type;
        private TerminalInformation terminalInformation;

        public final Builder terminalId(String val) {
            terminalId = val;
            return this;
        }

        public final Builder timestamp(Date val) {
            timestamp = val;
            return this;
        }

        public final Builder type(ConnectionChangedEventType val) {
            type = val;
            return this;
        }

        public final Builder terminalInformation(TerminalInformation val) {
            terminalInformation = val;
            return this;
        }

        /**
         * No ecrId field exists here, because connection changes concern the terminal link rather
         * than one ECR. No timestamp default is applied either, so it may be null.
         */
        public final ConnectionChangedEvent build() {
            return new ConnectionChangedEvent(this);
        }
    }
}
