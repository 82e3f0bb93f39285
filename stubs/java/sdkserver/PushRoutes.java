// Part of the stand-in for the SDK's game server (a game's server is not rebuilt; see SdkServer): PushRoutes.
package sdkserver;

import org.json.JSONArray;

import java.net.InetAddress;

/**
 * The server stand-in's push routes: push/init tells the client where the MQTT broker is and how
 * often to beat, push/beat answers a device's beat. The broker is a setting: the system
 * properties push.host (this machine by default), push.port (1883) and push.beat (seconds, 3600).
 */
public class PushRoutes {

	public String host = System.getProperty("push.host", InetAddress.getLoopbackAddress().getHostAddress());
	public String port = System.getProperty("push.port", "1883");
	public String beat = System.getProperty("push.beat", "3600");

	PushRoutes(SdkServer server) {
		server.route("push/init", call -> Answer.ok("推送服务", new JSONArray().put(host).put(port).put(beat).toString()));
		server.route("push/beat", call -> Answer.ok("收到", ""));
	}
}
