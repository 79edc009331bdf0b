/*
 * Pairs a receipt format with its text content as an immutable object created by a final Builder
 * with no validation. toString() shows the text only for the Text format, printed from a new line
 * as plain text.
 */
package com.solralio.vim.api.common.receipt;

import com.solralio.vim.api.common.content.ContentText;

public class ReceiptContent {

    private final ReceiptFormatType format;
    private final ContentText text;

    public ReceiptFormatType getFormat() {
        return format;
    }

    public ContentText getText() {
        return text;
    }

    @Override
    public String toString() {
        // The text part is appended only when format is Text, so a null format hides it. A null
        // text prints "null"; otherwise a line separator comes before getPlainText().
        return "ReceiptContent{" +
                "format=" + format +
                (format != ReceiptFormatType.Text ? "" : ", text=" + (text == null ? "null" : System.lineSeparator() + text.getPlainText())) +
                '}';
    }

    private ReceiptContent(Builder builder) {
        this.format = builder.format;
        this.text = builder.text;
    }
    
    public static final class Builder {
        private ReceiptFormatType format;
        private ContentText text;

        public Builder() {
        }

        public final Builder format(final ReceiptFormatType val) {
            format = val;
            return this;
        }

        public final Builder text(final ContentText val) {
            text = val;
            return this;
        }

        /**
         * No checks are made, so format and text may both be null.
         */
        public final ReceiptContent build() {
            return new ReceiptContent(this);
        }
    }
}
