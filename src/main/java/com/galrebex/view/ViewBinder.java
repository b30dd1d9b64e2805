/*
 * Turns parsed option blocks into live views inside one shared container. Each bind method first
 * adds a laid-out parent view to the container, then fills its header and icon from the option
 * attributes and wires whichever widgets that layout happens to contain. bindList also binds the
 * nodes of the option's first element through TemplateBinder, picking each node's template by its
 * style id. Network work runs on plain threads or a LongTimeTaskExecuter, and results return
 * through runOnUiThread or through the shared Handler. The params map supplies per-page values
 * such as the pid, image id, path and URLs, read when a listener fires rather than when it is
 * bound.
 */
package com.galrebex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.dialog.ConfirmDialog;
import com.galrebex.dialog.MessagesDialog;
import com.galrebex.huipai.Help;
import com.galrebex.huipai.R;
import com.galrebex.huipai.Result;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.style.GalrebexNodeStyle;
import com.galrebex.style.GalrebexOptionStyle;
import com.galrebex.style.GalrebexStyle;
import com.galrebex.util.ILongTimeTaskCallable;
import com.galrebex.util.LongTimeTaskExecuter;
import com.galrebex.xml.GalrebexSaxXmlParser;
import com.galrebex.xml.GalrebexXmlElement;
import com.galrebex.xml.GalrebexXmlNode;
import com.galrebex.xml.GalrebexXmlOption;
import com.galrebex.xml.GalrebexXmlProperty;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ViewBinder {

	/**
	 * Attribute keys looked up in the attr map given to each bind method.
	 */
	public static final String HEADER = "header";
	public static final String ICON = "icon";

	/**
	 * Attribute on each node naming its entry in GalrebexStyle.nodeStyle.
	 */
	public static final String STYLE_ID = "styleid";
	protected static final String REQUEST = "request";

	/**
	 * Passed unchanged to every template binder this class creates.
	 */
	private HashMap<String, Bitmap> imgCache;
	private Activity activity;
	private ViewGroup container;
	/**
	 * Keys read here include count, path, PID, IMGID, TITLE, LABEL_URL and SEARCH_URL; listeners
	 * read them at click time, so later changes to the map are seen.
	 */
	private HashMap<String, String> params;
	/**
	 * Receives GET_CINEMA_LIST, CIMEMA_LIST and code 3 from bindList, and is handed to each
	 * TemplateBinder.
	 */
	private Handler handler;
	/**
	 * Set only by bindList, and only when the layout has a score_num view.
	 */
	private RatingBar ratingBar;

	/**
	 * Stores the given references; nothing is bound until a bind method is called.
	 */
	public ViewBinder(Activity activity, ViewGroup container,
			HashMap<String, String> params, HashMap<String, Bitmap> imgCache,
			Handler handler) {
		this.activity = activity;
		this.container = container;
		this.params = params;
		this.imgCache = imgCache;
		this.handler = handler;
	}

	/**
	 * Creates one SimpleTemplateBinder per map in data, each appended to the container in list
	 * order; from and to pair map keys with view ids by position.
	 */
	public void bindSimpleList(List<HashMap<String, String>> data,
			int template, String[] from, int[] to) {
		for (HashMap<String, String> item : data) {
			new SimpleTemplateBinder(activity, template, item, from, to,
					imgCache).bind(container);
		}
	}

	/**
	 * Binds a list option and wires every interactive widget the parent layout contains; widgets
	 * absent from the layout are skipped by their null checks.
	 */
	public void bindList(final View parent, GalrebexXmlOption option,
			GalrebexOptionStyle style, HashMap<String, String> attr) {
		container.addView(parent);
		// This local container shadows the field: from here on it is the option's inner view named
		// by style.getContainer(), not the outer container the parent was added to.
		final View container = parent.findViewById(style.getContainer());
		// When the inner view, params or attr is null, the parent stays added but nothing is
		// filled or wired.
		if (container != null && params != null && attr != null) {
			TextView txtCount = (TextView) parent.findViewById(R.id.count);
			if (txtCount != null)
				txtCount.setText(params.get("count"));

			String header = attr.get(HEADER);
			if (header != null && !"".equals(header)) {
				TextView txt = (TextView) parent.findViewById(R.id.header);
				if (txt != null)
					txt.setText(header);
			}

			String icon = attr.get(ICON);
			if (icon != null && !icon.equals("")) {
				ImageView img = (ImageView) parent.findViewById(R.id.icon);
				if (img != null) {
					// Icon names not registered in GalrebexStyle.icons leave the image as laid
					// out.
					if (GalrebexStyle.icons.containsKey(icon))
						img.setImageResource(GalrebexStyle.icons.get(icon));
				}
			}

			// Only the first element of the option is bound.
			Iterator<GalrebexXmlElement> iterator = option.getElements().iterator();
			// An option with no elements binds no nodes.
			if (iterator.hasNext()) {
				GalrebexXmlElement element = iterator.next();
				for (GalrebexXmlNode node : element.getNodes()) {
					HashMap<String, String> eleAttr = node.getAttributes();
					GalrebexNodeStyle nodeStyle = GalrebexStyle.nodeStyle
							.get(eleAttr.get(STYLE_ID));
					// Nodes whose styleid has no registered style are skipped silently.
					if (nodeStyle != null) {
						TemplateBinder tBinder = new TemplateBinder(activity,
								nodeStyle.getTemplate(), node,
								nodeStyle.getFrom(), nodeStyle.getTo(),
								imgCache);
						tBinder.setHandler(handler);
						tBinder.setType(nodeStyle.getType());
						// Requires the inner view to be a ViewGroup, since template views are
						// added to it.
						tBinder.bind((ViewGroup) container);
					}
				}
			}
			final Button visible = (Button) parent.findViewById(R.id.visible);
			final View resultLine = parent.findViewById(R.id.result_line);
			final View header_bar = parent.findViewById(R.id.header_bar);
			// All three views must exist; a tap on the bar hides or shows the inner view and
			// result line together, with the down arrow meaning collapsed and the up arrow
			// expanded.
			if (visible != null && resultLine != null && header_bar != null) {
				header_bar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (container.getVisibility() == View.VISIBLE) {
								container.setVisibility(View.GONE);
								if (resultLine != null)
									resultLine.setVisibility(View.GONE);
								visible.setBackgroundResource(R.drawable.bg_down_axing);
							} else {
								container.setVisibility(View.VISIBLE);
								if (resultLine != null)
									resultLine.setVisibility(View.VISIBLE);
								visible.setBackgroundResource(R.drawable.bg_up_axing);
							}
						} catch (Exception e) {
						}
					}
				});
			}
			final ImageView show = (ImageView) parent.findViewById(R.id.show_one);
			if (show != null) {
				final ViewGroup group = (ViewGroup) container;
				// The child count is captured at bind time, so children added later get no
				// listener and are not toggled.
				final int count = group.getChildCount();
				if (count > 0) {
					// Every child, including the first, gets the same toggle listener.
					for (int j = 0; j < count; ++j) {
						group.getChildAt(j).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										try {
											boolean gone = false;
											View view;
											// Starts at 1 so the first child always stays visible;
											// each other child flips on its own. With three
											// children all visible, a tap hides children 1 and 2
											// and shows the down arrow; the next tap shows both
											// again with the up arrow.
											for (int i = 1; i < count; ++i) {
												view = group.getChildAt(i);
												if (view != null) {
													if (view.getVisibility() == View.VISIBLE) {
														view.setVisibility(View.GONE);
														gone = true;
													} else
														view.setVisibility(View.VISIBLE);
												}
											}
											if (gone)
												show.setBackgroundResource(R.drawable.bg_down_axing);
											else
												show.setBackgroundResource(R.drawable.bg_up_axing);
										} catch (Exception e) {
										}
									}
								});
					}
				}
			}
			final Button sendComment = (Button) parent.findViewById(R.id.send_comment);
			final EditText comment = (EditText) parent.findViewById(R.id.comment);
			if (sendComment != null && comment != null) {
				sendComment.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							String txt = comment.getText() == null ? null
									: (comment.getText().toString().trim());
							// The trimmed comment must be non-empty and pass Common.isAcceptWords;
							// otherwise the comment_error dialog is shown and nothing is sent.
							if (txt != null && !txt.equals("") && Common.isAcceptWords(txt)) {
								final String pid = params.get(Result.PID), text = txt;
								// The request runs on its own thread, off the UI thread; the
								// answer is shown on the UI thread.
								new Thread(new Runnable() {
									public void run() {
										final boolean sent = GalrebexNetConnection.sendComment(pid, text);
										activity.runOnUiThread(new Runnable() {
											public void run() {
												Intent intent = null;
												if (sent) {
													intent = MessagesDialog
															.createIntent(
																	activity,
																	R.string.comment_success,
																	DialogCommon.SUCCESS);
													activity.startActivity(intent);
													// The text is cleared only after success, so a
													// failed comment stays in the field for another try.
													comment.setText("");
												} else {
													intent = MessagesDialog
															.createIntent(
																	activity,
																	R.string.comment_failed,
																	DialogCommon.WARN);
													activity.startActivity(intent);
												}
											}
										});
									}
								}).start();
							} else {
								Intent intent = MessagesDialog
										.createIntent(
												activity,
												R.string.comment_error,
												DialogCommon.ERROR);
								activity.startActivity(intent);
							}
						} catch (Exception e) {
						}
					}
				});
			}

			final Button sendFriend = (Button) parent.findViewById(R.id.send_friend);
			final  EditText friendMail = (EditText) parent.findViewById(R.id.friend_email);
			if (sendFriend != null && friendMail != null) {
				sendFriend.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							String txt = friendMail.getText() == null ? null
									: (friendMail.getText().toString().trim());
							Intent intent = null;
							// Empty input shows email_empty, input failing Common.checkEmail shows
							// email_error, and only a valid address is sent.
							if (txt != null && !txt.equals("")) {
								if (!Common.checkEmail(txt)) {
									intent = MessagesDialog.createIntent(
											activity, R.string.email_error,
											DialogCommon.WARN);
									activity.startActivity(intent);
								} else {
									final String pid = params.get(Result.PID), to = txt;
									// The request runs on its own thread, off the UI thread. A null
									// reply means sent; any other reply is shown as the message.
									new Thread(new Runnable() {
										public void run() {
											String error = GalrebexNetConnection.sendMail(pid, to);
											Intent intent = error != null ? MessagesDialog.createIntent(
													activity, error, DialogCommon.WARN) : MessagesDialog
													.createIntent(
															activity,
															R.string.send_email_success,
															DialogCommon.SUCCESS);
											activity.startActivity(intent);
										}
									}).start();
								}
							} else {
								intent = MessagesDialog.createIntent(activity,
										R.string.email_empty,
										DialogCommon.WARN);
								activity.startActivity(intent);
							}
						} catch (Exception e) {

						}
					}
				});

			}
			final TextView num = (TextView) parent.findViewById(R.id.score_num);
			if (num != null) {
				// Found only when the score_num view exists; each change of the bar sends a score,
				// and fromUser is not checked, so changes made in code send one too.
				ratingBar = (RatingBar) parent
						.findViewById(R.id.item_template_6__star);
				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(RatingBar bar,
							float rating, boolean fromUser) {
						// Uses the rating of the bar that changed. Math.round sends 3.5 to 4 and
						// 2.4 to 2.
						final int score = Math.round(rating);
						final String imgid = params.get(Result.IMGID), pid = params.get(Result.PID);
						// The request runs on its own thread, off the UI thread; the answer is
						// shown on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								final boolean scored = GalrebexNetConnection.score(imgid,
										pid, String.valueOf(score));
								activity.runOnUiThread(new Runnable() {
									public void run() {
										if (scored) {
											// On success the label shows the rounded score
											// followed by a unit suffix character.
											num.setText(String.valueOf(score) + "分");
										} else {
											Intent intent = MessagesDialog
													.createIntent(
															activity,
															R.string.score_error,
															DialogCommon.SUCCESS);
											activity.startActivity(intent);
										}
									}
								});
							}
						}).start();
					}
				});
			}
			final Button search = (Button) parent.findViewById(R.id.btn_search);
			final TextView localView = (TextView) parent.findViewById(R.id.local);
			// The stored city from Configure prefills the local field when both exist.
			final String l = Configure.getLocal();
			if (localView != null && l != null)
				localView.setText(l);
			if (search != null) {
				// Sent once at bind time, as soon as the search button exists, carrying the inner
				// view so the handler can fill it before any click.
				Message msg = handler.obtainMessage();
				msg.obj = container;
				msg.what = Result.GET_CINEMA_LIST;
				msg.sendToTarget();
				
				search.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (localView == null)
							return;
						String local = String.valueOf(localView.getText());
						// An empty field returns silently, while whitespace-only text reaches the
						// input_city dialog after trimming; for example "  " trims to "" and shows
						// input_city.
						if (local == null || local.equals(""))
							return;
						local = local.trim();
						if (local.equals("")) {
							Intent intent = MessagesDialog
									.createIntent(
											activity,
											R.string.input_city,
											DialogCommon.WARN);
							activity.startActivity(intent);
							return;
						} else if (local.length() > 5) {
							Intent intent = MessagesDialog
									.createIntent(
											activity,
											R.string.city_error,
											DialogCommon.WARN);
							activity.startActivity(intent);
							return;
						}
						// The request URL is built from the page title in params and the entered
						// city.
						final String url = GalrebexNetConnection.getCinemaList(params.get(Result.TITLE), local);
						// The city is saved to Configure before the URL is checked, so it is kept
						// even when no URL is returned.
						Configure.insertOrUpdate(Configure.LOCAL, local);
						if (url != null) {
							LongTimeTaskExecuter task = new LongTimeTaskExecuter(
									activity,
									new ILongTimeTaskCallable() {
										public void execute() {
											InputStream in = null;
											// A failure to connect or parse sends message 3, the
											// network error, instead of CIMEMA_LIST. The stream is
											// still closed in finally.
											try {
												in = GalrebexNetConnection
														.getConnection(url).getInputStream();
												GalrebexSaxXmlParser parser = new GalrebexSaxXmlParser(
														in, null);
												Message msg = handler
														.obtainMessage();
												// The parsed result travels to the handler in
												// msg.obj.
												msg.obj = parser.parse();
												msg.what = Result.CIMEMA_LIST;
												msg.sendToTarget();
											} catch (Exception e) {
												handler.sendEmptyMessage(3);
											} finally {
												if (in != null) {
													try {
														in.close();
													} catch (Exception e) {
													}
												}
											}
										}
									},
									R.string.get_cinema_list);
							task.run();
						}
					}
				});
			}
			
			final ImageView image = (ImageView) parent.findViewById(R.id.no_match_image);
			if (image != null)
				image.setImageURI(Uri.parse(params.get("path")));
			
			View get_help = parent.findViewById(R.id.get_help);
			if (get_help != null) {
				get_help.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Opens the Help activity; no extras are passed.
						Intent intent = new Intent(activity, Help.class);
						activity.startActivity(intent);
					}
				});
			}
			
			final Button no_match_label = (Button) parent.findViewById(R.id.no_match_label);
			final EditText labelText = (EditText) parent.findViewById(R.id.label_text);
			if (no_match_label != null) {
				no_match_label.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The label URL is read at click time; without it, or without the text
						// field, the tap does nothing.
						String label_url = params.get(Result.LABEL_URL);
						if (labelText == null || label_url == null)
							return;
						String text = labelText.getText().toString();
						text = text.trim();
						// The trimmed label must be 1 to 10 characters; an 11-character label or
						// an empty one both show the too_long message.
						if (text.equals("") || text.length() > 10) {
							Intent intent = MessagesDialog
									.createIntent(
											activity,
											R.string.no_match_label_too_long,
											DialogCommon.WARN);
							activity.startActivity(intent);
							return;
						}
						final String label = text;
						// The request runs on its own thread, off the UI thread; the answer is
						// shown on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								final boolean labelled = GalrebexNetConnection.label(label_url, label);
								activity.runOnUiThread(new Runnable() {
									public void run() {
										try {
											if (labelled) {
												// On success the label form is hidden before the
												// thank-you dialog opens.
												View view = parent.findViewById(R.id.label_content);
												if (view != null)
													view.setVisibility(View.GONE);
												Intent intent = MessagesDialog
														.createIntent(
																activity,
																R.string.no_match_thanks,
																DialogCommon.WARN);
												activity.startActivity(intent);
											} else {
												Intent intent = MessagesDialog
														.createIntent(
																activity,
																R.string.no_match_label_failed,
																DialogCommon.WARN);
												activity.startActivity(intent);
											}
										} catch (Exception e) {
							
										}
									}
								});
							}
						}).start();
					}
				});
			}
			
			final Button word_search = (Button) parent.findViewById(R.id.search);
			final EditText txt = (EditText) parent.findViewById(R.id.search_text);
			if (word_search != null && txt !=null) {
				word_search.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							if (txt != null) {
								String text = txt.getText().toString();
								text = text.trim();
								// Same 1 to 10 character rule as the label form, with the same
								// message.
								if (text.equals("") || text.length() > 10) {
									Intent intent = MessagesDialog
											.createIntent(
													activity,
													R.string.no_match_label_too_long,
													DialogCommon.WARN);
									activity.startActivity(intent);
									return;
								}
								String url = params.get(Result.SEARCH_URL);
								// With no SEARCH_URL in params the tap does nothing.
								if (url != null && !url.equals("")) {
									// "$$$" in the URL template stands for the encoded keyword.
									Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url.replace("$$$", URLEncoder.encode(text))));
									activity.startActivity(intent);
								}
							}
						} catch (Exception e) {
							
						}
					}
				});
			}
			
		}
	}
	
	/**
	 * Binds a favourite option: header, icon, the picture from the params path, and a header bar
	 * that asks to confirm collecting.
	 */
	public void bindButton(View parent, GalrebexXmlOption option,
			GalrebexOptionStyle style, HashMap<String, String> attr) {
		container.addView(parent);

		String header = attr.get(HEADER);
		if (header != null && !"".equals(header)) {
			TextView txt = (TextView) parent.findViewById(R.id.header);
			// Unlike bindList, the header view is assumed present whenever a header attribute is
			// given.
			txt.setText(header);
		}

		String icon = attr.get(ICON);
		if (icon != null && !icon.equals("")) {
			ImageView img = (ImageView) parent.findViewById(R.id.icon);
			if (img != null) {
				if (GalrebexStyle.icons.containsKey(icon))
					img.setImageResource(GalrebexStyle.icons.get(icon));
			}
		}
		
		final ImageView image = (ImageView) parent.findViewById(R.id.image);
		// Loads the image from the params path, as the no-match image in bindList does.
		if (image != null)
			image.setImageURI(Uri.parse(params.get("path")));

		final Button click = (Button) parent.findViewById(R.id.collect_click);
		final View header_bar = parent.findViewById(R.id.header_bar);
		// The collect button must exist for the bar to be wired, although the listener goes on the
		// bar, not the button.
		if (click != null && header_bar != null) {
			header_bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = ConfirmDialog.createIntent(activity,
							R.string.collect_confirm,
							DialogCommon.FAVOR);
					// The confirm dialog's answer comes back to the activity's onActivityResult
					// under request code OPEN_SHARE.
					activity.startActivityForResult(intent,
							Result.OPEN_SHARE);
				}
			});
		}
	}

	/**
	 * Binds a link option whose header bar opens a URL in an external viewer.
	 */
	public void bindWeb(View parent, final GalrebexXmlOption option,
			GalrebexOptionStyle style, HashMap<String, String> attr) {
		container.addView(parent);

		String icon = attr.get(ICON);
		if (icon != null && !icon.equals("")) {
			ImageView image = (ImageView) parent.findViewById(R.id.icon);
			if (image != null) {
				// Icons not registered in GalrebexStyle.icons leave the image as laid out.
				if (GalrebexStyle.icons.get(icon) != null)
					image.setImageResource(GalrebexStyle.icons.get(icon));
			}
		}

		String header = attr.get(HEADER);
		if (header != null && !header.equals("")) {
			TextView txt = (TextView) parent.findViewById(R.id.header);
			if (txt != null)
				txt.setText(header);
		}

		View header_bar = parent.findViewById(R.id.header_bar);
		if (header_bar != null) {
			header_bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The URL comes from the "url" property of the first node of the first
						// element, read at tap time; a missing element, node or property throws,
						// and the catch turns the tap into a no-op.
						GalrebexXmlProperty property = option
								.getElements().get(0).getNodes().get(0)
								.getData().get("url");
						String url = property.getText();
						// An empty or null URL leaves the tap with no effect.
						if (url == null || url.equals(""))
							return;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(url));
						activity.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		}
	}
}
