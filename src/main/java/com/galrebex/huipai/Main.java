/*
 * Shows a splash animation, then runs startup work off the UI thread and routes the user to Login,
 * an update page or an error dialog. When the animation ends, MainTask runs init in the
 * background. init copies the config database from assets, makes sure an image directory exists,
 * applies network and style settings, and reads the remote properties. Two of init's outcomes come
 * back as its return value and go to onPostExecute; the config-read failure and the version prompt
 * are posted to handler instead and shown as ConfirmDialog activities. The user's choice in those
 * dialogs returns through onActivityResult, which can retry, open the update address or continue
 * to Login.
 */
package com.galrebex.huipai;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galrebex.app.GalrebexActivity;
import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.dialog.ConfirmDialog;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.style.GalrebexStyle;
import com.galrebex.util.ILongTimeTaskCallable;
import com.galrebex.util.LongTimeTaskExecuter;
import com.galrebex.xml.MessageSaxXmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/*
 * 程序的入口。启动画面动画结束后在后台完成配置读取等耗时操作，然后跳转登陆页面。
 * 
 */
public final class Main extends GalrebexActivity {
    /**
     * Status codes: 10, 11 and 15 are returned by init and checked in onPostExecute, while 12 and
     * 13 are only used as handler message what values.
     */
    private final int CREATE_CONFIG_DIR_ERROR = 10;
    private final int CREATE_IMAGE_DIR_ERROR = 11;
    private final int READ_CONFIG_ERROR = 12;
    private final int UPDATE_VERSION = 13;
    private final int START_LONGIN = 15;

