/*
 * Sends every request through one shared AsyncHttpClient. Each call to post looks the server
 * address up again through getSetting, so a System property set later still takes effect.
 * server.properties is read at most once, under a lock, and cached; when the file is missing, an
 * empty Properties is cached, so those keys return null from then on without another read.
 */
package com.mimefen.yumibangbang.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 网络请求工具类：所有接口都 POST 到同一个地址，由参数 code 区分操作。
 * 服务器地址和两个图片地址来自设置 server、image_host、image_host2：
 * 同名的 System 属性优先，否则读 classpath 上的 server.properties。
 */
public class HttpUtil {

	/**
	 * One client instance serves every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/** server.properties 的内容，第一次用到时读入 */
	private static Properties properties;

	/**
	 * 发送 POST 请求，回调在创建 handler 的线程（主线程）上执行
	 */
	public static void post(RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(getSetting("server"), params, handler);
	}

	/**
	 * 取设置：System 属性优先，其次 server.properties；都没有时返回 null
	 */
	public static String getSetting(String key) {
		// Checked on every call, ahead of the cached file values.
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		return getProperties().getProperty(key);
	}

	/**
	 * 图片地址（原先写死的第一个图片服务器），以 "/" 结尾，后面直接拼图片路径
	 */
	public static String getImageUrl() {
		return getSetting("image_host");
	}

	/**
	 * 附近列表使用的第二个图片地址
	 */
	public static String getImageUrl2() {
		return getSetting("image_host2");
	}

	private static synchronized Properties getProperties() {
		// synchronized plus the null check means the file is loaded once, even if first used from
		// several threads.
		if (properties == null) {
			Properties p = new Properties();
			InputStream in = HttpUtil.class.getClassLoader().getResourceAsStream("server.properties");
			if (in != null) {
				try {
					p.load(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			properties = p;
		}
		return properties;
	}
}
