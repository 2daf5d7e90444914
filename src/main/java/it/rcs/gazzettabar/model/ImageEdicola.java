/*
 * Serializable mutable bean describing one image by URL, pixel width and height, and page number;
 * the int fields stay 0 and url stays null until their setters run.
 */
package it.rcs.gazzettabar.model;

import java.io.Serializable;

public class ImageEdicola  implements Serializable {
	private String url;
	private int width;
	private int height;
	private int page;

	public ImageEdicola() {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
