package com.cysanex.common.data;

public class ImageStringHolder implements Comparable<ImageStringHolder> {

	public String value;
	public int imageResourceId;

	public ImageStringHolder(String value, int imageResourceId) {
		this.value = value;
		this.imageResourceId = imageResourceId;
	}

	/**
	 * Orders by value. A null value on either side or a null argument compares as equal.
	 */
	public int compareTo(ImageStringHolder another) {
		if (another == null || value == null || another.value == null) {
			return 0;
		}
		return value.compareTo(another.value);
	}

}
