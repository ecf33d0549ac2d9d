/*
 * Enumerates the main entry screens, each paired with its activity class and a needLife flag.
 * Every constant creates a single Intent in its constructor and keeps returning that same object,
 * so extras put on it persist between uses.
 */
package com.obtelor.superstock.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 容器activity 的 intent 从这里创建（向activity传递参数）
 *
 */
public enum Container {
	
	
	ENTRANCE_TREND(false,EntranceTrend.class),
	ENTRANCE_MAIL(false,EntranceMail.class),
	ENTRANCE_EVENTS(true,EntranceEvents.class),
	ENTRANCE_MY(false,EntranceMy.class)
	;
	
	private boolean needLife = false;
	private Intent intent;
	private Class<? extends Activity> activity;
	Container(boolean needLife,Class<? extends Activity> activity) {
		this.needLife = needLife;
		this.intent = new Intent();
		this.activity = activity;
	}

	public String getName() {
		return this.name();
	}
	public boolean isNeedLife() {
		return needLife;
	}
	public Class<? extends Activity> getActivity() {
		return activity;
	}
	public Intent getIntent() {
		return intent;
	}
}
