/*
 * Immutable pairing of a barcode type and a value, built only through Builder; a field that was
 * never set stays null.
 */
package com.solralio.vim.api.common;

/**
 * Scanned barcode: its symbology and its value.
 */
public class Barcode {

	private final BarcodeType barcodeType;
	private final String barcodeValue;

	public BarcodeType getBarcodeType() {
		return barcodeType;
	}

	public String getBarcodeValue() {
		return barcodeValue;
	}

	@Override
	public String toString() {
		return "Barcode{" +
				"barcodeType=" + barcodeType +
				", barcodeValue='" + barcodeValue + '\'' +
				'}';
	}

	private Barcode(Builder builder) {
		barcodeType = builder.barcodeType;
		barcodeValue = builder.barcodeValue;
	}

	public static final class Builder {
		private BarcodeType barcodeType;
		private String barcodeValue;

		public Builder() {
		}

		public Builder barcodeType(BarcodeType val) {
			barcodeType = val;
			return this;
		}

		public Builder barcodeValue(String val) {
			barcodeValue = val;
			return this;
		}

		/**
		 * No checks are made, and each call copies the builder's current values into a new
		 * Barcode, so one builder can produce several objects.
		 */
		public Barcode build() {
			return new Barcode(this);
		}
	}
}
