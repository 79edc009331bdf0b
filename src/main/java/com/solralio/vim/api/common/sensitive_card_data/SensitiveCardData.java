/*
 * Holds card data whose four fields are final once set, assembled through the nested Builder:
 * callers set any field in any order, then build copies the values into the new instance. No value
 * is checked, so any field may stay null. The one exception is the track list, which the
 * constructor replaces with an empty list when it is unset.
 */
package com.solralio.vim.api.common.sensitive_card_data;

import java.util.Collections;
import java.util.List;

public class SensitiveCardData {
    private final String              pan;
    private final String              cardSequenceNumber;
    private final String              expiryDate;
    private final List<TrackData>     trackData;

    public String getPan() {
        return pan;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public List<TrackData> getTrackData() {
        return trackData;
    }

    private SensitiveCardData(final Builder builder) {
        this.pan = builder.pan;
        this.cardSequenceNumber = builder.cardSequenceNumber;
        this.expiryDate = builder.expiryDate;
        // Substituting an empty list means getTrackData never returns null, so callers can iterate
        // without a null check; a list that is passed in is stored as given.
        this.trackData = builder.trackData != null ? builder.trackData : Collections.emptyList();
    }

    @Override
    public String toString() {
        return "SensitiveCardData{" +
                "pan='" + pan + '\'' +
                ", cardSequenceNumber='" + cardSequenceNumber + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", trackData=" + trackData +
                '}';
    }

    /**
     * Each setter overwrites the pending value and returns the builder for chaining; calling a
     * setter twice keeps the last value.
     */
    public static final class Builder {
        private String pan;
        private String cardSequenceNumber;
        private String expiryDate;
        private List<TrackData> trackData;

        public final Builder pan(final String val) {
            this.pan = val;
            return this;
        }

        public final Builder cardSequenceNumber(final String val) {
            this.cardSequenceNumber = val;
            return this;
        }

        public final Builder expiryDate(final String val) {
            this.expiryDate = val;
            return this;
        }

        public final Builder trackData(final List<TrackData> val) {
            this.trackData = val;
            return this;
        }

        public final SensitiveCardData build() {
            return new SensitiveCardData(this);
        }
    }
}
