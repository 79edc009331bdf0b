/*
 * Android version of InformationCollector that fills a SystemInformation with manufacturer, model,
 * SDK level, JVM memory, screen pixels and Bluetooth presence. The factory loads it by class name
 * through reflection, so its public no-argument constructor must stay.
 */
package com.solralio.vim.internal.system_information_collector;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

class AndroidInformationCollector extends InformationCollector {

	public AndroidInformationCollector() {
	}

	@Override
	public SystemInformation getSystemInformation() {
		return new SystemInformation.Builder()
				.deviceManufacturer(getManufacturer())
				.deviceModel(getModel())
				.osName(getOSName())
				.osVersion(getOSVersion())
				.totalMemory(getTotalMemory())
				.freeMemory(getFreeMemory())
				.screenSizeWidth(getScreenSizeWidth())
				.screenSizeHeight(getScreenSizeHeight())
				.bluetoothSupport(hasBluetoothAdapter())
				.build();
	}

	String getManufacturer() {
		return Build.MANUFACTURER;
	}

	String getModel() {
		return Build.MODEL;
	}

	@Override
	String getOSName() {
		return "Android";
	}

	@Override
	String getOSVersion() {
		// Reports the API level as a number string, for example "30", not the system property used
		// by the base class.
		return Integer.toString(Build.VERSION.SDK_INT);
	}

	String getScreenSizeWidth() {
		// Resources.getSystem() gives the system-wide display metrics without an app Context; the
		// values are in pixels.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Integer.toString(dm.widthPixels);
	}

	String getScreenSizeHeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Integer.toString(dm.heightPixels);
	}

	private boolean hasBluetoothAdapter() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter() returns null on a device without Bluetooth, which is reported as
		// false.
		if (bluetoothAdapter == null) {
			return false;
		} else {
			return true;
		}
	}
}
