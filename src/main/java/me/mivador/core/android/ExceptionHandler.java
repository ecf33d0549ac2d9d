/*
 * Logs each uncaught throwable, then passes it to the default handler that was in place when this
 * instance was created.
 */
package me.mivador.core.android;

import me.mivador.core.util.Logger;

/**
 * 
 * 
 * @Description: 全局的异常捕获
 * 
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();


	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {
		Logger.e(ex);
		if(this.handler != null){
			this.handler.uncaughtException(thread, ex);
		}
	}
}
