package com.cysanex.common.rss;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Html.ImageGetter that never supplies a drawable; the source is not looked at.
 */
public class ImageGetterFromImageCache implements Html.ImageGetter {

	private final Resources resources;
	
	/**
	 * Construct the ImageGetter
	 * 
	 * @param resources
	 *        Resources instance
	 */
	public ImageGetterFromImageCache(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Get the Drawable for the given tag
	 * 
	 * @param source
	 *        source of the img tag
	 * @return always null
	 */
	@Override
	public Drawable getDrawable(String source) {
		return null;
	}
}
