/*
 * Shows a two-tab management screen: a settings tab whose checkboxes and image-directory field
 * write to User and Configure, and a focus tab whose list is loaded from
 * GalrebexNetConnection.getFocus on a background thread when the tab is shown with no rows.
 * Background work only posts Message codes to handler, which changes views on the main thread;
 * items is the list shared by bindData, the adapter and both delete paths. Deletes go through a
 * ConfirmDialog started for result, and onActivityResult runs the matching network sync inside a
 * LongTimeTaskExecuter. The edit button toggles isDeleteMode, which shows the per-row delete
 * buttons and turns the back button into delete-all.
 */
package com.galrebex.huipai;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.galrebex.app.GalrebexTabActivity;
import com.galrebex.common.ActivityStack;
import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.config.User;
import com.galrebex.dialog.ConfirmDialog;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.util.ILongTimeTaskCallable;
import com.galrebex.util.LongTimeTaskExecuter;
import com.galrebex.view.GalrebexAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * 管理页
 *
 */
public final class Manage extends GalrebexTabActivity implements TabHost.OnTabChangeListener,GalrebexAdapter.DeleteCallback
{

	/**
	 * Message code passed to bindData, which posts it back to handler to rebuild the focus list.
	 */
	private final int SHOW_FOCUS_VIEW = 101;
    /**
     * Set in finish so that handler drops every message arriving after the screen has started
     * closing.
     */
    private boolean isInterrupted = false;
	/**
	 * Request code for FileExplorer; onActivityResult also needs the result code to equal this
	 * value before taking the returned path.
	 */
	private final int REQUEST_CODE = 1;
	private final int DELETE_CONFIRM_REQUEST = 6;
	private final int SHOW_MSG = 7;
	private final int GET_ERROR = 8;
    /**
     * Handled with msg.obj as an Object[] holding the ImageView first and the Bitmap second.
     */
    private final int ASYN_UPDATE_UI = 10000;
	private final int DELETE_FINISH = 10;
	private final int SHOW_DELETE_ERROR_MSG = 11;
	
	/**
	 * Also sent as the DELETE_FINISH payload, where it is removed from items and matched to a list
	 * row by its pid.
	 */
	private HashMap<String,String> delete_item;
	/**
	 * Exposed through isDeleteMode() for the DeleteCallback interface; toggled by the edit button
	 * and cleared on every tab change.
	 */
	private boolean isDeleteMode;
	