    /**
     * Tries per source in readConfig. With 5, at most 5 first-source and 5 second-source calls are
     * made, 10 in all.
     */
    private final int TRY_NUM = 5;
    /**
     * Kept as a field so onAnimationEnd can tell this animation apart by identity.
     */
    Animation animIn = null;
    LinearLayout layoutMain = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main);

        animIn = AnimationUtils.loadAnimation(this, R.anim.alienin);
        layoutMain = (LinearLayout) this.findViewById(R.id.layout_main);

        AnimationListener listener = new AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the splash animation starts MainTask, so the startup work begins
                // after the splash has fully played.
                if (animation == animIn) {
                    new MainTask().execute();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };

        animIn.setAnimationListener(listener);
        // Starting the animation is what eventually triggers init through the listener above.
        layoutMain.startAnimation(animIn);
    }

    /**
     * Runs on MainTask's background thread. Each step runs only when the one before it succeeded.
     * It returns 10 or 11 for a directory failure and 15 to go to Login. It returns -1 when a
     * dialog was posted to handler instead.
     */
    public Integer init() {

        // Stays -1 on the READ_CONFIG_ERROR and UPDATE_VERSION paths, which no case in
        // onPostExecute matches.
        int status = -1;

        // 获取代理。
        GalrebexNetConnection.getProxy();

        // 复制配置文件
        if (!copyConfig()) {
            // A failed copy skips every later step, including the image directory and the property
            // read.
            status = CREATE_CONFIG_DIR_ERROR;
        }
        else {

            // 图片文件夹是否存在
            if (!createImageDir()) {
                status = CREATE_IMAGE_DIR_ERROR;

            }
            else {
                // 重置 ignore_pop_dialog 标志
                Configure.insertOrUpdate(Configure.IGNORE_POP_DIALOG,
                        Configure.FALSE);

                // 设置运营商字段
                GalrebexNetConnection.setTelCompany(this);
                // Done after setTelCompany and before readConfig, so the property requests below
                // run with the proxy settings in place.
                GalrebexNetConnection.setProxy(this);

                // 设置所有样式
                GalrebexStyle.setAllStyles();

                // 读取属性文件
                if (readConfig()) {
                    // 后台获取 client_id
                    new Thread() {
                        // Runs in parallel with the rest of init. It fetches an id only when none
                        // is stored, so later starts skip the network call.
                        public void run() {
                            if (Configure.get(Configure.CLIENT_ID) == null
                                    || "".equals(Configure.get(Configure.CLIENT_ID))) {
                                HttpURLConnection conn = null;
                                InputStream is = null;
                                try {
                                    // 得到clientid
                                    String imei = Common
                                            .getIMEI(Main.this);
                                    // SYSTEM_ADDR plus GET_ID_URL is used as a format string. Its
                                    // placeholders are filled in order with the URL-encoded IMEI,
                                    // PRO_CH and VERSION.
                                    conn = GalrebexNetConnection
                                            .getConnection(String.format(
                                                    Configure
                                                            .get(Configure.SYSTEM_ADDR)
                                                            + GalrebexNetConnection.GET_ID_URL,
                                                    URLEncoder.encode(imei),
                                                    Configure.PRO_CH,
                                                    Configure.VERSION));
                                    conn.connect();
                                    Properties prop = new Properties();
                                    is = conn.getInputStream();
                                    // The response is read as key=value properties. A response
                                    // without client_id stores an empty string, which the
                                    // null-or-empty check above treats as missing, so the next
                                    // start asks again.
                                    prop.load(is);
                                    Configure
                                            .insert(Configure.CLIENT_ID, prop.getProperty(
                                                    "client_id", ""));
                                } catch (Exception e) {
                                } finally {
                                    // Cleanup runs on both success and failure. Any exception is
                                    // ignored, and init does not wait for this thread.
                                    if (conn != null) {
                                        conn.disconnect();
                                    }
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        };
                    }.start();

                    // Starts right after the client_id thread. It therefore finds an id only if
                    // one was already stored, for example from an earlier start; otherwise it
                    // returns without fetching.
                    readMessage();

                    // An update is offered only when a non-empty version is stored and
                    // Configure.isVersion rejects it. An empty or missing version goes straight to
                    // Login.
                    String version = Configure.get("version");
                    if (version != null && !version.equals("")
                            && !Configure.isVersion(version)) {
                        // Posted from the background thread so the dialog is started on the main
                        // thread. status stays -1, so onPostExecute does nothing.
                        Message msg = handler.obtainMessage(UPDATE_VERSION);
                        msg.sendToTarget();
                    }
                    else {
                        status = START_LONGIN;
                    }

                }
                else {
                    // The retry-or-default dialog comes from handler. status stays -1 here as
                    // well.
                    Message msg = handler.obtainMessage(READ_CONFIG_ERROR);
                    msg.sendToTarget();
                }

            }

        }

        return status;
    }

    /**
     * Returns at the first success. For example, if the first source succeeds on its third try,
     * three calls are made and the second source is never asked.
     */
    boolean readConfig() {
        boolean bRet = false;
        for (int i = 0; i < TRY_NUM; i++) {
            if (GalrebexNetConnection.getFirstProperty()) {
                bRet = true;
                break;
            }
        }

        // The second source is used only after all TRY_NUM first-source tries have failed.
        if (!bRet) {
            for (int i = 0; i < TRY_NUM; i++) {
                if (GalrebexNetConnection.getSecondProperty()) {
                    bRet = true;
                    break;
                }
            }
        }

        return bRet;
    }

    /**
     * A missing /sdcard makes this return false. A missing or unset image directory is recreated
     * and stored as img_dir, and false is returned when that fails.
     */
    private boolean createImageDir() {
        boolean bRet = true;

        File fileTemp;
        // 检测是否存在SD卡
        fileTemp = new File("/sdcard");
        if (!fileTemp.exists()) {
            bRet = false;
        }
        else {
            // Only a missing, empty or deleted img_dir is recreated. An existing directory is kept
            // even if it differs from DEFAULT_IMG_DIR.
            String imgDir = Configure.getImgDir();
            if (imgDir == null || imgDir.equals("")) {
                bRet = createAndUpdateImageDir();
            }
            else {
                fileTemp = new File(imgDir);
                if (!fileTemp.exists()) {
                    bRet = createAndUpdateImageDir();
                }
            }
        }

        return bRet;
    }

    /**
     * Creates DEFAULT_HUIPAI_DIR, then DEFAULT_IMG_DIR inside it, and records the image directory
     * in Configure. Returns false as soon as either mkdir or the update fails.
     */
    private boolean createAndUpdateImageDir() {
        boolean bRet = true;
        File fileTemp;

        fileTemp = new File(Common.DEFAULT_HUIPAI_DIR);
        if (!fileTemp.exists()) {
            // mkdir makes one level only, so the parent must be created before the image directory
            // below.
            if (!fileTemp.mkdir()) {
                bRet = false;
            }
        }

        if (bRet) {
            fileTemp = new File(Common.DEFAULT_IMG_DIR);
            // 检测是否存在图片目录
            if (!fileTemp.exists()) {
                if (!fileTemp.mkdir()) {
                    bRet = false;
                }
            }

            if (bRet) {
                // The stored path ends with "/", so callers can append file names directly.
                bRet = Configure.insertOrUpdate(Configure.IMG_DIR,
                        Common.DEFAULT_IMG_DIR + "/");
            }
        }

        return bRet;
    }

    /**
     * Ensures APP_DIR and CONFIG_DIR exist, then copies the bundled "config" asset to CONFIG_DB.
     * The copy happens only when CONFIG_DB is absent, so an existing database is left untouched.
     */
    boolean copyConfig() {
        boolean bRet = false;
        InputStream is = null;
        OutputStream os = null;
        try {

            File fileTemp = new File(Common.APP_DIR);
            if (!fileTemp.exists()) {
                if (!fileTemp.mkdir()) {
                    return false;
                }
            }

            fileTemp = new File(Common.CONFIG_DIR);
            if (!fileTemp.exists()) {
                if (!fileTemp.mkdir()) {
                    return false;
                }
            }

            // 复制config到应用目录下面
            fileTemp = new File(Common.CONFIG_DB);
            if (!fileTemp.exists()) {

                os = new FileOutputStream(Common.CONFIG_DB);

                is = this.getAssets().open("config");
                // Copies in 6 KB chunks. read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[6 * 1024];
                int len = 0;
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
            }
            // Also true when the database already existed and nothing was copied.
            bRet = true;
        } catch (Exception ex) {
            bRet = false;
            // A partly written copy is removed, so the next start copies the asset again.
            if (os != null)
                new File(Common.CONFIG_DB).delete();
        } finally {
            // Both streams are closed here on every path; close failures are ignored.
            if (os != null)
                try {
                    os.close();
                } catch (Exception ex) {
                }
            if (is != null)
                try {
                    is.close();
                } catch (Exception ex) {
                }
        }

        return bRet;
    }
    
    /**
     * Fetches messages for the stored client_id on a new thread and saves them through
     * com.galrebex.config.Message. Failures are ignored.
     */
    void readMessage() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                String clientId = Configure.get(Configure.CLIENT_ID);
                // Without a client_id no request is made.
                if (clientId == null || "".equals(clientId)) {
                    return;
                }
                
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    // The GET_MESSAGE_URL placeholders are filled with the URL-encoded client id
                    // and the number 5.
                    conn = GalrebexNetConnection.getConnection(String.format(
                            Configure.get(Configure.SYSTEM_ADDR)
                                    + GalrebexNetConnection.GET_MESSAGE_URL,
                            URLEncoder.encode(clientId), 5));
                    conn.connect();
                    is = conn.getInputStream();
                    MessageSaxXmlParser parser = new MessageSaxXmlParser(is);
                    List<HashMap<String, String>> messages= parser.parse();
                    // A null parse result stores nothing.
                    if (messages != null) {
                        // 消息存入数据库
                        com.galrebex.config.Message.insert(messages);
                    }
                } catch (Exception e) {
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }).start();
    }
    
    /**
     * Moves init off the UI thread. onPostExecute then acts on its status on the UI thread.
     */
    private class MainTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return init();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // When the inherited taskIsInterrupted flag is set, the result is dropped and no
            // dialog or navigation happens.
            if (taskIsInterrupted) {
                return;
            }

            // -1 matches no case, because on those paths the dialogs started by handler handle the
            // flow.
            switch (result) {

            case CREATE_CONFIG_DIR_ERROR:
                showMessageDialog(R.string.create_config_dir_error,
                        DialogCommon.ERROR);
                break;
            case CREATE_IMAGE_DIR_ERROR:
                showMessageDialog(R.string.create_image_dir_error,
                        DialogCommon.ERROR);
                break;
            case START_LONGIN:
                // finish removes Main, so Back from Login does not return to the splash.
                startActivity(Login.class);
                finish();
                break;
            }
        }
    }

    /*
     * 弹出对话框，不可以通过“后退”键返回。
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        // Returning true consumes every key event, including Back, so a dialog using this listener
        // cannot be dismissed that way.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even for messages sent from init's background thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent it;
            switch (msg.what) {
            case READ_CONFIG_ERROR:
                it = ConfirmDialog.createIntent(Main.this,
                        R.string.read_config_error, DialogCommon.WARN,
                        R.string.read_config_again, R.string.use_default_config);
                // onActivityResult checks this request code for this dialog. The left button
                // retries readConfig, and the right one goes straight to Login.
                startActivityForResult(it, DialogCommon.MAIN_READ_CONFIG_ERROR);
                break;

            case UPDATE_VERSION:
                it = ConfirmDialog.createIntent(Main.this,
                        R.string.update_version, DialogCommon.NEWVERSION,
                        R.string.dialog_new_version_label,
                        R.string.ask_me_later);
                // The request code of the version dialog. The left button opens updateAddr, and
                // the right one continues to Login.
                startActivityForResult(it, DialogCommon.MAIN_UPDATE_VERSION);
                break;
            }
        };

    };

    /**
     * Handles the four combinations of the two dialog request codes and their left and right
     * buttons. Any other result, such as a dialog closed without a button, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DialogCommon.MAIN_UPDATE_VERSION
                && resultCode == DialogCommon.DIALOG_LEFT_MESSAGE) {
            // The update address is read from Configure and opened with ACTION_VIEW. Main finishes
            // afterwards.
            String updateAddr = Configure.get("updateAddr");
            Uri uri = Uri.parse(updateAddr);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
            finish();
        }
        else if (requestCode == DialogCommon.MAIN_UPDATE_VERSION
                && resultCode == DialogCommon.DIALOG_RIGHT_MESSAGE) {
            startActivity(Login.class);
            finish();
        }
        else if (requestCode == DialogCommon.MAIN_READ_CONFIG_ERROR
                && resultCode == DialogCommon.DIALOG_LEFT_MESSAGE) {

            // Retry path. It repeats readConfig and the version check. A failure or an outdated
            // version posts back to handler, so the dialogs reappear until the config is read or
            // the user picks the right button.
            LongTimeTaskExecuter task = new LongTimeTaskExecuter(this,
                    new ILongTimeTaskCallable() {

                        @Override
                        public void execute() {
                            if (readConfig()) {
                                String version = Configure
                                        .get("version");
                                if (version != null && !version.equals("")
                                        && !Configure.isVersion(version)) {
                                    handler.sendEmptyMessage(UPDATE_VERSION);
                                }
                                else {
                                    startActivity(Login.class);
                                    finish();
                                }
                            }
                            else {
                                handler.sendEmptyMessage(READ_CONFIG_ERROR);
                            }
                        }
                    }, R.string.reading_config);

            // Runs the readConfig retry through LongTimeTaskExecuter with the reading_config
            // message.
            task.run();
        }
        else if (requestCode == DialogCommon.MAIN_READ_CONFIG_ERROR
                && resultCode == DialogCommon.DIALOG_RIGHT_MESSAGE) {
            startActivity(Login.class);
            finish();
        }
    }

    /**
     * Back ends the whole process with System.exit(0) instead of just finishing this activity.
     * Other keys return false and are not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
            return true;
        }
        else {
            return false;
        }
    }
}
