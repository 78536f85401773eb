/*
 * Immutable order result given as the pay callback's data: an id and a float amount, both fixed by
 * the constructor.
 */
package cn.uc.gamesdk.open;

/**
 * 充值订单
 * */
public class OrderInfo {
	private final String orderId;
	private final float orderAmount;

	public OrderInfo(String orderId, float orderAmount) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}
}
