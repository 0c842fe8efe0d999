package com.melredor.sdk;

/**
 * One purchase: the product, its price in fen, and the order id that the back end gives it.
 */
public class MLPayParams {
	private String productId;
	private String productName;
	/**
	 * The price is in fen, so 600 is 6 yuan. It goes to the back end as a decimal string.
	 */
	private int price;
	/**
	 * This is unset until MelreDorPay fills it from the back end's answer, just before the channel
	 * pay.
	 */
	private String orderID;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
