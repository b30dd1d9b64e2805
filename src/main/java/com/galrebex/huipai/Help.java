/*
 * Lets the user take a photo and sends it to Result. The retake button starts an image capture
 * that writes to a timestamped jpg, unless the saved-image count has hit its limit. When the
 * capture returns, the photo is compressed and its size checked. On success a RETAKE message
 * clears ActivityStack and opens Result with the photo path. The screen pushes itself onto
 * ActivityStack at creation, and both the back key and the back button pop it.
 */
package com.galrebex.huipai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.galrebex.common.ActivityStack;
import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.config.Image;
import com.galrebex.dialog.MessagesDialog;

import java.io.File;

public final class Help extends Activity{		
	/**
	 * RETAKE is a handler message code; SNAP_REQUEST is the request code for the camera activity.
	 */
	private final int RETAKE          = 1;	
	private final int SNAP_REQUEST    = 2;
	
	/**
	 * Set by the retake listener before the camera starts; a successful result is ignored while it
	 * is null.
	 */
	String imgPath;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityStack.getActivityStack().push(this);		
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.help);
		
		//返回
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(backClickListener);
		
		//（重新）拍照		
		Button retake = (Button)findViewById(R.id.retake);
		retake.setOnClickListener(retakeClickListener);						
 	}
	
    /**
     * Only BACK is consumed, returning true so the default back handling does not run; closing is
     * left to ActivityStack.pop(). Other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
        	ret = true;
        	ActivityStack.getActivityStack().pop();
        }
		return ret;
    }	
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK with a photo that compresses and fits the size limit leads to RETAKE; every
        // other outcome stays on this screen.
        if ( SNAP_REQUEST == requestCode && Activity.RESULT_OK == resultCode){        	
			if(imgPath!=null){
				try{
					// The photo is compressed first and accepted only if the file is then at most
					// MAX_UPLOAD_IMAGE_SIZE bytes; a larger file only shows a toast.
					if(Common.zipImage(imgPath)!=null){						
						File f = new File(imgPath);
						if(f.length()>Common.MAX_UPLOAD_IMAGE_SIZE){					
							Toast toast = Toast.makeText(this,R.string.upload_img_size_exceed,Toast.LENGTH_SHORT);
							toast.show();
						}else{
							Message msg = handler.obtainMessage(RETAKE);
							msg.sendToTarget();					
						}
					}
					else{				
						Toast toast = Toast.makeText(this,R.string.zip_img_error,Toast.LENGTH_SHORT);
						toast.show();
					}
				}catch(Exception e){}
			}
        }
        // The capture activity can return Common.CAMERA_ERROR, which opens a warning dialog.
        if ( SNAP_REQUEST == requestCode && Common.CAMERA_ERROR == resultCode){
        	Intent intent = MessagesDialog.createIntent(this, R.string.camera_error, DialogCommon.WARN);
        	this.startActivity(intent);
        }
    }
            
    View.OnClickListener backClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			ActivityStack.getActivityStack().pop();	
		}
    };    
    
	View.OnClickListener retakeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {	
    		// When the stored image count reaches MAX_HISTORY_RECORD, no capture starts and a
    		// toast is shown.
    		if(Image.getAllImages().size()>=Common.MAX_HISTORY_RECORD){				
    			Toast toast = Toast.makeText(Help.this,R.string.images_exceed_tips,Toast.LENGTH_SHORT);
    			toast.show();
    		}else{
	   			String savePath = Configure.getImgDir();
	   			if(savePath!=null&&!savePath.equals("")){
		   			//构造绝对地址
		   			imgPath = savePath + System.currentTimeMillis() + ".jpg";
		   			if(imgPath!=null){
			   			File f = new File(imgPath);		
			        	Intent itSnap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);        			
	        			// EXTRA_OUTPUT has the camera write the full photo to this file, which is
	        			// why onActivityResult reads imgPath rather than the returned intent.
	        			itSnap.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));     
	        			itSnap.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	        			String cameraError = Configure.get("camera_error");		        			
	        			// A "camera_error" setting of "0" sends the capture to GalrebexCamera; any
	        			// other value uses the system's ACTION_IMAGE_CAPTURE handler.
	        			if(cameraError.equals("0"))itSnap.setClass(Help.this,GalrebexCamera.class);
			        	startActivityForResult(itSnap, SNAP_REQUEST);	
		   			}
	   			}
    		}		
		}		
	};
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case RETAKE:
    			// Result gets an empty url, the photo path and "history" as target; ActivityStack
    			// is cleared before it starts.
    			Intent intent = new Intent(Help.this,Result.class);
				intent.putExtra("url", "");
				intent.putExtra("path", imgPath);
				intent.putExtra("target", "history");					
				ActivityStack.getActivityStack().clear();
				Help.this.startActivity(intent);
				break;				
			}
		}
	};
}
