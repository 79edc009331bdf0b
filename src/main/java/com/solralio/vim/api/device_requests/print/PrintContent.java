/*
 * Holds the content of one print job as either text or a predefined item, selected by format, and
 * is built through the nested Builder and fixed afterwards. The constructor stores both content
 * fields as given, so the field that format does not name may still be set.
 */
package com.solralio.vim.api.device_requests.print;

import com.solralio.vim.api.common.content.ContentPredefined;
import com.solralio.vim.api.common.content.ContentText;

public class PrintContent {

    private final PrintFormatType format;
    private final ContentText text;
    private final ContentPredefined predefined;

    public PrintFormatType getFormat() {
        return format;
    }

    public ContentText getText() {
        return text;
    }

    public ContentPredefined getPredefined() {
        return predefined;
    }

    /**
     * Only the field that matches format is printed. Text output puts the plain text on its own
     * line after a line separator, or prints null when no text is set. A null format shows neither
     * field.
     */
    @Override
    public String toString() {
        return "PrintContent{" +
                "format=" + format +
                (format != PrintFormatType.Text ? "" : ", text=" + (text == null ? "null" : System.lineSeparator() + text.getPlainText())) +
                (format != PrintFormatType.Predefined ? "" : ", predefined=" + predefined) +
                '}';
    }

    private PrintContent(Builder builder) {
        format = builder.format;
        text = builder.text;
        predefined = builder.predefined;
    }

    public static final class Builder {
        private PrintFormatType format;
        private ContentText text;
        private ContentPredefined predefined;

        public Builder() {
        }

        public final Builder format(PrintFormatType val) {
            format = val;
            return this;
        }

        public final Builder text(ContentText val) {
            text = val;
            return this;
        }

        public final Builder predefined(ContentPredefined val) {
            predefined = val;
            return this;
        }

        public final PrintContent build() {
            return new PrintContent(this);
        }
    }
}
