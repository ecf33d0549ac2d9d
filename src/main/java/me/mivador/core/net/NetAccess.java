/*
 * Sends form-encoded POST requests over one shared HttpClient and returns the reply as a string.
 * getHttpClient builds a pooled client on its first call, under the class lock, and keeps it in
 * the static httpClient field. request takes a client as an argument, so callers normally pass
 * getHttpClient(). Only the http scheme is registered, so an https url fails inside execute, and
 * request then logs the error and returns null.
 */
package me.mivador.core.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.mivador.core.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 
 * @Description: Http 接口访问的基类：表单 POST（UTF-8），HTTP 200 时返回响应内容。
 * 
 */
public class NetAccess
{
	/**
	 * Both values are milliseconds. CONNECT_TIMEOUT limits opening a connection and also waiting
	 * to lease one from the pool; SOCKET_TIMEOUT limits a silent read.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	/**
	 * Built once by getHttpClient and shared by every caller afterwards; nothing ever resets it.
	 */
	private static HttpClient httpClient;

	/**
	 * 所有请求共用一个客户端（连接池），只支持 http。
	 */
	protected static synchronized HttpClient getHttpClient()
	{
		// Because the method is synchronized, this check and the build run only once even when
		// several threads call at the same time.
		if (httpClient == null)
		{
			// 自行给出连接管理器：HttpClient 默认的 https 支持（SSLConnectionSocketFactory）初始化时用到
			// org.apache.http.conn.ssl 下的类，而 Android 框架里有同名的旧版类，初始化会失败
			Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.build();
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(registry);
			// Allows at most 20 open connections in all and 10 to any one host. A request beyond
			// that waits up to CONNECT_TIMEOUT for a free connection.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(CONNECT_TIMEOUT)
					.setConnectionRequestTimeout(CONNECT_TIMEOUT)
					.setSocketTimeout(SOCKET_TIMEOUT)
					.build();
			httpClient = HttpClients.custom()
					.setConnectionManager(manager)
					.setDefaultRequestConfig(config)
					.build();
		}
		return httpClient;
	}

	/**
	 * 以表单 POST 请求 url。
	 * 
	 * @param data 表单字段，可为 null
	 * @return HTTP 200 时的响应内容（按 UTF-8 读取，响应声明了编码时按其编码），其余状态或网络异常时为 null
	 */
	protected static String request(HttpClient client, String url, List<BasicNameValuePair> data)
	{
		HttpPost post = new HttpPost(url);
		try
		{
			if (data != null)
			{
				// Without data the POST is sent with no body.
				post.setEntity(new UrlEncodedFormEntity(data, StandardCharsets.UTF_8));
			}
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				// A 200 reply with no body gives an empty string, not null, so callers can tell it
				// apart from failure. Reading the entity to its end lets the connection return to
				// the pool.
				return entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
			}
			// Draining the unread body frees the pooled connection. Without it, each non-200 reply
			// would keep one of the ten per-host connections busy.
			EntityUtils.consume(entity);
			return null;
		}
		catch (IOException e)
		{
			Logger.e(e);
			// Aborting drops the connection, so a half-read reply is never reused from the pool.
			post.abort();
			return null;
		}
	}
}
