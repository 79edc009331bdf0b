/*
 * Models a one-dimensional barcode to print as an immutable PrintElement built through the nested
 * Builder. build() checks the type, then the value, then the size. The value rules depend on the
 * chosen type, so the type must be set and checked before them. Any failed check throws
 * IllegalArgumentException and no element is created.
 */
package com.solralio.vim.api.common.print;

import com.solralio.vim.api.common.BarcodeType;
import com.solralio.vim.internal.convert.BytesUtil;

public class LinearBarcodePrintElement extends PrintElement {

    private final BarcodeType type;
    private final String value;
    private final int height;
    private final int width;

    public BarcodeType getType() {
        return type;
    }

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
        return "LinearBarcodePrintElement{" +
                "type=" + type +
                ", getValue='" + value + '\'' +
                ", height=" + height +
                ", width=" + width +
                '}';
    }

    private LinearBarcodePrintElement(Builder builder) {
        type = builder.type;
        value = builder.value;
        height = builder.height;
        width = builder.width;
    }

    public static class Builder {

        /**
         * Per-type caps on value.length(). A type not named in the length check gets no length
         * limit from this Builder.
         */
        private static final int EAN8_MAX_LENGTH = 8;
        private static final int EAN13_MAX_LENGTH = 19;
        private static final int UPCA_MAX_LENGTH = 17;
        private static final int UPCE_MAX_LENGTH = 8;
        private static final int CODE25_MAX_LENGTH = 16;
        private static final int CODE128_MAX_LENGTH = 128;

        private BarcodeType type;
        private String value;
        /**
         * The default size is 100 high by 300 wide, unlike the 300 by 300 default of the square
         * code elements.
         */
        private int height = 100;
        private int width = 300;

        public Builder type(BarcodeType type) {
            this.type = type;
            return this;
        }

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
         * The type check runs first, so a null type fails with "Type is required." before the
         * value checks compare it against any constant.
         */
        public LinearBarcodePrintElement build() {
            validateBarcodeType();
            validateBarcodeValue();
            validateSize();

            return new LinearBarcodePrintElement(this);
        }

        private void validateBarcodeType() {
            if (type == null) {
                throw new IllegalArgumentException("Type is required.");
            }
            // Unknown and PDF417 pass the null check but are refused here, so they never reach the
            // value rules.
            if (type == BarcodeType.Unknown || type == BarcodeType.PDF417) {
                throw new IllegalArgumentException("Type '" + type + "' not supported for printing.");
            }
        }

        private void validateBarcodeValue() {
            if (value == null || value.isEmpty()) {
                throw new IllegalArgumentException("Value is required.");
            }

            // Length is tested before content. For example, EAN8 with "12345678X" (9 chars) throws
            // "EAN8 value is too long: 9" rather than the numeric error.
            if ((type == BarcodeType.EAN8 && value.length() > EAN8_MAX_LENGTH) ||
                (type == BarcodeType.EAN13 && value.length() > EAN13_MAX_LENGTH) ||
                (type == BarcodeType.UPCA && value.length() > UPCA_MAX_LENGTH) ||
                (type == BarcodeType.UPCE && value.length() > UPCE_MAX_LENGTH) ||
                (type == BarcodeType.Code25 && value.length() > CODE25_MAX_LENGTH) ||
                (type == BarcodeType.Code128 && value.length() > CODE128_MAX_LENGTH)) {
                throw new IllegalArgumentException(type + " value is too long: " + value.length());
            }
            
            // Every accepted type other than Code128 must pass BytesUtil.isNumeric.
            if (type != BarcodeType.Code128 && !BytesUtil.isNumeric(value)) {
                throw new IllegalArgumentException("Value must be numeric for barcode type '" + type + "'.");
            }

            // Code128 is the only type that skips the numeric rule; it needs the ASCII check
            // instead.
            if(type == BarcodeType.Code128 && !BytesUtil.isAsciiEncodable(value)) {
                throw new IllegalArgumentException("Value must be ASCII encodable for barcode type '" + type + "'.");
            }
        }

        private void validateSize() {
            // This is the same minimum of 10 per side that the other code elements use, with no
            // upper bound.
            if((this.height < 10) || (this.width < 10)) {
                throw new IllegalArgumentException("Invalid size: " + this.height + " " + this.width);
            }
        }

    }
}
