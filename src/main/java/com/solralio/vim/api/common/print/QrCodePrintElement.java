/*
 * Models a QR code to print as an immutable PrintElement built through the nested Builder. The
 * Builder defaults the size to 300 by 300 but gives no default for error correction. build()
 * checks the value, then the size, then the error correction, and throws IllegalArgumentException
 * at the first failure. The private constructor then copies all four fields.
 */
package com.solralio.vim.api.common.print;

import com.solralio.vim.internal.convert.BytesUtil;

public class QrCodePrintElement extends PrintElement {

    private final String value;
    private final int height;
    private final int width;
    private final QrCodeErrorCorrectionType errorCorrection;

    public String getValue() {
        return value;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public QrCodeErrorCorrectionType getErrorCorrection() {
        return errorCorrection;
    }

    @Override
    public String toString() {
        return "QrCodePrintElement{" +
                "value='" + value + '\'' +
                ", height=" + height +
                ", width=" + width +
                ", errorCorrection=" + errorCorrection +
                '}';
    }

    private QrCodePrintElement(Builder builder) {
        value = builder.value;
        height = builder.height;
        width = builder.width;
        errorCorrection = builder.errorCorrection;
    }

    public static class Builder {

        /**
         * The cap is compared with value.length() whatever error correction level is chosen. For
         * example, 4296 chars pass even when High is selected.
         */
        private static final int QR_CODE_MAX_LENGTH_ALPHANUMERIC = 4296;

        private String value;
        private int height = 300;
        private int width = 300;
        /**
         * Left null until errorCorrection() is called, so a Builder that never sets it fails in
         * build().
         */
        private QrCodeErrorCorrectionType errorCorrection;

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

        public Builder errorCorrection(QrCodeErrorCorrectionType errorCorrection) {
            this.errorCorrection = errorCorrection;
            return this;
        }

        public QrCodePrintElement build() {
            validateValue();
            validateSize();
            validateErrorCorrection();
            return new QrCodePrintElement(this);
        }

        private void validateValue() {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Value is required.");
            }

            // An over-long value is reported before the ASCII check runs, so a value breaking both
            // rules gets the length message.
            if (value.length() > QR_CODE_MAX_LENGTH_ALPHANUMERIC) {
                throw new IllegalArgumentException("Value is too long: " + value.length());
            }

            if (!BytesUtil.isAsciiEncodable(value)) {
                throw new IllegalArgumentException("Value must be ASCII encodable.");
            }
        }

        private void validateSize() {
            if((this.height < 10) || (this.width < 10)) {
                throw new IllegalArgumentException("Invalid size: " + this.height + " " + this.width);
            }
        }

        private void validateErrorCorrection() {
            // Because this check runs last, a missing value or a bad size is reported ahead of a
            // missing error correction.
            if (errorCorrection == null) {
                throw new IllegalArgumentException("Error correction is required.");
            }
        }
    }
}
