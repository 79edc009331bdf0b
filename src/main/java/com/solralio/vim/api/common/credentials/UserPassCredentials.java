/*
 * Credentials made of a user id and a password, created only through the nested Builder. build
 * first runs validateParameters, which checks the user id and then the password, and it constructs
 * the instance only when both checks pass. Every built object therefore carries two strings that
 * are neither null nor empty.
 */
package com.solralio.vim.api.common.credentials;

/**
 * Defines {@code UserPassCredentials} containing data for credentials for user id and password.
 */
public class UserPassCredentials extends Credentials {
    private final String userId;
    private final String password;

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "UserPassCredentials{" +
                "userId='" + userId + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    public static final class Builder {
        private String userId;
        private String password;

        public Builder() {
        }

        public final Builder userId(String val) {
            userId = val;
            return this;
        }

        public final Builder password(String val) {
            password = val;
            return this;
        }

        public final UserPassCredentials build() {
            // Validation runs before construction, so a failed check throws
            // IllegalArgumentException and no instance is created. The builder keeps its values,
            // so the caller can set the missing one and call build again.
            validateParameters();
            return new UserPassCredentials(this);
        }

        private void validateParameters() {
            // The user id is checked first, so when both values are missing the message names only
            // userId.
            validateUserId();
            validatePassword();
        }

        private void validateUserId() {
            if (userId == null || userId.isEmpty()) {
                throw new IllegalArgumentException("userId is required.");
            }
        }

        private void validatePassword() {
            if (password == null || password.isEmpty()) {
                throw new IllegalArgumentException("password is required.");
            }
        }
    }

    private UserPassCredentials(Builder builder) {
        this.userId = builder.userId;
        this.password = builder.password;
    }
}
