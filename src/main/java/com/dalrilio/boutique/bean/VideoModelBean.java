/*
 * Holds one video of an order, with title and price as strings. MyOrderActivity fills both from
 * the order's "videos" entries.
 */
package com.dalrilio.boutique.bean;

/**
 * 订单里的一个视频。
 */
public class VideoModelBean {
	private String vtitle;
	/** 价格（元），"0" 为免费 */
	private String price;

	public String getVtitle() {
		return vtitle;
	}

	public void setVtitle(String vtitle) {
		this.vtitle = vtitle;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
