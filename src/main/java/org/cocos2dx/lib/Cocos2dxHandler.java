/*
 * Receives messages on the thread that created it and turns them into toasts, dialogs, a loading
 * spinner, an update check and in-app purchases. A HANDLER_SHOW_DIALOG message carries a
 * DialogMessage whose title acts as a command keyword. The constructor initializes the SMS
 * purchase SDK with an IAPListener. BUY commands either place an SMS order directly through
 * buyAll, or ask the game server for an order id through P_HttpHelper, whose reply comes back to
 * this handler as HANDLER_GETHTTPSTR_START. Results are left in static fields of
 * P_UploadHeaderImage for other code to read: payBackStr holds the purchase status and getOrder
 * holds the server reply.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evrovex.game.x.sdjlv203.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

/**
 * The handler class used to transfer the messages from child thread to UI
 * thread.
 */
public class Cocos2dxHandler extends Handler {
	// ===========================================================
	// Constants
	// ===========================================================

	public final static int HANDLER_SHOW_DIALOG = 1;
	public final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	/**
	 * The what code getOrderId passes to P_HttpHelper.goNet, so the server reply arrives back in
	 * handleMessage.
	 */
	public final static int HANDLER_GETHTTPSTR_START = 100;
	public final static int HANDLER_GETHTTPSTR_END = 200;

	// ===========================================================
	// Fields
	// ===========================================================

	private final WeakReference<Cocos2dxActivity> mActivity;

	/**
	 * A strong reference to the same activity that mActivity holds weakly; it is used for the
	 * loading dialog and the update manager.
	 */
	private Cocos2dxActivity myActivity;

	// ===========================================================
	// Constructors
	// ===========================================================

