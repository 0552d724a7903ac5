package velverix.core.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import velverix.activitysdk.ContextSdk;

/**
 * Posts to the SDK's API server. The app's meta-data "com.velverix.analytics.apiurl", when
 * present, replaces the scheme, host and port of every URL.
 */
public class HttpClient {

	private static final int TIMEOUT_MS = 5000;

	private final Context context;
	private int responseCode = -1;

	public HttpClient(Context context) {
		this.context = context;
	}

	/**
	 * @return the answer's body (the error body on a non-2xx status), null when no connection
	 *         could be made.
	 */
	public String post(String url, String content, boolean form) {
		// Reset on every call, so a failed post never reports the previous post's status.
		responseCode = -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			// The limits apply to connecting and to each read separately, not to the whole
			// exchange.
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					form ? "application/x-www-form-urlencoded; charset=UTF-8" : "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// null content throws here, and post returns null.
			out.write(content.getBytes("UTF-8"));
			out.close();
			responseCode = conn.getResponseCode();
			// getErrorStream is null when the server sent no error body; that case gives "".
			InputStream in = (responseCode >= 200 && responseCode < 300) ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			// null, unlike "", means no response at all; the status then stays -1.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @return the status of the last post, -1 when there was none.
	 */
	public int getResponseCode() {
		return responseCode;
	}

	private String serverUrl(String url) throws Exception {
		String apiUrl = ContextSdk.metaData(context, "com.velverix.analytics.apiurl");
		if (apiUrl == null || apiUrl.isEmpty()) {
			return url;
		}
		URL given = new URL(url);
		String file = given.getFile();
		// The file is path plus query and starts with "/", so any path in apiurl is dropped. Only
		// its scheme, host and port are kept.
		return new URL(new URL(apiUrl), file).toString();
	}
}
