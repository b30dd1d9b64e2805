/*
 * Holds shared constants for dialogs. There are message numbers, intent-extra keys for the
 * message, type and button labels, and type codes WARN to EXITHUIPAI. The class cannot be
 * instantiated.
 */
package com.galrebex.common;

/**
 * 灰拍对话框接口
 * 
 */
public final class DialogCommon {

	/**
	 * 构造函数私有化，不允许实例化
	 */
	private DialogCommon() {

	}

	// 灰拍升级
	public final static int MAIN_UPDATE_VERSION = 100007;
	//读取系统配置错误
	public final static int MAIN_READ_CONFIG_ERROR = 100010;
	// 退出灰拍对话框
	public final static int HISTORY_QUIT_HUIPAI = 100013;
	// 删除确认对话框
	public final static int HISTORY_DELETE_CONFIRM = 100016;

	/**
	 * 对话框文字内容
	 */
	public static final String IMESSAGE = "imessage";
	/**
	 * 对话框文字字符串
	 */
	public static final String SMESSAGE = "smessage";
	/**
	 * 对话框类型
	 */
	public static final String ITYPE = "type";

	/**
	 * 左边按钮内容
	 */
	public static final String LEFT_BUTTON_LABEL = "left_button_label";
	/**
	 * 右边按钮内容
	 */
	public static final String RIGHT_BUTTON_LABEL = "right_button_label";

	/**
	 * 警告
	 */
	public static final int WARN = 0;
	/**
	 * 错误
	 */
	public static final int ERROR = 2;
	/**
	 * 收藏成功
	 */
	public static final int FAVOR = 3;
	/**
	 * 新版本更新
	 */
	public static final int NEWVERSION = 4;
	/**
	 * 退出灰拍
	 */
	public static final int EXITHUIPAI = 5;
	/**
	 * 成功
	 */
	public static final int SUCCESS = 1;
	/**
	 * 默认对话框左边的按钮
	 */
	public static final int DIALOG_LEFT_MESSAGE = 100001;
	/**
	 * Same value as DIALOG_LEFT_MESSAGE, so code comparing values cannot tell these two apart.
	 */
	public static final int DIALOG_OK_MESSAGE = 100001;
	/**
	 * 默认对话框右边的按钮
	 */
	public static final int DIALOG_RIGHT_MESSAGE = 100004;
	public static final int MANAGE_DELETE_CONFIRM = 100019;

}
