/*
 * Shows details for the "url" extra. A LongTimeTaskExecuter calls execute(), which downloads and
 * SAX-parses the XML at that address and posts the parsed list to handler. The handler binds the
 * first option's styled nodes into cinemaInfos and puts the title into movie_name. finish() stops
 * the task and empties the container, and the error branch checks whether task is still set.
 */
package com.galrebex.huipai;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrebex.common.DialogCommon;
import com.galrebex.dialog.MessagesDialog;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.style.GalrebexNodeStyle;
import com.galrebex.style.GalrebexStyle;
import com.galrebex.util.ILongTimeTaskCallable;
import com.galrebex.util.LongTimeTaskExecuter;
import com.galrebex.view.TemplateBinder;
import com.galrebex.xml.GalrebexSaxXmlParser;
import com.galrebex.xml.GalrebexXmlElement;
import com.galrebex.xml.GalrebexXmlNode;
import com.galrebex.xml.GalrebexXmlOption;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class CinemaInfo extends Activity implements ILongTimeTaskCallable{	
	/**
	 * Values of Message.what that execute() sends and handler tells apart.
	 */
	private final static int CINEMA_LIST = 1;
	private final static int NET_ERROR = 3;
	
	/**
	 * Container that TemplateBinder inflates rows into; it is emptied and nulled in finish().
	 */
	ViewGroup cinemaInfos=null;
	String url = null;
	/**
	 * Set in onCreate only when a url is present and nulled in finish(), so a non-null value means
	 * the screen is still active.
	 */
	LongTimeTaskExecuter task = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.cinema_info);
		cinemaInfos = (ViewGroup)findViewById(R.id.cinema_infos);
		
		Button back = (Button)findViewById(R.id.back);
		if(back!=null){
			back.setOnClickListener(backClickListener);
		}
		
		url = getIntent().getStringExtra("url");
		
		// With no url nothing is fetched and the layout stays as inflated.
		if(url!=null){
			task = new LongTimeTaskExecuter(CinemaInfo.this, CinemaInfo.this, "\u6b63\u5728\u83b7\u53d6\u6570\u636e...");
			task.run();
		}		
	}
	@Override
	public void execute() {
		// Any failure while fetching or parsing sends NET_ERROR, and the views are left as they
		// were.
		InputStream in = null;
		try{
			in = GalrebexNetConnection.getConnection(url).getInputStream();
			GalrebexSaxXmlParser parser = new GalrebexSaxXmlParser(in, null);
			List<Object> result = parser.parse();

			// obtainMessage() takes a pooled Message already targeted at handler, so
			// sendToTarget() delivers it to handleMessage().
			Message msg = handler.obtainMessage();		
			msg.obj = result;
			msg.what = CINEMA_LIST;
			msg.sendToTarget();			
		}catch(Exception e){
			handler.sendEmptyMessage(NET_ERROR);
		}finally{
			if(in!=null){
				try{
					in.close();
				}catch(Exception e){}
			}
		}
	}	
	
	@Override
	public void finish(){
		// The task is stopped before the views are cleared and before super.finish().
		if(task!=null){
			task.stop();
			task = null;
		}
		if(cinemaInfos!=null){
			cinemaInfos.removeAllViews();
			cinemaInfos = null;
		}
		super.finish();
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			finish();
		}
    };    
    
    Handler handler = new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case CINEMA_LIST: 
    				List<Object> result = (List<Object>)msg.obj;
    				if(result!=null){
    					// Only a two-entry parse result is used: index 0 is the map holding the
    					// title and index 1 the option list. A result of any other size leaves the
    					// screen unchanged.
    					if(result.size()==2){
    						List<GalrebexXmlOption> options = (List<GalrebexXmlOption>)result.get(1);
    						// Only the first option is shown; an empty or null list skips binding
    						// but the title is still set.
    						if(options!=null&&options.size()>0)bindOption(options.get(0));
    						HashMap<String,String> resInfo = (HashMap<String,String>)result.get(0);
    						
    						
    						TextView name =  (TextView)findViewById(R.id.movie_name);
    						if(name!=null&&resInfo!=null){
    							name.setText(resInfo.get(Result.TITLE));
    						}
    					}
    				}
    				break;
    		case NET_ERROR:
    				// After finish() task is null and no dialog is shown.
    				if(task!=null)startActivity(MessagesDialog.createIntent(CinemaInfo.this, R.string.net_error, DialogCommon.WARN));
    				break;
    		}
    	}
	};
	
	/**
	 * For each element, only its first node is examined. The node's STYLE_ID attribute selects a
	 * GalrebexNodeStyle, whose template, from/to mapping and type drive a TemplateBinder that
	 * appends to cinemaInfos. A node without a matching style adds nothing. Any exception stops
	 * the loop silently, so views already bound remain.
	 */
	void bindOption(GalrebexXmlOption option){
		try{
			for(GalrebexXmlElement element : option.getElements()){
				Iterator<GalrebexXmlNode> iterator=element.getNodes().iterator();
				while(iterator.hasNext()){
					GalrebexXmlNode node = iterator.next();
					HashMap<String,String> eleAttr = node.getAttributes();
					GalrebexNodeStyle nodeStyle = GalrebexStyle.nodeStyle.get(eleAttr.get(Result.STYLE_ID));
					if(nodeStyle!=null){
						TemplateBinder tBinder=new TemplateBinder(
								CinemaInfo.this,
								nodeStyle.getTemplate(),
								node,
								nodeStyle.getFrom(),
								nodeStyle.getTo(),
								null);
						tBinder.setType(nodeStyle.getType());
						tBinder.bind(cinemaInfos);
					}
					// Leaves the node loop after the first node, whether or not a style matched.
					break;
				}
			}
		}
		catch(Exception e){}
	}
}
