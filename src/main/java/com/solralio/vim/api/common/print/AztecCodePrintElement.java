/*
 * Models an Aztec code to print as an immutable PrintElement, whose fields can only be set through
 * the nested Builder. The Builder collects a value and a size, with a default of 300 by 300.
 * build() checks the value first and the size second, and throws IllegalArgumentException on the
 * first failure. Only after both checks pass does the private constructor copy the Builder's
 * fields.
 */
package com.solralio.vim.api.common.print;

import com.solralio.vim.internal.convert.BytesUtil;

public class AztecCodePrintElement extends PrintElement {

    private final String value;
    private final int height;
    private final int width;

    public String getValue() {
        return value;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "AztecCodePrintElement{" +
                "value='" + value + '\'' +
                ", height=" + height +
                ", width=" + width +
                '}';
    }

    private AztecCodePrintElement(Builder builder) {
        value = builder.value;
        height = builder.height;
        width = builder.width;
    }

    public static class Builder {

        /**
         * Compared against value.length(), which counts Java chars: a 3832-char value passes and a
         * 3833-char value throws "Value is too long: 3833".
         */
        private static final int AZTEC_CODE_MAX_LENGTH = 3832;

        private String value;
        private int height = 300;
        private int width = 300;

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /**
         * Validation runs before construction, so no element with an invalid state can be created.
         * The Builder keeps its fields after a failure, so it can be corrected and built again.
         */
        public AztecCodePrintElement build() {
            validateAztecCodeValue();
            validateSize();
            return new AztecCodePrintElement(this);
        }

        private void validateAztecCodeValue() {
            // Both null and "" are rejected here, before the length and ASCII checks run.
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Value is required.");
            }

            if (value.length() > AZTEC_CODE_MAX_LENGTH) {
                throw new IllegalArgumentException("Value is too long: " + value.length());
            }

            if (!BytesUtil.isAsciiEncodable(value)) {
                throw new IllegalArgumentException("Value must be ASCII encodable.");
            }
        }

        private void validateSize() {
            // Each side must be at least 10 and there is no upper bound. For example, height 9
            // with width 300 throws "Invalid size: 9 300".
            if((this.height < 10) || (this.width < 10)) {
                throw new IllegalArgumentException("Invalid size: " + this.height + " " + this.width);
            }
        }

    }
}
