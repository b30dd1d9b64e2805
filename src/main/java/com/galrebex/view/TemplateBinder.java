package com.galrebex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrebex.huipai.Result;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.xml.GalrebexXmlNode;
import com.galrebex.xml.GalrebexXmlProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fills one item template from a node: the text of property from[i] goes into view to[i]. A
 * TextView gets the text, an ImageView the picture at that address, loaded on its own thread.
 */
public final class TemplateBinder {

	/**
	 * Type 1: a click on the row opens the node's url as a new result page.
	 */
	public static final int RESULT = 1;

	/**
	 * Type 2: a click on the row opens the node's url in the browser.
	 */
	public static final int LINK = 2;

	private static final String URL = "url";

	private Activity activity;
	private int template;
	private GalrebexXmlNode node;
	private String[] from;
	private int[] to;
	private HashMap<String, Bitmap> imgCache;
	private Handler handler;
	private int type;

	/**
	 * imgCache may be null; then pictures are not kept.
	 */
	public TemplateBinder(Activity activity, int template, GalrebexXmlNode node,
			String[] from, int[] to, HashMap<String, Bitmap> imgCache) {
		this.activity = activity;
		this.template = template;
		this.node = node;
		this.from = from;
		this.to = to;
		this.imgCache = imgCache;
	}

	/**
	 * With a handler, each loaded picture is posted to it as Result.ASYN_LOAD_IMG with
	 * [imageView, bitmap]; without one it is set on the view directly.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Inflates the template, binds it, adds it to group and returns it.
	 */
	public View bind(ViewGroup group) {
		View view = LayoutInflater.from(activity).inflate(template, group, false);
		HashMap<String, GalrebexXmlProperty> data = node.getData();
		for (int i = 0; i < from.length; i++) {
			GalrebexXmlProperty property = data.get(from[i]);
			if (property != null) {
				setViewValue(view.findViewById(to[i]), property.getText(), imgCache, handler);
			}
		}
		// Only a node with a url property can be opened.
		GalrebexXmlProperty url = data.get(URL);
		if (url != null) {
			final String address = url.getText();
			if (type == RESULT) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(activity, Result.class);
						intent.putExtra("url", address);
						intent.putExtra("path", "");
						activity.startActivity(intent);
					}
				});
			} else if (type == LINK) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
						activity.startActivity(intent);
					}
				});
			}
		}
		group.addView(view);
		return view;
	}

	/**
	 * Puts value into view: the text of a TextView, the picture at that address for an
	 * ImageView. Other views, and a missing view, are left alone.
	 */
	static void setViewValue(View view, String value, HashMap<String, Bitmap> imgCache,
			Handler handler) {
		if (view instanceof TextView) {
			((TextView) view).setText(value);
		} else if (view instanceof ImageView) {
			loadImage((ImageView) view, value, imgCache, handler);
		}
	}

	private static void loadImage(final ImageView view, final String url,
			final HashMap<String, Bitmap> imgCache, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bm = getImage(url, imgCache);
				if (handler != null) {
					List<Object> obj = new ArrayList<Object>();
					obj.add(view);
					obj.add(bm);
					handler.obtainMessage(Result.ASYN_LOAD_IMG, obj).sendToTarget();
				} else if (bm != null) {
					view.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bm);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The picture at url, from imgCache when it is there, otherwise downloaded and kept there.
	 * Runs off the UI thread; null when the download fails or save mode is on.
	 */
	static Bitmap getImage(String url, HashMap<String, Bitmap> imgCache) {
		Bitmap bm = null;
		if (imgCache != null) {
			synchronized (imgCache) {
				bm = imgCache.get(url);
			}
		}
		if (bm == null) {
			bm = GalrebexNetConnection.getImageFromUrl(url);
			if (bm != null && imgCache != null) {
				synchronized (imgCache) {
					imgCache.put(url, bm);
				}
			}
		}
		return bm;
	}
}
