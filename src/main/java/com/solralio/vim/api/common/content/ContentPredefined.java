/*
 * Immutable holder for a single int reference id, created through the nested Builder and its build
 * method.
 */
package com.solralio.vim.api.common.content;

public class ContentPredefined {

    private final int referenceId;

    public int getReferenceId() {
        return referenceId;
    }

    @Override
    public String toString() {
        return "ContentPredefined{" +
                "referenceId=" + referenceId +
                '}';
    }

    public static final class Builder {
        /**
         * Stays 0 when referenceId is never called, so a built instance cannot tell an unset id
         * from an explicit 0.
         */
        private int referenceId;

        public Builder() {
        }

        public final Builder referenceId(int val) {
            referenceId = val;
            return this;
        }

        public final ContentPredefined build() {
            return new ContentPredefined(this);
        }
    }

    private ContentPredefined(Builder builder) {
        this.referenceId = builder.referenceId;
    }
}
