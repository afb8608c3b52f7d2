/*
 * Talks to a remote support web service over HTTP and returns each answer through an
 * iSupportAsyncResult that callers observe with listeners or block on. Each public call starts its
 * own thread and runs sendRequest. That method builds the URL from the API base and version and
 * turns a JSON or plain reply into a flat string map. The worker then posts the final value to the
 * handler. Most request paths end with a per-device GUID from getDeviceGUID, which registers the
 * device once and caches the GUID in private preferences. initializeManager must be called before
 * getWebServiceManager returns anything but null.
 */
package com.dalvotec.android.over40.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class iSupportWebServiceManager
{
	/**
	 * Plain holder for a startup message built by getStartupMessage; width and height are in
	 * pixels.
	 */
	public static class HtmlMessage
	{
		public Integer height;
		public String htmlBase;
		public String htmlContent;
		public boolean shakes;
		public String thumbnailImageUrl;
		public Integer width;
	}

	/**
	 * One-shot result slot shared between a worker thread and its callers. setResults or
	 * setErrorMessage marks it fetched, runs the matching listeners and wakes threads blocked in
	 * waitForCompletion. Listener lists are copy-on-write, so registering during a notification
	 * doesn't disturb the loop in progress.
	 */
	public static class iSupportAsyncResult<T>
	{
		public static interface ErrorListener
		{
			public void errorOccurred(String errorMessage);
		}

		public static interface ResultListener<T>
		{
			public void resultsFetched(T results);
		}

		private boolean fetchedResults = false;

		private String errorMessage = null;
		private List<ErrorListener> errorListeners = new CopyOnWriteArrayList<iSupportWebServiceManager.iSupportAsyncResult.ErrorListener>();
		private List<ResultListener<T>> resultListeners = new CopyOnWriteArrayList<iSupportWebServiceManager.iSupportAsyncResult.ResultListener<T>>();

		private T results = null;

		/**
		 * Once fetched, a late listener is called immediately with the stored value, which is null
		 * after an error; before that it waits for setResults.
		 */
		public iSupportAsyncResult<T> onComplete(ResultListener<T> task) {
			resultListeners.add(task);
			if (fetchedResults) task.resultsFetched(results);
			return this;
		}

		public iSupportAsyncResult<T> onError(ErrorListener listener) {
			errorListeners.add(listener);
			// A late error listener fires only when the result ended with an error message.
			if (fetchedResults && errorMessage != null) listener.errorOccurred(errorMessage);
			return this;
		}

		/**
		 * A timeout of zero or less waits without limit. An interrupt returns null. A timeout that
		 * passes with no result also returns null unless an error has arrived, and an error
		 * message is rethrown as a RuntimeException.
		 */
		public T waitForCompletion(long timeoutMillis) throws RuntimeException {
			synchronized (this) {
				if (!fetchedResults) {
					try {
						if (timeoutMillis > 0)
							wait(timeoutMillis);
						else
							wait();
					} catch (InterruptedException ex) {
						Log.w("Over40-iSupportAsyncResult", "Failed to wait for results: " + ex);
						return null;
					}
				}
			}

			if (errorMessage != null)
				throw new RuntimeException(errorMessage);
			else
				return results;
		}

		/**
		 * sendRequest calls this on the worker thread, and its caller later posts setResults too,
		 * so both listener kinds may fire for one request; waiters wake here and see the error.
		 */
		private void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
			fetchedResults = true;
			for (ErrorListener listener : errorListeners) {
				listener.errorOccurred(this.errorMessage);
			}
			synchronized (this) {
				this.notifyAll();
			}
		}

		private void setResults(T results) {
			this.results = results;
			fetchedResults = true;
			for (ResultListener<T> task : resultListeners) {
				task.resultsFetched(this.results);
			}
			synchronized (this) {
				this.notifyAll();
			}
		}
	}

	private static final String API_VERSION = "v2";
	private static final boolean DEBUG_BUILD = false;

	static {
		// The base URL can be overridden with the over40.api_base system property; it must end
		// with a slash, because the version and path are appended straight after it.
		API_BASE = System.getProperty("over40.api_base", "http://webservice.example/");
	}
	private static final String API_BASE;
	private static final String DEVICE_GUID_KEY = "device_guid";

	private static final String USER_AGENT = iSupportWebServiceManager.class.getName();

	private static iSupportWebServiceManager _instance;
	private Context _context = null;

	/**
	 * The handler binds to the looper of the thread that runs initializeManager, which is the main
	 * thread when called from Application.onCreate; every final setResults call is posted through
	 * it.
	 */
	private Handler _handler = new Handler();
	private AndroidHttpClient _httpClient;

	private iSupportWebServiceManager(Context ctx) {
		_context = ctx;
		_httpClient = AndroidHttpClient.newInstance(USER_AGENT, _context);

		// getDeviceGUID is synchronized, so requests started while this prefetch registers the
		// device wait for it instead of registering a second time.
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				// Pre-fetch the device GUID so it's available throughout the app's running life.
				getDeviceGUID();
			}
		}).start();
	}

	/**
	 * Reads the whole stream into a String. The buffer is sized to the declared length or 4096
	 * bytes, and reading stops when a read returns 0 or -1. A declared length of 0 gives an empty
	 * buffer and so an empty string.
	 */
	private static String inputStreamToString(InputStream inStream, Charset outCharset, Long expectedContentLength) throws IOException {
		// A length of -1 means the server did not tell it.
		if (expectedContentLength != null && expectedContentLength < 0) expectedContentLength = null;
		final ByteArrayOutputStream os = new ByteArrayOutputStream(expectedContentLength == null ? 4096 : (int)expectedContentLength
				.longValue());
		final ReadableByteChannel input = Channels.newChannel(inStream);
		ByteBuffer buffer = ByteBuffer
				.allocate(expectedContentLength != null ? (int)expectedContentLength.longValue() : 4096);

		int bytesRead = 0;
		while ((bytesRead = input.read(buffer)) > 0) {
			os.write(buffer.array(), 0, bytesRead);
			buffer.clear();
		}

		return new String(os.toByteArray(), outCharset);
	}

	/**
	 * Flattens a JSON object reply into a map of its top-level scalar values as strings, dropping
	 * nested objects and arrays. A body that isn't JSON becomes a single entry keyed by itself, so
	 * a plain YES reply yields the key YES that verifyPurchase and isProductEnabled test for.
	 * Returns null only when reading the stream fails.
	 */
	private static Map<String, String> simpleParse(InputStream inStream, Charset inCharset) {
		String input = null;
		try {
			input = inputStreamToString(inStream, inCharset, null);

			Log.d("iSupportWebServiceManager", "Web Service Response: " + input);

			Map<String, String> results = new HashMap<String, String>();

			try {
				JSONObject json = new JSONObject(input);

				for (Iterator<?> iter = json.keys(); iter.hasNext();) {
					String key = (String)iter.next();
					if ((json.get(key) instanceof JSONObject) || (json.get(key) instanceof JSONArray)) {
						continue;
					}

					results.put(key, json.getString(key));
				}
			} catch (JSONException ex) {
				Log.w("Over40-iSupportWebServiceManager",
						"Failed to parse input as JSON, returning entire contents instead.");
				results.clear();
				results.put(input, input);
			}

			return results;

		} catch (IOException ex) {
			Log.w("Over40-iSupportWebServiceManager", "Failed to convert input stream to string.");
		}

		return null;
	}

	public static iSupportWebServiceManager getWebServiceManager() {
		return _instance;
	}

	public static void initializeManager(Context ctx) {
		_instance = new iSupportWebServiceManager(ctx.getApplicationContext());
	}

	/**
	 * Runs one blocking request and returns the parsed map for a 2xx reply, or null otherwise.
	 * arguments alternate name and value, so a trailing unpaired entry is ignored; for example
	 * product_id followed by its id gives one pair. Non-2xx replies other than 404 and I/O
	 * failures set the error message on result, while a 404 or a bad URI only logs.
	 */
	private Map<String, String> sendRequest(String method, String path, iSupportAsyncResult<?> result, Object... arguments) {
		try {
			URI finalURL = new URI(API_BASE + API_VERSION + "/" + path);
			HttpUriRequest request = null;

			if (method.equalsIgnoreCase("get")) {
				request = new HttpGet(finalURL);
				HttpParams params = request.getParams();

				for (int i = 1; i < arguments.length; i += 2) {
					String name = arguments[i - 1].toString();
					String value = arguments[i].toString();
					params.setParameter(name, value);
				}

				request.setParams(params);
			}

			if (method.equalsIgnoreCase("post")) {
				request = new HttpPost(finalURL);

				// Exactly one JSONObject argument, its class compared exactly, selects a JSON
				// body; verifyPurchase sends its receipt this way.
				if ((arguments.length == 1) && (arguments[0].getClass() == JSONObject.class)) {
					// This is a JSON POST.
					request.addHeader(new BasicHeader("Accept", "application/json"));
					request.addHeader(new BasicHeader("Content-type", "application/json"));
					String json = arguments[0].toString();
					HttpEntity entity = new StringEntity(json);

					((HttpPost)request).setEntity(entity);
				} else {
					// This is a standard name/value URL encoded list
					List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>(arguments.length / 2);
					for (int i = 1; i < arguments.length; i += 2) {
						String name = arguments[i - 1].toString();
						String value = arguments[i].toString();
						args.add(new BasicNameValuePair(name, value));
					}

					((HttpPost)request).setEntity(new UrlEncodedFormEntity(args));
				}
			}

			HttpResponse response = _httpClient.execute(request);
			if (response == null) {
				result.setErrorMessage("Failed to execute request.");
				return null;
			}

			// Get the charset that the result content uses.
			Charset responseCharset = Charset.forName(EntityUtils.getContentCharSet(response.getEntity()) == null ? "UTF-8" :
				EntityUtils.getContentCharSet(response.getEntity()));

			// Make sure we didn't encounter a 404.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
				// A 404 body is only logged and no error is set, so callers see just the fallback
				// value their worker posts, such as null or false.
				Log.d("iSupportWebServiceManager", "Web Service Response: "
						+ inputStreamToString(response.getEntity().getContent(), responseCharset, response.getEntity()
								.getContentLength()));
				return null;
			}

			// Make sure we're looking at a 200 message
			if ((response.getStatusLine().getStatusCode() >= 200) && (response.getStatusLine().getStatusCode() < 300)) {
				return simpleParse(response.getEntity().getContent(), responseCharset);
			} else {
				// The service threw an error
				String error = inputStreamToString(response.getEntity().getContent(), responseCharset, response.getEntity()
						.getContentLength());
				Log.w("Over40-iSupportWebServiceManager", "Failed to execute POST to Path: " + path + " error: "
						+ error);

				result.setErrorMessage(error);
			}
		} catch (URISyntaxException ex) {
			Log.w("Over40-iSupportWebServiceManager", "Failed to create url for web service path: " + path);
		} catch (IOException ex) {
			Log.w("Over40-iSupportWebServiceManager", "Failed to send web request: " + ex);
			result.setErrorMessage("Failed to send web request: " + ex);
		}

		return null;
	}

	/**
	 * Returns the cached GUID, or registers the device to get one and blocks on that registration.
	 * It must not run on the handler's thread, because the registration result is posted through
	 * that handler and waiting there would never end. Returns null when registration reports an
	 * error.
	 */
	private synchronized String getDeviceGUID() {
		SharedPreferences prefs = _context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);

		// If the device GUID is already in our preferences, we are good to return it.
		if (!prefs.contains(DEVICE_GUID_KEY) || prefs.getString(DEVICE_GUID_KEY, null) == null) {
			// ..however if we do not have it, we need to create a device GUID. To do that, the server needs some information about the app.
			PackageInfo info;
			try {
				info = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException ex) {
				Log.w("Over40-iSupportWebServiceManager", "Failed to fetch package info: " + ex);
				info = new PackageInfo();
			}
			DisplayMetrics metrics = _context.getResources().getDisplayMetrics();

			String temp = null;
			// Sizes are sent in density-independent units: a 1080 by 1920 pixel screen at density
			// 3.0 is sent as 360 by 640.
			try {
				// We do a "register_device" call because the service will register and/or return our device GUID.
				temp = registerDevice(Build.MANUFACTURER, Build.VERSION.RELEASE, Settings.Secure.getString(_context.getContentResolver(),
						Settings.Secure.ANDROID_ID), Build.MODEL, info.versionName, info.packageName, Math.round(metrics.widthPixels/metrics.density),
						Math.round(metrics.heightPixels/metrics.density), metrics.density)
						.waitForCompletion(-1);
			} catch (RuntimeException ex) {
				// We'll just toss a warning.
				Log.w("Over40-iSupportWebServiceManager", "Failed to register for GUID! " + ex);
				return null;
			}

			// Cache it for later calls.
			prefs.edit().putString(DEVICE_GUID_KEY, temp).commit();
		}

		// If registration gave null, for example after a 404 or a reply without device_guid,
		// putString with null removes the key, so this returns null and the next call registers
		// again.
		return prefs.getString(DEVICE_GUID_KEY, null);
	}

	/**
	 * Posts the device details as form fields to register_device on a new thread, and the numbers
	 * become text through toString. The result carries the device_guid field, or null when the
	 * request failed.
	 */
	private iSupportAsyncResult<String> registerDevice(final String manufacturer, final String osVersion,
			final String deviceId, final String deviceModel, final String appVersion, final String appIdentifier,
			final Integer deviceWidth, final Integer deviceHeight, final Float deviceDensity) {

		final iSupportAsyncResult<String> result = new iSupportAsyncResult<String>();
		(new Thread(new Runnable()
		{
			@Override
			public void run() {
				final Map<String, String> response = sendRequest("POST", "register_device", result, "manufacturer",
						manufacturer, "os_version", osVersion, "device_id", deviceId, "model", deviceModel,
						"app_version", appVersion, "app_identifier", appIdentifier, "width", deviceWidth, "height",
						deviceHeight, "scale", deviceDensity);

				_handler.post(new Runnable()
				{
					@Override
					public void run() {
						result.setResults(response != null ? response.get("device_guid") : null);
					}
				});

			}
		})).start();

		return result;
	}

	/**
	 * Sends the purchase data, Base64-encoded from UTF-8, with its signature as a JSON receipt to
	 * verify_product under the device GUID. The result is true only when the reply parses to a map
	 * with a YES key.
	 */
	public iSupportAsyncResult<Boolean> verifyPurchase(final String jsonPayload, final String signature) {
		final iSupportAsyncResult<Boolean> result = new iSupportAsyncResult<Boolean>();

		(new Thread(new Runnable()
		{
			@Override
			public void run() {
				// Setup the JSON packet that we will send to the iSupport Server
				JSONObject receipt = new JSONObject();
				try {
					receipt.put("receipt_type", "android");
					JSONObject receipt_data = new JSONObject();
					receipt_data.put("data",
							Base64.encodeToString(jsonPayload.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
					receipt_data.put("signature", signature);
					receipt.put("receipt_data", receipt_data);

				} catch (JSONException ex) {
					// On failure the receipt is sent with whatever fields were set before the
					// exception.
					Log.e("iSupportWebServiceManager", "Failed to create receipt_data.");
				}

				// Send request
				final Map<String, String> response = sendRequest("POST", "verify_product/" + getDeviceGUID(), result,
						receipt);

				_handler.post(new Runnable()
				{
					@Override
					public void run() {
						result.setResults(response != null && response.containsKey("YES"));
					}
				});
			}

		})).start();

		return result;
	}

	/**
	 * Asks feature_check whether a product is on for this device, sending product_id as a form
	 * field. The result is true only for a reply that yields a YES key, and false for any other
	 * reply or failure.
	 */
	public iSupportAsyncResult<Boolean> isProductEnabled(final String product) {
		final iSupportAsyncResult<Boolean> result = new iSupportAsyncResult<Boolean>();

		(new Thread(new Runnable()
		{
			@Override
			public void run() {
				final Map<String, String> response = sendRequest("POST", "feature_check/" + getDeviceGUID(), result,
						"product_id", product);

				_handler.post(new Runnable()
				{
					@Override
					public void run() {
						result.setResults(response != null && response.containsKey("YES"));
					}
				});
			}
		})).start();

		return result;
	}

	/**
	 * Fetches user_defaults for this device with no arguments; the result is the flat reply map,
	 * or null on any failure or 404.
	 */
	public iSupportAsyncResult<Map<String, String>> getUserPreferences() {
		final iSupportAsyncResult<Map<String, String>> result = new iSupportAsyncResult<Map<String, String>>();
		(new Thread(new Runnable()
		{
			@Override
			public void run() {
				final Map<String, String> response = sendRequest("GET", "user_defaults/" + getDeviceGUID(), result);

				_handler.post(new Runnable()
				{
					@Override
					public void run() {
						result.setResults(response);
					}
				});
			}
		})).start();

		return result;
	}

	/**
	 * Asks html_message_check for a startup message, sending the OS and app versions; a null
	 * result means the request failed.
	 */
	public iSupportAsyncResult<HtmlMessage> getStartupMessage() {
		final iSupportAsyncResult<HtmlMessage> result = new iSupportAsyncResult<HtmlMessage>();
		(new Thread(new Runnable()
		{
			@Override
			public void run() {
				String appVersion = null;
				try {
					appVersion = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException ex) {
					Log.e("Over40-iSupportWebServiceManager", "Failed to get application version from the manifest! "+ex);
				}
				final Map<String, String> response = sendRequest("POST", "html_message_check/" + getDeviceGUID(), result,
						"os_version", Build.VERSION.RELEASE, "app_version", appVersion);

				final HtmlMessage results;
				if (response != null) {
					results = new HtmlMessage();
					results.htmlContent = response.get("html_content");
					results.htmlBase = response.get("html_base_url");
					
					// Sizes above 1 are taken as density-independent units and scaled to pixels.
					// For example, with a 1080-pixel width at density 3.0, an html_width of 0.5
					// becomes 180 dp and then 540 px, while 300 becomes 900 px.
					float dpiConversion = _context.getResources().getDisplayMetrics().density;
					float w = Float.parseFloat(response.get("html_width"));
					float h = Float.parseFloat(response.get("html_height"));
					// If the server returns a width or height of at most 1, treat it as a fraction of the screen
					if (w <= 1.0) {
						w = _context.getResources().getDisplayMetrics().widthPixels * w / dpiConversion;
					}
					if (h <= 1.0) {
						h = _context.getResources().getDisplayMetrics().heightPixels * h / dpiConversion;
					}
					results.width = Math.round(w * dpiConversion);
					results.height = Math.round(h * dpiConversion);
					// parseBoolean gives true only for the text true in any letter case, and a
					// missing field gives false.
					results.shakes = Boolean.parseBoolean(response.get("shakes"));
					results.thumbnailImageUrl = response.get("thumb_image_url");
				} else {
					results = null;
				}
				

				_handler.post(new Runnable()
				{
					@Override
					public void run() {
						result.setResults(results);
					}
				});
			}
		})).start();

		return result;
	}

}
