/*
 * Describes one card track as a number, a format and a value, filled in through the nested Builder
 * and fixed into final fields by build. Nothing is validated, so any field may remain null.
 */
package com.solralio.vim.api.common.sensitive_card_data;

public class TrackData {
    private final Integer           trackNumb;
    private final TrackFormatType   trackFormat;
    private final String            trackValue;

    public Integer getTrackNumb() {
        return trackNumb;
    }

    public TrackFormatType getTrackFormat() {
        return trackFormat;
    }

    public String getTrackValue() {
        return trackValue;
    }

    @Override
    public String toString() {
        return "TrackData{" +
                "trackNumb=" + trackNumb +
                ", trackFormat=" + trackFormat +
                ", trackValue='" + trackValue + '\'' +
                '}';
    }

    private TrackData(final Builder builder) {
        this.trackNumb = builder.trackNumb;
        this.trackFormat = builder.trackFormat;
        this.trackValue = builder.trackValue;
    }

    public static final class Builder {
        private Integer trackNumb;
        private TrackFormatType trackFormat;
        private String trackValue;

        /**
         * Sets trackNumb; it is a boxed Integer, so leaving it unset yields null rather than zero.
         */
        public final Builder TrackNumb(final Integer val) {
            this.trackNumb = val;
            return this;
        }

        public final Builder trackFormat(final TrackFormatType val) {
            this.trackFormat = val;
            return this;
        }

        public final Builder trackValue(final String val) {
            this.trackValue = val;
            return this;
        }

        /**
         * Each call makes a new TrackData from the builder's current values, so one builder can
         * produce several instances.
         */
        public final TrackData build() {
            return new TrackData(this);
        }
    }
}
