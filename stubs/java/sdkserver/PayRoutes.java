// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): PayRoutes.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's shop: the product list and orders. It stands in for a billing service,
 * so every order is answered unpaid.
 */
public class PayRoutes {

	/** name, money (yuan), subject, body. */
	static final String[][] PRODUCTS = { { "game1.rmb.3", "3", "300金币", "花3元购买300金币" },
			{ "game1.rmb.6", "6", "700金币", "花6元购买700金币" }, { "game1.rmb.12", "12", "1500金币", "花12元购买1500金币" } };

	private final String pic;

	PayRoutes(SdkServer server) throws IOException {
		pic = server.picture("product.png", 0xF9A825, 96, 96);
		server.route("pay/list", this::list);
		server.route("pay/order", this::order);
	}

	private JSONObject product(String[] p) throws Exception {
		return new JSONObject().put("name", p[0]).put("money", p[1]).put("subject", p[2]).put("body", p[3])
				.put("pic1", pic).put("pic1_url", pic).put("ext", "");
	}

	Answer list(Call call) throws Exception {
		JSONArray products = new JSONArray();
		for (String[] p : PRODUCTS) {
			products.put(product(p));
		}
		return Answer.ok("获取成功", new JSONObject().put("notice", "充值后金币立即到账").put("products", products).toString());
	}

	/** name= (a product of the list) or oid=&pid=&money=&ext=: the order, unpaid. */
	Answer order(Call call) throws Exception {
		Map<String, String> form = call.form();
		JSONObject order = null;
		if (form.containsKey("name")) {
			for (String[] p : PRODUCTS) {
				if (p[0].equals(form.get("name"))) {
					order = product(p).put("oid", UUID.randomUUID().toString());
				}
			}
		} else if (form.containsKey("pid")) {
			order = new JSONObject().put("name", form.get("pid")).put("money", form.get("money"))
					.put("ext", Call.decoded(form.get("ext"))).put("oid", form.get("oid"));
		}
		if (order == null) {
			return Answer.err("3002", "没有这个商品");
		}
		order.put("uid", call.user == null ? "" : call.user.uid);
		return Answer.of("3001", "支付未完成", order.toString());
	}
}
