package com.cysanex.common.data;

/**
 * Key, display text and resource id. toString returns the text, so list widgets show it.
 */
public class IntKeyValueResource implements Comparable<IntKeyValueResource> {

	private int key;
	private String value;
	private int resourceId;

	public IntKeyValueResource(int key, String value, int resourceId) {
		this.key = key;
		this.value = value;
		this.resourceId = resourceId;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return getValue();
	}

	/**
	 * Orders by text only. A null text on either side or a null argument compares as equal.
	 */
	public int compareTo(IntKeyValueResource object) {
		int result = 0;
		if (object != null && value != null && object.value != null) {
			result = value.compareTo(object.value);
		}
		return result;
	}
}
