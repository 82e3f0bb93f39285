package sdkserver;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The server stand-in's sign-in and user routes.
 */
public class UserRoutes {

	private final Random random = new Random();

	UserRoutes(SdkServer server) {
		server.route("login/code", this::smsCode);
		server.route("login", this::login);
		server.route("user/info", this::info);
	}

	/** Sends a six-digit code to the phone: printed, as an SMS gateway would deliver it. */
	Answer smsCode(Call call) {
		String phone = call.form().get("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Answer.err("1002", "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		call.server.store.smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": code " + code);
		return Answer.ok("验证码已发送", "");
	}

	/** phone and the code sent to it: answers the user's login with a new autokey. */
	Answer login(Call call) throws Exception {
		Map<String, String> form = call.des3Form();
		String phone = form.get("phone");
		String code = form.get("code");
		Store store = call.server.store;
		if (phone == null || code == null || !code.equals(store.smsCodes.get(phone))) {
			return Answer.err("1003", "验证码错误");
		}
		store.smsCodes.remove(phone);
		Store.User user = store.userOf(phone);
		store.tokens.remove(user.autokey);
		user.autokey = UUID.randomUUID().toString().replace("-", "");
		store.tokens.put(user.autokey, user);
		return Answer.okDes3("登录成功", user.login().toString());
	}

	/** The signed-in user's own profile (empty body) or another user's (DES3 uid=). */
	Answer info(Call call) throws Exception {
		if (call.user == null) {
			return Answer.NEED_LOGIN;
		}
		Store.User user = call.body.isEmpty() ? call.user : call.server.store.usersByUid.get(call.des3Form().get("uid"));
		if (user == null) {
			return Answer.err("1004", "没有这个用户");
		}
		return Answer.okDes3("获取成功", user.info().toString());
	}
}
