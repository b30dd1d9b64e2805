package com.galrebex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galrebex.huipai.R;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter for maps whose rows carry a delete button. Pictures are loaded on their own thread
 * and posted to the handler as ASYN_UPDATE_UI with {imageView, bitmap}.
 */
public final class GalrebexAdapter extends SimpleAdapter {

	private static final int ASYN_UPDATE_UI = 10000;

	/**
	 * Gives the rows' delete buttons their listener and tells whether they show.
	 */
	public interface DeleteCallback {
		View.OnClickListener getDeleteClickListener();

		boolean isDeleteMode();
	}

	private LayoutInflater inflater;
	private int resource;
	private String[] from;
	private int[] to;
	private HashMap<String, Bitmap> imgCache;
	private Handler handler;
	private DeleteCallback deleteCallback;

	public GalrebexAdapter(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to, HashMap<String, Bitmap> imgCache) {
		super(context, data, resource, from, to);
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.from = from;
		this.to = to;
		this.imgCache = imgCache;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setDeleteCallback(DeleteCallback deleteCallback) {
		this.deleteCallback = deleteCallback;
	}

	/**
	 * TextViews get the item's text, ImageViews the picture at its address; the delete button gets
	 * the item as its tag and shows only in delete mode.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> item = (HashMap<String, String>) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		for (int i = 0; i < from.length; i++) {
			View view = convertView.findViewById(to[i]);
			if (view instanceof TextView) {
				((TextView) view).setText(item.get(from[i]));
			} else if (view instanceof ImageView) {
				loadImage((ImageView) view, item.get(from[i]));
			}
		}
		Button delete = (Button) convertView.findViewById(R.id.edit_delete);
		delete.setTag(item);
		delete.setOnClickListener(deleteCallback.getDeleteClickListener());
		delete.setVisibility(deleteCallback.isDeleteMode() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private void loadImage(final ImageView view, final String url) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bm = TemplateBinder.getImage(url, imgCache);
				handler.obtainMessage(ASYN_UPDATE_UI, new Object[] { view, bm }).sendToTarget();
			}
		}).start();
	}
}
