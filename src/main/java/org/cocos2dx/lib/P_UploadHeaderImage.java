/*
 * Holds static strings that other code shares for upload and payment data, and opens the
 * UpLoadHeader screen from a given Activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;

import com.evrovex.game.x.sdjlv203.UpLoadHeader;

public class P_UploadHeaderImage {
	public  static String  ImageStream= "";
	public  static String  UDID= "";
	public static String fileName = "";
	
	public static String payBackStr = "";
	
	public static String getUdid = "";
	public static String getOptype = "";
	public static String getGoodId = "";
	public static String getPrice = "";
	public static String getOrder = "";
	/**
	 * The room number starts as "1" and the channel has a preset value, while every other field
	 * starts empty.
	 */
	public static String getRoomNum = "1";
	public static String getLostTime = "";
	public static String getNowTime = "";

	
	public static String getOperationChannel = "WYYsdjl001";


	public static final int IMAGE_REQUEST_CODE = 0;


	public static void upload(Activity act) {

		// 跳转到UpLoadHeader界面
		Intent intent = new Intent(act, UpLoadHeader.class);
		// The screen is started by class alone, with no extras and no result expected back.
		act.startActivity(intent);
	}

}
