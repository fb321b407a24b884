package mm.sms.purchasesdk;

import java.util.HashMap;

/**
 * Stand-in for the SMS purchase SDK's listener: how SMSPurchase answers init and orders.
 */
public interface OnSMSPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap arg1);
}
