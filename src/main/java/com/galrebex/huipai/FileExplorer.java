/*
 * Lets the user pick a folder under /sdcard. Each listing shows only subdirectories, with name and
 * path kept in items. Tapping a row moves into that folder and records its parent in upDir, and
 * the back button moves to upDir. Select returns the current folder as the "path" extra with
 * result code 1, and cancel returns RESULT_CANCELED.
 */
package com.galrebex.huipai;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FileExplorer extends ListActivity{
    /**
     * Rebuilt on every showDirList call, so row positions index the listing now on screen.
     */
    private List<HashMap<String, String>> items;
    /**
     * upDir is the folder the back button shows next; curDir is the folder displayed and returned.
     */
    private String upDir="/sdcard";
    private String curDir="/sdcard";
    private String sdcard="/sdcard";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.file_explorer);
        
      //这里fill一下，显示当前目录下的所有文件夹
        showDirList(new File(sdcard).listFiles());
        
        Button selectButton = (Button)findViewById(R.id.file_select);
        selectButton.setOnClickListener(selectClickListener);
        
        Button cancelButton = (Button)findViewById(R.id.file_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        
        Button backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(backClickListener);
        
        udpateText();
    }
    
    //回退，返回上一级/dir目录下的所有文件夹
    protected View.OnClickListener backClickListener = new View.OnClickListener(){
		@Override
				public void onClick(View v) {	
			// Example: at curDir "/sdcard/a/b" with upDir "/sdcard/a", back shows "/sdcard/a" and
			// sets upDir to "/sdcard". Pressing back again shows "/sdcard" and leaves upDir at
			// "/sdcard", so back stops at the root.
			showDirList(new File(upDir).listFiles());
			curDir = upDir;
			if(!upDir.equals(sdcard)){
    			int point = upDir.lastIndexOf("/");
    			upDir = upDir.substring(0, point);
			}
			udpateText();
		}
    }; 
    
    protected View.OnClickListener selectClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent i =new Intent(FileExplorer.this,Manage.class);
			i.putExtra("path", curDir);
			// The result code is 1, not RESULT_OK (-1), so the caller has to test for 1.
			FileExplorer.this.setResult(1,i);
			finish();
		}
    };
    //取消按钮
    protected View.OnClickListener cancelClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			FileExplorer.this.setResult(RESULT_CANCELED);
			finish();
		}
    };
    private void udpateText(){
    	TextView textView = (TextView)findViewById(R.id.cur_idr);
    	textView.setText(curDir);
    }
  //当每次列举文件列表点击条目时触发
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// SimpleAdapter uses the position as the item id, so id indexes items directly.
    	curDir=items.get((int)id).get("path");
        showDirList(new File(curDir).listFiles());   
        // The parent is the text before the last slash: "/sdcard/DCIM" gives "/sdcard". A
        // top-level path such as "/x" gives "", which is replaced by the root.
        int point = curDir.lastIndexOf("/");
        upDir=curDir.substring(0, point);
        if(upDir.equals("")) upDir=sdcard;
        udpateText();
    }
   
    private void showDirList(File[] files){
        items = new ArrayList<HashMap<String, String>>();
        // listFiles() returns null for unreadable or missing directories
        if(files!=null){
    	for(File f: files){
    		if(f.isDirectory()){
    			HashMap<String, String> item = new HashMap<String, String>();
                item.put("dir_name", f.getName());
                item.put("path", f.getPath());
                items.add(item);
    		}
    	}
        }
        // Each row's "dir_name" value fills the R.id.dir_name view in file_list_row.
        SimpleAdapter sa = new SimpleAdapter(this, items,R.layout.file_list_row,
        		                            new String[]{"dir_name"},
        		                            new int[]{R.id.dir_name});        
        setListAdapter(sa);
    }
}
