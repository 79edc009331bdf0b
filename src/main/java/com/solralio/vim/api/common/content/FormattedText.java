/*
 * Immutable wrapper around one text string, built through the nested Builder; ContentText reads it
 * through getText when joining pieces into plain text.
 */
package com.solralio.vim.api.common.content;

public class FormattedText {

    private final String text;

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "FormattedText{" +
                "text='" + text + '\'' +
                '}';
    }

    public static final class Builder {
        private String text;

        public Builder() {
        }

        public final Builder text(String val) {
            text = val;
            return this;
        }

        public final FormattedText build() {
            return new FormattedText(this);
        }
    }

    private FormattedText(Builder builder) {
        // No check is made here, so text stays null when the builder's text setter is never
        // called.
        this.text = builder.text;
    }
}
