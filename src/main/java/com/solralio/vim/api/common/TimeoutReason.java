/*
 * Records the ECR id and the terminal id attached to a timeout, built through Builder. Neither
 * value is checked, so either may be null. toString wraps both in quotes, so a missing id prints
 * as 'null'.
 */
package com.solralio.vim.api.common;

public class TimeoutReason {

	private final String ecrId;
	private final String terminalId;

	public String getEcrId() {
		return ecrId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	@Override
	public String toString() {
		return "TimeoutReason{" +
				"ecrId='" + ecrId + '\'' +
				", terminalId='" + terminalId + '\'' +
				'}';
	}

	private TimeoutReason(Builder builder) {
		ecrId = builder.ecrId;
		terminalId = builder.terminalId;
	}

	public static final class Builder {
		private String ecrId;
		private String terminalId;

		public Builder() {
		}

		public Builder ecrId(String val) {
			ecrId = val;
			return this;
		}

		public Builder terminalId(String val) {
			terminalId = val;
			return this;
		}

		public TimeoutReason build() {
			return new TimeoutReason(this);
		}
	}
}
