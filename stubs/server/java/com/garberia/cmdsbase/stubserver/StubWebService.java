/*
 * Answers each request under one lock: a POST is parsed as a SOAP envelope, whose first header
 * element must carry, as its first two child elements, the user name and password given to the
 * constructor. The body's first element names the method, and its child elements become the
 * parameters, with dataJson parsed as JSON. Account methods run before any member lookup; the
 * other methods need a memberId and clientKey (or member_id and client_key inside dataJson) that
 * match a stored member's id and key. A thrown Fail turns into ret 1 with its err_code; otherwise
 * ret is 0 and the result goes in data. The reply JSON is escaped into a NameResult element. Sync
 * timestamps come from one counter shared by all members, so a client gets back only the rows
 * stored after the timestamp it last received.
 */
package com.garberia.cmdsbase.stubserver;

import com.garberia.cmdsbase.util.AppConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stands in for the app's .NET SOAP 1.2 web service (accounts, profile, device activation, sleep and
 * mix sync, shares) that WebServiceUtils.callDotNetWS calls, plus the plain HTTP the app fetches: photos,
 * share pages, the recommend/partners pages and the public-IP lookup of HttpUtil.GetNetIp. All state is
 * in memory; activation cards come from stubs/server/resources/cards.txt ("number pin type" per line;
 * "number type" for a card without a PIN, the wireless device's QR card).
 * SMS and e-mail are printed to the console.
 */
public class StubWebService {

	private static final String SOAP_NS = "http://www.w3.org/2003/05/soap-envelope";
	private static final String[][] FLAGS = { { "pillow", "pillow" }, { "headrest", "headrest" },
			{ "snoring", "snoring" }, { "mattress", "mattress" }, { "headband", "head_band" },
			{ "mobilephone", "mobile_phone" }, { "cmdspillow", "cmdspillow" } };
	/** Sync sections and the key of their rows. */
	private static final String[][] SYNC = { { "sleep", "sleep_id" }, { "sleep_detail", "sleep_detail_id" },
			{ "sleep_snore", "snore_id" }, { "mix_audio", "mix_audio_id" } };

	private final String user, password;
	private final Random random = new Random();
	private final List<Member> members = new ArrayList<Member>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String[]> cards = new HashMap<String, String[]>();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private final List<String> shares = new ArrayList<String>();
	private long seq, familySeq;
	private HttpServer server;
	private String base;

	private static class Member {
		int id;
		String user, password, openId, key = UUID.randomUUID().toString().replace("-", "");
		JSONObject family;
		Set<String> activated = new HashSet<String>();
		Map<String, Map<String, Row>> tables = new HashMap<String, Map<String, Row>>();
		List<Integer> audios = new ArrayList<Integer>();
	}

	private static class Row {
		final JSONObject o;
		final long stamp;

		Row(JSONObject o, long stamp) {
			this.o = o;
			this.stamp = stamp;
		}
	}

	private static class Fail extends Exception {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	public StubWebService(String user, String password) {
		this.user = user;
		this.password = password;
		try {
			for (String line : Files.readAllLines(Path.of("stubs/server/resources/cards.txt"))) {
				String[] f = line.trim().split("\\s+");
				if (f.length >= 2 && !f[0].startsWith("#")) {
					cards.put(f[0], new String[] { f.length == 3 ? f[1] : "", f[f.length - 1], null });
				}
			}
		} catch (IOException e) {
			System.out.println("StubWebService: no cards: " + e);
		}
	}

	public String start() throws IOException {
		return start(0);
	}

	/** Starts on the loopback address and returns the service URL (POST target). */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
		return base + "/Service.asmx";
	}

	/** http://host:port, the root of the pages this server serves. */
	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** The SMS stand-in: the last verify code sent to this phone and not yet used, or null. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				soap(ex);
			} else {
				get(ex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element env = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
		Element header = null, method = null;
		for (Element e : kids(env)) {
			if (e.getLocalName().equals("Header")) {
				header = e;
			} else if (e.getLocalName().equals("Body")) {
				method = kids(e).get(0);
			}
		}
		List<Element> auth = header == null || kids(header).isEmpty() ? List.of() : kids(kids(header).get(0));
		if (auth.size() < 2 || !user.equals(auth.get(0).getTextContent())
				|| !password.equals(auth.get(1).getTextContent())) {
			send(ex, 500, "application/soap+xml; charset=utf-8", envelope("<soap:Fault><soap:Code><soap:Value>"
					+ "soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
					+ "Authentication failed</soap:Text></soap:Reason></soap:Fault>"));
			return;
		}
		String name = method.getLocalName();
		Map<String, String> p = new HashMap<String, String>();
		for (Element e : kids(method)) {
			p.put(e.getLocalName(), e.getTextContent());
		}
		JSONObject d = new JSONObject(p.containsKey("dataJson") ? p.get("dataJson") : "{}");
		JSONObject r;
		try {
			JSONObject data = call(name, p, d, ex);
			r = new JSONObject().put("ret", 0).put("err_code", 0).put("msg", "ok").put("data", data);
			if (name.equals("GetMemberInfo")) {
				// its parser reads info and the activation flags from the top level
				for (Iterator<String> k = data.keys(); k.hasNext();) {
					String key = k.next();
					r.put(key, data.get(key));
				}
			}
		} catch (Fail e) {
			r = new JSONObject().put("ret", 1).put("err_code", e.code).put("msg", msg(e.code)).put("data",
					new JSONObject());
		}
		System.out.println("StubWebService " + name + " -> " + r);
		send(ex, 200, "application/soap+xml; charset=utf-8", envelope("<" + name + "Response xmlns=\""
				+ method.getNamespaceURI() + "\"><" + name + "Result>" + esc(r.toString()) + "</" + name
				+ "Result></" + name + "Response>"));
	}

	private JSONObject call(String name, Map<String, String> p, JSONObject d, HttpExchange ex) throws Exception {
		String phone = p.get("phoneNumber");
		switch (name) {
		case "GetSMSVerifyCodeForRegister":
		case "GetSMSVerifyCodeForForgotPWD":
			// a register code needs an unknown phone, a forgot-password code a registered one
			if ((find(phone) != null) == name.endsWith("Register")) {
				throw new Fail(name.endsWith("Register") ? 25 : 31);
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(phone, code);
			System.out.println("StubWebService SMS to " + phone + ": verify code " + code);
			return new JSONObject();
		case "CheckSMSVerifyCodeForRegister":
		case "CheckSMSVerifyCodeForForgotPWD":
			checkCode(phone, p.get("verifyCode"), 10020);
			return new JSONObject();
		case "ChangePasswordForForgotPWD":
			checkCode(phone, p.get("verifyCode"), 6);
			if (find(phone) == null) {
				throw new Fail(31);
			}
			smsCodes.remove(phone);
			find(phone).password = p.get("newPassword");
			return new JSONObject();
		case "Register": {
			boolean byPhone = d.optInt("type") == 2;
			if (!byPhone && d.optInt("type") != 3) {
				throw new Fail(146);
			}
			String account = d.optString(byPhone ? "phone" : "email");
			if (find(account) != null) {
				throw new Fail(byPhone ? 25 : 8);
			}
			if (byPhone) {
				checkCode(account, d.optString("verify_code"), 10020);
				smsCodes.remove(account);
			}
			newMember(account, d.optString("password"), null);
			return new JSONObject();
		}
		case "Login": {
			Member m = find(p.get("username"));
			if (m == null) {
				throw new Fail(4);
			}
			if (!m.password.equals(p.get("password"))) {
				throw new Fail(5);
			}
			return login(m);
		}
		case "LoginForOpenPlatform": {
			String openId = p.get("platformId") + ":" + p.get("openId");
			for (Member m : members) {
				if (openId.equals(m.openId)) {
					return login(m);
				}
			}
			return login(newMember(null, null, openId));
		}
		case "ResetPasswordByEmail": {
			Member m = find(p.get("email"));
			if (m == null) {
				throw new Fail(10);
			}
			m.password = String.valueOf(100000 + random.nextInt(900000));
			System.out.println("StubWebService e-mail to " + m.user + ": new password " + m.password);
			return new JSONObject();
		}
		}
		Member m = member(p.containsKey("memberId") ? p.get("memberId") : d.optString("member_id"),
				p.containsKey("clientKey") ? p.get("clientKey") : d.optString("client_key"));
		switch (name) {
		case "ChangePassword":
			if (!m.password.equals(p.get("oldPassword"))) {
				throw new Fail(22);
			}
			if (m.password.equals(p.get("newPassword"))) {
				throw new Fail(23);
			}
			m.password = p.get("newPassword");
			return new JSONObject();
		case "UploadPhoto": {
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(p.get("photoStream"));
			} catch (IllegalArgumentException e) {
				throw new Fail(147);
			}
			String photo = m.id + "_" + (photos.size() + 1) + ".jpg";
			photos.put(photo, bytes);
			return new JSONObject().put("name", photo).put("url", base + "/photo/" + photo);
		}
		case "AddFamily":
			m.family = new JSONObject().put("family_id", ++familySeq).put("name", "").put("real_name", "")
					.put("avatar", "").put("gender", 0).put("birthday", "").put("weight", 0.0).put("height", 0)
					.put("waistline", 0).put("hipline", 0).put("phone", "");
			setFamily(m, new JSONObject(p.get("infoJson")));
			return new JSONObject().put("family_id", m.family.getLong("family_id"));
		case "SetFamily":
			if (m.family == null || !p.get("familyId").equals(m.family.getString("family_id"))) {
				throw new Fail(29);
			}
			setFamily(m, new JSONObject(p.get("infoJson")));
			return new JSONObject();
		case "GetMemberInfo": {
			JSONObject f = family(m);
			return flags(m).put("info",
					new JSONObject().put("name", f.optString("name")).put("avatar", f.optString("avatar")));
		}
		case "GetMyActivate":
			return flags(m);
		case "Activate": {
			String[] card = cards.get(d.optString("card_number"));
			if (card == null || !card[0].equals(d.optString("pin_number"))) {
				throw new Fail(239);
			}
			if (!card[1].equals(d.optString("type"))) {
				throw new Fail(240);
			}
			if (card[2] != null || m.activated.contains(card[1])) {
				throw new Fail(10041);
			}
			card[2] = String.valueOf(m.id);
			m.activated.add(card[1]);
			return new JSONObject();
		}
		case "SyncNeutral":
			return sync(m, new JSONObject(p.get("data")));
		case "GetSleepDetailBySleepId": {
			String sleepId = d.optString("sleep_id");
			if (!table(m, "sleep").containsKey(sleepId)) {
				throw new Fail(11);
			}
			JSONArray details = new JSONArray(), snores = new JSONArray();
			for (Row r : table(m, "sleep_detail").values()) {
				if (sleepId.equals(r.o.optString("sleep_id")) && !r.o.optBoolean("is_deleted")) {
					details.put(r.o);
				}
			}
			for (Row r : table(m, "sleep_snore").values()) {
				if (sleepId.equals(r.o.optString("sleep_id"))) {
					snores.put(r.o);
				}
			}
			return new JSONObject().put("sleep_detail", details).put("sleep_snore", snores);
		}
		case "GetMemberAudios": {
			JSONArray audios = new JSONArray();
			for (int id : m.audios) {
				audios.put(new JSONObject().put("audio_id", String.valueOf(id)).put("type", "0").put("name", "")
						.put("url", audioUrl(id)));
			}
			return new JSONObject().put("audios", audios);
		}
		case "DeleteMemberAudio":
			if (!m.audios.remove(Integer.valueOf(d.optInt("audio_id")))) {
				throw new Fail(184);
			}
			return new JSONObject();
		case "GetAudiosURLByMixAudioId": {
			Row mix = table(m, "mix_audio").get(d.optString("mix_audio_id"));
			if (mix == null) {
				throw new Fail(175);
			}
			JSONArray audios = new JSONArray(), in = mix.o.optJSONArray("audios");
			for (int i = 0; in != null && i < in.length(); i++) {
				int id = in.getJSONObject(i).optInt("audio_id");
				audios.put(new JSONObject().put("audio_id", String.valueOf(id)).put("url", audioUrl(id)));
			}
			return new JSONObject().put("audios", audios);
		}
		case "GetMyBuyMixAudios": {
			List<Row> all = new ArrayList<Row>(table(m, "mix_audio").values());
			int size = Math.max(1, d.optInt("page_size", 10)), from = (Math.max(1, d.optInt("page_index", 1)) - 1) * size;
			JSONArray mixes = new JSONArray();
			for (Row r : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
				JSONArray audios = new JSONArray(), in = r.o.optJSONArray("audios");
				for (int i = 0; in != null && i < in.length(); i++) {
					JSONObject a = in.getJSONObject(i);
					audios.put(new JSONObject().put("audio_id", a.optString("audio_id")).put("type", a.optInt("type"))
							.put("volume", a.optInt("volume")).put("url", audioUrl(a.optInt("audio_id"))));
				}
				mixes.put(new JSONObject().put("mix_audio_id", r.o.optString("mix_audio_id"))
						.put("title", r.o.optString("title")).put("is_delete", r.o.optBoolean("is_deleted"))
						.put("icon", r.o.optString("icon_url")).put("audios", audios));
			}
			return new JSONObject().put("total_number", all.size()).put("mix_audios", mixes);
		}
		case "GetSleepReportForShare": {
			Row sleep = table(m, "sleep").get(d.optString("sleep_id"));
			if (sleep == null) {
				throw new Fail(11);
			}
			JSONObject s = sleep.o;
			return share("Sleep report", esc(s.optString("start_date") + " - " + s.optString("end_date"))
					+ "<br>score " + s.optInt("sleep_score") + ", asleep " + s.optInt("sleep_time")
					+ " min, deep " + s.optInt("deep_sleep_time") + " min, snores " + s.optInt("snore_count"));
		}
		case "GetMixAudioPreviewForShare":
			return share(d.optString("title"), "shared by " + esc(d.optString("name")) + ", "
					+ new JSONArray(d.optString("audios", "[]")).length() + " sounds");
		default:
			throw new Fail(1);
		}
	}

	/** Stores the client's changed rows and answers the sleep and mix rows changed since its timestamp. */
	private JSONObject sync(Member m, JSONObject data) throws Exception {
		long since;
		try {
			since = Long.parseLong(data.optString("timestamp", "0"));
		} catch (NumberFormatException e) {
			since = 0;
		}
		Set<String> sent = new HashSet<String>();
		for (String[] s : SYNC) {
			JSONArray rows = data.optJSONArray(s[0]);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject o = rows.getJSONObject(i);
				String id = o.optString(s[1]);
				if (s[0].equals("mix_audio")) {
					Row old = table(m, s[0]).get(id);
					o.put("type", old == null ? 0 : old.o.optInt("type"));
					o.put("icon_url", photos.containsKey(o.optString("icon")) ? base + "/photo/" + o.optString("icon") : "");
				}
				table(m, s[0]).put(id, new Row(o, ++seq));
				sent.add(s[0] + "/" + id);
			}
		}
		JSONObject reply = new JSONObject().put("timestamp", String.valueOf(seq));
		for (String section : new String[] { "sleep", "mix_audio" }) {
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Row> e : table(m, section).entrySet()) {
				if (e.getValue().stamp > since && !sent.contains(section + "/" + e.getKey())) {
					out.put(e.getValue().o);
				}
			}
			reply.put(section, out);
		}
		return reply;
	}

	private Map<String, Row> table(Member m, String name) {
		return m.tables.computeIfAbsent(name, k -> new LinkedHashMap<String, Row>());
	}

	private void checkCode(String phone, String code, int err) throws Fail {
		if (code == null || !code.trim().equals(smsCodes.get(phone))) {
			throw new Fail(err);
		}
	}

	private Member find(String account) {
		for (Member m : members) {
			if (account != null && account.equals(m.user)) {
				return m;
			}
		}
		return null;
	}

	private Member newMember(String account, String pwd, String openId) {
		Member m = new Member();
		m.id = members.size() + 1;
		m.user = account;
		m.password = pwd;
		m.openId = openId;
		// the sound catalogue: the app's own 41 first (it skips them), then the downloadable ones
		for (int id = 1; id <= 45; id++) {
			if (id != 33 && id != 34) {
				m.audios.add(id);
			}
		}
		members.add(m);
		return m;
	}

	private Member member(String id, String key) throws Fail {
		try {
			Member m = members.get(Integer.parseInt(id.trim()) - 1);
			if (m.key.equals(key)) {
				return m;
			}
		} catch (RuntimeException e) {
			// unknown member: same answer as a wrong key
		}
		throw new Fail(174);
	}

	private JSONObject login(Member m) throws Exception {
		return flags(m).put("clientKey", m.key).put("id", m.id).put("info", family(m));
	}

	private JSONObject flags(Member m) throws Exception {
		JSONObject o = new JSONObject();
		for (String[] f : FLAGS) {
			o.put("is_activate_" + f[0], m.activated.contains(f[1]));
		}
		return o;
	}

	/** The member's family as the app reads it, avatar as a URL; {} when there is none. */
	private JSONObject family(Member m) throws Exception {
		if (m.family == null) {
			return new JSONObject();
		}
		JSONObject f = new JSONObject(m.family.toString());
		return f.put("avatar", f.getString("avatar").isEmpty() ? "" : base + "/photo/" + f.getString("avatar"));
	}

	private void setFamily(Member m, JSONObject info) throws Exception {
		for (Iterator<String> k = info.keys(); k.hasNext();) {
			String key = k.next();
			m.family.put(key, info.get(key));
		}
		// the app sends a photo name or a photo URL; only the name is kept
		String avatar = m.family.optString("avatar");
		avatar = avatar.substring(avatar.lastIndexOf('/') + 1);
		m.family.put("avatar", avatar.equals("null") ? "" : avatar);
	}

	private String audioUrl(int id) {
		return base + "/audio/" + id + ".ogg";
	}

	private JSONObject share(String title, String html) throws Exception {
		shares.add(page(esc(title), html));
		return new JSONObject().put("url", base + "/share/" + shares.size() + ".html");
	}

	private void get(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String html = null;
		if (path.startsWith("/photo/") && photos.containsKey(path.substring(7))) {
			send(ex, 200, "image/jpeg", photos.get(path.substring(7)));
			return;
		} else if (path.equals("/cityjson")) {
			html = "var returnCitySN = {\"cip\": \"" + ip + "\", \"cid\": \"00\", \"cname\": \"local\"};";
		} else if (path.equals("/ip2city.asp")) {
			html = "<center>[" + ip + "]</center>";
		} else if (path.equals("/recommend.html")) {
			html = page("Recommended apps", "No recommendations yet.");
		} else if (path.equals("/partners.html")) {
			html = page("Partners", "Our partners.");
		} else if (path.matches("/share/\\d+\\.html")) {
			int n = Integer.parseInt(path.replaceAll("\\D", ""));
			html = n >= 1 && n <= shares.size() ? shares.get(n - 1) : null;
		}
		if (html == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + body + "</p></body></html>";
	}

	private static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			// A HEAD answer (ComWebActivity's check) is the status and headers only.
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static List<Element> kids(Node n) {
		List<Element> list = new ArrayList<Element>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				list.add((Element) c);
			}
		}
		return list;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String msg(int code) {
		switch (code) {
		case 4: return "Account does not exist";
		case 5: return "Wrong user name or password";
		case 6: return "No permission";
		case 8: return "E-mail already registered";
		case 10: return "E-mail wrong or not registered";
		case 11: return "Data does not exist";
		case 22: return "Old password is wrong";
		case 23: return "New password equals the old one";
		case 25: return "Phone number already registered";
		case 29: return "Family member does not belong to this member";
		case 31: return "Phone number not registered";
		case 146: return "Wrong register type";
		case 147: return "Wrong file format";
		case 174: return "Invalid client key";
		case 175: return "Mix does not exist";
		case 184: return "Not this member's audio";
		case 239: return "Wrong card number or PIN";
		case 240: return "This card is for another device";
		case 10020: return "Wrong SMS verify code";
		case 10041: return "Already activated";
		default: return "Unknown method";
		}
	}

	public static void main(String[] args) throws IOException {
		StubWebService s = new StubWebService(AppConstant.GARBERIA_SOAPHEADER_USERNAME,
				AppConstant.GARBERIA_SOAPHEADER_PASSWORD);
		System.out.println(s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
