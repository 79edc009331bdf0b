/*
 * Describes a request for a token: the kind of token, how to retrieve it, an optional scheme id,
 * an ordered list of preferred brands and an enrolment type. The nested Builder supplies a default
 * retrieval mode and collects brands one at a time. Build requires only the token type before
 * copying the values into final fields.
 */
package com.solralio.vim.api.common.token;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TokenRequest {
    private final TokenType type;
    private final TokenRetrievalType retrievalType;
    private final String schemeId;
    private final List<String> tokenBrandPriority;
    private final EnrolmentType enrolmentType;

    public TokenType getType() {
        return type;
    }

    public TokenRetrievalType getRetrievalType() {
        return retrievalType;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public List<String> getTokenBrandPriority() {
        // Returns a read-only view, so callers cannot add or remove brands through the request.
        return Collections.unmodifiableList(tokenBrandPriority);
    }

    public EnrolmentType getEnrolmentType() {
        return enrolmentType;
    }

    @Override
    public String toString() {
        return "TokenRequest{" +
                "type=" + type +
                ", retrievalType=" + retrievalType +
                ", schemeId='" + schemeId + '\'' +
                ", tokenBrandPriority=" + tokenBrandPriority +
                ", enrolmentType=" + enrolmentType +
                '}';
    }

    private TokenRequest(final Builder builder) {
        this.type = builder.type;
        // The null check means getTokenBrandPriority never wraps null.
        this.tokenBrandPriority = builder.tokenBrandPriority != null ? builder.tokenBrandPriority : Collections.<String>emptyList();
        this.retrievalType = builder.retrievalType;
        this.schemeId = builder.schemeId;
        this.enrolmentType = builder.enrolmentType;
    }

    public static final class Builder {
        private TokenType type;
        /**
         * A request creates a token when none exists unless RetrieveOnly is set.
         */
        private TokenRetrievalType retrievalType = TokenRetrievalType.CreateIfNotExisting;
        private String schemeId;
        /**
         * Filled only through addTokenBrandPriority; the field is final, so the list cannot be
         * replaced as a whole.
         */
        private final List<String> tokenBrandPriority = new ArrayList<>();
        private EnrolmentType enrolmentType;

        public final Builder type(final TokenType val) {
            type = val;
            return this;
        }

        public final Builder retrievalType(final TokenRetrievalType val) {
            retrievalType = val;
            return this;
        }

        public final Builder schemeId(final String val) {
            schemeId = val;
            return this;
        }

        public final Builder addTokenBrandPriority(final String val) {
            // Nulls and repeats are skipped while insertion order is kept: adding "A", "B", "A"
            // and null yields [A, B].
            if (val != null && !this.tokenBrandPriority.contains(val)) {
                this.tokenBrandPriority.add(val);
            }
            return this;
        }

        public final Builder enrolmentType(final EnrolmentType val) {
            enrolmentType = val;
            return this;
        }

        public final TokenRequest build() {
            validateParameters();
            return new TokenRequest(this);
        }

        private void validateParameters() {
            // Retrieval type, scheme id, brands and enrolment type are all optional.
            if (type == null) {
                throw new IllegalArgumentException("Token type is required.");
            }
        }
    }
}
