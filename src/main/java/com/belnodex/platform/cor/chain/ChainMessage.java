/*
 * Mutable carrier passed between chain steps, holding request header options, a modified flag and
 * a cache file.
 */
package com.belnodex.platform.cor.chain;

import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;

import java.io.File;

public class ChainMessage {
	private File cacheFile;

	public RequestOptions getHeaders() {
		return headers;
	}

	public void setHeaders(RequestOptions headers) {
		this.headers = headers;
	}

	public boolean getModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Both start at Java defaults, headers null and modified false, until set.
	 */
	private RequestOptions headers;
	private boolean modified;

	public File getCacheFile() {
		return cacheFile;
	}

	public void setCacheFile(File cacheFile) {
		this.cacheFile = cacheFile;
	}
}
