/*
 * Pairs an input type with a barcode and is built through Builder. The fields are final, but build
 * performs no checks, so either field may be null. The only InputType member is Barcode.
 */
package com.solralio.vim.api.common;

public class Input {

	private final InputType inputType;
	private final Barcode barcode;

	public InputType getInputType() {
		return inputType;
	}

	public Barcode getBarcode() {
		return barcode;
	}

	@Override
	public String toString() {
		return "Input{" +
				"inputType=" + inputType +
				", barcode=" + barcode +
				'}';
	}

	private Input(Builder builder) {
		inputType = builder.inputType;
		barcode = builder.barcode;
	}

	public static final class Builder {
		private InputType inputType;
		private Barcode barcode;

		public Builder() {
		}

		public Builder inputType(InputType val) {
			inputType = val;
			return this;
		}

		public Builder barcode(Barcode val) {
			barcode = val;
			return this;
		}

		/**
		 * Each call creates a new Input, so one builder can produce several.
		 */
		public Input build() {
			return new Input(this);
		}
	}
}
