/*
 * Static helpers for the HTTP layer: they check the active network, build a client with fixed
 * timeouts and cookie policy, and read a response body into memory, gunzipping it when the server
 * says so. parseResponseBuffered adds the status code, ETag and Last-Modified to the body in a
 * RequestOptions. createConditionalGet sends stored validators back to the server, and isModified
 * compares them with a later response's headers. The only shared state is the per-request
 * timestamp written by createHttpClient and addCommonHeaders.
 */
package com.belnodex.platform.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;
import com.belnodex.platform.file2.FileUtils;

public final class NetUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	/**
	 * Checks only the type of the active network, not whether it is connected, unlike
	 * isNetworkAvailable.
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		return (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		return (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * Mobile is tested before Wi-Fi; with no active network, or any other type such as Ethernet,
	 * the result is the empty string.
	 */
	public static String getNetworkType(Context context) {
		if (isMobileConnected(context)) {
			return "3G";
		} else if (isWifiConnected(context)) {
			return "WiFi";
		}
		return "";
	}

	/**
	 * Each call returns a new client with a 30-second connect timeout and a 30-second socket read
	 * timeout; the LocalTime parameter records when the client was built, not when a request is
	 * sent.
	 */
	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
		params.setParameter("LocalTime", System.currentTimeMillis());
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		client.setParams(params);
		return client;
	}

	public static byte[] readResponseBody(HttpResponse resp) throws IOException {
		return readResponseBodyBuffered(resp, 8192);
	}

	/**
	 * bufferSize sets only the chunk size of each read; the bytes returned are the same for any
	 * positive size.
	 */
	public static byte[] readResponseBodyBuffered(HttpResponse resp,int bufferSize) throws IOException {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			in = resp.getEntity().getContent();
			Header contentEncoding = resp.getFirstHeader("Content-Encoding");
			// The body is decompressed only when Content-Encoding is gzip (in any case); any other
			// encoding is returned as received.
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			}
			byte[] buffer = new byte[bufferSize];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			return baos.toByteArray();
		} catch (IllegalStateException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			FileUtils.closeInputStream(in);
			FileUtils.closeOutputStream(baos);
		}
	}
	
	public static RequestOptions parseResponse(HttpResponse resp) throws IOException {
			return parseResponseBuffered(resp, 8192);
	}
	
	public static RequestOptions parseResponseBuffered(HttpResponse resp,int bufferSize) throws IOException {
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			in = resp.getEntity().getContent();
			Header contentEncoding = resp.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(in);
			}
			byte[] buffer = new byte[bufferSize];
			int len;
			while ((len = in.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			// The body is fully read before the options are built, so the status code and headers
			// come from the same completed response.
			RequestOptions options = new  RequestOptions();
			options.setStatusCode(resp.getStatusLine().getStatusCode());
			options.setBody(baos.toByteArray());
			String eTag=getEtag(resp);
			if(eTag!=null){
				options.setEtag(eTag);
			}
			String lastModified=getLastModified(resp);
			if(lastModified!=null){
				options.setLastModified(resp.getFirstHeader("Last-Modified").getValue());
			}
			return options;
		} catch (IllegalStateException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			FileUtils.closeInputStream(in);
			FileUtils.closeOutputStream(baos);
		}
	}
	/**
	 * Surrounding quotes are removed, so "abc" becomes abc; a weak tag such as W/"abc" does not
	 * start with a quote and is kept whole.
	 */
	public static String getEtag(HttpResponse response) {
		if (response.containsHeader("ETag")) {
			return stripQuotes(response.getFirstHeader("ETag").getValue());
		}
		return null;
	}

	public static String getLastModified(HttpResponse response) {
		if (response.containsHeader("Last-Modified")) {
			return response.getFirstHeader("Last-Modified").getValue();
		}
		return null;
	}

	private static String stripQuotes(String value) {
		if (value != null && value.startsWith("\"") && value.endsWith("\"")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	/**
	 * Null validators are left out, so with both null this is a plain GET carrying only the common
	 * headers.
	 */
	public static HttpGet createConditionalGet(String url,String lastModified, String etag) {
		HttpGet get = new HttpGet(url);
		if (lastModified != null) {
			get.addHeader("If-Modified-Since", lastModified);
		}
		if (etag != null) {
			get.addHeader("If-None-Match", etag);
		}
		addCommonHeaders(get);
		return get;
	}
	
	public static void addCommonHeaders(HttpRequest request) {
		// The timestamp is taken when the headers are added, not when the request runs.
		request.addHeader("LocalTime", Long.toString(System.currentTimeMillis()));
		request.addHeader("Accept-Encoding", "gzip,deflate");
		request.addHeader("Accept", "*/*");
		request.addHeader("Accept-Language", "en-us");
	}

	/**
	 * Starts as modified and lets a matching validator clear it; once a matching ETag has cleared
	 * the flag, Last-Modified cannot set it again. Example: stored ETag abc and server ETag ABC
	 * gives false whatever the dates are. With no stored ETag, dates Mon and Tue give true. If the
	 * server sends neither header, the result stays true.
	 */
	public static boolean isModified(String etag, String lastModified,HttpResponse response) {

		boolean modified = true;
		if (etag != null) {
			String serverEtag = getEtag(response);
			if (serverEtag != null) {
				modified = !etag.equalsIgnoreCase(serverEtag);
			}
		}
		if (lastModified != null) {
			String serverLastModified = getLastModified(response);
			if (serverLastModified != null) {
				if (modified) {
					modified = !lastModified.equalsIgnoreCase(serverLastModified);
				} else {
					modified = false;
				}
			}
		}
		return modified;
	}
}
