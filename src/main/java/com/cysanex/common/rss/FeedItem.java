package com.cysanex.common.rss;

import android.text.format.Time;

import java.util.ArrayList;

/**
 * Ordered most recent first, with undated items ahead of dated ones.
 */
public class FeedItem implements Comparable<FeedItem> {

	public String title;
	public String link;
	public String description;
	public ArrayList<String> descriptionImageUrlList;
	public String author;
	public String category;
	public Time publicationDate;
	public String thumbnailUrl;
	public int thumbnailWidth;
	public int thumbnailHeight;

	// most recent items first
	public int compareTo(FeedItem another) {
		// An undated or null other item makes this return 1, or 0 when both items are undated.
		if(another == null || another.publicationDate == null) {
			return another != null && publicationDate == null ? 0 : 1;
		} else if(publicationDate == null) {
			return -1;
		} else {
			return -Time.compare(publicationDate, another.publicationDate);
		}
	}

}
