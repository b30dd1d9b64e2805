/*
 * Shows the outcome of an image search: an image path and/or a result URL arrive as intent extras,
 * execute uploads the image when no URL was given, then downloads and parses the result XML, and
 * its outcomes reach the UI as messages on handler. handler binds parsed options into container,
 * copies summary values into params, opens an info page or a warning dialog, and reports errors.
 * The retake button shoots a new photo that, once compressed and under the size limit, restarts
 * this screen. onActivityResult also handles the warning dialog's OK and a collect request,
 * reading the values that RES_INFO stored.
 */
package com.galrebex.huipai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.app.GalrebexActivity;
import com.galrebex.common.ActivityStack;
import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.config.Image;
import com.galrebex.dialog.CheckBoxDialog;
import com.galrebex.net.ImageSearch;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.style.GalrebexNodeStyle;
import com.galrebex.style.GalrebexOptionStyle;
import com.galrebex.style.GalrebexStyle;
import com.galrebex.util.ILongTimeTaskCallable;
import com.galrebex.util.LongTimeTaskExecuter;
import com.galrebex.view.TemplateBinder;
import com.galrebex.view.ViewBinder;
import com.galrebex.xml.GalrebexSaxXmlParser;
import com.galrebex.xml.GalrebexXmlElement;
import com.galrebex.xml.GalrebexXmlNode;
import com.galrebex.xml.GalrebexXmlOption;
import com.galrebex.xml.GalrebexXmlProperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXParseException;

/**
 * Uses thread, threadIsInterrupted, startLongTimeThread and showMessageDialog inherited from
 * GalrebexActivity.
 */
public final class Result extends GalrebexActivity{
	/**
	 * Keys read from the RES_INFO map and from option and element attributes; TITLE, PID, IMGID,
	 * SEARCH_URL and LABEL_URL are also the keys under which values are kept in params.
	 */
	public static final String CODE = "code";
	public static final String HEADER = "header";
	public static final String IMGID = "imgid";
	public static final String INFO = "info";
	public static final String LABEL_URL = "label_url";
	public static final String PID = "pid";
	public static final String REQUEST = "request";
	public static final String SEARCH_URL = "keyword_search_url";
	public static final String STYLE_ID = "styleid";
	public static final String TITLE = "title";
	/**
	 * Keys of the RES_INFO map that request a warning dialog and give its text.
	 */
	private final String POP_DIALOG = "popdialog";	
	private final String MESSAGE = "message";
	/**
	 * Private what-codes handled by handler; RETAKE is posted by onActivityResult to restart the
	 * screen with a new photo.
	 */
	private final int RETAKE = 2;//重拍
	private static int SNAP_REQUEST = 100;//拍照
	private final int POP_DIALOG_REQUEST = 10;
	/**
	 * Handled in handler; execute itself never posts these two.
	 */
	private final int UPDATE_UI = 1000;
	private final int RES_INFO = 1001;
	private final int NET_ERROR = 3;//网络错误
	private final int FILE_NOT_EXSIT = 5;
	private final int SHOW_ERROR_MSG = 6;//显示错误消息
	private final int UPLOAD_ERROR = 11;//上传超时
	private final int XML_ERROR = 20;
	private final int SHOW_SHARE_RESULT = 30;//显示收集是否成功	
	/**
	 * Attempt counts: RETRY_NUM for the image upload in execute, XML_RETRY for fetching and
	 * parsing the result XML.
	 */
	private final int RETRY_NUM = 3;//重试次数
	private final int XML_RETRY = 2;	
	/**
	 * Titles longer than this are cut before they are saved with the image history.
	 */
	private final int MAX_CHAR = 20;
	/**
	 * Accepted by handler but does nothing.
	 */
	private final int OPEN_URL = 1;
	/**
	 * Public codes: GET_CINEMA_LIST carries the view to fill, CIMEMA_LIST the parsed list,
	 * ASYN_LOAD_IMG an image view and bitmap pair. CLOSE and RETAKE_CLOSE have no case in handler,
	 * and OPEN_SHARE is a request code checked in onActivityResult.
	 */
	public static final int CIMEMA_LIST = 50;
	public static final int ASYN_LOAD_IMG = 70;
	public static final int CLOSE = 80;
	public static final int RETAKE_CLOSE = 81;
	public static final int GET_CINEMA_LIST = 40;
	public final static int OPEN_SHARE = 22;
	/**
	 * Receives the options bound by UPDATE_UI; cleared and set to null in finish.
	 */
	LinearLayout container;
	LayoutInflater inflater;
	/**
	 * Progress bar, hidden by RES_INFO and by most error messages.
	 */
	LinearLayout bar;
	String count = "0";
	/**
	 * Extras from the starting intent; an empty url is replaced by the upload response in execute.
	 */
	String path;//文件地址
	String url;//结果地址
	String title = "";
	/**
	 * Info page from RES_INFO when code is 1, opened at once or after the dialog's OK in
	 * onActivityResult.
	 */
	private String webUrl ;
	/**
	 * Target file of the last camera shot, read back in onActivityResult and by RETAKE.
	 */
	private String imgPath ;
	/**
	 * Set by GET_CINEMA_LIST and filled by getCinemaList once the list arrives.
	 */
	public ViewGroup cinema_list;//特备展映点 
	
