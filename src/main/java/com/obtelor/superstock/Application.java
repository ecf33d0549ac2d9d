/*
 * Sets up process-wide state at app start. It registers AccountInfo and IMessage with
 * StoreRegistrar, sends uncaught exceptions on every thread to ExceptionHandler, then creates the
 * RongCloudEvent singleton with this application.
 */
package com.obtelor.superstock;

import com.obtelor.superstock.domain.AccountInfo;
import com.obtelor.superstock.domain.IMessage;

import me.mivador.core.android.ActivityGlobal;
import me.mivador.core.android.ExceptionHandler;
import me.mivador.core.dao.StoreRegistrar;

/**
 * 应用入口：注册要存库的类，安装全局异常捕获，启动融云事件监听。
 */
public class Application extends ActivityGlobal {

	@Override
	public void onCreate() {
		super.onCreate();
		StoreRegistrar.registerDomain(AccountInfo.class, IMessage.class);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		RongCloudEvent.init(this);
	}
}
