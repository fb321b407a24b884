/*
 * Asks the game server's update endpoint for the latest version and offers an update dialog when
 * the server's versionCode is higher than the installed package's. checkUpdateInfo starts the
 * request with this handler as the target. The reply comes back to handleMessage, which parses it
 * and calls showNoticeDialog. The dialog's update button opens the returned URL.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.evrovex.game.x.sdjlv203.R;

import org.json.JSONObject;

/**
 * 检查更新：向游戏服务器请求 update，服务器版本号高于本机时提示更新。
 */
public class Cocos2dxUpdateManager extends Handler {
	private final Cocos2dxActivity mActivity;

	public Cocos2dxUpdateManager(final Cocos2dxActivity activity) {
		this.mActivity = activity;
	}

	public void checkUpdateInfo() {
		// The reply is delivered to handleMessage, which does not check the what value.
		P_HttpHelper.goNet(mActivity.getString(R.string.server_url) + "update", this,
				Cocos2dxHandler.HANDLER_GETHTTPSTR_END);
	}

	/**
	 * The reply is {"versionCode": N, "url": "..."}.
	 */
	@Override
	public void handleMessage(final Message msg) {
		try {
			// A non-JSON body throws here and is swallowed by the catch, so no prompt appears;
			// that includes the NO that goNet delivers for a failed request.
			final JSONObject info = new JSONObject((String) msg.obj);
			final int installed = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0).versionCode;
			// The comparison is strict: a server code of 2 against an installed 1 prompts, but
			// equal codes do not.
			if (info.getInt("versionCode") > installed) {
				showNoticeDialog(info.getString("url"));
			}
		} catch (final Exception e) {
			// 请求失败或回复不是版本信息：不提示
		}
	}

	private void showNoticeDialog(final String url) {
		new AlertDialog.Builder(mActivity)
				.setTitle("闪电精灵2.0")
				.setIcon(R.drawable.sicon)
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The URL goes to whatever app handles ACTION_VIEW, and nothing is
						// downloaded in this class.
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("取消", null).create().show();
	}
}
