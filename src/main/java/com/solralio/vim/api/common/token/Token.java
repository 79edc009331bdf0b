/*
 * Represents a token with a type, value, expiry, scheme id and enrolment status, assembled by the
 * nested Builder. Build checks that type and value are set, then copies all five values into final
 * fields; expiry, scheme id and enrolment status may remain null.
 */
package com.solralio.vim.api.common.token;

import java.util.Date;

public class Token {
    private final TokenType type;
    private final String value;
    private final Date expiry;
    private final String schemeId;
    private final EnrolmentStatusType enrolmentStatus;

    public TokenType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public Date getExpiry() {
        return expiry;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public EnrolmentStatusType getEnrolmentStatus() {
        return enrolmentStatus;
    }

    @Override
    public String toString() {
        return "Token{" +
                "type=" + type +
                ", value='" + value + '\'' +
                ", expiry=" + expiry +
                ", schemeId='" + schemeId + '\'' +
                ", enrolmentStatus=" + enrolmentStatus +
                '}';
    }

    private Token(final Builder builder) {
        this.type = builder.type;
        this.value = builder.value;
        this.expiry = builder.expiry;
        this.schemeId = builder.schemeId;
        this.enrolmentStatus = builder.enrolmentStatus;
    }

    /**
     * Setters overwrite the pending value and return the builder for chaining; none of them
     * validates, so errors appear only when build runs.
     */
    public static final class Builder {
        private TokenType type;
        private String value;
        private Date expiry;
        private String schemeId;
        private EnrolmentStatusType enrolmentStatus;

        public final Builder type(final TokenType val) {
            type = val;
            return this;
        }

        public final Builder value(final String val) {
            value = val;
            return this;
        }

        public final Builder expiry(final Date val) {
            expiry = val;
            return this;
        }

        public final Builder schemeId(final String val) {
            schemeId = val;
            return this;
        }

        public final Builder enrolmentStatus(final EnrolmentStatusType val) {
            enrolmentStatus = val;
            return this;
        }

        /**
         * Validation comes before construction, so a Token without a type or value can never
         * exist; failures surface from build as IllegalArgumentException.
         */
        public final Token build() {
            validateParameters();
            return new Token(this);
        }

        private void validateParameters() {
            // Type is checked before value, so a builder missing both reports the type.
            if (type == null) {
                throw new IllegalArgumentException("Token type is required.");
            }
            // Only null is rejected; an empty string is accepted as a token value.
            if (value == null) {
                throw new IllegalArgumentException("Token value is required.");
            }
        }
    }
}
