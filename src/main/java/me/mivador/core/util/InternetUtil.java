/*
 * Two small helpers around the app context and AsyncTask. The connectivity check reads the global
 * context from ActivityGlobal. The launcher runs a task on the shared thread pool instead of
 * AsyncTask's default serial executor.
 */
package me.mivador.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import me.mivador.core.android.ActivityGlobal;

public final class InternetUtil
{
	private InternetUtil()
	{
	}

	/**
	 * ConnectivityManager 报告有已连接的活动网络时为 true；应用尚未创建（无全局上下文）时为 false。
	 */
	public static boolean hasInternet()
	{
		Context context = ActivityGlobal.getContext();
		if (context == null)
		{
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
		{
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network can be active but not yet connected, for example while it is still connecting;
		// that counts as no internet.
		return info != null && info.isConnected();
	}

	/**
	 * 在线程池（AsyncTask.THREAD_POOL_EXECUTOR）中执行任务，多个任务可并行。
	 */
	@SafeVarargs
	public static <P, T extends AsyncTask<P, ?, ?>> void startMyTask(T task, P... params)
	{
		// Unlike execute, executeOnExecutor does not queue the task behind other tasks. A task
		// instance may be executed only once, from the main thread.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
