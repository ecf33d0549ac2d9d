// Stand-in for the Mob SMSSDK (cn.smssdk.SMSSDK), the SMS verification service: no SMS gateway
// exists here. getVerificationCode makes a random 4-digit code and logs it (android.util.Log,
// tag "SMSSDK") as the SMS it would send; submitVerificationCode accepts the code last sent to that
// phone. Outcomes reach the registered EventHandlers on the calling thread, before the call
// returns. Tests read the code sent to a phone through lastCode(phone).
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {
	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	private static final String TAG = "SMSSDK";

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	/** phone -> code last sent to it */
	private static final Map<String, String> sentCodes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	private static String appKey;

	/**
	 * Must be called before requesting codes; an empty appKey leaves the SDK uninitialised.
	 */
	public static synchronized void initSDK(Context context, String key, String secret) {
		appKey = key;
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/**
	 * Sends (logs) a new random 4-digit code to the phone; it replaces any code sent before.
	 */
	public static void getVerificationCode(String country, String phone) {
		if (appKey == null || appKey.length() == 0) {
			fail(EVENT_GET_VERIFICATION_CODE, "短信服务未初始化");
			return;
		}
		if (phone == null || phone.trim().length() == 0) {
			fail(EVENT_GET_VERIFICATION_CODE, "手机号码不能为空");
			return;
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		synchronized (SMSSDK.class) {
			sentCodes.put(phone.trim(), code);
		}
		Log.i(TAG, "SMS to +" + country + " " + phone.trim() + ": 验证码 " + code);
		deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	/**
	 * RESULT_COMPLETE when code equals the code last sent to the phone, else RESULT_ERROR.
	 */
	public static void submitVerificationCode(String country, String phone, String code) {
		String sent;
		synchronized (SMSSDK.class) {
			sent = phone == null ? null : sentCodes.get(phone.trim());
		}
		if (sent == null) {
			fail(EVENT_SUBMIT_VERIFICATION_CODE, "请先获取验证码");
		} else if (code == null || !sent.equals(code.trim())) {
			fail(EVENT_SUBMIT_VERIFICATION_CODE, "验证码错误");
		} else {
			deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		}
	}

	/**
	 * For tests: the code last sent to the phone, or null when none was sent.
	 */
	public static synchronized String lastCode(String phone) {
		return phone == null ? null : sentCodes.get(phone.trim());
	}

	private static void fail(int event, String detail) {
		String message;
		try {
			message = new JSONObject().put("detail", detail).toString();
		} catch (JSONException e) {
			message = "{}";
		}
		deliver(event, RESULT_ERROR, new Throwable(message));
	}

	private static void deliver(int event, int result, Object data) {
		List<EventHandler> targets;
		synchronized (SMSSDK.class) {
			targets = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler handler : targets) {
			handler.afterEvent(event, result, data);
		}
	}
}
