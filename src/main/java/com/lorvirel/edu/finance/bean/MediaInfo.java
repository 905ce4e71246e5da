/*
 * Serializable holder for one episode's fields, read and written only through plain getters and
 * setters.
 */
package com.lorvirel.edu.finance.bean;

import java.io.Serializable;

/**
 * One episode of a package: id, name, play URL and poster.
 */
public class MediaInfo implements Serializable {

	/**
	 * A fixed id, so Java serialization does not derive one from the class shape and reject
	 * streams after field changes.
	 */
	private static final long serialVersionUID = 1L;
	private int mid;
	private String name;
	private String playURL;
	private String poster;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlayURL() {
		return playURL;
	}

	public void setPlayURL(String playURL) {
		this.playURL = playURL;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

}