	public Cocos2dxHandler(final Cocos2dxActivity activity) {
		this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
		myActivity = activity;
		// mUpdateManager is static, so each new handler replaces the instance that all handlers
		// share.
		mUpdateManager = new Cocos2dxUpdateManager(myActivity);
		context = mActivity.get();
		// The listener is built before smsInit, which receives it as the callback target; it gets
		// its own IAPHandler for init results.
		mListener = new IAPListener(activity, new IAPHandler(activity));
		purchase = SMSPurchase.getInstance();
		// Each SDK call has its own try block, so a setAppInfo failure is logged and smsInit is
		// still attempted.
		try {
			purchase.setAppInfo(APPID, APPKEY);// 设置appid,appkey
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.smsInit(context, mListener);// 短信SDK初始化
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same dialog dispatch as handleMessage, without the order reply. Being a plain method, it runs
	 * only when called directly, not from the message loop.
	 */
	public void handleMessage1(final Message msg) {
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			handleDialogMessage(msg);
			break;

		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;
		}
	}

	/**
	 * Created lazily on the first SHOWLOADING and reused afterwards; it is not cancelable, so the
	 * back key can't close it and HIDDENLOADING has to.
	 */
	ProgressDialog myBar = null;

	private void showLoading() {
		if (myBar == null) {
			myBar = new ProgressDialog(myActivity);
			myBar.setMessage("加载数据中");
			myBar.setIndeterminate(true);
			myBar.setCancelable(false);
		}
		myBar.show();
	}

	private void hiddenLoading() {
		// A no-op when the bar was never created or isn't showing, so HIDDENLOADING without an
		// earlier SHOWLOADING does nothing.
		if (myBar != null && myBar.isShowing()) {
			myBar.cancel();
			myBar.dismiss();
		}
	}

	@SuppressWarnings("static-access")
	private void handleDialogMessage(final Message msg) {
		final Cocos2dxActivity theActivity = this.mActivity.get();
		final DialogMessage dialogMessage = (DialogMessage) msg.obj;

		// The title is matched exactly and case-sensitively against command keywords; an unmatched
		// title is shown as a plain alert with that title and message. A null titile throws
		// NullPointerException here.
		if (dialogMessage.titile.equals("TONY_1")
				|| dialogMessage.titile.equals("TOAST")) {
			Toast toast = Toast.makeText(theActivity, dialogMessage.message,
					Toast.LENGTH_SHORT);
			toast.show();

		} else if (dialogMessage.titile.equals("SHOWLOADING")) {
			showLoading();
		} else if (dialogMessage.titile.equals("HIDDENLOADING")) {
			hiddenLoading();
		} else if (dialogMessage.titile.equals("BUYALL")) {
			// All five BUY keywords without a number suffix (BUYALL, BUYLIFE, BUYBOOM, BUYLIFE2,
			// BUYBOOM2) route to buyAll, whose message must be a numeric index.
			buyAll(dialogMessage.message);
		} else if (dialogMessage.titile.equals("BUYLIFE")) {
			buyAll(dialogMessage.message);
		} else if (dialogMessage.titile.equals("BUYBOOM")) {
			buyAll(dialogMessage.message);
		} else if (dialogMessage.titile.equals("BUYLIFE2")) {
			buyAll(dialogMessage.message);
		} else if (dialogMessage.titile.equals("BUYBOOM2")) {
			buyAll(dialogMessage.message);
		} else if (dialogMessage.titile.equals("BUY2")) {
			// dialogMessage.message 传来的是 index 商品名 商品价格 区分标识
			buy2(dialogMessage.message);
		} else if (dialogMessage.titile.equals("BUY4")) {
			// dialogMessage.message 传来的是 index 商品名 商品价格 区分标识
			buy4(dialogMessage.message);
		} else if (dialogMessage.titile.equals("BUY10")) {
			// dialogMessage.message 传来的是 index 商品名 商品价格 区分标识
			buy10(dialogMessage.message);
		} else if (dialogMessage.titile.equals("ROOMNUM")) {
			// ROOMNUM only triggers the update check; the message text is ignored.
			mUpdateManager.checkUpdateInfo();
		} else if (dialogMessage.titile.equals("HELP")) {
			Dialog dialog = new AlertDialog.Builder(theActivity)
					.setTitle("闪电精灵2.0")
					.setIcon(R.drawable.sicon)
					.setMessage(
							"[========== 游戏介绍 ==========]\n\n        在杰维斯大陆的西方坐落着一个魔法学院，这里的魔法师以钻研魔法为最大的人生使命。有一天，魔法师得知被封印的魔兽苏醒了，并且从四面八方涌来，被称为“闪电精灵”的四名魔法师们率先站了出来，开始了保卫学院，消灭魔兽的战斗。\n\n"
									+ "[========== 操作指南 ==========]\n\n"
									+ "玩家按住屏幕并且移动手指，可以控\n制魔法师的移动，点击炸弹按钮，可\n以释放威力强大的全屏魔法。\n")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
								}
							}).create();
			dialog.show();
		} else if (dialogMessage.titile.equals("ABOUT")) {
			Dialog dialog = new AlertDialog.Builder(theActivity)
					.setTitle("闪电精灵2.0")
					.setIcon(R.drawable.sicon)
					.setMessage(
							"开发公司：示例游戏工作室\n客服电话：4000000000\n客服qq：12345678\n玩家qq群：87654321")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
								}
							}).create();
			dialog.show();
		} else {

			// Fallback for any other title: the button listener is empty, so Ok just closes the
			// dialog.
			final Dialog dialog = new AlertDialog.Builder(theActivity)
					.setTitle(dialogMessage.titile)
					.setIcon(R.drawable.sicon)
					.setMessage(dialogMessage.message)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
								}
							}).create();

			dialog.show();
		}

	}

		/**
		 * APPID and APPKEY are the credentials handed to the SMS SDK in the constructor.
		 */
		private static final String APPID = "YOUR_APP_ID";

		private static final String APPKEY = "YOUR_APP_KEY";

		private IAPListener mListener;

		public SMSPurchase purchase;

		private Context context;

		private static Cocos2dxUpdateManager mUpdateManager;


		private final static int PRODUCT_NUM = 1;
		

		/**
		 * Index of the last buyAll request. IAPListener copies it into payBackStr on a successful
		 * bill, so a second buyAll before the callback replaces the key reported for the first.
		 */
		private String mPayReturnKey;

		/**
		 * Paycode of the pending SMS order. An index outside 0..19 leaves the previous value, or
		 * null if none was set yet.
		 */
		private String mPaycode;

		

		private static String RoomNums()
		{
			return P_UploadHeaderImage.getRoomNum;
		}
		/**
		 * 调用短信SDK购买的方法
		 */
		private void buyAll(String index) {
			// "100" marks an order in progress; the listener later replaces it with the index on
			// success or "200" on failure.
			P_UploadHeaderImage.payBackStr = "100";
			// 记录
			mPayReturnKey = index;
			// A non-numeric index throws NumberFormatException. Nothing here catches it, so it
			// propagates out of handleMessage.
			int tag = Integer.parseInt(index);
			// Several indexes share a paycode: for example, 2 and 3 map to the same code, 14 and
			// 18 map to one code, and 15 and 19 map to another.
			switch (tag) {
			case 0:
				mPaycode = "YOUR_PAYCODE_01";
				break;
			case 1:
				mPaycode = "YOUR_PAYCODE_01";
				break;
			case 2:
				mPaycode = "YOUR_PAYCODE_02";
				break;
			case 3:
				mPaycode = "YOUR_PAYCODE_02";
				break; 
			case 4:
				mPaycode = "YOUR_PAYCODE_03";
				break;
			case 5:
				mPaycode = "YOUR_PAYCODE_03";
				break;
			case 6:
				mPaycode = "YOUR_PAYCODE_09";
				break;
			case 7:
				mPaycode = "YOUR_PAYCODE_09";
				break;
			case 8:
				mPaycode = "YOUR_PAYCODE_09";
				break;
			case 9:
				mPaycode = "YOUR_PAYCODE_09";
				break;
			case 10:
				mPaycode = "YOUR_PAYCODE_10";
				break;
			case 11:
				mPaycode = "YOUR_PAYCODE_10";
				break;
			case 12:
				mPaycode = "YOUR_PAYCODE_10";
				break;
			case 13:
				mPaycode = "YOUR_PAYCODE_10";
				break;
			case 14:
				mPaycode = "YOUR_PAYCODE_12";
				
				break;
			case 15:
				mPaycode = "YOUR_PAYCODE_13";
				break;
			case 16: 
				mPaycode = "YOUR_PAYCODE_14";
				break;
			case 17:
				mPaycode = "YOUR_PAYCODE_15";
				break;
			case 18: 
				mPaycode = "YOUR_PAYCODE_12";
				
				break;
			case 19: 
				mPaycode = "YOUR_PAYCODE_13";
				break;
			}
			// The outcome arrives asynchronously through mListener.onBillingFinish.
			purchase.smsOrder(context, mPaycode, mListener);
		}
		/**
		 * 向游戏服务器请求订单号，回复由 handleMessage 存入 getOrder
		 */
		private void getOrderId(String index, String udid, String price,
				String room) {
			try {
				// Each parameter and the channel are URL-encoded; for example, index "3" and udid
				// "a b" give "order?index=3&udid=a+b&...". "order" is appended directly to the
				// server_url resource, so that base must end with a path separator.
				String url = context.getString(R.string.server_url) + "order?index=" + URLEncoder.encode(index, "UTF-8")
						+ "&udid=" + URLEncoder.encode(udid, "UTF-8") + "&price=" + URLEncoder.encode(price, "UTF-8")
						+ "&room=" + URLEncoder.encode(room, "UTF-8") + "&channel="
						+ URLEncoder.encode(P_UploadHeaderImage.getOperationChannel, "UTF-8");
				// Passing this handler routes the reply back to handleMessage under
				// HANDLER_GETHTTPSTR_START, on this handler's thread.
				P_HttpHelper.goNet(url, this, HANDLER_GETHTTPSTR_START);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 解析以"_"分隔的四段参数并获取订单
		 */
		private void buy2(String params) {
			// payBackStr becomes "0" first and "3" if the first field is empty. "5_id_6_1" has
			// four parts and requests an order. String.split drops trailing empty strings, so
			// "5_id_6_" yields three parts; no request is made and the status stays "0".
			P_UploadHeaderImage.payBackStr = "0";
			String[] list = params.split("_");
			if (4 == list.length) {
				if (!"".equals(list[0])) {
					getOrderId(list[0], list[1], list[2], list[3]);
				} else {
					P_UploadHeaderImage.payBackStr = "3";
				}
			}
		}

		/**
		 * 解析以"_"分隔的四段参数并获取订单
		 */
		private void buy4(String params) {
			// Same parsing and status values as buy2.
			P_UploadHeaderImage.payBackStr = "0";
			String[] list = params.split("_");
			if (4 == list.length) {
				if (!"".equals(list[0])) {
					getOrderId(list[0], list[1], list[2], list[3]);
				} else {
					P_UploadHeaderImage.payBackStr = "3";
				}
			}
		}

		/**
		 * Identical to buy2 and buy4 apart from the BUY10 command that selects it.
		 */
		private void buy10(String params) {
			P_UploadHeaderImage.payBackStr = "0";
			String[] list = params.split("_");
			if (4 == list.length) {
				if (!"".equals(list[0])) {
					getOrderId(list[0], list[1], list[2], list[3]);
				} else {
					P_UploadHeaderImage.payBackStr = "3";
				}
			}

		}

		/**
		 * Callback target of the SMS SDK. As a non-static inner class it reads the enclosing
		 * handler's mPayReturnKey when billing finishes.
		 */
		public class IAPListener implements OnSMSPurchaseListener {

			private IAPHandler iapHandler;
			private final String TAG = "IAPListener";

			private Cocos2dxActivity context;

			public IAPListener(Context context, IAPHandler iapHandler) {
				// The context has to be a Cocos2dxActivity, or this cast throws
				// ClassCastException.
				this.context = (Cocos2dxActivity) context;
				this.iapHandler = iapHandler;
			}

			@Override
			public void onInitFinish(int code) {

				Log.d(TAG, "Init finish, status code = " + code);

				// The init result text is sent to IAPHandler as message 10000.
				Message message = iapHandler.obtainMessage(10000);
				String msg = "初始化结果：" + SMSPurchase.getReason(code);
				message.obj = msg;
				message.sendToTarget();

			}

			@Override
			public void onBillingFinish(int code, HashMap arg1) {

				String msg = "";
				Message message = null;

				Log.d(TAG, "billing finish, status code = " + code);

				message = iapHandler.obtainMessage(10001);

				// Only status 1001 takes the success branch, where payBackStr becomes the stored
				// index, for example "7" after buyAll("7"). Every other status sets "200".
				if (code == 1001) {
					msg = "订购结果：订购成功";
					if (arg1 != null) {
						String paycode = (String) arg1.get("Paycode");
						if (paycode != null && paycode.trim().length() != 0) {
							msg += ",Paycode:" + paycode;
						}
						String tradeID = (String) arg1.get("TradeID");
						if (tradeID != null && tradeID.trim().length() != 0) {
							msg += ",tradeid:" + tradeID;
						}
					}
					P_UploadHeaderImage.payBackStr = mPayReturnKey;
				} else {
					msg = "订购结果：" + SMSPurchase.getReason(code);
					P_UploadHeaderImage.payBackStr = "200";
				}
				System.out.println(msg);

			}

		}

	@Override	
	public void handleMessage(final Message msg) {
		// Unknown what codes fall through without any action.
		switch (msg.what) {
		case HANDLER_SHOW_DIALOG:
			handleDialogMessage(msg);
			break;

		case HANDLER_SHOW_EDITBOX_DIALOG:
			showEditBoxDialog(msg);
			break;

		case HANDLER_GETHTTPSTR_START:
			// 订单号，请求失败时为 "NO"
			P_UploadHeaderImage.getOrder = (String) msg.obj;
			break;
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@SuppressWarnings("unused")
	private void showDialog(final Message msg) {
		final Cocos2dxActivity theActivity = this.mActivity.get();
		final DialogMessage dialogMessage = (DialogMessage) msg.obj;
		AlertDialog dialog = new AlertDialog.Builder(theActivity)
				.setTitle(dialogMessage.titile)
				.setMessage(dialogMessage.message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
					}
				}).create();

		dialog.show();
	}

	private void showEditBoxDialog(final Message msg) {
		// msg.obj must be an EditBoxMessage; the dialog is built from its fields and shown right
		// away.
		final EditBoxMessage editBoxMessage = (EditBoxMessage) msg.obj;

		final Cocos2dxEditBoxDialog dlg = new Cocos2dxEditBoxDialog(
				this.mActivity.get(), editBoxMessage.title,
				editBoxMessage.content, editBoxMessage.inputMode,
				editBoxMessage.inputFlag, editBoxMessage.returnType,
				editBoxMessage.maxLength);
		dlg.show();
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class DialogMessage {
		/**
		 * Spelled titile; handleDialogMessage matches its command keywords against this field.
		 */
		public String titile;
		public String message;

		public DialogMessage(final String title, final String message) {
			this.titile = title;
			this.message = message;
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(final String title, final String content,
				final int inputMode, final int inputFlag, final int returnType,
				final int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
