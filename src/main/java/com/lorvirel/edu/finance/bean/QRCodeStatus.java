/*
 * Plain holder of four public string fields describing payment, order and QR code status.
 */
package com.lorvirel.edu.finance.bean;

public class QRCodeStatus {

	public String payStatus;
	public String orderStatus; 
	public String orderNum;
	public String qrcodeStatus;

}
