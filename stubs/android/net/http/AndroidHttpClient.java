// Stand-in for the platform's legacy android.net.http.AndroidHttpClient, which android-all 15 lacks.
// It hands each request on to Apache httpclient 4.5.14, which really sends it.
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

	private AndroidHttpClient(String userAgent) {
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent, Context context) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}
}
