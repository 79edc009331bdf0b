/*
 * Reports the outcome of a TokenRequest: the original request, a Success or Failure result, and
 * either a token or an error with an optional reason. The nested Builder collects these values.
 * Build checks that the request and result are present and that a failure carries an error, then
 * copies the values into final fields.
 */
package com.solralio.vim.api.common.token;

public class TokenResponse {
    private final TokenRequest tokenRequest;
    private final TokenResultType result;
    private final Token token;
    private final TokenFailureErrorType error;
    private final String additionalReason;

    public TokenRequest getTokenRequest() {
        return tokenRequest;
    }

    public TokenResultType getResult() {
        return result;
    }

    public Token getToken() {
        return token;
    }

    public TokenFailureErrorType getError() {
        return error;
    }

    public String getAdditionalReason() {
        return additionalReason;
    }

    @Override
    public String toString() {
        // Fields that do not fit the result are left out: a Success response prints its token, a
        // Failure prints its error and reason, so values set for the other outcome do not show.
        return "TokenResponse{" +
                "tokenRequest=" + tokenRequest +
                ", result=" + result +
                ((result == TokenResultType.Success) ? ", token=" + token : "" ) +
                ((result == TokenResultType.Failure) ? ", error=" + error : "" ) +
                ((result == TokenResultType.Failure) ? ", additionalReason='" + additionalReason + '\'' : "" ) +
                '}';
    }

    private TokenResponse(final Builder builder) {
        this.tokenRequest = builder.tokenRequest;
        this.result = builder.result;
        this.token = builder.token;
        this.error = builder.error;
        this.additionalReason = builder.additionalReason;
    }

    public static final class Builder {
        private TokenRequest tokenRequest;
        private TokenResultType result;
        private Token token;
        private TokenFailureErrorType error;
        private String additionalReason;

        public final Builder tokenRequest(final TokenRequest val) {
            tokenRequest = val;
            return this;
        }

        /**
         * Setter names carry a token prefix that the fields lack: tokenResult sets result,
         * tokenError sets error and tokenAdditionalReason sets additionalReason.
         */
        public final Builder tokenResult(final TokenResultType val) {
            result = val;
            return this;
        }

        public final Builder token(final Token val) {
            token = val;
            return this;
        }

        public final Builder tokenError(final TokenFailureErrorType val) {
            error = val;
            return this;
        }

        public final Builder tokenAdditionalReason(final String val) {
            additionalReason = val;
            return this;
        }

        public final TokenResponse build() {
            validateParameters();
            return new TokenResponse(this);
        }

        private void validateParameters() {
            // Checks run in the order request, result, error, so the first missing item is the one
            // reported.
            if (tokenRequest == null) {
                throw new IllegalArgumentException("Token request is required.");
            }
            if (result == null) {
                throw new IllegalArgumentException("Token result is required.");
            }
            // Only Failure demands an error; a Success response may be built without a token, and
            // additionalReason is never required.
            if (result == TokenResultType.Failure && error == null) {
                throw new IllegalArgumentException("Token error condition is required when tokenResult=Failure.");
            }
        }
    }
}
