/*
 * Stand-in for the pay servers' .php answers (billing): the card payment server
 * (https api.shop-backend.example/yeepay/req.php), the UnionPay order server that hands out a
 * transaction number (api.shop-backend.example/yl/new/api/purchase.php) and the pay host's card
 * form (https api.payhost.example/yeepay/req.php). No payment is ever made: card payments answer
 * unpaid unless a test sets paid.
 */
package stubserver;

import java.util.Map;

public class PayApi {
	/** Set to true only by tests; the stand-in itself always answers unpaid. */
	public static volatile boolean paid = false;

	public static void register(StubServer s) {
		// Card payment: 200 only when paid, otherwise not found (the game reads anything but 200 as not paid).
		s.handle("api.shop-backend.example/yeepay/req.php", (server, host, p) -> {
			if (!paid || !complete(p, "p2_Order", "p3_Amt", "pd_FrpId", "pa8_cardNo", "pa9_cardPwd")) {
				return null;
			}
			return "r1_Code=1&p2_Order=" + p.get("p2_Order") + "&p3_Amt=" + p.get("p3_Amt");
		});
		// UnionPay: a transaction number made from the order and the money, empty without them.
		s.handle("api.shop-backend.example/yl/new/api/purchase.php", (server, host, p) -> {
			String order = p.getOrDefault("orderid", ""), money = p.getOrDefault("money", "");
			if (!order.matches("\\d+") || !money.matches("\\d+")) {
				return "";
			}
			return order + String.format("%04d", Integer.parseInt(money) % 10000);
		});
		// The pay host's card form: the answer names the order, amount, channel and card it read, unpaid.
		s.handle("api.payhost.example/yeepay/req.php", (server, host, p) -> "r1_Code=-1&p2_Order=" + p.get("p2_Order")
				+ "&p3_Amt=" + p.get("p3_Amt") + "&pd_FrpId=" + p.get("pd_FrpId") + "&pa8_cardNo=" + p.get("pa8_cardNo"));
	}

	private static boolean complete(Map<String, String> p, String... names) {
		for (String name : names) {
			if (p.get(name) == null || p.get(name).isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
