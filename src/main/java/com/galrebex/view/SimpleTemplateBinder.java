package com.galrebex.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Fills one item template from a plain map: item.get(from[i]) goes into view to[i], as in
 * TemplateBinder. Pictures are set on their views directly once loaded.
 */
public final class SimpleTemplateBinder {

	private Activity activity;
	private int template;
	private HashMap<String, String> item;
	private String[] from;
	private int[] to;
	private HashMap<String, Bitmap> imgCache;

	/**
	 * imgCache may be null; then pictures are not kept.
	 */
	public SimpleTemplateBinder(Activity activity, int template,
			HashMap<String, String> item, String[] from, int[] to,
			HashMap<String, Bitmap> imgCache) {
		this.activity = activity;
		this.template = template;
		this.item = item;
		this.from = from;
		this.to = to;
		this.imgCache = imgCache;
	}

	/**
	 * Inflates the template, binds it, adds it to group and returns it. Keys missing from the
	 * item are skipped.
	 */
	public View bind(ViewGroup group) {
		View view = LayoutInflater.from(activity).inflate(template, group, false);
		for (int i = 0; i < from.length; i++) {
			String value = item.get(from[i]);
			if (value != null) {
				TemplateBinder.setViewValue(view.findViewById(to[i]), value, imgCache, null);
			}
		}
		group.addView(view);
		return view;
	}
}
