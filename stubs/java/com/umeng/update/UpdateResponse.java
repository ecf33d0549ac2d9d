// Stand-in for the Umeng update SDK's answer to an update check.
package com.umeng.update;

public class UpdateResponse {

	public final boolean hasUpdate;
	public final String version;
	public final String updateLog;

	public UpdateResponse(boolean hasUpdate, String version, String updateLog) {
		this.hasUpdate = hasUpdate;
		this.version = version;
		this.updateLog = updateLog;
	}
}
