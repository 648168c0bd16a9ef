package com.cysanex.common.data;

/**
 * Int key with display text. The text can be changed, e.g. to retitle a page.
 */
public class IntKeyValue {

	private int key;
	private String value;

	public IntKeyValue(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
