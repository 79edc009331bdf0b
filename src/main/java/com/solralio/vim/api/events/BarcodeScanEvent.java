package com.solralio.vim.api.events;

import com.solralio.vim.api.common.Barcode;

import java.util.Date;

/**
 * Barcode scanned event.
 * This is sent by the POI to the ECR when the customer scans a barcode
 */
public class BarcodeScanEvent {

    private final String ecrId;
    private final String terminalId;
    private final Date timestamp;
    private final Barcode barcode;

    /**
     * Variable ecrId getter.
     *
     * @return the ecrId that identifies the ECR who should receive the event
     */
    public String getEcrId() {
        return ecrId;
    }

    /**
     * Variable terminalId getter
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
     * Variable barcode getter.
     *
     * @return the scanned barcode
     */
    public Barcode getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return "BarcodeScanEvent{" +
            "ecrId='" + ecrId + '\'' +
            ", terminalId='" + terminalId + '\'' +
            ", timestamp=" + timestamp +
            ", barcode=" + barcode +
            '}';
    }

    /**
     * The setters can be called in any order and more than once. The last value set for a field
     * wins.
     */
    public static final class Builder {

        private Date timestamp;
        private Barcode barcode;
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

        public final Builder barcode(Barcode val) {
            barcode = val;
            return this;
        }

        /**
         * A missing timestamp becomes the time of this call. All other fields are copied as given,
         * including nulls.
         */
        public final BarcodeScanEvent build() {
            if (timestamp == null) {
                timestamp = new Date();
            }
            return new BarcodeScanEvent(this);
        }
    }

    /**
     * Declared after the Builder, but it is still the only way to create the event, because the
     * constructor is private.
     */
    private BarcodeScanEvent(Builder builder) {
        ecrId = builder.ecrId;
        terminalId = builder.terminalId;
        timestamp = builder.timestamp;
        barcode = builder.barcode;
    }

}
