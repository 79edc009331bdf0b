/*
 * Describes a proxy application by its name, its software version and an update flag, and can only
 * be made through Builder. build validates before it constructs, and throws
 * IllegalArgumentException if the name or version is null or empty. The update flag is never
 * checked.
 */
package com.solralio.vim.api.common;

public class ProxySoftwareInformation {

	private final String applicationName;
	private final String softwareVersion;
	private final boolean updateFlag;

	public String getApplicationName() {
		return applicationName;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public boolean getUpdateFlag() {
		return updateFlag;
	}

	@Override
	public String toString() {
		return "ProxySoftwareInformation{" +
				"applicationName='" + applicationName + '\'' +
				", softwareVersion='" + softwareVersion + '\'' +
				", updateFlag=" + updateFlag +
				'}';
	}

	private ProxySoftwareInformation(final Builder builder) {
		applicationName = builder.applicationName;
		softwareVersion = builder.softwareVersion;
		updateFlag = builder.updateFlag;
	}

	public static final class Builder {
		private String applicationName;
		private String softwareVersion;
		/**
		 * This is a primitive, so a builder whose flag was never set builds with false.
		 */
		private boolean updateFlag;

		public Builder applicationName(String val) {
			applicationName = val;
			return this;
		}

		public Builder softwareVersion(String val) {
			softwareVersion = val;
			return this;
		}

		public Builder updateFlag(boolean val) {
			updateFlag = val;
			return this;
		}

		public ProxySoftwareInformation build() {
			validateParameters();
			return new ProxySoftwareInformation(this);
		}

		/**
		 * The name is checked before the version, so when both are missing the exception names
		 * applicationName only.
		 */
		private void validateParameters() {
			validateApplicationName();
			validateSoftwareVersion();
		}

		private void validateApplicationName() {
			// An empty string fails just as null does, so "" cannot take the place of a missing
			// name.
			if (applicationName == null || applicationName.isEmpty()) {
				throw new IllegalArgumentException("applicationName is required.");
			}
		}

		private void validateSoftwareVersion() {
			if (softwareVersion == null || softwareVersion.isEmpty()) {
				throw new IllegalArgumentException("softwareVersion is required.");
			}
		}
	}
}
