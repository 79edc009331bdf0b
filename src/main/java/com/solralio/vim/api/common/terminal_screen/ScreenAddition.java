/*
 * Pairs a ScreenAdditionType with a reference id; the nested Builder collects both, and build
 * refuses to create an instance unless both are present.
 */
package com.solralio.vim.api.common.terminal_screen;

public class ScreenAddition {
    private final ScreenAdditionType type;
    private final String referenceId;

    public ScreenAdditionType getType() {
        return type;
    }

    public String getReferenceId() {
        return referenceId;
    }

    @Override
    public String toString() {
        return "ScreenAddition{" +
                "type=" + type +
                ", referenceId='" + referenceId + '\'' +
                '}';
    }

    private ScreenAddition(Builder builder) {
        this.type = builder.type;
        this.referenceId = builder.referenceId;
    }

    public static class Builder {
        private ScreenAdditionType type;
        private String referenceId;

        public Builder type(final ScreenAdditionType type) {
            this.type = type;
            return this;
        }
        public Builder referenceId(final String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        /**
         * Each call validates the current values anew, so a failed build can be retried after the
         * missing field is set.
         */
        public ScreenAddition build() {
            // Type is checked first, so when both values are missing the error reports the type.
            validateType();
            validateReferenceId();
            return new ScreenAddition(this);
        }

        private void validateType() {
            if (this.type == null) {
                throw new IllegalArgumentException("Type is required.");
            }
        }

        private void validateReferenceId() {
            // Both null and "" are rejected; a string of spaces still passes because only isEmpty
            // is tested.
            if (this.referenceId == null || this.referenceId.isEmpty()) {
                throw new IllegalArgumentException("ReferenceId is required.");
            }
        }

    }
}
