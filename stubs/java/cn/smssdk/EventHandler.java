// Stand-in for the Mob SMSSDK event callback (cn.smssdk.EventHandler): the SMS verification
// service can't be had here; see cn.smssdk.SMSSDK for what this stand-in does.
package cn.smssdk;

/**
 * Receives the outcome of SMSSDK requests once registered through SMSSDK.registerEventHandler.
 */
public abstract class EventHandler {

	/**
	 * @param event  SMSSDK.EVENT_*
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   null on success; on error a Throwable whose message is JSON with a "detail"
	 */
	public abstract void afterEvent(int event, int result, Object data);
}
