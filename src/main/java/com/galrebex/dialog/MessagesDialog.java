/*
 * Displays a one-button message with an icon and title chosen by a type code. createIntent stores
 * the text and type in the extras; onCreate sets the layout, and init then reads the extras and
 * fills the views. Pressing OK only finishes the activity without setting a result.
 */
package com.galrebex.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrebex.common.DialogCommon;
import com.galrebex.huipai.R;

public class MessagesDialog extends Activity {
	
	 /**
	  * Text passed in the intent; createIntent never sets IMESSAGE, so iMessage stays 0 and is
	  * used only when this text is null.
	  */
	 private String sMessage = null;
     private int iMessage;
     private int iType;
    /**
    * 功能描述：创建提示信息页面
    * <br>各种提示级别的图标：警告图标0，对号1，错号2
    */
    public static Intent createIntent(Context context, String message, int type) {
        
        Intent intent = new Intent(context, MessagesDialog.class);
        Bundle mBundle = new Bundle();
        mBundle.putString(DialogCommon.SMESSAGE, message);
        mBundle.putInt(DialogCommon.ITYPE, type);
        intent.putExtras(mBundle);
        return intent;
    }
    
    /**
     * Turns the resource id into its text first, then delegates to the string version.
     */
    public static Intent createIntent(Context context, int message, int type) {
        return createIntent(context, (String)context.getText(message), type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.dialog_message);
        this.init();
    }
    
    /**
     * Must run after setContentView because it looks up the layout's views; only WARN, SUCCESS and
     * ERROR change the icon and title, and other codes keep the layout's defaults.
     */
    protected void init() {
        
       Bundle bundle = this.getIntent().getExtras();
       iMessage = bundle.getInt(DialogCommon.IMESSAGE);
       sMessage = bundle.getString(DialogCommon.SMESSAGE);
       iType = bundle.getInt(DialogCommon.ITYPE);
       ImageView icon = (ImageView)this.findViewById(R.id.dialog_message_icon);
       TextView title = (TextView)this.findViewById(R.id.dialog_message_title);
       switch(iType) {
           case DialogCommon.WARN:
               icon.setBackgroundResource(R.drawable.dialog_warn);
               title.setText(R.string.dialog_warn_label);
               break;
           case DialogCommon.SUCCESS:
               icon.setBackgroundResource(R.drawable.dialog_success);
               title.setText(R.string.dialog_success_label);
               break;
           case DialogCommon.ERROR:
               icon.setBackgroundResource(R.drawable.dialog_error);
               title.setText(R.string.dialog_error_label);
               break;
       }
       
       TextView conntent = (TextView)this.findViewById(R.id.dialog_message_conntent);
       conntent.setTextColor(Color.WHITE);
       if(sMessage != null)
           conntent.setText(sMessage);
       else
           conntent.setText(iMessage);
       
       Button button = (Button)this.findViewById(R.id.dialog_message_ok);
       button.setText(R.string.ok);
       
       button.setOnClickListener(new View.OnClickListener() {

           public void onClick(View v) {

               // No setResult call here, so a caller waiting for a result receives
               // RESULT_CANCELED.
               MessagesDialog.this.finish();
           }});
    }
    

}
