package com.lorvirel.edu.finance.bean;

/**
 * The pay server's answer to a new QR-code order: the code's image URL, its status, a result code
 * and the order number.
 */
public class QRCode {

	private String qrcode;
	private String status;
	private String code;
	private String orderNum;

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

}
