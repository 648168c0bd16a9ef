/*
 * Holds the channel-level fields of a parsed feed and collects its entries in the order they are
 * added. getEntries returns them as a fresh array.
 */
package com.cysanex.common.rss;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;

public class Feed {
	
	public String title;
	public String link;
	public String description;
	public String language;
	public String copyright;
	public String category;
	public Time publicationDate;
	public Time lastBuildDate;
	private ArrayList<FeedItem> entryList;
	
	public Feed() {
		entryList = new ArrayList<FeedItem>();
	}
	
	public FeedItem[] getEntries() {
		int size = entryList.size();
		FeedItem[] temp = new FeedItem[size];
		entryList.toArray(temp);
		// The array is sorted only when the first entry has a date, so FeedItem's newest-first
		// order applies. An undated first entry leaves insertion order.
		if(size > 0 && temp[0].publicationDate != null) {
			Arrays.sort(temp);
		}
		return temp;
	}
	
	public void addEntry(FeedItem newEntry) {
		entryList.add(newEntry);
	}
	
	public int getSize() {
		return entryList.size();
	}

}
