// Stands in for the app's servers (the hosts named in stubs/hosts) and WeChat's OAuth service: a small working server, state in memory, records from records.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final long DAY = 86400000L;
	// base types of the index types 41–49 (persons) and 51–59 (companies), in their order
	private static final String[] INDEX = { "31", "38", "32", "63", "36", "147", "35", "33", "40" };
	private static final String[] TEXT = { "party", "title", "案件标题", "court", "code", "q" };
	private static final String LOGIN = "请先登录";
	private static final String LIMIT = "查询失败，企业名长度不得低于2位!";
	private static final String NO_MONITOR = "请购买监控套餐!";
	private static StubServer server;

	private final JsonArray types, packages;
	private final List<JsonObject> records = new ArrayList<JsonObject>();
	private final List<User> users = new ArrayList<User>();
	private final List<Service> services = new ArrayList<Service>();
	private final List<Log> logs = new ArrayList<Log>();
	private final List<Watch> watches = new ArrayList<Watch>();
	private final List<String[]> orders = new ArrayList<String[]>();
	private final List<String> feedback = new ArrayList<String>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, String> sms = new HashMap<String, String>();
	// WeChat: code -> {appid, account}, access token -> openid, appid/account -> openid, openid -> account
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> openIds = new HashMap<String, String>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private int ids = 1000;
	private boolean broken;

	private class User {
		int id = ++ids, points;
		double balance;
		String login, nick, md5, openId;
	}

	private class Service {
		int id = ++ids, total, used;
		long start = now(), end = start + 365 * DAY;
		User user;
		JsonObject pkg;
	}

	private class Log {
		int id = ++ids;
		long time = now();
		Service service;
		String title, webId, t, url;
	}

	private class Watch {
		int id = ++ids;
		User user;
		String name;
	}

	/** Starts the server once per JVM: HTTP on 127.0.0.1:80, HTTPS (api.weixin.qq.com) on 127.0.0.1:443. */
	public static void start() {
		call("start");
	}

	/** The last registration code the SMS stand-in sent to phone, or null. */
	public static String lastSms(String phone) {
		return (String) call("sms", phone);
	}

	/** Test only: gives the user the package projectContentId as an owned service; returns its ServiceId. */
	public static int grantService(String loginName, int projectContentId) {
		return (Integer) call("service", loginName, projectContentId);
	}

	/** Test only: adds credits to the user. */
	public static void grantPoints(String loginName, int n) {
		call("points", loginName, n);
	}

	/** Test only: adds balance to the user. */
	public static void grantBalance(String loginName, double yuan) {
		call("balance", loginName, yuan);
	}

	/** Test only: while on, every request is answered with an error page that is not JSON. */
	public static void broken(boolean on) {
		call("broken", on);
	}

	/** The order numbers made for the user, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> orders(String loginName) {
		return (List<String>) call("orders", loginName);
	}

	/** The feedback received, as "text | contact", oldest first. */
	@SuppressWarnings("unchecked")
	public static List<String> feedback() {
		return (List<String>) call("feedback");
	}

	// Runs op in the copy of this class that the system class loader holds, so that each
	// Robolectric sandbox's own copy reaches the one server of the JVM.
	private static Object call(String op, Object... a) {
		Class<?> home;
		try {
			home = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			home = StubServer.class;
		}
		try {
			Method m = home.getDeclaredMethod("op", String.class, Object[].class);
			m.setAccessible(true);
			return m.invoke(null, op, a);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized Object op(String op, Object[] a) throws Exception {
		if (server == null)
			server = new StubServer();
		StubServer s = server;
		if ("sms".equals(op))
			return s.sms.get(a[0]);
		if ("feedback".equals(op))
			return new ArrayList<String>(s.feedback);
		if ("start".equals(op))
			return null;
		if ("broken".equals(op))
			return s.broken = (Boolean) a[0];
		User u = s.byLogin((String) a[0]);
		if (u == null)
			throw new IllegalArgumentException("no user " + a[0]);
		if ("points".equals(op))
			u.points += (Integer) a[1];
		else if ("balance".equals(op))
			u.balance += (Double) a[1];
		else if ("service".equals(op))
			return s.addService(u, s.pkg(String.valueOf(a[1]))).id;
		else if ("orders".equals(op))
			return s.orders.stream().filter(o -> o[1].equals(u.login)).map(o -> o[0]).collect(Collectors.toList());
		return null;
	}

	private StubServer() throws Exception {
		String dir = System.getProperty("basedir", ".") + "/stubs/server/";
		JsonObject data;
		try (Reader r = new InputStreamReader(new FileInputStream(dir + "records.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		types = data.getAsJsonArray("types");
		packages = data.getAsJsonArray("packages");
		for (JsonElement e : data.getAsJsonArray("records"))
			records.add(e.getAsJsonObject());
		records.sort(Comparator.comparingLong((JsonObject r) -> r.get("tabletime").getAsLong()).reversed());

		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(dir + "weixin.jks")) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpServer[] all = { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https };
		// started from a daemon thread, so their dispatchers are daemons too and the JVM can end
		Thread starter = daemon(() -> {
			for (HttpServer s : all) {
				s.createContext("/", StubServer::serve);
				s.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
				s.start();
			}
		});
		starter.start();
		starter.join();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	private static void serve(HttpExchange x) throws IOException {
		Object r;
		synchronized (StubServer.class) {
			try {
				r = server.answer(x);
			} catch (Exception e) {
				e.printStackTrace();
				r = no("请求错误：" + e);
			}
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (r instanceof byte[]) {
			body = (byte[]) r;
			type = "image/png";
		} else if (r instanceof String) {
			body = ((String) r).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else
			body = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", r == null ? "text/plain" : type);
		x.sendResponseHeaders(r == null ? 404 : 200, r == null ? -1 : body.length);
		if (r != null)
			x.getResponseBody().write(body);
		x.close();
	}

	private Object answer(HttpExchange x) throws Exception {
		if (broken)
			return "<html><body>服务暂不可用</body></html>";
		String path = x.getRequestURI().getPath();
		Map<String, String> q = new HashMap<String, String>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&"))
				if (p.indexOf('=') > 0)
					q.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		if (x instanceof HttpsExchange)
			return weixin(path, q);
		if (path.startsWith("/avtar/") && path.endsWith("_big.jpg"))
			return avatar(path.substring(7, path.length() - 8));
		// w is Base64 of JSON, taken as sent: '+' and '/' stay
		JsonObject w = q.containsKey("w") ? JsonParser.parseString(new String(Base64.getMimeDecoder().decode(q.get("w")), StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
		User u = sessions.get(cookie(x));
		switch (path.toLowerCase()) {
		case "/login.aspx":
			User v = byLogin(fv(w, "loginname"));
			String pwd = fv(w, "loginpwd");
			if (v == null || v.md5 == null || pwd == null || !v.md5.equals(md5(pwd)))
				return no("用户名或密码错误");
			return login(x, v);
		case "/register/phonems.aspx":
			return register(fv(w, "RegisterPhone"), fv(w, "dyPwdFirst"), q.get("ps"));
		case "/loginuser/loginwei.aspx":
			return loginWei(x, q);
		case "/oblevelcount.aspx":
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			long today = c.getTimeInMillis() / 1000;
			long added = records.stream().filter(r -> num(r, "tabletime") >= today - 86400 && num(r, "tabletime") < today).count();
			return map("TotalNum", String.valueOf(records.stream().map(r -> s(r, "party")).distinct().count()), "NewNum", String.valueOf(added));
		case "/db_any/c.aspx":
			return table(dec(q.get("tablename")));
		case "/search.aspx":
			String text = fv(w, "q");
			return list(find(r -> text != null && !text.isEmpty() && Arrays.stream(TEXT).anyMatch(k -> s(r, k) != null && s(r, k).contains(text)), fv(w, "t")), w, q.get("m"));
		case "/highsearch.aspx":
			if (usable(u, "p") == null)
				return no(u == null ? LOGIN : "请购买个人套餐");
			String name = fv(w, "name"), id = fv(w, "id");
			if (name == null)
				return no("请输入姓名");
			Predicate<JsonObject> person = name.startsWith("@") ? r -> s(r, "party").contains(name.substring(1))
					: r -> s(r, "party").equals(name) && id != null && id.equalsIgnoreCase(s(r, "idno"));
			return list(find(r -> "p".equals(s(r, "kind")) && person.test(r), fv(w, "t")), w, q.get("m"));
		case "/companysearch.aspx":
			String company = fv(w, "q") == null ? "" : dec(fv(w, "q")).trim();
			if (company.length() < 2)
				return no(LIMIT);
			if (usable(u, "c") == null)
				return no(u == null ? LOGIN : "请购买单位套餐");
			return list(find(r -> "c".equals(s(r, "kind")) && s(r, "party").contains(company), fv(w, "t")), w, q.get("m"));
		case "/app/intro":
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>功能介绍</title></head><body><h2>功能介绍</h2>"
					+ "<p>查询个人和单位的公开司法与信用记录，查看记录详情，监控关注对象的新记录。</p><h3>数据类型</h3><ul>");
			for (JsonElement t : types)
				b.append("<li>").append(s(t.getAsJsonObject(), "TName")).append("</li>");
			b.append("</ul><h3>套餐</h3><ul>");
			for (JsonElement p : packages)
				b.append("<li>").append(s(p.getAsJsonObject(), "ProjectContentName")).append("：").append(s(p.getAsJsonObject(), "TotalMaxNumber"))
						.append("m".equals(kind(p.getAsJsonObject())) ? "个监控对象，" : "篇，").append(s(p.getAsJsonObject(), "Remark")).append("</li>");
			return b.append("</ul></body></html>").toString();
		}
		if (!path.toLowerCase().matches("/(home/.*|show|monitor|feed)\\.aspx"))
			return null;
		if (u == null)
			return no(LOGIN);
		return account(path.toLowerCase(), u, w, q, "http://" + x.getRequestHeaders().getFirst("Host") + x.getRequestURI());
	}

	// the calls of a logged-in user
	private Object account(String path, User u, JsonObject w, Map<String, String> q, String url) {
		switch (path) {
		case "/home/usermessage.aspx":
			return map("UserId", u.id, "NickName", u.nick, "LoginName", u.login);
		case "/home/integerlist.aspx":
			return map("Points", u.points);
		case "/home/yuelist.aspx":
			return map("AccountBalance", u.balance);
		case "/home/integerpay.aspx":
		case "/home/yuepay.aspx":
			JsonObject p = pkg(fv(w, "projectcontentid"));
			if (p == null)
				return no("套餐不存在");
			int price = p.get("Price").getAsInt();
			if (path.contains("integer")) {
				if (u.points < price)
					return no("信用币不足");
				u.points -= price;
			} else {
				if (u.balance < price)
					return no("余额不足，请充值");
				u.balance -= price;
			}
			addService(u, p);
			return ok("购买成功：" + s(p, "ProjectContentName"));
		case "/home/myuserservice.aspx":
			List<Object> list = new ArrayList<Object>();
			for (Service s : services)
				if (s.user == u)
					list.add(map("ServiceId", s.id, "StartDay", date(s.start), "EndDay", date(s.end), "ProjectContentId", s.pkg.get("ProjectContentID").getAsInt(),
							"TotalNumber", s.used, "TotalMaxNumber", s.total));
			return list.isEmpty() ? no("您还没有套餐") : list;
		case "/home/loglist.aspx":
			Service service = services.stream().filter(s -> s.user == u && String.valueOf(s.id).equals(fv(w, "Serviceid"))).findFirst().orElse(null);
			if (service == null)
				return no("套餐不存在");
			List<Log> mine = logs.stream().filter(l -> l.service == service).sorted(Comparator.comparingInt((Log l) -> l.id).reversed()).collect(Collectors.toList());
			List<Object> rows = new ArrayList<Object>();
			for (Log l : page(mine, w, 15))
				rows.add(map("Browser", l.title, "WebID", l.webId, "LogId", l.id, "T", l.t, "LogTime", date(l.time), "Url", l.url));
			return rows.isEmpty() ? no(page(w) == 1 ? "暂无查询记录" : "没有更多记录了") : rows;
		case "/home/bay.aspx":
			String pid = dec(q.get("ProjectContentID"));
			JsonObject pk = pid == null ? null : pkg(pid);
			double money;
			try {
				money = pk != null ? pk.get("Price").getAsDouble() : Double.parseDouble(dec(q.get("OtherMoney")));
			} catch (RuntimeException e) {
				money = 0;
			}
			if (pid != null && pk == null || !(money > 0))
				return no("订单信息有误");
			String order = String.format("%tY%<tm%<td%<tH%<tM%<tS%04d", new Date(), ++ids % 10000);
			orders.add(new String[] { order, u.login, pid == null ? "充值" : pid, String.format("%.2f", money), dec(q.get("paytype")) });
			return ok(order);
		case "/home/password.aspx":
			String old = fv(w, "pxpassword"), pw = fv(w, "newpassword");
			if (u.md5 == null || old == null || !u.md5.equals(md5(old)))
				return no("原密码错误");
			if (pw == null || pw.length() < 6)
				return no("新密码长度不足6位");
			u.md5 = md5(pw);
			return ok("密码修改成功");
		case "/feed.aspx":
			String text = fv(w, "feedText");
			if (text == null || text.trim().isEmpty())
				return no("请输入反馈内容");
			feedback.add(text + " | " + fv(w, "contact"));
			return ok("提交成功");
		case "/show.aspx":
			return show(u, fv(w, "t"), fv(w, "tableid"), fv(w, "paytype"), url);
		case "/monitor.aspx":
			return monitor(u, fv(w, "type"), w);
		}
		return null;
	}

	private Object register(String phone, String code, String ps) {
		if (phone == null || !phone.matches("1\\d{10}"))
			return no("请输入正确电话号码");
		if (byLogin(phone) != null)
			return no("该手机号已注册");
		if (code == null) {
			String sent = String.format("%06d", random.nextInt(1000000));
			sms.put(phone, sent);
			System.out.println("SMS to " + phone + ": 验证码 " + sent);
			return ok("验证码已发送");
		}
		if (!code.equals(sms.get(phone)))
			return no("验证码错误");
		if (ps == null || !ps.matches("[0-9a-fA-F]{32}"))
			return no("密码格式错误");
		User u = new User();
		u.login = u.nick = phone;
		u.md5 = ps.toLowerCase();
		users.add(u);
		return ok("注册成功");
	}

	// QQ has no server here: its openId is taken as given; a WeChat openId must come with its access token
	private Object loginWei(HttpExchange x, Map<String, String> q) throws Exception {
		String type = q.get("type"), openId = dec(q.get("openId")), token = dec(q.get("accessToken"));
		if (openId == null || openId.isEmpty() || token == null || token.isEmpty() || !"qq".equals(type) && !"weixin".equals(type))
			return no("登录失败");
		if ("weixin".equals(type) && !openId.equals(tokens.get(token)))
			return no("微信授权无效");
		User u = users.stream().filter(o -> openId.equals(o.openId)).findFirst().orElse(null);
		if (u == null) {
			u = new User();
			u.login = u.openId = openId;
			String nick = q.get("nickname");
			u.nick = nick == null ? openId : URLDecoder.decode(nick, Charset.forName("qq".equals(type) ? "GB2312" : "UTF-8"));
			users.add(u);
		}
		return login(x, u);
	}

	private Object login(HttpExchange x, User u) {
		String sid = new BigInteger(128, random).toString(36);
		sessions.put(sid, u);
		x.getResponseHeaders().add("Set-Cookie", "SessionId=" + sid + "; path=/");
		return ok("登录成功");
	}

	private Object table(String name) {
		if ("Any_DataList_T".equals(name))
			return types;
		if ("SX_ProjectContentOblevel".equals(name))
			return packages;
		if (!"SX_ProjectContent".equals(name))
			return no("没有该表");
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : packages)
			list.add(map("ProjectContentID", num(e.getAsJsonObject(), "ProjectContentID"), "ProjectContentName", s(e.getAsJsonObject(), "ProjectContentName"),
					"Type", num(e.getAsJsonObject(), "Type")));
		return list;
	}

	private List<JsonObject> find(Predicate<JsonObject> match, String t) {
		Set<String> only = null;
		if (t != null && !t.trim().isEmpty()) {
			only = new HashSet<String>();
			for (String v : t.trim().split("\\s+")) {
				int n = Integer.parseInt(v);
				only.add(n > 40 && n < 50 ? INDEX[n - 41] : n > 50 && n < 60 ? INDEX[n - 51] : v);
			}
		}
		Set<String> set = only;
		return records.stream().filter(r -> (set == null || set.contains(s(r, "t"))) && match.test(r)).collect(Collectors.toList());
	}

	// m=12: counts per base type; else a page of rows
	private Object list(List<JsonObject> found, JsonObject w, String m) {
		List<Object> out = new ArrayList<Object>();
		if ("12".equals(m)) {
			for (JsonElement t : types) {
				String type = s(t.getAsJsonObject(), "T");
				long n = found.stream().filter(r -> type.equals(s(r, "t"))).count();
				if (n > 0)
					out.add(map("GroupFieldName", type, "Num", n));
			}
			return out;
		}
		for (JsonObject r : page(found, w, 20)) {
			JsonObject f = r.deepCopy();
			f.remove("party");
			f.remove("kind");
			f.remove("idno");
			if (!f.has("title") && !f.has("案件标题"))
				f.addProperty("name", s(r, "party"));
			if ("32".equals(s(r, "t")))
				f.addProperty("执行法院", s(r, "court"));
			out.add(map("FieldValue", f));
		}
		return map("TotalNumber", found.size(), "Models", out);
	}

	// a record as an HTML page, counted against the service paytype names (2 company, 3 person, else basic) and logged
	private Object show(User u, String t, String tableid, String paytype, String url) {
		JsonObject r = records.stream().filter(o -> (t == null || t.equals(s(o, "t"))) && (s(o, "_tableid").equals(tableid) || s(o, "lawcaseid") != null && s(o, "lawcaseid").equals(tableid)))
				.findFirst().orElse(null);
		if (r == null)
			return no("记录不存在");
		Service sv = usable(u, "2".equals(paytype) ? "c" : "3".equals(paytype) ? "p" : "a");
		if (sv == null)
			return no("您没有查询权限，请购买套餐");
		sv.used++;
		Log l = new Log();
		l.service = sv;
		l.title = title(r);
		l.webId = tableid;
		l.t = s(r, "t");
		l.url = url;
		logs.add(l);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(html(title(r))).append("</title></head><body><h3>")
				.append(html(title(r))).append("</h3><p>类型：").append(typeName(r)).append("</p><p>当事人：").append(html(s(r, "party")));
		String[][] rows = { { s(r, "codename"), s(r, "code") }, { "法院", s(r, "court") }, { s(r, "tabletimename"), String.format("%tF", num(r, "tabletime") * 1000) }, { "摘要", s(r, "q") } };
		for (String[] row : rows)
			if (row[0] != null && row[1] != null)
				b.append("</p><p>").append(html(row[0])).append("：").append(html(row[1]));
		return b.append("</p></body></html>").toString();
	}

	private Object monitor(User u, String type, JsonObject w) {
		if (services.stream().noneMatch(s -> s.user == u && "m".equals(kind(s.pkg)) && s.end > now()))
			return no(NO_MONITOR);
		List<Watch> mine = watches.stream().filter(o -> o.user == u).collect(Collectors.toList());
		if ("3".equals(type)) {
			String name = fv(w, "name") == null ? "" : fv(w, "name").trim();
			if (name.isEmpty())
				return no("请录入监控对象");
			if (mine.stream().anyMatch(o -> o.name.equals(name)))
				return no(name + "已在监控中");
			Service s = services.stream().filter(o -> o.user == u && "m".equals(kind(o.pkg)) && o.end > now() && o.used < o.total).findFirst().orElse(null);
			if (s == null)
				return no("监控对象数量已满");
			s.used++;
			Watch o = new Watch();
			o.user = u;
			o.name = name;
			watches.add(o);
			return ok("添加监控对象成功：" + name);
		}
		if ("7".equals(type)) {
			List<Object> out = new ArrayList<Object>();
			for (Watch o : page(mine, w, 20))
				out.add(map("MonitorID", o.id, "MonitorName", o.name));
			return out.isEmpty() ? no("没有监控对象了") : out;
		}
		Watch one = "8".equals(type) ? mine.stream().filter(o -> String.valueOf(o.id).equals(fv(w, "MonitorId"))).findFirst().orElse(null) : null;
		if ("8".equals(type) && one == null)
			return no("监控对象不存在");
		List<Watch> names = one == null ? mine : Arrays.asList(one);
		List<JsonObject> found = find(r -> names.stream().anyMatch(o -> Arrays.stream(TEXT).anyMatch(k -> s(r, k) != null && s(r, k).contains(o.name))), null);
		List<Object> out = new ArrayList<Object>();
		for (JsonObject r : page(found, w, 20))
			out.add(one == null ? map("Name", title(r), "type", typeName(r), "keyid", num(r, "_tableid"), "t", s(r, "t"))
					: map("Name", title(r), "type", typeName(r), "t", s(r, "t"), "keyid", num(r, "_tableid"), "PostTime", date(num(r, "tabletime") * 1000)));
		return map("TotalNumber", found.size(), "Models", out);
	}

	// api.weixin.qq.com: /sns/stub/authorize stands in for the WeChat app's consent
	private Object weixin(String path, Map<String, String> q) {
		String appid = dec(q.get("appid"));
		switch (path) {
		// This path has no WeChat counterpart. It issues a code at once for any appid and
		// non-empty account, without the user consent that WeChat asks for in its own app.
		case "/sns/stub/authorize":
			String account = dec(q.get("account"));
			if (appid == null || account == null || account.isEmpty())
				return map("errcode", 41001, "errmsg", "missing appid or account");
			String code = new BigInteger(96, random).toString(36);
			codes.put(code, new String[] { appid, account });
			return map("code", code);
		case "/sns/oauth2/access_token":
			// WeChat's access_token endpoint also requires the app secret. This exchange checks
			// only the code, the appid it was issued for and grant_type, so any secret, or none,
			// is accepted.
			String[] c = codes.remove(dec(q.get("code")));
			if (c == null || !c[0].equals(appid) || !"authorization_code".equals(q.get("grant_type")))
				return map("errcode", 40029, "errmsg", "invalid code");
			String openId = openIds.computeIfAbsent(c[0] + "/" + c[1], k -> "o" + new BigInteger(128, random).toString(36));
			accounts.put(openId, c[1]);
			String token = new BigInteger(160, random).toString(36);
			tokens.put(token, openId);
			// expires_in says 7200 seconds, but tokens are stored with no time, so /sns/userinfo
			// accepts them for as long as the server runs. The refresh_token is not stored, and no
			// refresh endpoint is answered, unlike WeChat.
			return map("access_token", token, "expires_in", 7200, "refresh_token", new BigInteger(160, random).toString(36), "openid", openId, "scope", "snsapi_userinfo");
		case "/sns/userinfo":
			String id = dec(q.get("openid"));
			if (id == null || !id.equals(tokens.get(dec(q.get("access_token")))))
				return map("errcode", 40001, "errmsg", "invalid credential");
			// nickname is the account string sent to the authorize path, and sex is fixed at 1.
			// headimgurl points to the image.example avatar path, which avatar answers only once a
			// user with this openid has signed in through loginWei. WeChat's other profile fields,
			// such as province, city, country and privilege, are absent.
			return map("openid", id, "nickname", accounts.get(id), "sex", 1, "headimgurl", "http://image.example/avtar/" + id + "_big.jpg");
		}
		return null;
	}

	// a plain square in a colour of the user's own, as PNG
	private Object avatar(String key) throws IOException {
		User u = users.stream().filter(o -> key.equals("uid" + o.id) || key.equals(o.openId)).findFirst().orElse(null);
		if (u == null)
			return null;
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[96 * 96];
		Arrays.fill(px, 0x406080 + (u.id * 0x2f1b37 & 0x7f7f7f));
		img.setRGB(0, 0, 96, 96, px, 0, 96);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private Service addService(User u, JsonObject p) {
		if (p == null)
			throw new IllegalArgumentException("no such package");
		Service s = new Service();
		s.user = u;
		s.pkg = p;
		s.total = p.get("TotalMaxNumber").getAsInt();
		services.add(s);
		return s;
	}

	// an unexpired service of kind (a basic, m monitor, c company, p person) with views left
	private Service usable(User u, String kind) {
		return services.stream().filter(s -> s.user == u && u != null && kind.equals(kind(s.pkg)) && s.end > now() && s.used < s.total).findFirst().orElse(null);
	}

	private static String kind(JsonObject p) {
		int t = p.get("Type").getAsInt();
		return t == 9 || t == 10 ? "m" : t == 18 || t == 24 ? "c" : t == 19 || t == 26 ? "p" : "a";
	}

	private JsonObject pkg(String id) {
		for (JsonElement e : packages)
			if (s(e.getAsJsonObject(), "ProjectContentID").equals(id))
				return e.getAsJsonObject();
		return null;
	}

	private User byLogin(String login) {
		return users.stream().filter(o -> o.login.equals(login)).findFirst().orElse(null);
	}

	private String typeName(JsonObject r) {
		for (JsonElement t : types)
			if (s(t.getAsJsonObject(), "T").equals(s(r, "t")))
				return s(t.getAsJsonObject(), "TName");
		return s(r, "t");
	}

	private static String title(JsonObject r) {
		return r.has("title") ? s(r, "title") : r.has("案件标题") ? s(r, "案件标题") : s(r, "party");
	}

	private static <T> List<T> page(List<T> all, JsonObject w, int size) {
		int n = w.has("PageSize") ? w.get("PageSize").getAsInt() : w.has("pageSize") ? w.get("pageSize").getAsInt() : size;
		int from = Math.max(page(w) - 1, 0) * n;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + n, all.size()));
	}

	private static int page(JsonObject w) {
		return w.has("PageIndex") ? w.get("PageIndex").getAsInt() : w.has("pageIndex") ? w.get("pageIndex").getAsInt() : 1;
	}

	/** The Value of a field of w, in either spelling of the field list. */
	private static String fv(JsonObject w, String name) {
		JsonElement f = w.has("FieldValue") ? w.get("FieldValue") : w.get("fieldValue");
		if (f == null || !f.getAsJsonObject().has(name))
			return null;
		JsonElement v = f.getAsJsonObject().getAsJsonObject(name).get("Value");
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	private static String s(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	private static long num(JsonObject o, String key) {
		return o.get(key).getAsLong();
	}

	private static String cookie(HttpExchange x) {
		String h = x.getRequestHeaders().getFirst("Cookie");
		if (h != null)
			for (String c : h.split(";\\s*"))
				if (c.startsWith("SessionId="))
					return c.substring(10);
		return null;
	}

	private static String dec(String s) {
		return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000 * 1000;
	}

	private static String date(long ms) {
		return "/Date(" + ms / 1000 * 1000 + ")/";
	}

	private static Map<String, Object> ok(String value) {
		return map("isSuccess", true, "value", value);
	}

	private static Map<String, Object> no(String value) {
		return map("isSuccess", false, "value", value);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}
}
