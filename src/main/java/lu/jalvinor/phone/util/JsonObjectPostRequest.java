/*
 * Volley asks getParams for the form fields of the POST body and getHeaders for the request
 * headers, so setSendCookie only takes effect if it is called before the request is queued. The
 * reply is decoded and parsed in parseNetworkResponse. Only a successful parse reaches
 * deliverResponse and the listener; unreadable text or invalid JSON goes to the error listener as
 * a ParseError.
 */
package lu.jalvinor.phone.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley form POST answered with a JSON object. The session cookie the server sets is put into
 * that object under "Cookie"; setSendCookie sends a stored one back.
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

	private Map<String, String> params;
	private Response.Listener<JSONObject> listener;
	private String cookie;

	public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Request.Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	public void setSendCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copied into a new map so the cookie can be added whatever kind of map the superclass
		// returns; a null or empty cookie adds nothing.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		if (cookie != null && cookie.length() > 0) {
			headers.put("Cookie", cookie);
		}
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset named in the response headers is used, or UTF-8 when none is named.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			JSONObject jsonObject = new JSONObject(json);
			String setCookie = header(response.headers, "Set-Cookie");
			if (setCookie != null) {
				// "JSESSIONID=...; Path=/..." -> "JSESSIONID=...", the form a Cookie header takes.
				int end = setCookie.indexOf(';');
				// A "Cookie" key already present in the server's JSON is replaced.
				jsonObject.put("Cookie", end < 0 ? setCookie : setCookie.substring(0, end));
			}
			return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}

	/**
	 * Finds a header by name ignoring case, and returns the first match or null.
	 */
	private static String header(Map<String, String> headers, String name) {
		if (headers == null) {
			return null;
		}
		for (Map.Entry<String, String> e : headers.entrySet()) {
			if (name.equalsIgnoreCase(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}
}
