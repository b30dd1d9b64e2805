/*
 * Asks the user to choose between two buttons, under an icon and title picked by a type code.
 * createIntent packs a message resource id, the type and the two button label ids into the extras.
 * onCreate reads them into fields and only then calls init to build the views, so the fields are
 * set before init uses them. The caller learns which button was pressed from the activity result.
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

/**
 * Two-button dialog activity: the left button finishes with DIALOG_LEFT_MESSAGE, the right with
 * DIALOG_RIGHT_MESSAGE. Back is left to the default, which finishes with RESULT_CANCELED.
 */
public class ConfirmDialog extends Activity {
	/**
	 * createIntent never puts SMESSAGE, so this stays null for its intents and the text comes from
	 * the iMessage resource id.
	 */
	private String sMessage = null;
    private int iMessage;
    private int iType;
    /**
     * String resource ids for the left and right button captions.
     */
    private int left_button_label;
    private int right_button_label;

    public static Intent createIntent(Context context, int message, int type,
            int left_msg, int right_msg) {

        Intent intent = new Intent(context, ConfirmDialog.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt(DialogCommon.IMESSAGE, message);
        mBundle.putInt(DialogCommon.ITYPE, type);
        mBundle.putInt(DialogCommon.LEFT_BUTTON_LABEL, left_msg);
        mBundle.putInt(DialogCommon.RIGHT_BUTTON_LABEL, right_msg);
        intent.putExtras(mBundle);
        return intent;
    }

    /**
     * Uses the ok and cancel strings as the left and right labels.
     */
    public static Intent createIntent(Context context, int message, int type) {

        return createIntent(context, message, type, R.string.ok,
                R.string.cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_message);

        // getExtras is used without a null check, so the activity has to be started with an intent
        // that carries extras, such as one from createIntent.
        Bundle bundle = this.getIntent().getExtras();
        iMessage = bundle.getInt(DialogCommon.IMESSAGE);
        sMessage = bundle.getString(DialogCommon.SMESSAGE);
        iType = bundle.getInt(DialogCommon.ITYPE);
        left_button_label = bundle.getInt(DialogCommon.LEFT_BUTTON_LABEL);
        right_button_label = bundle.getInt(DialogCommon.RIGHT_BUTTON_LABEL);

        this.init();
    }

    private void init() {

        // Six type codes are handled, adding favourite, new version and exit to the three of the
        // single-button dialogs; an unknown code keeps the layout's defaults.
        ImageView icon = (ImageView) this
                .findViewById(R.id.dialog_message_icon);
        TextView title = (TextView) this
                .findViewById(R.id.dialog_message_title);
        // 0 警告，1 成功，2 错误，3 收藏，4 新版本，5 退出
        switch (iType) {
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
        case DialogCommon.FAVOR:
            icon.setBackgroundResource(R.drawable.dialog_favor);
            title.setText(R.string.dialog_favor_label);
            break;
        case DialogCommon.NEWVERSION:
            icon.setBackgroundResource(R.drawable.dialog_new_version);
            title.setText(R.string.dialog_new_version_label);
            break;
        case DialogCommon.EXITHUIPAI:
            icon.setBackgroundResource(R.drawable.dialog_exit);
            title.setText(R.string.dialog_exit_label);
            break;
        }

        TextView conntent = (TextView) this
                .findViewById(R.id.dialog_message_conntent);
        conntent.setTextColor(Color.WHITE);
        if (sMessage != null)
            conntent.setText(sMessage);
        else
            conntent.setText(iMessage);

        // The left button reuses the OK button id of the shared dialog_message layout, with its
        // caption taken from left_button_label.
        Button leftButton = (Button) this.findViewById(R.id.dialog_message_ok);
        leftButton.setText(left_button_label);

        // LEFT BUTTON
        leftButton.setOnClickListener(leftClickListener);

        // The right button's visibility is set here rather than left to the layout, which
        // MessagesDialog also uses with only the OK button wired.
        Button rightButton = (Button) this
                .findViewById(R.id.dialog_message_cancel);
        // RIGHT BUTTON
        rightButton.setVisibility(View.VISIBLE);

        rightButton.setText(right_button_label);
        rightButton.setOnClickListener(rightClickListener);

    }

    /**
     * Each listener sets its own result code before finishing, so the caller can tell the two
     * buttons apart.
     */
    View.OnClickListener leftClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            ConfirmDialog.this.setResult(DialogCommon.DIALOG_LEFT_MESSAGE);
            ConfirmDialog.this.finish();
        }
    };

    View.OnClickListener rightClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            ConfirmDialog.this.setResult(DialogCommon.DIALOG_RIGHT_MESSAGE);
            ConfirmDialog.this.finish();
        }
    };

}
