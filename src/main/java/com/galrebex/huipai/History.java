/*
 * Shows the photos saved so far as a list, or a "no history" layout with capture buttons when
 * there are none, and starts photo capture and search from here. Tapping a capture button builds a
 * timestamped file path, opens the camera, and on success shrinks the photo with Common.zipImage,
 * puts it at the top of the list and opens Result through the handler's SEARCH message. Deleting
 * one photo or all of them goes through confirm dialogs whose answers arrive in onActivityResult.
 * hasHistory records which of the two layouts is on screen and decides whether setHistoryLayout or
 * SHOW_NO_HISTORY must swap layouts and rewire buttons. isEditView shows or hides each row's
 * delete button.
 */
package com.galrebex.huipai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.app.GalrebexActivity;
import com.galrebex.common.ActivityStack;
import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.config.Image;
import com.galrebex.dialog.ConfirmDialog;
import com.galrebex.dialog.UserMessageDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public final class History extends GalrebexActivity 
	implements OnItemClickListener{
	
	/**
	 * SNAP_REQUEST, DELETE_CONFIRM_REQUEST and SHOW_MESSAGE_REQUEST_CODE are request codes matched
	 * in onActivityResult. SEARCH, QUIT_HUIPAI, CREATE_IMAGE_DIR, SHOW_NO_HISTORY and SHOW_MESSAGE
	 * are what codes for the handler, so the two sets are compared in different places.
	 */
	private final int SNAP_REQUEST = 100;
	private final int DELETE_CONFIRM_REQUEST = 6;
	private final int SEARCH = 2;
	private final int QUIT_HUIPAI = 10;
	private final int CREATE_IMAGE_DIR = 31;
	private final int SHOW_NO_HISTORY = 20;
	private final int SHOW_MESSAGE=41;
	private final int SHOW_MESSAGE_REQUEST_CODE=42;
	
	private ListView list;
	private List<HashMap<String,String>> images; //所有的history图片信息	
	private ImageAdapter adapter;
	/**
	 * Starts true and is set back to true whenever the history layout is built or torn down, so a
	 * newly built list opens with its delete buttons hidden.
	 */
	private boolean isEditView = true; //为true时隐藏删除按钮
	/**
	 * True while R.layout.history is on screen and false while R.layout.nohistory is.
	 */
	private boolean hasHistory;
	/**
	 * Set just before the camera starts and read again in onActivityResult to find the captured
	 * file.
	 */
	private String imgPath ; //照片存放路径
	/**
	 * Holds the row chosen for deletion while the confirm dialog is open, because the dialog's
	 * answer comes back in a separate callback.
	 */
	private HashMap<String,String> delete_image; //删除的图片信息
	/**
	 * The last user message shown, kept so its URL can be opened when that dialog returns OK.
	 */
	HashMap<String,String> message;
	
	OnClickListener snapClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Capture is refused once the list holds Common.MAX_HISTORY_RECORD photos.
			if(images.size() >= Common.MAX_HISTORY_RECORD){
				Toast toast = Toast.makeText(History.this, 
						R.string.images_exceed_tips, Toast.LENGTH_SHORT);
				toast.show();
			}else{
				String savePath = Configure.getImgDir();
				// A null or empty image directory posts CREATE_IMAGE_DIR, which shows an error
				// dialog instead of opening the camera.
				if(savePath != null && !savePath.equals("")) {	
					// The directory string is used as a plain prefix, so it needs its trailing
					// separator. For example, ".../imgs/" at 1234567890123 ms gives
					// ".../imgs/1234567890123.jpg".
					imgPath = savePath +System.currentTimeMillis()+".jpg";
					if(imgPath != null){
	                   File myCaptureFile = new File(imgPath);

	                   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	                   //指定存储路径，这样就可以保存原图  
	                   intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myCaptureFile));
	                   // When camera_error is "0", which onCreate sets if the key is missing, the
	                   // intent goes to GalrebexCamera. Otherwise the system capture activity
	                   // handles ACTION_IMAGE_CAPTURE.
	                   if(Configure.get("camera_error").equals("0"))
						   intent.setClass(History.this, GalrebexCamera.class);
						startActivityForResult(intent, SNAP_REQUEST);
					}
				}		
				else
					handler.sendEmptyMessage(CREATE_IMAGE_DIR);
			}
		}
	};
	
	OnClickListener editClickListener = new OnClickListener() {
		public void onClick(View v) {
			isEditView = !isEditView;
			// Only rows that currently exist as child views are changed here; rows built later get
			// their visibility in getView.
			int count = list.getChildCount();
			Button button;
			for(int i=0;i<count;i++){
				button = (Button)list.getChildAt(i).findViewById(R.id.edit_delete);
				if(!isEditView)
					button.setVisibility(View.VISIBLE);
				else
					button.setVisibility(View.INVISIBLE);
			}
			// In edit mode the manage button becomes a delete-all button: both its background and
			// its listener are swapped, and they are swapped back when edit mode ends.
			button = (Button)findViewById(R.id.manage);
			if(isEditView){
				v.setBackgroundResource(R.drawable.edit);
				button.setBackgroundResource(R.drawable.manage);
				button.setOnClickListener(manageClickListener);
			}else{
				v.setBackgroundResource(R.drawable.finish);
				button.setBackgroundResource(R.drawable.delete_all);
				button.setOnClickListener(deleteAllClickListener);
			}
			
		}
	};

	OnClickListener deleteClickListener = new OnClickListener() {
		public void onClick(View v) {
			Button button = (Button)v;
			// The tag is the row's own map, set in getView, so images.remove can find the same
			// entry after the user confirms.
			delete_image = (HashMap<String,String>) button.getTag();
			Intent intent = ConfirmDialog.createIntent(
					History.this, R.string.delete_warning,DialogCommon.WARN);
			// The user's answer comes back in onActivityResult with HISTORY_DELETE_CONFIRM.
			startActivityForResult(intent, DialogCommon.HISTORY_DELETE_CONFIRM);
		}
	};
	
	OnClickListener deleteAllClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = ConfirmDialog.createIntent(
					History.this, R.string.warning,DialogCommon.WARN);
			startActivityForResult(intent, DELETE_CONFIRM_REQUEST);
		}
	};
	
	OnClickListener manageClickListener = new OnClickListener() {
		public void onClick(View v) {
			startActivity(Manage.class);
		}
	};
	
	
	/**
	 * Caches a row's child views on the row itself through setTag, so recycled rows skip the
	 * findViewById calls.
	 */
	private class ViewHolder{
		ImageView image;
		TextView name,createTime;
		Button delete;
	}
	
	/**
	 * Passes null from/to arrays to SimpleAdapter, so all binding is done by the overridden
	 * getView.
	 */
	private class ImageAdapter extends SimpleAdapter{
		LayoutInflater inflater = (LayoutInflater)getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		public ImageAdapter(){
			super(History.this,images,R.layout.history_list_item,null,null);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap<String,String> item = (HashMap<String,String>)getItem(position);
			ViewHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(
						R.layout.history_list_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.history_img);
				holder.name = (TextView)convertView.findViewById(R.id.history_title);
				holder.createTime = (TextView)convertView.findViewById(R.id.history_time);
				holder.delete = (Button)convertView.findViewById(R.id.edit_delete);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
            
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decodes at one eighth of the width and height, which is 1/64 of the pixels; a
            // 2048x1536 photo becomes 256x192. The file is decoded again on every getView call,
            // including for recycled rows.
            opts.inSampleSize = 8;
			Bitmap bitmap = BitmapFactory.decodeFile(
                item.get(Image.PATH), opts);
            
			holder.image.setImageBitmap(bitmap);
			holder.createTime.setText(item.get(Image.CREATE_TIME));
			holder.name.setText(item.get(Image.NAME));
			// Links the delete button to its item for deleteClickListener.
			holder.delete.setTag(item);
			holder.delete.setOnClickListener(deleteClickListener);
			// Visibility is set on every bind because a recycled view keeps whatever state it was
			// last given.
			if(!isEditView)
				holder.delete.setVisibility(View.VISIBLE);
			else
				holder.delete.setVisibility(View.INVISIBLE);
			return convertView;
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityStack.getActivityStack().clear();
		//默认摄像头可用
		if(Configure.get("camera_error") == null)
			Configure.insert("camera_error", "0");
		
		// The layout depends only on whether any saved images exist.
		images = Image.getAllImages();
		if(images != null && images.size() > 0){
			hasHistory = true;
			setContentView(R.layout.history);
			list = (ListView)this.findViewById(R.id.list);
			adapter = new ImageAdapter();
			list.setAdapter(adapter);
			list.setOnItemClickListener(this);
			
			Button button = (Button)findViewById(R.id.history_edit);
			if(button != null)
				button.setOnClickListener(editClickListener);
			
			button = (Button)findViewById(R.id.snap);
			if(button != null)
				button.setOnClickListener(snapClickListener);
			
		}else{
			hasHistory = false;
            setContentView(R.layout.nohistory);
			View v = null;
			v = findViewById(R.id.book);
			if(v != null)
				v.setOnClickListener(snapClickListener);
			v = findViewById(R.id.cd);
			if(v != null)
				v.setOnClickListener(snapClickListener);
			v = findViewById(R.id.movie);
			if(v != null)
				v.setOnClickListener(snapClickListener);
			v = findViewById(R.id.ad);
			if(v != null)
				v.setOnClickListener(snapClickListener);
		}
			
		// This runs for both layouts, so the manage button is wired whichever one was inflated.
		Button button = (Button)findViewById(R.id.manage);
		if(button != null)
			button.setOnClickListener(manageClickListener);
		
		// Posting to the handler starts the message dialog after onCreate has returned.
		showMessage();
	}
    	
	@Override
	protected void onRestart(){
		super.onRestart();
		showMessage();
		// Photos are reloaded each time the screen returns. An empty or null result leaves the
		// current layout and list as they are.
		List<HashMap<String,String>> temp = Image.getAllImages();
		if(temp != null && temp.size() != 0){
			images = temp;
			setHistoryLayout();
		}
	}	
	
	private void setHistoryLayout(){	
			
		// Coming from the no-history layout, the history layout must be inflated first. Otherwise
		// the existing list is reused.
		if(!hasHistory){
			setContentView(R.layout.history);			
			list = (ListView)this.findViewById(R.id.list);
		}
		else if(list == null)
			list = (ListView)this.findViewById(R.id.list);
		
		// A new adapter is needed because images may now point to a different list.
		adapter = new ImageAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		// After setContentView the buttons are new views, so they are wired again, but only on the
		// first switch into this layout.
		if(!hasHistory){
			isEditView = true;
			hasHistory = true;
			Button button = (Button)findViewById(R.id.history_edit);
			if(button != null)
				button.setOnClickListener(editClickListener);
			
			button = (Button)findViewById(R.id.snap);
			if(button != null)
				button.setOnClickListener(snapClickListener);
			
			button = (Button)findViewById(R.id.manage);
			if(button != null)
				button.setOnClickListener(manageClickListener);
		}
		
	}
	private void showMessage() {
		Message m=handler.obtainMessage(SHOW_MESSAGE);
		m.sendToTarget();
	}
	
	/**
	 * Drops the list data, views and handler before the normal finish.
	 */
	public void finish() {
		if(images != null){
			images.clear();
			images = null;
		}
		if(list != null){
			list.removeAllViewsInLayout();
			list = null;
		}
		adapter = null;
		handler = null;
		imgPath = null;
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		// Back is consumed and posts QUIT_HUIPAI, which asks for confirmation. Other keys return
		// false and are left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(QUIT_HUIPAI);
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		// A result with request code 1 and result code 1 carries a "path" extra, which is saved as
		// the image directory.
		if(requestCode == 1 && 
				resultCode == 1){
			String path = data.getStringExtra("path");
			Configure.insertOrUpdate(Configure.IMG_DIR, path);
		}
	    else if(requestCode == SNAP_REQUEST && 
	    		resultCode == Common.CAMERA_ERROR){//camera error
	    	showMessageDialog(R.string.camera_error, DialogCommon.WARN);
	    	}
		else if(requestCode == SNAP_REQUEST 
				&& resultCode == RESULT_OK){
			if(imgPath != null) {
				// When zipImage returns null, nothing is added and no search starts.
				HashMap<String,String> image = Common.zipImage(imgPath);
				if(image != null){
					File file = new File(imgPath);
					// The size is checked on the file at imgPath after zipping. A file that is too
					// large only shows a toast and is not added to images.
					if(file.length() > Common.MAX_UPLOAD_IMAGE_SIZE){
                        //显示提示
                        Toast toast = Toast.makeText(History.this, R.string.upload_img_size_exceed, Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
					// Inserted at index 0 so the newest photo comes first. The search then runs
					// with an empty url and the local path.
					images.add(0, image);
					Message message = handler.obtainMessage(SEARCH);
					Bundle bundle = new Bundle();
					bundle.putString("url", "");
					bundle.putString("path", imgPath);
					message.setData(bundle);
					message.sendToTarget();
				}
			}
		}else if(requestCode == DELETE_CONFIRM_REQUEST && 
				resultCode == DialogCommon.DIALOG_LEFT_MESSAGE){
			// Reloads images if it was cleared, deletes every file by path, empties the list and
			// switches to the no-history layout.
			if(images == null)
				images = Image.getAllImages();
			int size = images.size();
			for(int i=0;i<size;i++){
				//删除本地图片
				HashMap<String,String> item = images.get(i);
				Image.delete(item.get(Image.PATH));
			}
			//清空images
			images.clear();
			//开始发送消息
			handler.obtainMessage(SHOW_NO_HISTORY).sendToTarget();
				
		}else if(requestCode == DialogCommon.HISTORY_QUIT_HUIPAI &&
				resultCode == DialogCommon.DIALOG_LEFT_MESSAGE){
			// Confirming the quit dialog ends the whole process.
			System.exit(0);
		}else if(requestCode == DialogCommon.HISTORY_DELETE_CONFIRM &&
				resultCode == DialogCommon.DIALOG_LEFT_MESSAGE){
			// Path and time are read before removal. The row view whose time text matches
			// createTime is removed directly, but only if Image.delete reports success.
			String path = delete_image.get(Image.PATH);
			String createTime = delete_image.get(Image.CREATE_TIME);
			images.remove(delete_image);
			adapter.notifyDataSetChanged();
			if(Image.delete(path)){
				int count = list.getChildCount();
				TextView txtView;
				String time;
				for(int i=0;i<count;i++){
					txtView = (TextView)list.getChildAt(i).
							findViewById(R.id.history_time);
					if(txtView != null){
						time = (String)txtView.getText();
						if(time != null && time.equals(createTime)){
							list.removeViews(i, 1);
							break;
						}						
					}
				}
			}			
			// Deleting the last photo switches to the no-history layout.
			if(images.size() == 0)//如果这个history已经删除完
				handler.obtainMessage(SHOW_NO_HISTORY).sendToTarget();
		}else if(requestCode == SHOW_MESSAGE_REQUEST_CODE && resultCode==DialogCommon.DIALOG_OK_MESSAGE){//确定
			 // Opens the message's URL with a generic ACTION_VIEW intent.
			 Uri uri=Uri.parse(message.get(com.galrebex.config.Message.URL));
			 Intent it=new Intent(Intent.ACTION_VIEW,uri);
			 startActivity(it);
		}
		
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case SHOW_NO_HISTORY:
				// Acts only while the history layout is shown, so a repeated message does not
				// inflate the layout again. It resets edit mode and wires the capture views of the
				// new layout.
				if(hasHistory){
						isEditView = true;
						hasHistory = false;
						setContentView(R.layout.nohistory);
					Button button = (Button)findViewById(R.id.manage);
					if(button != null)
						button.setOnClickListener(manageClickListener);
					
					View v = findViewById( R.id.book);
					if(v != null)
						v.setOnClickListener(snapClickListener);
					
					v = findViewById( R.id.cd);
					if(v != null)
						v.setOnClickListener(snapClickListener);
					
					v = findViewById( R.id.movie);
					if(v != null)
						v.setOnClickListener(snapClickListener);
					
					v = findViewById( R.id.ad);
					if(v != null)
						v.setOnClickListener(snapClickListener);
				}
				break;
			case SEARCH:
				// Opens Result with the photo's url and path; the url is empty for a photo just
				// taken.
				Intent intent = new Intent(History.this,Result.class);
				Bundle bundle = msg.getData();
				intent.putExtra("url", bundle.getString("url"));
				intent.putExtra("path",bundle.getString("path"));
				startActivity(intent);
				break;
			case QUIT_HUIPAI:
				Intent quit_huipai_intent = ConfirmDialog.createIntent(
						History.this, R.string.quit, DialogCommon.EXITHUIPAI);
				startActivityForResult(quit_huipai_intent, DialogCommon.HISTORY_QUIT_HUIPAI);
				break;
			case SHOW_MESSAGE:
				// Every entry of the latest message is passed as an extra. The message is marked
				// read by its title right after its dialog starts.
				message = com.galrebex.config.Message.getLastestMessage();
				if (message != null) {
					Intent it = new Intent(History.this, UserMessageDialog.class);
					for (String string : message.keySet()) {
						it.putExtra(string, message.get(string));
					}
					startActivityForResult(it, SHOW_MESSAGE_REQUEST_CODE);
					com.galrebex.config.Message.setRead(it.getStringExtra(com.galrebex.config.Message.TITLE));
				}
				break;
			case CREATE_IMAGE_DIR:
				showMessageDialog(R.string.img_dir_error,DialogCommon.WARN);
				break;
				default :break;
			}
		}
	};

	@Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
            // SimpleAdapter reports each row's position as its id, so this is the index into
            // images.
            HashMap<String,String> item
                    = images.get((int)id);
            String path = item.get(Image.PATH);
            String url = item.get(Image.URL);
                
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("path",path);
            message.setData(bundle);
            message.what = SEARCH;            
            message.sendToTarget();
    }
}
