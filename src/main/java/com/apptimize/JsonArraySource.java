/*
 * Exposes SettingsStore as a JSONArray value source: fetch reads the store's array and store
 * writes an array back through applyJsonArray. The name returned by getName is built once in the
 * static block by XORing each character with a key that cycles every five positions.
 */
package com.apptimize;

import org.json.JSONArray;

class JsonArraySource extends ValueSource<JSONArray> {
	private static final String name;

	static {
		String valStr = "";
		char[] charArray = valStr.toCharArray();
		int i = 0;
		for (int len = charArray.length; i < len; ++i) {
			char c = charArray[i];
			int targetModifier;
			switch (i % 5) {
				case 0:
					targetModifier = 29;
					break;
				case 1:
					targetModifier = 43;
					break;
				case 2:
					targetModifier = 6;
					break;
				case 3:
					targetModifier = 25;
					break;
				default:
					targetModifier = 70;
					break;
			}
			charArray[i] = (char) (c ^ targetModifier);
		}
		name = new String(charArray).intern();
	}


	final SettingsStore settingsStore;

	JsonArraySource(SettingsStore settingsStore) {
		super();
		this.settingsStore = settingsStore;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public JSONArray fetch() {
		return settingsStore.getJsonArray();
	}

	@Override
	public void store(JSONArray jsonArray) {
		// A null array is ignored, leaving the store unchanged.
		if (jsonArray != null) {
			settingsStore.applyJsonArray(jsonArray);
		}
	}
}
