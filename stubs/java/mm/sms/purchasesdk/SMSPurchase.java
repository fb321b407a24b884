package mm.sms.purchasesdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the China Mobile SMS purchase SDK; no billing service is reached. Init succeeds
 * and every order is answered unpaid, unless a test's own call to answerPaid makes it answer
 * 1001 (paid) with the paycode and a trade id.
 */
public class SMSPurchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_UNPAID = 1201;

	private static final SMSPurchase instance = new SMSPurchase();

	private boolean paid = false;
	private int tradeCount = 0;

	public static SMSPurchase getInstance() {
		return instance;
	}

	public static String getReason(final int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		default:
			return "未付费";
		}
	}

	/** For tests only: whether later orders are answered paid. */
	public void answerPaid(final boolean paid) {
		this.paid = paid;
	}

	public void setAppInfo(final String appId, final String appKey) {
	}

	public void smsInit(final Context context, final OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(final Context context, final String paycode, final OnSMSPurchaseListener listener) {
		if (!paid) {
			listener.onBillingFinish(ORDER_UNPAID, null);
			return;
		}
		final HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		result.put("TradeID", "T" + (++tradeCount));
		listener.onBillingFinish(ORDER_OK, result);
	}
}
