/*
 * Serializable bean for one package. It holds a PackageInfo, a list of MediaInfo entries, an
 * episode count that the adapters use as their number of cells, and a deal flag. In the package
 * list, a deal of 0 marks the package as purchased.
 */
package com.lorvirel.edu.finance.bean;

import java.io.Serializable;
import java.util.List;

public class Finance implements Serializable {
	
	private static final long serialVersionUID = 3784140146988889107L;
	private long count;
	private int deal;
	private PackageInfo packageInfo;
	private List<MediaInfo> info;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int getDeal() {
		return deal;
	}

	public void setDeal(int deal) {
		this.deal = deal;
	}

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public List<MediaInfo> getInfo() {
		return info;
	}

	public void setInfo(List<MediaInfo> info) {
		this.info = info;
	}

}
