/*
 * Keeps a 12-byte settings array stored under "arr_config" and reached through a lazily created
 * single instance. The array is loaded once, and every setter writes the whole array back at once.
 * An array missing on load, or of the wrong length, is rebuilt from defaults. Any failed access by
 * index also resets every entry to its default and persists the result.
 */
package com.game.bubble;

import com.appsflyer.a_2;
import com.e.network.GameData;

public final class ConfigStore {
	private static ConfigStore instance;

	private byte[] data;
	/**
	 * Expected array length. A stored array of any other length triggers resetDefaults when the
	 * store is constructed.
	 */
	private int size = 12;

	public ConfigStore() {
		data = a_2.f("arr_config");

		if (data == null || data.length != size) {
			resetDefaults();
		}
	}

	public static ConfigStore getInstance() {
		if (instance == null)
			instance = new ConfigStore();
		return instance;
	}

	/**
	 * The default for index 2 depends on GameData's saveVersion, and for version 2 also on its
	 * platformId.
	 */
	private void resetDefaults() {
		byte[] defaults = new byte[size];

		defaults[0] = 1;
		defaults[1] = 1;

		if ((GameData.getInstance()).saveVersion == 4) {
			defaults[2] = 0;
		} else if ((GameData.getInstance()).saveVersion == 3) {
			defaults[2] = 3;
		} else if ((GameData.getInstance()).saveVersion == 2 && (GameData.getInstance()).platformId != 2) {
			defaults[2] = 0;
		} else {
			defaults[2] = 1;
		}

		defaults[3] = 1;
		defaults[4] = 0;
		defaults[5] = 0;
		defaults[6] = 1;
		defaults[7] = 0;
		defaults[8] = 0;
		defaults[9] = 0;
		defaults[10] = 0;
		defaults[11] = 0;

		// A shorter stored array keeps its values and is padded with the defaults
		if (data != null && data.length < defaults.length) {
			for (int i = 0; i < data.length; i++) {
				defaults[i] = data[i];
			}
			data = defaults;
		} else
			data = defaults;
		a_2.a("arr_config", defaults);
	}

	private void save() {
		a_2.a("arr_config", data);
	}

	/**
	 * An out-of-range index throws, and the catch replaces all stored values with defaults.
	 */
	public final void setValue(int index, int value) {
		try {
			if (data != null) {
				data[index] = (byte) value;
				save();
			}
		} catch (Exception e) {
			resetDefaults();
		}
	}

	public final void setFlag(int index, boolean flag) {
		try {
			if (flag) {
				data[index] = 1;
			} else
				data[index] = 0;
			save();
		} catch (Exception e) {
			resetDefaults();
		}
	}

	/**
	 * Only the exact value 1 counts as set, so a stored 3 reads as false.
	 */
	public final boolean isFlagSet(int index) {
		try {
			if (data[index] == 1)
				return true;
		} catch (Exception e) {
			resetDefaults();
		}
		return false;
	}

	/**
	 * Returns 0 when the index is out of range, after resetting the store.
	 */
	public final byte getValue(int index) {
		byte v = 0;
		try {
			v = data[index];
		} catch (Exception e) {
			resetDefaults();
		}
		return v;
	}
}
