/*
 * Holds one piece of content to show on a device display, built through the nested Builder and
 * fixed once built. The format value selects which of the text, predefined or signature fields is
 * meant to apply, and toString prints only that one. The constructor stores whatever the builder
 * held and does not check that the chosen field is set, or that the others are empty.
 */
package com.solralio.vim.api.device_requests.display;

import com.solralio.vim.api.common.content.ContentPredefined;
import com.solralio.vim.api.common.content.ContentText;
import com.solralio.vim.api.common.signature_capture.Signature;

public class DisplayContent {

    private final DisplayFormatType format;
    private final ContentText text;
    private final ContentPredefined predefined;
    private final Signature signature;

    public DisplayFormatType getFormat() {
        return format;
    }

    public ContentText getText() {
        return text;
    }

    public ContentPredefined getPredefined() {
        return predefined;
    }

    public Signature getSignature() {
        return signature;
    }

    /**
     * Prints only the field that matches format. For Text it writes the plain text on a new line,
     * or prints null when no text is set. With format Predefined the result reads
     * DisplayContent{format=Predefined, predefined=...}. A null format prints format=null and no
     * content field at all.
     */
    @Override
    public String toString() {
        return "DisplayContent{" +
                "format=" + format +
                (format != DisplayFormatType.Text ? "" : ", text=" + (text == null ? "null" : System.lineSeparator() + text.getPlainText())) +
                (format != DisplayFormatType.Predefined ? "" : ", predefined=" + predefined) +
                (format != DisplayFormatType.Signature ? "" : ", signature=" + signature) +
                '}';
    }

    private DisplayContent(Builder builder) {
        format = builder.format;
        text = builder.text;
        predefined = builder.predefined;
        signature = builder.signature;
    }

    public static final class Builder {
        private DisplayFormatType format;
        private ContentText text;
        private ContentPredefined predefined;
        public Signature signature;

        public Builder() {
        }

        public final Builder format(DisplayFormatType val) {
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

        public final Builder signature(Signature val) {
            signature = val;
            return this;
        }

        public final DisplayContent build() {
            return new DisplayContent(this);
        }
    }
}
