/*
 * Shows a titled message with one OK button and a checkbox whose state is saved straight into the
 * Configure setting IGNORE_POP_DIALOG. Callers build the launch intent with createIntent, which
 * puts the text and type in the extras; onCreate sets the layout, then init reads those extras and
 * fills the views. Each tick or untick saves at once, apart from how the dialog is later closed.
 */
package com.galrebex.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.huipai.R;

/**
 * Single-button dialog activity with a "don't show again" box. It finishes with DIALOG_OK_MESSAGE
 * whether closed by OK or by Back.
 */
public class CheckBoxDialog extends Activity {
	
	/**
	 * Text from the intent; when it is not null it is shown instead of iMessage.
	 */
	private String sMessage = null;
    private int iMessage;
    private int iType;
    
    /**
     * Only SMESSAGE and ITYPE are put in the extras, so IMESSAGE reads back as 0 in init.
     */
    public static Intent createIntent(Context context, String message, int type) {
        
        Intent intent = new Intent(context, CheckBoxDialog.class);
        Bundle mBundle = new Bundle();
        mBundle.putString(DialogCommon.SMESSAGE, message);
        mBundle.putInt(DialogCommon.ITYPE, type);
        intent.putExtras(mBundle);
        return intent;
    }
    
    /**
     * Resolves the string resource here, so the dialog always receives text rather than a resource
     * id.
     */
    public static Intent createIntent(Context context, int message, int type) {
        return createIntent(context, (String)context.getText(message), type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // The no-title feature has to be requested before setContentView, and init has to run
        // after it because it looks up views of that layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_checkbox);
        this.init();
        
        CheckBox tips = (CheckBox) this.findViewById(R.id.tips);
         // “不再弹出提示”选项
        tips.setOnCheckedChangeListener(checkedChangeListener);
    }
    
    /**
     * Reads the extras and fills icon, title, text and button. WARN, SUCCESS and ERROR each pick
     * an icon and title; any other type code leaves the layout's defaults.
     */
    protected void init() {
        
       Bundle bundle = this.getIntent().getExtras();
       iMessage = bundle.getInt(DialogCommon.IMESSAGE);
       sMessage = bundle.getString(DialogCommon.SMESSAGE);
       iType = bundle.getInt(DialogCommon.ITYPE);
       
       ImageView icon = (ImageView)this.findViewById(R.id.dialog_message_icon);
       TextView title = (TextView)this.findViewById(R.id.dialog_message_title);
       // 0 警告，1 成功，2 错误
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

        	   CheckBoxDialog.this.setResult(DialogCommon.DIALOG_OK_MESSAGE);
        	   CheckBoxDialog.this.finish();
           }});
    }
    
    /**
     * Writes TRUE when checked and FALSE when unchecked, so the stored setting follows the last
     * state the box was left in.
     */
    protected CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    		 if( isChecked) {
    			    Configure.update(Configure.IGNORE_POP_DIALOG, Configure.TRUE);
    	        } else {
    	        	
    	 	        Configure.update(Configure.IGNORE_POP_DIALOG, Configure.FALSE);
    	        }
    	}
    };
   

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed here and returns true; every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        
        	CheckBoxDialog.this.setResult(DialogCommon.DIALOG_OK_MESSAGE);
        	CheckBoxDialog.this.finish();
        } else {
            
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    
 
}
