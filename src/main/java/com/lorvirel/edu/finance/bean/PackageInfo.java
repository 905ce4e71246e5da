/*
 * Serializable holder for a package. PayActivity gets it from a Finance in the currentFinance
 * extra and reads pid, pname, price and paymode from it to show the price and build orders.
 */
package com.lorvirel.edu.finance.bean;

import java.io.Serializable;

/**
 * A package as the content server describes it: id, name, price, pay mode, list icon and poster.
 */
public class PackageInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int pid;
	private String pname;
	/**
	 * A float: PayActivity formats it into the pkg_price text and sends String.valueOf of it, so
	 * 10f goes out as "10.0".
	 */
	private float price;
	private String paymode;
	private String icon;
	private String poster;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getPaymode() {
		return paymode;
	}

	public void setPaymode(String paymode) {
		this.paymode = paymode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

}
