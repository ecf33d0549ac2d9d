// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), the billing service: it
// can't be had here, so pay() never pays. It answers an unpaid result in Alipay's
// "resultStatus={...};memo={...};result={}" form. Only a test may set another answer, through
// setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer when no payment can be made: status 4000, the order was not paid. */
	public static final String UNPAID = "resultStatus={4000};memo={支付服务不可用，订单未支付};result={}";

	private static volatile String testResult;

	/**
	 * @param activity the paying screen (the stand-in shows no payment screen)
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Callers run it off the main thread.
	 *
	 * @param orderInfo the order string built by the app
	 * @return the result string; UNPAID unless a test set another answer
	 */
	public String pay(String orderInfo) {
		String answer = testResult;
		return answer != null ? answer : UNPAID;
	}

	/**
	 * Test-only: every later pay() answers result; null restores the unpaid answer. Tests that set
	 * it reset it with null.
	 */
	public static void setResultForTest(String result) {
		testResult = result;
	}
}
