/*
 * Models one piece of text to print, with its style, height, width, alignment and an end-of-line
 * flag, as an immutable PrintElement built through the nested Builder. The Builder starts from
 * Normal style, single height and width, left alignment and the flag set to true. build()
 * validates only the text, so any formatting value the caller passes, null included, is copied
 * into the element unchanged.
 */
package com.solralio.vim.api.common.print;

import com.solralio.vim.api.common.text_formatting.TextAlignment;
import com.solralio.vim.api.common.text_formatting.TextHeight;
import com.solralio.vim.api.common.text_formatting.TextStyle;
import com.solralio.vim.api.common.text_formatting.TextWidth;
import com.solralio.vim.internal.convert.BytesUtil;

public class TextPrintElement extends PrintElement {

    private final String text;
    private final TextStyle textStyle;
    private final TextHeight textHeight;
    private final TextWidth textWidth;
    private final TextAlignment textAlignment;
    /**
     * Reported through getEndOfLineFlag() rather than an is-prefixed getter.
     */
    private final boolean endOfLineFlag;

    public String getText() {
        return text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public TextHeight getTextHeight() {
        return textHeight;
    }

    public TextWidth getTextWidth() {
        return textWidth;
    }

    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    public boolean getEndOfLineFlag() {
        return endOfLineFlag;
    }

    @Override
    public String toString() {
        return "TextPrintElement{" +
                "text='" + text + '\'' +
                ", textStyle=" + textStyle +
                ", textHeight=" + textHeight +
                ", textWidth=" + textWidth +
                ", textAlignment=" + textAlignment +
                ", endOfLineFlag=" + endOfLineFlag +
                '}';
    }

    private TextPrintElement(Builder builder) {
        text = builder.text;
        textStyle = builder.textStyle;
        textHeight = builder.textHeight;
        textWidth = builder.textWidth;
        textAlignment = builder.textAlignment;
        endOfLineFlag = builder.endOfLineFlag;
    }

    public static class Builder {

        private String text;
        private TextStyle textStyle = TextStyle.Normal;
        private TextHeight textHeight = TextHeight.SingleHeight;
        private TextWidth textWidth = TextWidth.SingleWidth;
        private TextAlignment textAlignment = TextAlignment.Left;
        /**
         * Defaults to true, so each element ends its line unless the caller passes false.
         */
        private boolean endOfLineFlag = true;

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /**
         * The formatting setters accept null, and build() does not reject it, so the getters of
         * the element can return null.
         */
        public Builder textStyle(TextStyle textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public Builder textHeight(TextHeight textHeight) {
            this.textHeight = textHeight;
            return this;
        }

        public Builder textWidth(TextWidth textWidth) {
            this.textWidth = textWidth;
            return this;
        }

        public Builder textAlignment(TextAlignment textAlignment) {
            this.textAlignment = textAlignment;
            return this;
        }

        public Builder endOfLineFlag(boolean endOfLineFlag) {
            this.endOfLineFlag = endOfLineFlag;
            return this;
        }

        /**
         * Only the text is checked, unlike the barcode builders, which also check the size.
         */
        public TextPrintElement build() {
            validateText();
            return new TextPrintElement(this);
        }

        private void validateText() {
            // Only null is refused. An empty string passes, unlike the value checks in the barcode
            // and QR builders.
            if (text == null) {
                throw new IllegalArgumentException("Text is required.");
            }

            // The text must pass BytesUtil.isUtf8Encodable, and the exception message includes the
            // rejected text itself.
            if (!BytesUtil.isUtf8Encodable(text)) {
                throw new IllegalArgumentException("Not possible to UTF-8 encode text: " + text);
            }
        }

    }
}
