/*
 * Stand-in for the monitoring product's HTTP helper, which can't be had here: hands on to OkHttp.
 * Timeouts are in milliseconds; a null proxy means none is set.
 */
package Cav.ML.Utility.OkhttpConnection;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpConnections {

	private static final OkHttpClient client = new OkHttpClient();

	public static String sendGetRequest(String url, int connectTimeout, int readTimeout, int writeTimeout, Proxy proxy)
			throws IOException {
		return send(new Request.Builder().url(url).build(), connectTimeout, readTimeout, writeTimeout, proxy);
	}

	public static String sendPostRequest(String url, String jsonBody, int connectTimeout, int readTimeout,
			int writeTimeout, Proxy proxy) throws IOException {
		RequestBody body = RequestBody.create(jsonBody, MediaType.get("application/json"));
		return send(new Request.Builder().url(url).post(body).build(), connectTimeout, readTimeout, writeTimeout, proxy);
	}

	private static String send(Request request, int connectTimeout, int readTimeout, int writeTimeout, Proxy proxy)
			throws IOException {
		OkHttpClient timed = client.newBuilder().connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(readTimeout, TimeUnit.MILLISECONDS).writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
				.proxy(proxy).build();
		try (Response response = timed.newCall(request).execute()) {
			return response.body().string();
		}
	}
}