	LongTimeTaskExecuter task;
	/**
	 * Passed to each ViewBinder; holds path, url and the values copied from RES_INFO. Set to null
	 * by finish.
	 */
	HashMap<String, String> params = new HashMap<String, String>();//存储相关参数
	/**
	 * Result code from RES_INFO; 1 means an info page, and any value above 0 keeps url in the
	 * image history.
	 */
	int code = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.result);
        // Pushed here and popped in close or before leaving for a web page.
        ActivityStack.getActivityStack().push(this);
		Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(backClickListener);
        Button retake = (Button)findViewById(R.id.retake);
        retake.setOnClickListener(retakeClickListener);
        container = (LinearLayout)findViewById(R.id.result);
        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        bar = (LinearLayout)findViewById(R.id.pbar);
        path = getIntent().getStringExtra("path");
        url = getIntent().getStringExtra("url");
        params.put("path", path);
        params.put("url", url);
        ImageView img = (ImageView)findViewById(R.id.upload_img);
        // A local path without a result URL means the image still has to be uploaded, so the tip
        // text changes.
        if(path != null && !path.equals("")){
        	img.setImageURI(Uri.parse(path));
        	if(url == null || url.equals("")){
        		TextView tips = (TextView)findViewById(R.id.tips);
        		tips.setText(R.string.upload_image);
        	}
        }       
        // Background work begins only after the views, fields and params it will touch are ready.
        startLongTimeThread();
	}
	@Override
	public void finish() {
		if(params != null){
			params.clear();
			params = null;
		}
		if(container != null){
			container.removeAllViews();
			container = null;
		}
		super.finish();
	}
	
	@Override
	public void execute() {
		// One counter serves both loops: RETRY_NUM for the upload, then XML_RETRY for the
		// download.
		int retryNum = RETRY_NUM;
		// No url means the image must be uploaded first; with no path either there is nothing to
		// search for.
		if(url == null || url.equals("")){
			if(path == null || path.equals("")){
				handler.sendEmptyMessage(FILE_NOT_EXSIT);
				return;
			}
			// Up to three upload tries; the first non-null response ends the loop.
			for(int i = 0;i < retryNum;i++){
				url = ImageSearch.searchImage(path);
				if(url != null) break;
			}
			if(url == null){
				handler.sendEmptyMessage(NET_ERROR);
				return;
			}else{
				if(!url.startsWith("http://")){
					handler.sendEmptyMessage(UPLOAD_ERROR);	
					return;
				}
			}
		}
		
		Log.e("url", url);
		InputStream in = null;
		retryNum = XML_RETRY;
		// The parser is given handler, so whatever it posts is handled on the UI thread; a parse
		// without exception ends the loop.
		for(int i = 0;i < retryNum;i++){
			try {
				in = GalrebexNetConnection.getConnection(url).getInputStream();
				GalrebexSaxXmlParser sp = new GalrebexSaxXmlParser(in,handler);
				sp.parse();
				break;
			}catch(SAXParseException e){
				// Parse errors past the first line post XML_ERROR and stop. A first-line error, an
				// IOException or any other exception starts another attempt, up to XML_RETRY (2) in
				// all; when the last one fails too, XML_ERROR or NET_ERROR is posted.
				if(e.getLineNumber() > 1 || i == retryNum - 1){
					Message msg = handler.obtainMessage(XML_ERROR);
					msg.sendToTarget();
					break;
				}
			}catch (IOException e) {
				if(i == retryNum - 1) handler.sendEmptyMessage(NET_ERROR);
				continue;
			}catch (Exception e) {
				if(i == retryNum - 1) handler.sendEmptyMessage(NET_ERROR);
				continue;
			}finally{
				// Closes each attempt's stream so a retry opens a fresh connection.
				if(in != null){
					try {
						in.close();
						in =null;
					} catch (IOException e) {}
				}
			}
		}		
	}
	/**
	 * 获取影院列表
	 * @param result
	 */
	void getCinemaList(List<Object> result) {
		// Only a two-item parse result is used; item 1 holds the options and only the first option
		// is shown. An empty option list clears the view, while any other size or a null list
		// changes nothing.
		if(result.size() == 2){
			List<GalrebexXmlOption> options = (List<GalrebexXmlOption>) result.get(1);
			if(options != null){
				if(options.size() > 0){
					bindCinemaList(cinema_list, options.get(0));
				}else{
					cinema_list.removeAllViews();
				}
			}
		}
	}	
	
	/**
	 * Only an option whose styleid names a known option style is shown; the style type picks list
	 * (0), button (1) or web (2) binding, and other types, missing attributes or unknown ids bind
	 * nothing.
	 */
	void bindOption(ViewGroup vg,GalrebexXmlOption option){
		ViewBinder bv = new ViewBinder(this, vg, params,null,handler);
		HashMap<String, String> attr = option.getAttributes();
		String styleid;
		GalrebexOptionStyle style;
		if(attr != null) {
			styleid = attr.get(STYLE_ID);
			if(styleid != null){
				style = GalrebexStyle.optionStyle.get(styleid);
				if(style != null){
					// Inflated without a parent; the ViewBinder built with vg does the placing.
					View v = inflater.inflate(style.getTemplate(), null);
					if(style.getType() == 0){
						bv.bindList(v, option, style, attr);
					}else if(style.getType() == 1){
						bv.bindButton(v, option, style, attr);
					}else if(style.getType() == 2){
						bv.bindWeb(v, option, style, attr);
					}
				}
			}			
		}
	}
	
	/**
	 * 显示影院列表
	 * @param vg
	 * @param option
	 */
	void bindCinemaList(ViewGroup vg, GalrebexXmlOption option){
		// Each element becomes one page and one tab, and the tabs switch which page is visible.
		vg.setVisibility(View.VISIBLE);
		ViewGroup lst = (ViewGroup)vg.findViewById(R.id.result_element);
		ViewGroup ele;
		if(lst == null){
			return;
		}
		lst.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		List<String> headers = new ArrayList<String>();
		List<ViewGroup> eleGroups = new ArrayList<ViewGroup>();
		boolean firstElement = true;
		for (GalrebexXmlElement e : option.getElements()) {
			ele = (ViewGroup) inflater.inflate(R.layout.element_template_30, null);
			HashMap<String, String> ea = e.getAttributes();
			String header = null;
			if(ea != null){
				header = ea.get(HEADER);
			}
			if(header == null){
				header = "";
			}
			// headers and eleGroups grow together in element order, so tab i always matches page
			// i.
			headers.add(header);
			for (final GalrebexXmlNode node : e.getNodes()) {
				HashMap<String, String> na = node.getAttributes();
				// Nodes whose styleid has no node style are skipped.
				GalrebexNodeStyle ns = GalrebexStyle.nodeStyle.get(na.get(STYLE_ID));
				if(ns != null){
					TemplateBinder tBinder = new TemplateBinder(this, ns.getTemplate(),node,ns.getFrom(),ns.getTo(),null);	
					tBinder.setType(ns.getType());
                    View v = tBinder.bind(ele);
                    if(v != null){
                    	// Only a bound view with a url TextView becomes clickable; the click opens
                    	// CinemaInfo with the node's url property text, and does nothing when that
                    	// property is absent.
                    	TextView tv = (TextView)v.findViewById(R.id.url);
                    	if(tv != null){
                    		OnClickListener l = new OnClickListener() {								
    							public void onClick(View v) {
    								Intent intent = new Intent(Result.this, CinemaInfo.class);
    								HashMap<String, GalrebexXmlProperty> map = node.getData();
    							    if (map != null) {
    							    	GalrebexXmlProperty p = map.get("url");
    							    	if(p != null) {
    							    		intent.putExtra("url", map.get("url").getText());
    							    		startActivity(intent);
    							    	}
    								}
    							}
    						};
    						tv.setOnClickListener(l);    						
                    	}
                    }
				}
			}
			// Only the first page is made visible here; the others keep the visibility set in the
			// template.
			if(firstElement){
				firstElement = false;
				ele.setVisibility(View.VISIBLE);
			}
			lst.addView(ele);
			eleGroups.add(ele);			
		}
		
		ViewGroup tab = (ViewGroup)vg.findViewById(R.id.result_tab);
		tab.removeAllViews();
		// Tab 0 starts selected as plain text; the rest are shown as links.
		final TextView txtViews[] = new TextView[eleGroups.size()];
		for (int i = 0;i < txtViews.length;i++) {
			TextView tv = new TextView(this);
			tv.setPadding(5, 5, 10, 0);
			tv.setTextColor(getResources().getColor(R.color.dark));
			//未选中的标签以链接形式显示
			if(i == 0){
				tv.setText(headers.get(i));
			}else{
				tv.setText(Html.fromHtml(new StringBuilder("<a href=''>").append(headers.get(i)).append("</a>").toString()));
			}
			txtViews[i] = tv;
			tab.addView(tv);
		}
		
		final int size = txtViews.length;
		for (int i = 0;i < txtViews.length;i++) {
			// Copied into a final local so each listener keeps its own index.
			final int curLoaction = i;
			txtViews[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {	
					// Example with three tabs and tab 2 clicked: page 2 shows and its header
					// becomes plain text, while pages 0 and 1 hide and their headers become links.
					for (int j = 0;j < size;j++) {
						if(curLoaction == j){
							eleGroups.get(j).setVisibility(View.VISIBLE);
							txtViews[j].setText(headers.get(j));
						}else{
							eleGroups.get(j).setVisibility(View.GONE);
							txtViews[j].setText(Html.fromHtml(new StringBuilder("<a href='http://a.com'>").append(headers.get(j)).append("</a>").toString()));
						}
					}
				}
			});
		}		
	}
	
	OnClickListener backClickListener = new OnClickListener() {
		public void onClick(View v) {
			close();//关闭
		}
	};
	
	OnClickListener retakeClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A new photo is refused once the image history holds MAX_HISTORY_RECORD entries.
			if(Image.getAllImages().size() >= Common.MAX_HISTORY_RECORD){//超过最大上传图片数
				Toast toast = Toast.makeText(Result.this, R.string.images_exceed_tips, Toast.LENGTH_SHORT);
				toast.show();
			}else{
				String savePath = Configure.getImgDir();
				if(savePath != null && !savePath.equals("")){
					// Name from the current time, e.g. 1700000000000 gives the image directory
					// followed by 1700000000000.jpg; kept in imgPath for onActivityResult.
					imgPath = new StringBuilder(savePath).append(System.currentTimeMillis()).append(".jpg").toString();
					if(imgPath != null){
						File f = new File(imgPath);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						// With camera_error set to "0" the intent goes to the in-app
						// GalrebexCamera; otherwise the system camera handles
						// ACTION_IMAGE_CAPTURE.
						if(Configure.get("camera_error").equals("0")) {
							intent.setClass(Result.this, GalrebexCamera.class);
						}
				        startActivityForResult(intent, SNAP_REQUEST);               	
					}
				}
			}
		}
	};
	
	/**
	 * Created on the thread that builds the activity, so its cases run there and may touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case RES_INFO:
				// Ignored once the background work has been interrupted.
				if (!threadIsInterrupted) {
					HashMap<String, String> map = (HashMap<String, String>) msg.obj;
					// CODE must be present and numeric, since parseInt takes it directly.
					code = Integer.parseInt(map.get(CODE).toString());
					title = map.get(TITLE);
					
					// Only with a local image is the title cut and saved to history: a
					// 25-character title becomes its first 20 characters plus "...", 23 in all,
					// and url is saved only when code is above 0.
					if(path != null && !path.equals("")){
						if(title != null && title.length() > MAX_CHAR){
							title = new StringBuilder(title.substring(0, MAX_CHAR)).append("...").toString();
						}
						Image.update(path, title,code > 0? url:"");
					}
					params.put(TITLE, title);
					count = map.get("count");
					if(count == null){
						count = "0";
					}
					params.put("count", count);
					// Optional values are copied only when present, so earlier entries in params
					// are kept.
					String temp = map.get(PID);
					if(temp != null){
						params.put(PID, temp);
					}
					temp = map.get(IMGID);
					if(temp != null){
						params.put(IMGID, temp);
					}
					temp = map.get(SEARCH_URL);
					if(temp != null){
						params.put(SEARCH_URL, temp);
					}
					temp = map.get(LABEL_URL);
					if(temp != null){
						params.put(LABEL_URL, temp);
					}
					String pop_dialog = map.get(POP_DIALOG);
					String message = map.get(MESSAGE);
					// Code 1 opens the INFO URL: when a dialog is requested and pop-ups are not
					// ignored, the page waits for the OK in onActivityResult; otherwise the stack
					// is popped and the page opens at once.
					if(code == 1){//打开信息页面
						Object o = map.get(INFO);
						if (o != null && !threadIsInterrupted) {
							webUrl = o.toString();
							if(Configure.get(Configure.IGNORE_POP_DIALOG).equals(Configure.FALSE) && pop_dialog != null
								&& !pop_dialog.equals("") && !pop_dialog.equals("0")){//有提示框
								Intent intent = CheckBoxDialog.createIntent(Result.this,message, DialogCommon.WARN);
								startActivityForResult(intent,POP_DIALOG_REQUEST);
							}else{
								ActivityStack.getActivityStack().pop();
								Uri uri = Uri.parse(webUrl);
							    Intent it = new Intent(Intent.ACTION_VIEW, uri); 											    
							    startActivity(it);
							}
						}
					}else{
						// Other codes only show the dialog, with no page to open afterwards.
						if(Configure.get(Configure.IGNORE_POP_DIALOG).equals(Configure.FALSE) && pop_dialog != null &&
						   !pop_dialog.equals("") && !pop_dialog.equals("0")){//有提示框
							Intent intent = CheckBoxDialog.createIntent(Result.this,message, DialogCommon.WARN);
							startActivityForResult(intent,POP_DIALOG_REQUEST);
						}
					}
					bar.setVisibility(View.GONE);
				}				
				break;
			case UPDATE_UI:
				if (!threadIsInterrupted) {
					// Binding and notifyAll run under the handler's monitor, so any thread waiting
					// on that monitor resumes only after the option is in container.
					synchronized (this) {
						GalrebexXmlOption option = (GalrebexXmlOption) msg.obj;
						bindOption(container, option);						
						notifyAll();						
					}					
				}
				break;

			case NET_ERROR://网络错误
				bar.setVisibility(View.GONE); // 消失
				showMessageDialog(R.string.net_error, DialogCommon.WARN);
				break;
			case UPLOAD_ERROR:
				showMessageDialog(R.string.upload_timeout, DialogCommon.WARN);
				break;
			case FILE_NOT_EXSIT:
				bar.setVisibility(View.GONE); // 消失
				showMessageDialog(R.string.file_no_exsit, DialogCommon.WARN);
				break;
			case SHOW_ERROR_MSG:
				String str = (String) msg.obj;
				showMessageDialog(str, DialogCommon.WARN);
				break;

			// Starts a fresh Result with an empty url, so its execute uploads imgPath; the
			// activity stack is cleared first.
			case RETAKE:
				Intent intent = new Intent(Result.this,Result.class);
				intent.putExtra("url", "");
				intent.putExtra("path", imgPath);
				ActivityStack.getActivityStack().clear();
				startActivity(intent);
				break;
			case XML_ERROR:
				bar.setVisibility(View.GONE);
				showMessageDialog(R.string.xml_error, DialogCommon.ERROR);
				break;
			case SHOW_SHARE_RESULT:
				bar.setVisibility(View.GONE);
				showMessageDialog((String) msg.obj, DialogCommon.WARN);
				break;
			case CIMEMA_LIST:
				getCinemaList((List<Object>) msg.obj);
				break;
			case GET_CINEMA_LIST:
				// msg.obj is the view to fill; the list URL is built from the current title and
				// the configured location, then fetched on a LongTimeTaskExecuter.
				cinema_list = (ViewGroup)msg.obj;
                if(cinema_list != null){
                	String location = Configure.getLocal();
                	final String url = GalrebexNetConnection.getCinemaList(title,location);
                	if(url != null){
                		task = new LongTimeTaskExecuter(Result.this, new ILongTimeTaskCallable() {							
							public void execute() {
								InputStream in = null;
								try {
									in = GalrebexNetConnection.getConnection(url).getInputStream();
									// The parser gets no handler and returns its result, which is
									// posted as CIMEMA_LIST. On any exception NET_ERROR is posted.
									GalrebexSaxXmlParser parser = new GalrebexSaxXmlParser(in,null);
									List<Object> result = parser.parse();									
									Message msg = handler.obtainMessage();
									msg.obj = result;
									msg.what = CIMEMA_LIST;
									msg.sendToTarget();
								} catch (Exception e) {
									handler.sendEmptyMessage(NET_ERROR);
								}finally{
									if(in !=null){
										try {
											in.close();
										} catch (Exception e2) {}
									}
								}
							}
						},R.string.get_film_info);
                		task.run();                		
                	}
                }
				break;				
			case ASYN_LOAD_IMG:			
				try {
					// The list holds the ImageView at 0 and the Bitmap at 1; a null bitmap shows
					// the default image, and any failure is dropped.
					List<Object> result = (List<Object>) msg.obj;
					Bitmap bm = (Bitmap) result.get(1);
					if (bm != null) {
						((ImageView) result.get(0)).setImageBitmap(bm);
					} else {
						((ImageView) result.get(0))
								.setImageResource(R.drawable.default_img);
					}
				} catch (Exception e) {
				}
				break;
			case OPEN_URL:				
				break;
			}
		}
	};
	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first back event closes the screen and is consumed; repeats and other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * 关闭
	 */
	void close(){
		// Interrupts the inherited work thread when it is still alive or not yet interrupted.
		if(thread != null && (!thread.isInterrupted() || thread.isAlive()) ){
			thread.interrupt();
		}
		ActivityStack.getActivityStack().pop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(SNAP_REQUEST == requestCode && resultCode == Activity.RESULT_OK){
			try{
				if(imgPath != null){
					
					// A null from zipImage means compression failed.
					if(Common.zipImage(imgPath) != null){
						File f = new File(imgPath);
						// Compressed photos above MAX_UPLOAD_IMAGE_SIZE bytes are refused; smaller
						// ones restart the screen through RETAKE.
						if(f.length() > Common.MAX_UPLOAD_IMAGE_SIZE){
							Toast toast = Toast.makeText(this, R.string.upload_img_size_exceed, Toast.LENGTH_SHORT);
							toast.show();
						}else{
							Message msg = handler.obtainMessage(RETAKE);
							msg.sendToTarget();
						}
					}else{//压缩上传报错
						Toast toast = Toast.makeText(this, R.string.zip_img_error, Toast.LENGTH_SHORT);
						toast.show();
					}
					
				}
			}catch (Exception e) {}
		}else if(requestCode == SNAP_REQUEST && resultCode == Common.CAMERA_ERROR){
			showMessageDialog(R.string.camera_error, DialogCommon.WARN);
		}else if(requestCode == POP_DIALOG_REQUEST && resultCode == DialogCommon.DIALOG_OK_MESSAGE){
			// The page saved as webUrl by RES_INFO opens only for code 1.
			if(code == 1){//打开信息页面			
				ActivityStack.getActivityStack().pop();
				Uri uri = Uri.parse(webUrl);
			    Intent it = new Intent(Intent.ACTION_VIEW, uri); 									    
			    startActivity(it);
			}
		}else if(OPEN_SHARE == requestCode && resultCode == DialogCommon.DIALOG_LEFT_MESSAGE){//收集分享
			// Uses the ids saved from RES_INFO; a null reply from collect means success, otherwise
			// its text is shown through SHOW_SHARE_RESULT.
			final String imgid = params.get(IMGID), pid = params.get(PID);
			// The request runs on its own thread, off the UI thread.
			new Thread(new Runnable() {
				public void run() {
					String result = GalrebexNetConnection.collect(imgid, pid);
					Message msg = handler.obtainMessage(SHOW_SHARE_RESULT);
					if(result == null){
						msg.obj = getText(R.string.collect_success);
					}else{
						msg.obj = result;
					}
					msg.sendToTarget();
				}
			}).start();
		}
	}
}
