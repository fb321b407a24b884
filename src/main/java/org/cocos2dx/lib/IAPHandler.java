package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the text that the SMS SDK's listener sends (the init result, what 10000) as a toast.
 */
public class IAPHandler extends Handler {
	private final Activity context;

	public IAPHandler(final Activity context) {
		this.context = context;
	}

	@Override
	public void handleMessage(final Message msg) {
		Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
	}
}
