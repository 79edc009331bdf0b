/*
 * Holds a list of formatted text pieces and joins their text into one plain string each time
 * getPlainText is called; instances are built through the nested Builder.
 */
package com.solralio.vim.api.common.content;

import java.util.Collections;
import java.util.List;

public class ContentText {

    private final List<FormattedText> formattedTexts;

    public String getPlainText() {
        return buildPlainText();
    }

    @Override
    public String toString() {
        return "ContentText{" +
                "formattedTexts=" + formattedTexts +
                '}';
    }

    public static final class Builder {
        private List<FormattedText> formattedTexts;

        public Builder() {
        }

        public final Builder formattedTexts(List<FormattedText> val) {
            formattedTexts = val;
            return this;
        }

        public final ContentText build() {
            return new ContentText(this);
        }
    }

    private ContentText(Builder builder) {
        // A null list becomes an empty list, so buildPlainText returns "" without iterating. A
        // non-null list is kept by reference, so later changes to the caller's list show up here.
        this.formattedTexts = builder.formattedTexts != null ? builder.formattedTexts : Collections.emptyList();
    }

    private String buildPlainText() {
        if (formattedTexts != null && !formattedTexts.isEmpty()) {
            final StringBuilder stringBuilder = new StringBuilder();
            for (FormattedText formattedText : formattedTexts) {
                // Pieces are joined in list order with no separator, so "Hello, " and "world" give
                // "Hello, world"; a null text appends the string null.
                stringBuilder.append(formattedText.getText());
            }
            return stringBuilder.toString();
        }
        return "";
    }
}
