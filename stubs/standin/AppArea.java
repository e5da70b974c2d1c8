/*
 * Part of the stand-in server (see StandInServer): the vendor's app services.
 * <ul>
 * <li>apps.vendor.example/app_metadata?appName=&versionCode=&versionName=&lang=... : the latest
 * release of the asked app (versionCode, versionName, pageURL, message, updateMessage,
 * forceUpdate, enabled, extras) and its remote configs (push_message_url,
 * push_message_service_disabled, push_message_service_interval).</li>
 * <li>apps.vendor.example/push_messages?latest=N : the messages of this server's list whose
 * sequence is above N, as a JSON array of {sequence, title, desc, url, create_time,
 * expire_time}.</li>
 * <li>m.example/&lt;app&gt;.html : the app's page (latest version); m.vendor.example : the
 * vendor's "more apps" page.</li>
 * </ul>
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppArea implements StandInServer.Area {

	/*
	 * The two settings below live in system properties, so that the server answers the same
	 * whichever Robolectric sandbox loaded this class and started it.
	 */

	/** Served versionCode; 0 serves the asked versionCode (no newer release). */
	static int latestVersionCode() {
		return Integer.getInteger("standin.app.versionCode", 0);
	}

	/** Value served as the push_message_service_disabled config. */
	static boolean pushDisabled() {
		return Boolean.getBoolean("standin.app.pushDisabled");
	}

	/** Minutes between push checks, served as push_message_service_interval. */
	static final int PUSH_INTERVAL_MINUTES = 180;

	/** The vendor's apps: package name, title. */
	static final String[][] APPS = { { "com.calvinor.android.smartstock", "智能股票" },
			{ "com.calvinor.android.notes", "便签" }, { "com.calvinor.android.weather", "天气" } };

	static final class Message {
		final int sequence;
		final String title;
		final String desc;
		final int createDay;

		Message(int sequence, String title, String desc, int createDay) {
			this.sequence = sequence;
			this.title = title;
			this.desc = desc;
			this.createDay = createDay;
		}
	}

	/** The push messages, oldest first; createDay counts days back from now. */
	static final List<Message> MESSAGES = new ArrayList<Message>();

	static {
		MESSAGES.add(new Message(1, "港股通开通", "沪港通下的港股通今日开通", 20));
		MESSAGES.add(new Message(2, "节假日休市安排", "沪深交易所节假日休市安排", 10));
		MESSAGES.add(new Message(3, "新版提醒功能", "到价提醒现在可以分别设置铃声", 1));
	}

	public static void setLatestVersionCode(int versionCode) {
		System.setProperty("standin.app.versionCode", String.valueOf(versionCode));
	}

	public static void setPushDisabled(boolean disabled) {
		System.setProperty("standin.app.pushDisabled", String.valueOf(disabled));
	}

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		if ("apps.vendor.example".equals(request.host)) {
			if ("/app_metadata".equals(request.path)) {
				return StandInServer.Reply.json(metadata(request).toString());
			}
			if ("/push_messages".equals(request.path)) {
				return StandInServer.Reply.json(messages(Integer.parseInt(request.get("latest", "0"))).toString());
			}
		}
		if ("m.example".equals(request.host) && request.path.endsWith(".html")) {
			String name = request.path.substring(1, request.path.length() - 5);
			for (Message message : MESSAGES) {
				if (name.equals("news_" + message.sequence)) {
					return page(message.title, "<p>" + message.desc + "</p>");
				}
			}
			return page(titleOf(name), "<p>" + titleOf(name) + " 最新版本 " + latestName(latestVersionCode()) + "</p>");
		}
		if ("m.vendor.example".equals(request.host)) {
			StringBuilder list = new StringBuilder("<ul>");
			for (String[] app : APPS) {
				list.append("<li><a href=\"market://details?id=").append(app[0]).append("\">").append(app[1])
						.append("</a></li>");
			}
			return page("更多应用", list.append("</ul>").toString());
		}
		return null;
	}

	static JSONObject metadata(StandInServer.Request request) throws Exception {
		String appName = request.get("appName", "");
		int asked = Integer.parseInt(request.get("versionCode", "0"));
		int latest = latestVersionCode() > 0 ? latestVersionCode() : asked;
		boolean newer = latest > asked;
		String shortName = appName.substring(appName.lastIndexOf('.') + 1);

		JSONObject json = new JSONObject();
		json.put("versionCode", latest);
		json.put("versionName", newer ? latestName(latest) : request.get("versionName", ""));
		json.put("pageURL", "http://m.example/" + shortName + ".html");
		json.put("message", newer ? titleOf(shortName) + " " + latestName(latest) + " 已发布" : "");
		json.put("updateMessage", newer ? "点击下载 " + latestName(latest) : "");
		json.put("forceUpdate", false);
		json.put("enabled", true);
		json.put("extras", "");

		JSONObject configs = new JSONObject();
		configs.put("push_message_url", "http://apps.vendor.example/push_messages?app=" + shortName);
		configs.put("push_message_service_disabled", String.valueOf(pushDisabled()));
		configs.put("push_message_service_interval", String.valueOf(PUSH_INTERVAL_MINUTES));
		json.put("configs", configs);
		return json;
	}

	static JSONArray messages(int latest) throws Exception {
		long day = 24L * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		JSONArray array = new JSONArray();
		for (Message message : MESSAGES) {
			if (message.sequence > latest) {
				JSONObject json = new JSONObject();
				json.put("sequence", message.sequence);
				json.put("title", message.title);
				json.put("desc", message.desc);
				json.put("url", "http://m.example/news_" + message.sequence + ".html");
				json.put("create_time", now - message.createDay * day);
				json.put("expire_time", now + 30 * day);
				array.put(json);
			}
		}
		return array;
	}

	static String latestName(int versionCode) {
		return "1." + Math.max(versionCode - 1, 0);
	}

	static String titleOf(String shortName) {
		for (String[] app : APPS) {
			if (app[0].endsWith("." + shortName)) {
				return app[1];
			}
		}
		return shortName;
	}

	static StandInServer.Reply page(String title, String body) {
		return StandInServer.Reply.text("text/html", "<html><head><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>", "UTF-8");
	}
}