	/**
	 * Rows of the focus list as string maps; bindData assigns it from the worker thread, the
	 * handler gives it to the adapter, and the delete paths read pid from its entries.
	 */
	List<HashMap<String, String>> items;
	TabHost tabHost;
	/**
	 * Latest LongTimeTaskExecuter; each new task replaces it, and finish stops whichever one is
	 * still held.
	 */
	LongTimeTaskExecuter task;
	/**
	 * Worker that loads the focus tab; onTabChanged interrupts the previous one before starting
	 * another.
	 */
	Thread thread;
	
	
	/**
	 * Index 0 is the settings tab and index 1 the focus tab; tab ids, map keys and the tab checks
	 * in the delete paths all compare against these strings.
	 */
	String[] tabTags = new String[] { "setting", "focus" };
    /**
     * Keyed by tab tag; the settings tab maps to null, which onTabChanged uses to hide the edit
     * button.
     */
    HashMap<String,ListView> listViews = new HashMap<String,ListView>();
    HashMap<String,ViewGroup> tabContents = new HashMap<String,ViewGroup>();
    /**
     * Bitmap cache given to every GalrebexAdapter; cleared before each rebuild of the focus list.
     */
    HashMap<String,Bitmap> imgCache = new HashMap<String,Bitmap>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage);
		// Pushed here so that close() can later pop it from the shared stack.
		ActivityStack.getActivityStack().push(this);
        
        tabHost = getTabHost();
        tabHost.addTab(tabHost
                .newTabSpec(tabTags[0])
                .setIndicator(getText(R.string.setting),
                        getResources().getDrawable(R.drawable.button_setting_on))
                .setContent(R.id.setting));
        tabHost.addTab(tabHost
                .newTabSpec(tabTags[1])
                .setIndicator(getText(R.string.focus),
                        getResources().getDrawable(R.drawable.button_heart_on))
                .setContent(R.id.focus));
        tabHost.setOnTabChangedListener(this);

        // The explicit null entry marks the settings tab as having no list.
        listViews.put(tabTags[0],null);

		ListView list = (ListView) findViewById(R.id.focus_list);
        list.setOnItemClickListener(itemClickListener);
			
        listViews.put(tabTags[1],list);
		
        tabContents.put(tabTags[0], (ViewGroup)findViewById(R.id.setting));
        tabContents.put(tabTags[1], (ViewGroup)findViewById(R.id.focus));


	    Button back = (Button) findViewById(R.id.manage_back);
		back.setOnClickListener(backClickListener);
		Button edit = (Button) findViewById(R.id.manage_edit);
		edit.setOnClickListener(editClickListener);
		
		setSettingInfo();
    }
	
	@Override
	public void finish(){
		
		// Set first so any message the worker posts from here on is ignored by handler, whose maps
		// are cleared below.
		isInterrupted = true;
		
		if(imgCache != null){
			imgCache.clear();
			imgCache = null;
		}
		
		if(items != null){
			items.clear();
			items = null;
		}
		if(listViews != null){
			listViews.clear();
			listViews = null;
		}
		
		if(tabContents != null){
			tabContents.clear();
			tabContents = null;
		}

		if(thread != null){
	        // Only the thread is interrupted; bindData does not check the interrupt flag, so a
	        // running getFocus call can still finish and post, which isInterrupted then drops.
	        if(thread.isAlive() || !thread.isInterrupted() ) {
				thread.interrupt();
				thread = null;
	        }
		}
		
		// Nulling task makes the task != null check in itemClickListener fail for a lookup that
		// finishes after this point.
		if(task != null){
			task.stop();
			task = null;
		}

		super.finish();
	}
	
	/**
	 * Set user setting info
	 * 
	 */
	void setSettingInfo() {
		// This same map is updated by the auto-login listener below, so later reads of it see the
		// new value.
		final HashMap<String, Object> user = User.getCurrentUser();

		/* ______________________________ add file listener */
		TextView imgDir = (TextView) findViewById(R.id.img_dir);
		imgDir.setOnClickListener(fileClickListener);

		/* ______________________________ add url listener */
		TextView url_message = (TextView) findViewById(R.id.manage_url_message);
		url_message.setText(R.string.manage_url_message_label);
		url_message.setMovementMethod(LinkMovementMethod.getInstance());
		
		/* ______________________________ help listener */
		Button help = (Button)findViewById(R.id.help);
		help.setOnClickListener(helpClickListener);
		
		/* ______________________________ add Auto Login Listener */

		CheckBox autoLogin = (CheckBox) findViewById(R.id.autoLogin);
		Object auto = user.get(User.AUTOLOGIN);
		// The value is parsed as an integer: 0 means off, any other number on, and a missing value
		// counts as off; e.g. "1" gives true.
		boolean autoBool = auto != null ? Integer.parseInt(auto.toString()) != 0 : false;
		autoLogin.setChecked(autoBool); 
		autoLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Persists the flag as 1 or 0 for the current username, then mirrors it
						// into the in-memory user map.
						User.sync(user.get(User.USERNAME).toString(), null, null,
								(isChecked ? 1 : 0));
						user.put(User.AUTOLOGIN, (isChecked ? 1 : 0));
						Toast toast = Toast.makeText(Manage.this,
								R.string.saved, Toast.LENGTH_SHORT);
						toast.show();
					}
				});


		/* ______________________________ add Save Mode Listener */
		CheckBox save = (CheckBox) findViewById(R.id.saveMode);
		String saveMode = Configure.get(Configure.SAVE);

		// Only a value equal to Configure.TRUE checks the box; anything else, including null,
		// leaves it as the layout set it.
		if (saveMode != null && saveMode.equals(Configure.TRUE)) {
			save.setChecked(true);
		}

		if (save != null) {
			save
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							Configure
									.update(Configure.SAVE, (isChecked ? Configure.TRUE : Configure.FALSE));
							Toast toast = Toast.makeText(Manage.this,
									R.string.saved, Toast.LENGTH_SHORT);
							toast.show();
						}
					});
		}

		/* ______________________________ show user email address */
		String text = "";
		if (user != null) {
			Object username = user.get(User.USERNAME);
			if (username != null) {
				text = username.toString();
			}

			// The email view is overwritten only when a non-empty username exists.
			if (text != null && !text.equals("")) {
				((TextView) findViewById(R.id.email)).setText(text);
			}
		}

		/* ______________________________ show img dir address */
		text = Configure.getImgDir();

		if (text != null) {
			((TextView) findViewById(R.id.img_dir)).setText(text);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// FileExplorer must finish with result code REQUEST_CODE and a "path" extra; anything
		// else, such as a cancel, is ignored.
		if(requestCode == REQUEST_CODE && resultCode == REQUEST_CODE){
			String path = data.getStringExtra("path");
			// Normalises to a trailing slash before showing and saving, e.g. /sdcard/pics becomes
			// /sdcard/pics/.
			if(!path.endsWith("/"))path+="/";
			((TextView) findViewById(R.id.img_dir)).setText(path);
			Configure.update(Configure.IMG_DIR, path);
			Toast toast = Toast.makeText(Manage.this,
					R.string.saved, Toast.LENGTH_SHORT);
				toast.show();
		}else if(requestCode == DELETE_CONFIRM_REQUEST && resultCode == DialogCommon.DIALOG_LEFT_MESSAGE){
			try{
			    // Read now and captured by the task; the sync runs only when the focus tab was
			    // current.
			    final String curTabTag = tabHost.getCurrentTabTag();
				if(items != null){
					 final int count = items.size();
					 if(count != 0){
					      final StringBuilder ids = new StringBuilder();
						
					      for(int i=0;i<count;i++){
					      	// Joins every pid with commas, e.g. pids 12, 15 and 20 give "12,15,20"
					      	// once the trailing comma is removed below.
					      	ids.append(items.get(i).get("pid")).append(",");
					      }
					
					      if(ids.length() > 0){
						    ids.deleteCharAt(ids.length()-1);
					      }
						    
						  // Stops any earlier task before the field is replaced.
						  if(task!=null){
						    task.stop();
						  }

						  task = new LongTimeTaskExecuter(Manage.this, new ILongTimeTaskCallable() {
					
					  		public void execute() {
					
					  			if(curTabTag.equals(tabTags[1])){
					  			   // A null return means success; any other value is the error
					  			   // text shown through SHOW_MSG.
					  			   final String error = GalrebexNetConnection.syncFocus(ids.toString());
				
					  			   if(error == null){
									   if(items != null){
									   	  // Clears the list in place, then SHOW_FOCUS_VIEW
									   	  // rebuilds the adapter from the empty items, which
									   	  // resets the buttons and shows the no-data toast.
									   	  items.clear();
									   	  if(curTabTag.equals(tabTags[1])){
									   	    final Message msg = handler.obtainMessage(SHOW_FOCUS_VIEW);
								   		    msg.sendToTarget();
									   	  }
								   	   }
								   }else{
						               final Message msg = handler.obtainMessage(SHOW_MSG,error);
						               msg.sendToTarget();
						           }
					  			}
							}
						  }, (String) getText(R.string.deleting));
						
						  // Returning true for BACK consumes the key, so the progress dialog
						  // cannot be dismissed while the delete runs.
						  task.setKeyListener(
								  new DialogInterface.OnKeyListener(){

									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										return keyCode == KeyEvent.KEYCODE_BACK;
									}
								  });
						  task.run();
					 }
				  }
				}catch(Exception e){
				}
				
		}else if(requestCode == DialogCommon.MANAGE_DELETE_CONFIRM && resultCode == DialogCommon.DIALOG_LEFT_MESSAGE){
			 
			   // The request code sent by deleteClickListener for a single item.
			   task = new LongTimeTaskExecuter(Manage.this, new ILongTimeTaskCallable() {
				    public void execute() {
				    	// delete_item is read when the task runs, so it is the row chosen most
				    	// recently by deleteClickListener.
				    	if(Manage.this.delete_item != null){
				    		String id = Manage.this.delete_item.get("pid");
				    		if(id != null){
				    			final String curTag = tabHost.getCurrentTabTag();
				    			if(curTag.equals(tabTags[1])){
				    				// Syncs the single pid; success posts the item itself so the
				    				// handler can remove it from items and from the list.
				    				final String error = GalrebexNetConnection.syncFocus(id);
				    				
				    				if(error == null){
			    				        final Message msg = handler.obtainMessage(DELETE_FINISH,delete_item);
			    				        msg.sendToTarget();
			    				    }else{
			    				        final Message msg = handler.obtainMessage(SHOW_DELETE_ERROR_MSG,error);
			    				        msg.sendToTarget();
			    				    }
				    			}
				    			
				    		}
							
				    	}
				    }
			   }, R.string.deleting);
			   
			   // Same BACK handling as the delete-all task.
			   task.setKeyListener(
					  new DialogInterface.OnKeyListener(){

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_BACK;
						}
					  });
			   task.run();
		}
	}
	
	final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {

			// Each tap replaces task; the item lookup runs inside the executer with the read_data
			// message.
			task = new LongTimeTaskExecuter(Manage.this, new ILongTimeTaskCallable(){

				@Override
				public void execute() {
					// The row map is taken from the tag of the row's delete button, which exists
					// in the row even when hidden.
					final Button delete = (Button) view.findViewById(R.id.edit_delete);
					if(delete!=null){
					    final HashMap<String, String> item = (HashMap<String, String>) delete.getTag();
					    final String imgid  = item.get("img_id");
					    final String pid = item.get("pid");
					    final String url = GalrebexNetConnection.getItem(imgid, pid);
					    
					    // A task stopped meanwhile, or nulled by finish, suppresses both the
					    // Result screen and the error message.
					    if(task != null && !task.isInterrupt()){
					      if(url != null){
						      final Intent intent = new Intent(Manage.this, Result.class);
						      intent.putExtra("url", url);
						      intent.putExtra("path", "");
						      startActivity(intent);
					      }else{
						        final Message msg = handler.obtainMessage(GET_ERROR);
						        msg.sendToTarget();
					      }
					    }
					}
				}
				
			}, R.string.read_data);
			task.run();
		}
	};

	final View.OnClickListener helpClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse((String) getText(R.string.help_url)));
			startActivity(intent);
		}
	};

	final View.OnClickListener editClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Toggles the mode, then applies it only to rows currently attached as children of the
			// list.
			isDeleteMode = !isDeleteMode;
			
			final String curTag = tabHost.getCurrentTabTag();
			final ListView list = listViews.get(curTag);
			final int count = list.getChildCount();
			for(int i=0;i<count;i++){
			    Button button = (Button) (list.getChildAt(i).findViewById(R.id.edit_delete));
                if(isDeleteMode){
                    button.setVisibility(View.VISIBLE);
                }else{
                    button.setVisibility(View.GONE);
                }
			}
			
			final Button back = (Button) findViewById(R.id.manage_back);
            // In delete mode the back button becomes delete-all; leaving the mode restores back.
            if(isDeleteMode){
				v.setBackgroundResource(R.drawable.finish);
				back.setBackgroundResource(R.drawable.delete_all);
				back.setOnClickListener(deleteAllClickListener);
			}else{
				v.setBackgroundResource(R.drawable.edit);
				back.setBackgroundResource(R.drawable.back);
				back.setOnClickListener(backClickListener);
			}
		}
	};


	final View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Intent intent = ConfirmDialog.createIntent(Manage.this, R.string.warning, DialogCommon.WARN);
			startActivityForResult(intent, DELETE_CONFIRM_REQUEST);
		}
	};
	
	final private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
						
			// Buttons without a tag are ignored, so no dialog opens and delete_item keeps its
			// earlier value.
			if(v.getTag() != null){

				final Button button = (Button) v;
				// Kept in a field because the choice arrives later in onActivityResult under
				// request MANAGE_DELETE_CONFIRM.
				delete_item = (HashMap<String, String>) button.getTag();

				final Intent intent = ConfirmDialog.createIntent(Manage.this, R.string.delete_warning, DialogCommon.WARN);
				startActivityForResult(intent, DialogCommon.MANAGE_DELETE_CONFIRM);
			}

		}
	};
	
    final View.OnClickListener backClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			close();
		}
	};

	final View.OnClickListener fileClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Manage.this, FileExplorer.class);
			// The chosen directory returns in onActivityResult under REQUEST_CODE.
			startActivityForResult(intent, REQUEST_CODE); 
		}
	};
	
	/**
	 * Does network work, so it is called from a background thread. status and att are property
	 * keys. what is posted when status reads "true", ignoring case; any other answer, no answer or
	 * an exception posts GET_ERROR.
	 */
	void bindData(final String status , final String att , final int what){
		// Only SHOW_FOCUS_VIEW does any work; other codes return without posting.
		switch(what){
		case SHOW_FOCUS_VIEW:
			
			try {
				final Properties prop =GalrebexNetConnection.getFocus();
				if(prop != null){
				    final String success = prop.getProperty(status);
				
				    if(success != null){
				     	if(success.equalsIgnoreCase("true")){
				     		// items is replaced before the message is posted, so the handler reads
				     		// the new list.
				     		items = Common.getList(prop.getProperty(att));
				     		final Message msg = handler.obtainMessage(what);
					        msg.sendToTarget();
					        return;
				     	}
				    }
				}
			} catch (Exception e) {
			}
			// Reached when prop is null, the status key is missing or not "true", or the fetch or
			// parse threw.
			handler.obtainMessage(GET_ERROR).sendToTarget();
			break;
		default:
			break;
		}
	}
	
	
	final Handler handler = new Handler() {

		// Runs on the main thread, as the Handler is created with the activity; background code
		// reaches the views only through these messages.
		public void handleMessage(android.os.Message msg) {
			
			if(isInterrupted)return;

			switch (msg.what) {
			case SHOW_FOCUS_VIEW: {
				
				final ListView list = (ListView) findViewById(R.id.focus_list);
				
				// Cleared so bitmaps from the previous list are not reused for the new one.
				if(imgCache != null){
					imgCache.clear();
				}

			    GalrebexAdapter adapter = new GalrebexAdapter(Manage.this, items, R.layout.focus_list_item,
				              new String[] { "img_url", "name", "create_time" ,"pid"},
				              new int[] { R.id.img_url, R.id.name, R.id.create_time,R.id.pid }, imgCache);
			    // The adapter receives this handler and the activity as DeleteCallback, so it can
			    // post messages here and reach getDeleteClickListener and isDeleteMode.
			    adapter.setHandler(this);
			    adapter.setDeleteCallback(Manage.this);
			    list.setAdapter(adapter);
			    findViewById(R.id.tabProgressBar1).setVisibility(View.GONE);
			    
			    // An empty list resets back and edit to their normal look and listeners.
			    if(items.size() == 0){
			    	
			    	Button back = (Button)findViewById(R.id.manage_back);
					back.setBackgroundResource(R.drawable.back);
					back.setOnClickListener(backClickListener);
					
					Button edit = (Button)findViewById(R.id.manage_edit);
					edit.setBackgroundResource(R.drawable.edit);
					edit.setOnClickListener(editClickListener);
					
					Toast toast = Toast.makeText(Manage.this, R.string.no_data, Toast.LENGTH_SHORT);
					toast.show();
			    }
				break;
			}
			case SHOW_MSG:
				if(msg.obj != null){
				  final String error = msg.obj.toString();
				  showMessageDialog(error, DialogCommon.WARN);
				}
				break;
			case GET_ERROR:
				findViewById(R.id.tabProgressBar1).setVisibility(View.GONE);
				showMessageDialog(R.string.get_data_error, DialogCommon.ERROR);
				break;
			case ASYN_UPDATE_UI:
				try{
					// obj[1] may be null, which shows default_img; a payload of the wrong shape is
					// dropped by the catch.
					final Object[] obj = (Object[]) msg.obj;
					final Bitmap bm = (Bitmap) obj[1];

			    	if(bm != null){
			    		((ImageView)obj[0]).setImageBitmap(bm);
			    	}else{
			    		((ImageView)obj[0]).setImageResource(R.drawable.default_img);
			    	}
				}catch(Exception e){
				}
				break;
			case DELETE_FINISH: {
				final HashMap<String,String> item = (HashMap<String, String>) msg.obj;
				
				if(item != null){
					// List removal uses map equality, so a map with the same entries matches.
					items.remove(item);

					final ListView list = listViews.get(tabHost.getCurrentTabTag());
			    	int count = list.getChildCount();
					// Searches only attached rows for the one whose pid TextView matches and
					// removes that view; e.g. three rows with a match at index 1 leave count at 2.
					for(int i=0;i<count;i++){
						String id = item.get("pid");
						if(id != null){
							final View view = list.getChildAt(i);
							final TextView txt = (TextView) view.findViewById(R.id.pid);
							if(id.equals(txt.getText())){
								list.removeViews(i, 1);
								 count--;
								break;
							}
						}
					}
				    // count is attached rows, not items: deleting the only visible row gives 0 and
				    // shows no_data.
				    if(count == 0){
				    	Toast toast = Toast.makeText(Manage.this, R.string.no_data, Toast.LENGTH_SHORT);
				    	toast.show();
				    }
				}
				break;
			}
			case SHOW_DELETE_ERROR_MSG:
				final String error = (String) msg.obj;
				showMessageDialog(error, DialogCommon.ERROR);
				break;
			}
			
		}
	};
    
    
    public void onTabChanged(final String tabId)
    {
    	// Any tab change exits delete mode and restores the back button.
    	isDeleteMode = false;
    	
        final ListView view = listViews.get(tabId);

		Button back = (Button)findViewById(R.id.manage_back);
		back.setBackgroundResource(R.drawable.back);
		back.setOnClickListener(backClickListener);

		final Button edit = (Button)findViewById(R.id.manage_edit);
        // A null list means the settings tab: edit is hidden and nothing else runs.
        if(view != null){
        	edit.setVisibility(Button.VISIBLE);
			edit.setBackgroundResource(R.drawable.edit);
			edit.setOnClickListener(editClickListener);
        }else{
        	edit.setVisibility(Button.INVISIBLE);
        	return;
        }
        
    	final int count = view.getChildCount();
    	// A list that already has rows only gets its delete buttons hidden; an empty one starts a
    	// reload.
    	if(count > 0){
    		for(int i=0;i<count;i++){
    		    View button = view.getChildAt(i).findViewById(R.id.edit_delete);
    		    button.setVisibility(View.GONE);
    		}
    	}else{

			// The earlier loader is interrupted and dropped so that thread refers to the newest
			// one.
			if (thread != null) {
				if (thread.isAlive() || !thread.isInterrupted()) {
					thread.interrupt();
					thread = null;
				}
			}
    	    thread = new Thread(new Runnable(){

				@Override
				public void run() {
					if(tabId.equals(tabTags[1])){
					    // Reads att_success from the returned properties and parses the att
					    // property into items.
					    bindData("att_success","att",SHOW_FOCUS_VIEW);
				    }
				}
        	});
	    	thread.start();
	    }
    }

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// A repeat count of 0 acts only on the first press of a held BACK key, routing it to
		// close() instead of the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			close();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Closes this screen by popping it from ActivityStack.
	 */
	private void close() {

        ActivityStack.getActivityStack().pop();
    }

	@Override
	public View.OnClickListener getDeleteClickListener() {
		return deleteClickListener;
	}

	@Override
	public boolean isDeleteMode() {
		return isDeleteMode;
	}
}
