/*
 * Supplies bitmaps decoded from app resources, fetched from HTTP URLs or created blank. Resource
 * and URL results go into soft-reference caches, so repeated requests reuse a decoded bitmap until
 * the garbage collector clears it. Blank bitmaps are kept in a list so that recycleAll can free
 * them together with the resource cache, while recycle frees a single resource bitmap.
 */
package com.cysanex.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class S11BitmapFactory {
	/**
	 * Keyed by resource id; a missing entry and a cleared reference both lead to a fresh decode
	 * that replaces the entry.
	 */
	SparseArray<SoftReference<Bitmap>> cache = new SparseArray<SoftReference<Bitmap>>();
	HashMap<String, SoftReference<Bitmap>> cacheMap = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Holds every bitmap made by getBitmap, keeping them strongly reachable until recycleAll frees
	 * them.
	 */
	ArrayList<Bitmap> toBeRecycled = new ArrayList<Bitmap>();

	public Bitmap getBitmapFromResource(Resources resources, int id) {
		SoftReference<Bitmap> softRef = cache.get(id);
		Bitmap bitmap;
		if (softRef == null) {
			bitmap = BitmapFactory.decodeResource(resources, id);
			cache.put(id, new SoftReference<Bitmap>(bitmap));
		} else {
			bitmap = softRef.get();
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(resources, id);
				cache.put(id, new SoftReference<Bitmap>(bitmap));
			}
		}

		return bitmap;
	}

	public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		toBeRecycled.add(bitmap);
		return bitmap;
	}
	
	public static Drawable getDrawableFromUrl(String url) throws IOException,
	        MalformedURLException {
		InputStream is = (java.io.InputStream) new java.net.URL(url).getContent();
		try {
			return Drawable.createFromStream(is, "name");
		} finally {
			is.close();
		}
	}
	
	public Bitmap getBitmapFromUrl(String url) throws IOException,
			MalformedURLException {
		SoftReference<Bitmap> softRef = cacheMap.get(url);
		Bitmap bitmap;
		if(softRef == null || softRef.get() == null) {
			InputStream is = null;
			HttpURLConnection con = null;
			URL aURL = new URL(url);
			try {		
				con = (HttpURLConnection)aURL.openConnection();
				con.setDoInput(true);
				con.connect();
				is = con.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				if(is != null) {
					is.close();
				}
				if(con != null) {
					con.disconnect();
				}
			}
			// A null decode result is not cached, so the next call for the same URL fetches it
			// again.
			if(bitmap != null) {
				cacheMap.put(url, new SoftReference<Bitmap>(bitmap));
			}
		} else {
			bitmap = softRef.get();
		}
		return bitmap;
	}

	public void recycle(Bitmap bitmap) {
		for (int i = 0; i < cache.size(); i++) {
			SoftReference<Bitmap> softRef = cache.valueAt(i);
			if (softRef == null) {
				continue;
			}

			Bitmap bitmapFromCache = softRef.get();
			if (bitmapFromCache == bitmap) {
				// Returning right after removeAt means the shifted indices are never read; only
				// the first match is recycled, and the URL cache is not searched.
				cache.removeAt(i);
				bitmapFromCache.recycle();
				return;
			}
		}
	}

	public void recycleAll() {
		for (int i = 0; i < cache.size(); i++) {
			SoftReference<Bitmap> softRef = cache.valueAt(i);
			if (softRef == null) {
				continue;
			}

			Bitmap bitmapFromCache = softRef.get();
			if (bitmapFromCache != null) {
				bitmapFromCache.recycle();
			}
		}
		// Cleared only after the loop, so indices stay stable while iterating.
		cache.clear();
		for (Bitmap bitmap : toBeRecycled) {
			bitmap.recycle();
		}
	}
}
