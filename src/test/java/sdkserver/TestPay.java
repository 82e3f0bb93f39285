package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Test-only settings of the pay stand-in. reset puts its own routes back (orders unpaid); paid
 * answers the orders it takes as paid; free adds a product priced 0 to its list.
 */
public class TestPay {

	public static PayRoutes reset(SdkServer server) throws IOException {
		return new PayRoutes(server);
	}

	public static void paid(SdkServer server) throws IOException {
		PayRoutes pay = reset(server);
		server.route("pay/order", call -> {
			Answer order = pay.order(call);
			return "3001".equals(order.err) ? Answer.ok("已支付", order.data) : order;
		});
	}

	public static void free(SdkServer server) throws IOException {
		PayRoutes pay = reset(server);
		server.route("pay/list", call -> {
			JSONObject data = new JSONObject(pay.list(call).data);
			JSONArray products = data.getJSONArray("products");
			products.put(new JSONObject(products.getJSONObject(0).toString()).put("name", "free").put("money", "0"));
			return Answer.ok("获取成功", data.toString());
		});
	}
}
