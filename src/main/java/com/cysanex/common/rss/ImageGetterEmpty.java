package com.cysanex.common.rss;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Html.ImageGetter that makes every img tag take no space in the rendered text.
 */
public class ImageGetterEmpty implements Html.ImageGetter {

	private final Resources resources;
	
	/**
	 * Construct the ImageGetter which replaces every img by an empty drawable
	 * 
	 * @param resources
	 *        Resources instance
	 */
	public ImageGetterEmpty(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Get an empty Drawable for the given tag
	 * 
	 * @param source
	 *        source of the img tag, ignored
	 * @return empty Drawable
	 */
	@Override
	public Drawable getDrawable(String source) {
		// A new zero-sized drawable is made on each call, whatever the source.
		BitmapDrawable d = new BitmapDrawable(resources);
		d.setBounds(0, 0, 0, 0);
		return d;
	}
}
