package lendingserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvorix.app.http.GestureHasher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the lending platform's server and its custody (payment) gateway, neither of which
 * can be reached. It answers the app's form POSTs to /api/... on 127.0.0.1 (any free port) from
 * state kept in memory, loaded at start from the plain data file seed.json beside this class: no
 * users; loans with their borrowers, audit items, collateral images and other investors' bids;
 * transfers of those bids; notices; the version record. Every reply is computed from that state
 * and the request.
 * <p>
 * Custody operations answer the gateway's HTML page, whose single form posts the order to
 * /gateway/confirm (the user confirming on the bank's page). That post applies the operation and
 * answers a page calling cyvorix.result('{"exceptionCode":501,...}'), the app's page bridge.
 * There is no SMS network: each code's text is logged and kept per mobile for {@link #lastSms}.
 */
public class LendingServer {
	private static final String SALT = "SIGN_SALT_PLACEHOLDER";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-M");
	private static final DateTimeFormatter MONTH_PADDED = DateTimeFormatter.ofPattern("yyyy-MM");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final BigDecimal HUNDRED = new BigDecimal(100);
	/** exceptionCode of an ordinary refusal (the app shows its content) */
	private static final int REFUSED = 1;
	/** exceptionCode of a gateway operation that could not be applied */
	private static final int GATEWAY_FAILED = 502;
	private static final String LOW_BALANCE = "账户余额不足，请先充值";
	private static final Set<String> PUBLIC_PATHS = new HashSet<String>(Arrays.asList("/api/checkMobile",
			"/api/sendCode", "/api/verifyCode", "/api/register", "/api/updateUname", "/api/login",
			"/api/resetPwd", "/api/agreement", "/api/version", "/api/bid/list", "/api/debt/list",
			"/api/bid/detail", "/api/bid/bidUserAndAudit", "/api/bid/bidInvestList", "/api/bid/collateral",
			"/api/debt/debtDetail", "/api/debt/bidRefundList", "/api/notice/list", "/api/notice/detail"));

	private final String seedFile;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;
	private String baseUrl;
	/** base URL as the current request reached the server (its Host header) */
	private String requestBase;
	private int sequence = 1000;

	private JSONObject seed;
	private final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
	private final Map<String, User> tickets = new HashMap<String, User>();
	private final Map<String, Sms> smsSessions = new HashMap<String, Sms>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final Map<String, Loan> loans = new LinkedHashMap<String, Loan>();
	private final Map<String, Debt> debts = new LinkedHashMap<String, Debt>();
	private final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private byte[] updateFile;

	public LendingServer() {
		this(System.getProperty("lendingserver.seed", "stubs/lendingserver/seed.json"));
	}

	public LendingServer(String seedFile) {
		this.seedFile = seedFile;
	}

	/**
	 * Loads the seed and listens on 127.0.0.1 at a free port.
	 * 
	 * @return the base URL, "http://127.0.0.1:PORT"
	 */
	public synchronized String start() throws IOException {
		loadSeed(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread thread = new Thread(r, "lendingserver");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		return baseUrl;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * The last SMS text "sent" to this mobile (it holds the 6-digit code), or null.
	 */
	public synchronized String lastSms(String mobile) {
		return lastSms.get(mobile);
	}

	public static void main(String[] args) throws Exception {
		LendingServer mServer = args.length > 0 ? new LendingServer(args[0]) : new LendingServer();
		System.out.println(mServer.start());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- state

	static class User {
		String id, mobile, password, userName, realName, idNumber, custodyNo;
		/** registered, user name not chosen yet (updateUname pending) */
		boolean naming = true;
		BigDecimal balance = BigDecimal.ZERO;
		List<Card> cards = new ArrayList<Card>();
		List<Deal> deals = new ArrayList<Deal>();
		List<Message> messages = new ArrayList<Message>();
		List<Investment> investments = new ArrayList<Investment>();
		Set<String> readNotices = new HashSet<String>();
	}

	static class Card {
		String bank, cardNo;
	}

	static class Deal {
		String type, summary;
		BigDecimal amount;
		LocalDateTime time;
	}

	static class Message {
		String id, title, content;
		LocalDateTime time;
		boolean read;
	}

	static class Notice {
		String id, title, content;
		LocalDateTime time;
	}

	static class Loan {
		String id, title, productId, productName, apr, periodUnit, repaymentType, description, status;
		int period;
		BigDecimal amount, minInvest;
		LocalDateTime published, start;
		JSONObject borrower;
		JSONArray collateral;
		/** bids made directly on this loan, in time order */
		List<Investment> investments = new ArrayList<Investment>();
	}

	/** A bid on a loan, or a bought transfer of one (source set). */
	static class Investment {
		String id, name;
		Loan loan;
		User user;
		BigDecimal amount, paid;
		LocalDateTime time;
		Investment source;
		Debt debt;
		/** owned periods: fromPeriod <= no < untilPeriod */
		int fromPeriod = 1, untilPeriod = Integer.MAX_VALUE;
		/** owned periods already credited to the user */
		int settled;
	}

	static class Debt {
		String id, reason;
		Investment invest;
		BigDecimal priceRate, price;
		LocalDateTime created, end;
		Investment buyer;
	}

	static class Period {
		int no;
		LocalDateTime due;
		BigDecimal corpus, interest;

		BigDecimal total() {
			return corpus.add(interest);
		}
	}

	static class Order {
		String id, type;
		User user;
		Map<String, String> fields = new HashMap<String, String>();
		boolean done;
	}

	static class Sms {
		String mobile, code;
		LocalDateTime sent;
		boolean verified;
	}

	static class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	// ---------------------------------------------------------------- seed

	private void loadSeed(String text) throws IOException {
		seed = JSON.parseObject(text);
		LocalDateTime now = LocalDateTime.now();
		Map<String, JSONObject> borrowers = new HashMap<String, JSONObject>();
		for (Object o : seed.getJSONArray("borrowers")) {
			JSONObject b = (JSONObject) o;
			borrowers.put(b.getString("id"), b);
		}
		for (Object o : seed.getJSONArray("loans")) {
			JSONObject s = (JSONObject) o;
			Loan l = new Loan();
			l.id = s.getString("id");
			l.title = s.getString("title");
			l.productId = s.getString("product_id");
			l.productName = s.getString("product_name");
			l.apr = s.getString("apr");
			l.amount = s.getBigDecimal("amount");
			l.period = s.getIntValue("period");
			l.periodUnit = s.getString("period_unit");
			l.repaymentType = s.getString("repayment_type_id");
			l.minInvest = s.getBigDecimal("min_invest_amount");
			l.description = s.getString("description");
			l.published = ago(now, s.getJSONObject("published"));
			l.start = s.containsKey("started") ? ago(now, s.getJSONObject("started")) : null;
			l.borrower = borrowers.get(s.getString("borrower"));
			l.collateral = s.getJSONArray("collateral");
			for (Object i : s.getJSONArray("investments")) {
				JSONObject si = (JSONObject) i;
				Investment inv = new Investment();
				inv.id = nextId("I");
				inv.loan = l;
				inv.name = si.getString("name");
				inv.amount = si.getBigDecimal("amount");
				inv.paid = inv.amount;
				inv.time = ago(now, si);
				l.investments.add(inv);
			}
			l.status = s.containsKey("status") ? s.getString("status") : invested(l).compareTo(l.amount) >= 0 ? "3" : "2";
			loans.put(l.id, l);
		}
		for (Object o : seed.getJSONArray("transfers")) {
			JSONObject s = (JSONObject) o;
			Debt d = new Debt();
			d.id = s.getString("id");
			d.invest = loans.get(s.getString("loan")).investments.get(s.getIntValue("investment"));
			d.priceRate = s.getBigDecimal("priceRate");
			d.reason = s.getString("reason");
			d.created = ago(now, s.getJSONObject("created"));
			d.end = d.created.plusHours(s.getIntValue("hoursOnSale"));
			debts.put(d.id, d);
			if (s.containsKey("soldTo")) {
				JSONObject sold = s.getJSONObject("soldTo");
				sellDebt(d, null, sold.getString("name"), ago(now, sold));
			}
		}
		for (Object o : seed.getJSONArray("notices")) {
			JSONObject s = (JSONObject) o;
			Notice n = new Notice();
			n.id = s.getString("id");
			n.title = s.getString("title");
			n.content = s.getString("content");
			n.time = ago(now, s);
			notices.put(n.id, n);
		}
		JSONObject version = seed.getJSONObject("version");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("update.txt"));
		zip.write((seed.getJSONObject("platform").getString("name") + " " + version.getString("app_version")
				+ " (" + version.getIntValue("android_code") + ")\n" + version.getString("android_msg") + "\n")
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		updateFile = bytes.toByteArray();
	}

	/** now minus the seed's daysAgo / hoursAgo */
	private static LocalDateTime ago(LocalDateTime now, JSONObject o) {
		return now.minusDays(o.getIntValue("daysAgo")).minusHours(o.getIntValue("hoursAgo")).withNano(0);
	}

	private String nextId(String prefix) {
		return prefix + (++sequence);
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = route(exchange);
		} catch (Exception e) {
			e.printStackTrace();
			reply = fail(REFUSED, "服务器繁忙，请稍后再试");
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private synchronized Reply route(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		requestBase = host == null ? baseUrl : "http://" + host;
		if (path.startsWith("/images/")) {
			return image(path);
		}
		if (path.startsWith("/download/")) {
			return download(path);
		}
		Map<String, String> form = readForm(exchange.getRequestBody());
		if (path.equals("/gateway/confirm")) {
			return gatewayConfirm(form);
		}
		if (!path.startsWith("/api/")) {
			return notFound();
		}
		if (!signatureValid(form)) {
			return fail(10, "签名校验失败");
		}
		User user = tickets.get(String.valueOf(exchange.getRequestHeaders().getFirst("x-authorization")));
		if (user == null && !PUBLIC_PATHS.contains(path)) {
			return fail(20, "登录已过期，请重新登录");
		}
		if (user != null) {
			settle(user);
		}
		return api(path, form, user, exchange.getRequestHeaders().getFirst("x-authorization"));
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	/**
	 * As HttpRequest.signParams: hash(mac + date + imei + mobile + the other fields' values in key
	 * order + salt).
	 */
	private static boolean signatureValid(Map<String, String> form) {
		StringBuilder splice = new StringBuilder().append(raw(form, "_mac")).append(raw(form, "_date"))
				.append(raw(form, "_imei")).append(raw(form, "_mobile"));
		TreeMap<String, String> sorted = new TreeMap<String, String>(form);
		for (String key : Arrays.asList("_sign", "_mac", "_date", "_imei", "_mobile")) {
			sorted.remove(key);
		}
		for (String value : sorted.values()) {
			splice.append(value);
		}
		return GestureHasher.hash(splice + SALT).equals(form.get("_sign"));
	}

	private static String raw(Map<String, String> form, String key) {
		return form.get(key) == null ? "" : form.get(key);
	}

	private static String field(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value.trim();
	}

	private Reply api(String path, Map<String, String> f, User user, String ticket) {
		switch (path) {
		case "/api/checkMobile":
			return ok(usersByMobile.containsKey(field(f, "mobile")) ? "1" : "0");
		case "/api/sendCode":
			return sendCode(field(f, "mobile"));
		case "/api/verifyCode":
			return verifyCode(f);
		case "/api/register":
			return register(f);
		case "/api/updateUname":
			return updateUname(f);
		case "/api/login":
			return login(f);
		case "/api/logout":
			tickets.remove(ticket);
			return ok("已退出登录");
		case "/api/resetPwd":
			return resetPwd(f);
		case "/api/checkPassword":
			return user.password.equals(f.get("password")) ? ok("密码正确") : fail(101, "密码错误");
		case "/api/editPwd":
			return editPwd(user, f);
		case "/api/userMessage":
			return user.custodyNo == null ? noAccount() : ok(obj("realityName", user.realName, "idNumber", user.idNumber));
		case "/api/agreement":
			return agreement();
		case "/api/assets":
			return ok(assets(user));
		case "/api/queryCards":
			return queryCards(user);
		case "/api/dealRecord":
			return dealRecord(user, f);
		case "/api/queryUnreadMessage":
			return ok(obj("unreads", unreads(user)));
		case "/api/authentication":
			return user.custodyNo != null ? fail(REFUSED, "您已开通资金托管账户") : gatewayPage(newOrder("UserRegister", user), "开通资金托管账户", "");
		case "/api/bindCard":
			return user.custodyNo == null ? noAccount() : gatewayPage(newOrder("UserBindCard", user), "绑定银行卡", "");
		case "/api/recharge":
			return recharge(user, f);
		case "/api/withdrawal":
			return withdrawal(user, f);
		case "/api/bid/invest":
			return invest(user, f);
		case "/api/debt/buyDebt":
			return buyDebt(user, f);
		case "/api/bid/list":
			return ok(obj("list", page(loanList(), f, "pageNumber")));
		case "/api/debt/list":
			return ok(obj("list", page(debtList(), f, "pageNumber")));
		case "/api/bid/detail":
			return loans.containsKey(field(f, "bidId")) ? ok(loanDetail(loans.get(field(f, "bidId")))) : noLoan();
		case "/api/bid/bidUserAndAudit":
			return loans.containsKey(field(f, "bidId")) ? ok(projectDetail(loans.get(field(f, "bidId")))) : noLoan();
		case "/api/bid/bidInvestList":
			return loans.containsKey(field(f, "bidId")) ? ok(obj("list", page(bidInvestList(loans.get(field(f, "bidId"))), f, "pageNumber"))) : noLoan();
		case "/api/bid/collateral":
			return loans.containsKey(field(f, "bidId")) ? ok(obj("list", collateral(loans.get(field(f, "bidId"))))) : noLoan();
		case "/api/debt/debtDetail":
			return debts.containsKey(field(f, "debtId")) ? ok(debtDetail(debts.get(field(f, "debtId")))) : noDebt();
		case "/api/debt/bidRefundList":
			return debts.containsKey(field(f, "debtId")) ? ok(bidRefundList(debts.get(field(f, "debtId")))) : noDebt();
		case "/api/invest/list":
			return ok(obj("list", groupByMonth(user.investments, f, false)));
		case "/api/debt/userDebts":
			return ok(obj("list", groupByMonth(user.investments, f, true)));
		case "/api/queryRepamentList":
			return ok(obj("list", queryRepamentList(user, f)));
		case "/api/queryRepament":
			return ok(queryRepament(user, f));
		case "/api/messages":
			return ok(obj("list", page(messageList(user), f, "pageNumber")));
		case "/api/notice/list":
			return ok(obj("list", page(noticeList(user), f, "pageNumber")));
		case "/api/messageDetail":
			return messageDetail(user, field(f, "messageId"));
		case "/api/notice/detail":
			return noticeDetail(user, field(f, "newsId"));
		case "/api/version":
			return ok(version());
		default:
			return new Reply(404, "application/json; charset=UTF-8", json(obj("statusCode", 0, "exceptionCode", 404, "content", "接口不存在")));
		}
	}

	// ---------------------------------------------------------------- replies

	private static JSONObject obj(Object... keyValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static byte[] json(Object o) {
		return JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8);
	}

	private static Reply ok(Object content) {
		return new Reply(200, "application/json; charset=UTF-8", json(obj("statusCode", 1, "content", content)));
	}

	private static Reply fail(int exceptionCode, String message) {
		return new Reply(200, "application/json; charset=UTF-8", json(obj("statusCode", 0, "exceptionCode", exceptionCode, "content", message)));
	}

	private static Reply html(String page) {
		return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply notFound() {
		return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static Reply noAccount() {
		return fail(500, "您还没有开通资金托管账户");
	}

	private static Reply noLoan() {
		return fail(REFUSED, "标的不存在");
	}

	private static Reply noDebt() {
		return fail(REFUSED, "债权不存在");
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String time(LocalDateTime time) {
		return time == null ? "" : time.format(TIME);
	}

	/** null when the text is no positive number */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal value = new BigDecimal(text.trim());
			return value.signum() > 0 ? value : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static int number(String text, int defaultValue) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	private static <T> List<T> page(List<T> list, Map<String, String> f, String pageKey) {
		int pageNumber = Math.max(1, number(f.get(pageKey), 1));
		int pageSize = Math.max(1, number(f.get("pageSize"), 10));
		int from = Math.min(list.size(), (pageNumber - 1) * pageSize);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- account

	private Reply sendCode(String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			return fail(REFUSED, "手机号码格式错误");
		}
		Sms sms = new Sms();
		sms.mobile = mobile;
		sms.code = String.format("%06d", random.nextInt(1000000));
		sms.sent = LocalDateTime.now();
		String sessionKey = GestureHasher.encode(random.generateSeed(16));
		smsSessions.put(sessionKey, sms);
		String text = "【" + seed.getJSONObject("platform").getString("name") + "】您的验证码是" + sms.code + "，10分钟内有效，请勿告诉他人。";
		lastSms.put(mobile, text);
		System.out.println("[lendingserver] SMS to " + mobile + ": " + text);
		return ok(sessionKey);
	}

	/** the session if it is alive and for this mobile (null mobile: any) */
	private Sms smsSession(String sessionKey, String mobile) {
		Sms sms = smsSessions.get(sessionKey);
		if (sms == null || sms.sent.plusMinutes(10).isBefore(LocalDateTime.now())
				|| (mobile != null && !sms.mobile.equals(mobile))) {
			return null;
		}
		return sms;
	}

	private Reply verifyCode(Map<String, String> f) {
		Sms sms = smsSession(field(f, "sessionKey"), null);
		if (sms == null) {
			return fail(REFUSED, "验证码已失效，请重新获取");
		}
		if (!sms.code.equals(field(f, "code"))) {
			return fail(REFUSED, "验证码错误");
		}
		sms.verified = true;
		return ok("验证成功");
	}

	/** checks the verified SMS code of a register / reset step; null when it holds */
	private Reply checkSmsStep(Map<String, String> f, String mobile) {
		Sms sms = smsSession(field(f, "sessionKey"), mobile);
		if (sms == null || !sms.verified || !sms.code.equals(field(f, "smsCode"))) {
			return fail(REFUSED, "验证码已失效，请重新获取");
		}
		String password = f.get("password") == null ? "" : f.get("password");
		if (password.length() < 6 || password.length() > 20) {
			return fail(REFUSED, "密码长度必须为6—20位");
		}
		return null;
	}

	private Reply register(Map<String, String> f) {
		String mobile = field(f, "mobile");
		Reply refused = checkSmsStep(f, mobile);
		if (refused != null) {
			return refused;
		}
		if (usersByMobile.containsKey(mobile)) {
			return fail(REFUSED, "手机号码已注册");
		}
		smsSessions.remove(field(f, "sessionKey"));
		User user = new User();
		user.id = String.valueOf(++sequence);
		user.mobile = mobile;
		user.password = f.get("password");
		usersByMobile.put(mobile, user);
		message(user, "注册成功", "欢迎加入" + seed.getJSONObject("platform").getString("name") + "！开通资金托管账户后即可充值、投资。");
		return ok("注册成功");
	}

	private Reply updateUname(Map<String, String> f) {
		User user = usersByMobile.get(field(f, "mobile"));
		String name = field(f, "username");
		if (user == null || !user.naming) {
			return fail(REFUSED, "请先完成注册");
		}
		if (name.isEmpty() || name.length() > 20) {
			return fail(REFUSED, "用户名长度必须为1—20位");
		}
		for (User other : usersByMobile.values()) {
			if (other != user && name.equals(other.userName)) {
				return fail(REFUSED, "用户名已被使用");
			}
		}
		user.userName = name;
		user.naming = false;
		return ok(loginModel(user));
	}

	private Reply login(Map<String, String> f) {
		User user = usersByMobile.get(field(f, "mobile"));
		if (user == null) {
			return fail(100, "该手机号码未注册");
		}
		if (!user.password.equals(f.get("password"))) {
			return fail(101, "密码错误");
		}
		return ok(loginModel(user));
	}

	/** a new ticket for the user */
	private JSONObject loginModel(User user) {
		String ticket = GestureHasher.encode(random.generateSeed(16));
		tickets.put(ticket, user);
		return obj("mobile", user.mobile, "userName", user.userName == null ? user.mobile : user.userName,
				"photo", "/images/avatar/" + user.id + ".png", "ticket", ticket);
	}

	private void dropTickets(User user) {
		tickets.values().removeIf(u -> u == user);
	}

	private Reply resetPwd(Map<String, String> f) {
		String mobile = field(f, "mobile");
		Reply refused = checkSmsStep(f, mobile);
		if (refused != null) {
			return refused;
		}
		User user = usersByMobile.get(mobile);
		if (user == null) {
			return fail(REFUSED, "手机号码不存在");
		}
		smsSessions.remove(field(f, "sessionKey"));
		user.password = f.get("password");
		dropTickets(user);
		message(user, "登录密码已重置", "您的登录密码已通过短信验证重置，如非本人操作请联系客服。");
		return ok("密码重设成功");
	}

	private Reply editPwd(User user, Map<String, String> f) {
		String newPassword = f.get("newPassword") == null ? "" : f.get("newPassword");
		if (!user.password.equals(f.get("oldPassword"))) {
			return fail(101, "原登录密码错误");
		}
		if (newPassword.length() < 6 || newPassword.length() > 20) {
			return fail(REFUSED, "新密码长度必须为6—20位");
		}
		user.password = newPassword;
		dropTickets(user);
		message(user, "登录密码已修改", "您的登录密码已修改，请使用新密码登录。");
		return ok("密码修改成功");
	}

	private Reply agreement() {
		String name = esc(seed.getJSONObject("platform").getString("name"));
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(name)
				.append("注册协议</title></head><body><h3 style=\"text-align:center;\">").append(name).append("注册协议</h3>");
		for (Object clause : seed.getJSONArray("agreement")) {
			page.append("<p>").append(esc(clause.toString().replace("{platform}", name))).append("</p>");
		}
		page.append("<p>资金托管机构：").append(esc(seed.getJSONObject("platform").getString("custody"))).append("</p></body></html>");
		return html(page.toString());
	}

	private void message(User user, String title, String content) {
		Message m = new Message();
		m.id = nextId("M");
		m.title = title;
		m.content = "<p>" + esc(content) + "</p>";
		m.time = LocalDateTime.now().withNano(0);
		user.messages.add(m);
	}

	private void deal(User user, String type, String summary, BigDecimal amount) {
		Deal d = new Deal();
		d.type = type;
		d.summary = summary;
		d.amount = amount;
		d.time = LocalDateTime.now().withNano(0);
		user.deals.add(d);
	}

	// ---------------------------------------------------------------- money

	private JSONObject assets(User user) {
		BigDecimal frozen = BigDecimal.ZERO;
		BigDecimal receive = BigDecimal.ZERO;
		LocalDateTime now = LocalDateTime.now();
		for (Investment inv : user.investments) {
			if ("2".equals(inv.loan.status)) {
				frozen = frozen.add(inv.amount);
				continue;
			}
			for (Period p : owned(inv)) {
				if (p.due.isAfter(now)) {
					receive = receive.add(p.total());
				}
			}
		}
		JSONObject limits = seed.getJSONObject("limits");
		return obj("freezeAmount", money(frozen), "totalAmount", money(user.balance.add(frozen).add(receive)),
				"receiveAmount", money(receive), "availableBalance", money(user.balance),
				"rechargeLowest", limits.getString("rechargeLowest"), "rechargeHighest", limits.getString("rechargeHighest"));
	}

	private Reply queryCards(User user) {
		if (user.custodyNo == null) {
			return noAccount();
		}
		JSONArray cards = new JSONArray();
		for (int i = 0; i < user.cards.size(); i++) {
			Card card = user.cards.get(i);
			cards.add(obj("backName", card.bank, "cardNo", card.cardNo, "userName", user.realName,
					"isDefault", i == 0 ? "Y" : "N", "expressFlag", i == 0 ? "Y" : "N"));
		}
		return ok(cards);
	}

	private Reply dealRecord(User user, Map<String, String> f) {
		String type = field(f, "type");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = user.deals.size() - 1; i >= 0; i--) {
			Deal d = user.deals.get(i);
			// 0 all, 1 recharge, 2 withdraw, 3 deals (investments out, repayments in)
			if ("0".equals(type) || "".equals(type) || type.equals(d.type) || ("3".equals(type) && "4".equals(d.type))) {
				list.add(obj("type", d.type, "summary", d.summary, "amount", money(d.amount), "time", time(d.time)));
			}
		}
		return ok(obj("list", page(list, f, "currPage")));
	}

	private int unreads(User user) {
		int count = 0;
		for (Message m : user.messages) {
			count += m.read ? 0 : 1;
		}
		for (Notice n : notices.values()) {
			count += user.readNotices.contains(n.id) ? 0 : 1;
		}
		return count;
	}

	/** Credits the user with the periods that fell due since the last request. */
	private void settle(User user) {
		LocalDateTime now = LocalDateTime.now();
		for (Investment inv : user.investments) {
			List<Period> periods = owned(inv);
			while (inv.settled < periods.size() && !periods.get(inv.settled).due.isAfter(now)) {
				Period p = periods.get(inv.settled++);
				user.balance = user.balance.add(p.total());
				deal(user, "4", "回款：" + inv.loan.title + " 第" + p.no + "期", p.total());
				message(user, "回款到账", inv.loan.title + " 第" + p.no + "期回款" + money(p.total()) + "元已到账。");
			}
		}
	}

	// ---------------------------------------------------------------- custody gateway

	private Order newOrder(String type, User user, String... fields) {
		Order o = new Order();
		o.id = "CY" + LocalDateTime.now().format(ORDER_TIME) + (++sequence);
		o.type = type;
		o.user = user;
		for (int i = 0; i < fields.length; i += 2) {
			o.fields.put(fields[i], fields[i + 1]);
		}
		orders.put(o.id, o);
		return o;
	}

	/**
	 * The gateway's page: one form posting the order (hidden fields) to /gateway/confirm, with the
	 * inputs the user fills for opening an account or binding a card.
	 */
	private Reply gatewayPage(Order o, String title, String summary) {
		String custody = esc(seed.getJSONObject("platform").getString("custody"));
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>").append(custody)
				.append("</title></head><body><h3>").append(custody).append(" - ").append(title).append("</h3>")
				.append("<p>订单号：").append(o.id).append("</p>").append(summary)
				.append("<form method=\"post\" action=\"").append(requestBase).append("/gateway/confirm\">")
				.append("<input type=\"hidden\" name=\"orderId\" value=\"").append(o.id).append("\"/>")
				.append("<input type=\"hidden\" name=\"type\" value=\"").append(o.type).append("\"/>");
		for (Map.Entry<String, String> e : new TreeMap<String, String>(o.fields).entrySet()) {
			page.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(esc(e.getValue())).append("\"/>");
		}
		if ("UserRegister".equals(o.type)) {
			page.append("<p>真实姓名：<input type=\"text\" name=\"realName\" value=\"\"/></p>")
					.append("<p>身份证号：<input type=\"text\" name=\"idNumber\" value=\"\"/></p>");
		} else if ("UserBindCard".equals(o.type)) {
			page.append("<p>开户银行：<select name=\"bankName\">");
			for (Object bank : seed.getJSONArray("banks")) {
				page.append("<option value=\"").append(esc(bank.toString())).append("\">").append(esc(bank.toString())).append("</option>");
			}
			page.append("</select></p><p>银行卡号：<input type=\"text\" name=\"cardNo\" value=\"\"/></p>");
		}
		page.append("<input type=\"submit\" value=\"确认提交\"/></form></body></html>");
		return html(page.toString());
	}

	/** The page the gateway answers once an order is confirmed: it calls the app's bridge. */
	private static Reply resultPage(String type, int exceptionCode, String content) {
		String callback = JSON.toJSONString(obj("exceptionCode", exceptionCode, "type", type, "content", content))
				.replace("\\", "\\\\").replace("'", "\\'");
		return html("<html><head><meta charset=\"UTF-8\"><title>处理结果</title></head><body><p>" + esc(content)
				+ "</p><script type=\"text/javascript\">cyvorix.result('" + callback + "');</script></body></html>");
	}

	private Reply gatewayConfirm(Map<String, String> f) {
		Order o = orders.get(field(f, "orderId"));
		if (o == null || o.done) {
			return resultPage(o == null ? field(f, "type") : o.type, GATEWAY_FAILED, o == null ? "订单不存在" : "订单已处理，请勿重复提交");
		}
		o.done = true;
		User user = o.user;
		settle(user);
		switch (o.type) {
		case "UserRegister":
			return confirmed(o, openAccount(user, field(f, "realName"), field(f, "idNumber").toUpperCase()), "开户成功");
		case "UserBindCard":
			return confirmed(o, bindCard(user, field(f, "bankName"), field(f, "cardNo").replace(" ", "")), "绑卡成功");
		case "NetSave":
			BigDecimal money = new BigDecimal(o.fields.get("money"));
			user.balance = user.balance.add(money);
			deal(user, "1", "网银充值", money);
			message(user, "充值成功", "您已成功充值" + money(money) + "元。");
			return confirmed(o, null, "充值成功，充值金额" + money(money) + "元");
		case "Cash":
			return confirmed(o, withdraw(user, new BigDecimal(o.fields.get("amount"))), "提现申请成功");
		case "InitiativeTender":
			return confirmed(o, tender(user, loans.get(o.fields.get("bidId")), new BigDecimal(o.fields.get("investAmount"))), "投资成功");
		case "CreditAssign":
			return confirmed(o, assign(user, debts.get(o.fields.get("debtId"))), "债权购买成功");
		default:
			return confirmed(o, "未知业务类型", null);
		}
	}

	/** 501 and the success text, or the gateway's failure code and the reason */
	private static Reply confirmed(Order o, String refused, String success) {
		return resultPage(o.type, refused == null ? 501 : GATEWAY_FAILED, refused == null ? success : refused);
	}

	private String openAccount(User user, String realName, String idNumber) {
		if (user.custodyNo != null) {
			return "您已开通资金托管账户";
		}
		if (!realName.matches("[^\\d\\s]{2,20}")) {
			return "请填写正确的真实姓名";
		}
		if (!idNumber.matches("\\d{17}[\\dX]")) {
			return "身份证号码格式错误";
		}
		for (User other : usersByMobile.values()) {
			if (idNumber.equals(other.idNumber)) {
				return "该身份证号码已开户";
			}
		}
		user.realName = realName;
		user.idNumber = idNumber;
		user.custodyNo = "CY" + user.id + idNumber.substring(14);
		message(user, "资金托管账户开通成功", "您的资金托管账户已开通，托管账号" + user.custodyNo + "。");
		return null;
	}

	private String bindCard(User user, String bank, String cardNo) {
		if (!seed.getJSONArray("banks").contains(bank)) {
			return "请选择开户银行";
		}
		if (!cardNo.matches("\\d{16,19}")) {
			return "银行卡号格式错误";
		}
		for (Card card : user.cards) {
			if (card.cardNo.equals(cardNo)) {
				return "该银行卡已绑定";
			}
		}
		Card card = new Card();
		card.bank = bank;
		card.cardNo = cardNo;
		user.cards.add(card);
		message(user, "银行卡绑定成功", "您已绑定" + bank + "尾号" + tail(cardNo) + "的银行卡。");
		return null;
	}

	private static String tail(String cardNo) {
		return cardNo.substring(cardNo.length() - 4);
	}

	/** a refusal of an operation's request: 303 when the balance is short */
	private static Reply refuse(String refused) {
		return fail(LOW_BALANCE.equals(refused) ? 303 : REFUSED, refused);
	}

	private Reply recharge(User user, Map<String, String> f) {
		if (user.custodyNo == null) {
			return noAccount();
		}
		BigDecimal money = amount(field(f, "money"));
		JSONObject limits = seed.getJSONObject("limits");
		BigDecimal lowest = limits.getBigDecimal("rechargeLowest");
		BigDecimal highest = limits.getBigDecimal("rechargeHighest");
		if (money == null || money.compareTo(lowest) < 0 || money.compareTo(highest) > 0) {
			return fail(REFUSED, "充值金额需在" + lowest + "至" + highest + "元之间");
		}
		return gatewayPage(newOrder("NetSave", user, "money", money(money)), "网银充值", "<p>充值金额：" + money(money) + "元</p>");
	}

	/** why this withdrawal can't be made, or null */
	private static String withdrawRefusal(User user, BigDecimal amount) {
		if (amount == null) {
			return "请输入正确的提现金额";
		}
		if (user.cards.isEmpty()) {
			return "请先绑定银行卡";
		}
		return amount.compareTo(user.balance) > 0 ? "提现金额不能大于账户余额" : null;
	}

	private Reply withdrawal(User user, Map<String, String> f) {
		if (user.custodyNo == null) {
			return noAccount();
		}
		BigDecimal amount = amount(field(f, "amount"));
		String refused = withdrawRefusal(user, amount);
		if (refused != null) {
			return refuse(refused);
		}
		Card card = user.cards.get(0);
		return gatewayPage(newOrder("Cash", user, "amount", money(amount)), "提现",
				"<p>提现金额：" + money(amount) + "元</p><p>到账银行卡：" + esc(card.bank) + " 尾号" + tail(card.cardNo) + "</p>");
	}

	private String withdraw(User user, BigDecimal amount) {
		String refused = withdrawRefusal(user, amount);
		if (refused != null) {
			return refused;
		}
		Card card = user.cards.get(0);
		user.balance = user.balance.subtract(amount);
		deal(user, "2", "提现至" + card.bank + "(" + tail(card.cardNo) + ")", amount);
		message(user, "提现申请成功", "您提现的" + money(amount) + "元将在1-3个工作日到账。");
		return null;
	}

	/** why this investment can't be made, or null */
	private static String tenderRefusal(User user, Loan loan, BigDecimal amount) {
		if (loan == null) {
			return "标的不存在";
		}
		if (!"2".equals(loan.status)) {
			return "该标的已满标";
		}
		if (amount == null || amount.compareTo(loan.minInvest) < 0) {
			return "投资金额需大于" + loan.minInvest.toPlainString() + "元";
		}
		if (amount.remainder(loan.minInvest).signum() != 0) {
			return "投资金额需为" + loan.minInvest.toPlainString() + "的整数倍";
		}
		if (amount.compareTo(loan.amount.subtract(invested(loan))) > 0) {
			return "投资金额不能大于剩余可投金额";
		}
		return user.balance.compareTo(amount) < 0 ? LOW_BALANCE : null;
	}

	private Reply invest(User user, Map<String, String> f) {
		if (user.custodyNo == null) {
			return noAccount();
		}
		Loan loan = loans.get(field(f, "bidId"));
		BigDecimal amount = amount(field(f, "investAmount"));
		String refused = tenderRefusal(user, loan, amount);
		if (refused != null) {
			return refuse(refused);
		}
		return gatewayPage(newOrder("InitiativeTender", user, "bidId", loan.id, "investAmount", money(amount)), "投标",
				"<p>投资项目：" + esc(loan.title) + "</p><p>投资金额：" + money(amount) + "元</p>");
	}

	private String tender(User user, Loan loan, BigDecimal amount) {
		String refused = tenderRefusal(user, loan, amount);
		if (refused != null) {
			return refused;
		}
		Investment inv = new Investment();
		inv.id = nextId("I");
		inv.loan = loan;
		inv.user = user;
		inv.name = user.realName;
		inv.amount = amount;
		inv.paid = amount;
		inv.time = LocalDateTime.now().withNano(0);
		loan.investments.add(inv);
		user.investments.add(inv);
		user.balance = user.balance.subtract(amount);
		if (invested(loan).compareTo(loan.amount) >= 0) {
			loan.status = "3";
		}
		deal(user, "3", "投资：" + loan.title, amount);
		message(user, "投资成功", "您已成功投资" + loan.title + "，金额" + money(amount) + "元。");
		return null;
	}

	/** why this transfer can't be bought, or null */
	private static String assignRefusal(User user, Debt debt) {
		if (debt == null) {
			return "债权不存在";
		}
		if (!"1".equals(debtStatus(debt))) {
			return "该债权已转让或已过期";
		}
		if (debt.invest.user == user) {
			return "不能购买自己的债权";
		}
		return user.balance.compareTo(price(debt)) < 0 ? LOW_BALANCE : null;
	}

	private Reply buyDebt(User user, Map<String, String> f) {
		if (user.custodyNo == null) {
			return noAccount();
		}
		Debt debt = debts.get(field(f, "debtId"));
		String refused = assignRefusal(user, debt);
		if (refused != null) {
			return refuse(refused);
		}
		return gatewayPage(newOrder("CreditAssign", user, "debtId", debt.id, "price", money(price(debt))), "债权转让",
				"<p>债权项目：" + esc(debt.invest.loan.title) + "</p><p>转让价格：" + money(price(debt)) + "元</p>");
	}

	private String assign(User user, Debt debt) {
		String refused = assignRefusal(user, debt);
		if (refused != null) {
			return refused;
		}
		BigDecimal price = price(debt);
		user.balance = user.balance.subtract(price);
		sellDebt(debt, user, user.realName, LocalDateTime.now().withNano(0));
		deal(user, "3", "购买债权：" + debt.invest.loan.title, price);
		message(user, "债权购买成功", "您已成功购买" + debt.invest.loan.title + "的债权，支付" + money(price) + "元。");
		return null;
	}

	/** Moves the periods still to come from the seller's investment to the buyer's. */
	private void sellDebt(Debt debt, User buyer, String name, LocalDateTime time) {
		Investment source = debt.invest;
		List<Period> all = schedule(source);
		BigDecimal principal = BigDecimal.ZERO;
		int from = all.size() + 1;
		for (Period p : all) {
			if (p.due.isAfter(time)) {
				from = Math.min(from, p.no);
				principal = principal.add(p.corpus);
			}
		}
		debt.price = principal.multiply(debt.priceRate).setScale(2, RoundingMode.HALF_UP);
		Investment inv = new Investment();
		inv.id = nextId("I");
		inv.loan = source.loan;
		inv.user = buyer;
		inv.name = name;
		inv.amount = principal;
		inv.paid = debt.price;
		inv.time = time;
		inv.source = source;
		inv.debt = debt;
		inv.fromPeriod = from;
		source.untilPeriod = from;
		debt.buyer = inv;
		if (buyer != null) {
			buyer.investments.add(inv);
		}
	}

	// ---------------------------------------------------------------- loans

	private static BigDecimal invested(Loan loan) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Investment inv : loan.investments) {
			sum = sum.add(inv.amount);
		}
		return sum;
	}

	private static String repaymentName(String type) {
		return "2".equals(type) ? "按月付息，到期还本" : "3".equals(type) ? "一次性还本付息" : "等额本息";
	}

	/**
	 * The repayment periods of an amount lent on a loan from start: monthly (等额本息, or interest
	 * monthly and principal last), or one period at the end; a loan in days has one period.
	 */
	private static List<Period> schedule(Loan loan, BigDecimal amount, LocalDateTime start) {
		List<Period> periods = new ArrayList<Period>();
		BigDecimal apr = new BigDecimal(loan.apr).divide(HUNDRED);
		if ("1".equals(loan.periodUnit) || "3".equals(loan.repaymentType)) {
			boolean days = "1".equals(loan.periodUnit);
			int months = "-1".equals(loan.periodUnit) ? loan.period * 12 : loan.period;
			BigDecimal interest = days ? amount.multiply(apr).multiply(new BigDecimal(loan.period)).divide(new BigDecimal(365), 2, RoundingMode.HALF_UP)
					: amount.multiply(apr).multiply(new BigDecimal(months)).divide(new BigDecimal(12), 2, RoundingMode.HALF_UP);
			periods.add(period(1, days ? start.plusDays(loan.period) : start.plusMonths(months), amount, interest));
			return periods;
		}
		int months = "-1".equals(loan.periodUnit) ? loan.period * 12 : loan.period;
		double rate = apr.doubleValue() / 12;
		BigDecimal installment = new BigDecimal(amount.doubleValue() * rate * Math.pow(1 + rate, months) / (Math.pow(1 + rate, months) - 1));
		BigDecimal remaining = amount;
		for (int no = 1; no <= months; no++) {
			BigDecimal interest = remaining.multiply(new BigDecimal(rate)).setScale(2, RoundingMode.HALF_UP);
			BigDecimal corpus;
			if (no == months) {
				corpus = remaining;
			} else if ("2".equals(loan.repaymentType)) {
				corpus = BigDecimal.ZERO;
			} else {
				corpus = installment.subtract(interest).setScale(2, RoundingMode.HALF_UP);
			}
			remaining = remaining.subtract(corpus);
			periods.add(period(no, start.plusMonths(no), corpus, interest));
		}
		return periods;
	}

	private static Period period(int no, LocalDateTime due, BigDecimal corpus, BigDecimal interest) {
		Period p = new Period();
		p.no = no;
		p.due = due;
		p.corpus = corpus.setScale(2, RoundingMode.HALF_UP);
		p.interest = interest.setScale(2, RoundingMode.HALF_UP);
		return p;
	}

	/** all periods of a direct bid */
	private static List<Period> schedule(Investment bid) {
		return schedule(bid.loan, bid.amount, bid.time);
	}

	/** the periods this investment receives */
	private static List<Period> owned(Investment inv) {
		List<Period> owned = new ArrayList<Period>();
		for (Period p : schedule(inv.source != null ? inv.source : inv)) {
			if (p.no >= inv.fromPeriod && p.no < inv.untilPeriod) {
				owned.add(p);
			}
		}
		return owned;
	}

	private static BigDecimal interestOf(List<Period> periods) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Period p : periods) {
			sum = sum.add(p.interest);
		}
		return sum;
	}

	private JSONObject loanItem(Loan l) {
		BigDecimal invested = invested(l);
		return obj("id", l.id, "product_id", l.productId, "title", l.title, "apr", l.apr, "amount", money(l.amount),
				"has_invested_amount", money(invested), "loan_schedule", money(invested.multiply(HUNDRED).divide(l.amount, 2, RoundingMode.DOWN)),
				"period", String.valueOf(l.period), "period_unit", l.periodUnit, "repayment_type_id", l.repaymentType,
				"min_invest_amount", l.minInvest.toPlainString(), "status", l.status);
	}

	private List<JSONObject> loanList() {
		List<Loan> sorted = new ArrayList<Loan>(loans.values());
		sorted.sort(Comparator.comparing((Loan l) -> l.published).reversed());
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Loan l : sorted) {
			list.add(loanItem(l));
		}
		return list;
	}

	private JSONObject loanDetail(Loan l) {
		JSONObject o = loanItem(l);
		o.put("residualAmount", money(l.amount.subtract(invested(l))));
		o.put("repayment_type_name", repaymentName(l.repaymentType));
		o.put("referEarnings", money(interestOf(schedule(l, new BigDecimal(10000), LocalDateTime.now()))));
		o.put("description", l.description);
		return o;
	}

	private JSONObject projectDetail(Loan loan) {
		JSONObject b = loan.borrower;
		int success = 0;
		int normal = 0;
		BigDecimal loanAmount = BigDecimal.ZERO;
		BigDecimal pending = BigDecimal.ZERO;
		LocalDateTime now = LocalDateTime.now();
		for (Loan l : loans.values()) {
			if (l.borrower != b || "2".equals(l.status)) {
				continue;
			}
			success++;
			loanAmount = loanAmount.add(l.amount);
			for (Period p : schedule(l, l.amount, l.start != null ? l.start : now)) {
				if (p.due.isAfter(now)) {
					pending = pending.add(p.total());
				} else {
					normal++;
				}
			}
		}
		JSONArray audits = new JSONArray();
		JSONArray items = b.getJSONArray("auditItems");
		for (int i = 0; i < items.size(); i++) {
			JSONObject item = items.getJSONObject(i);
			audits.add(obj("auditItemId", String.valueOf(i + 1), "itemName", item.getString("itemName"),
					"status", item.getString("status"), "suggestion", item.getString("suggestion"), "id", b.getString("id") + "-" + (i + 1)));
		}
		return obj("id", b.getString("id"), "userType", b.getString("userType"), "reality_name", b.getString("reality_name"),
				"sex", b.getString("sex"), "id_number", b.getString("id_number"), "personSchoolingName", b.getString("personSchoolingName"),
				"maritalName", b.getString("maritalName"), "houseName", b.getString("houseName"), "carName", b.getString("carName"),
				"legalPersonsName", b.getString("legalPersonsName"), "legalPersonsCard", b.getString("legalPersonsCard"),
				"legalPersonsSex", b.getString("legalPersonsSex"), "financialCount", b.getString("financialCount"),
				"registerTime", now.minusDays(b.getIntValue("registeredDaysAgo")).format(DAY),
				"successBidCount", String.valueOf(success), "normalRepaymentCount", String.valueOf(normal), "overdueRepaymentCount", "0",
				"loanAmount", money(loanAmount), "pendingRepaymentAmount", money(pending), "receivingAmount", "0.00",
				"auditItems", audits);
	}

	private List<JSONObject> bidInvestList(Loan loan) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = loan.investments.size() - 1; i >= 0; i--) {
			Investment inv = loan.investments.get(i);
			list.add(obj("name", inv.name, "time", time(inv.time), "invest_amount", money(inv.amount)));
		}
		return list;
	}

	private JSONArray collateral(Loan loan) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < loan.collateral.size(); i++) {
			JSONObject c = loan.collateral.getJSONObject(i);
			list.add(obj("id", loan.id + "-" + (i + 1), "title", c.getString("title"), "file_path",
					"/images/collateral/" + loan.id + "/" + (i + 1) + ".png", "is_visible", "1", "group_number", c.getString("group_number")));
		}
		return list;
	}

	// ---------------------------------------------------------------- transfers

	/** "1" on sale, "2" sold, "3" sale time over */
	private static String debtStatus(Debt d) {
		return d.buyer != null ? "2" : LocalDateTime.now().isBefore(d.end) ? "1" : "3";
	}

	/** the price paid, or while on sale the principal still due at the seed's rate */
	private static BigDecimal price(Debt d) {
		if (d.price != null) {
			return d.price;
		}
		BigDecimal principal = BigDecimal.ZERO;
		LocalDateTime now = LocalDateTime.now();
		for (Period p : schedule(d.invest)) {
			if (p.due.isAfter(now)) {
				principal = principal.add(p.corpus);
			}
		}
		return principal.multiply(d.priceRate).setScale(2, RoundingMode.HALF_UP);
	}

	private JSONObject debtDetail(Debt d) {
		Loan l = d.invest.loan;
		List<Period> all = schedule(d.invest);
		LocalDateTime now = LocalDateTime.now();
		BigDecimal principal = BigDecimal.ZERO;
		BigDecimal due = BigDecimal.ZERO;
		BigDecimal received = BigDecimal.ZERO;
		int receivedPeriods = 0;
		LocalDateTime next = null;
		for (Period p : all) {
			if (p.due.isAfter(now)) {
				principal = principal.add(p.corpus);
				due = due.add(p.total());
				next = next == null ? p.due : next;
			} else {
				received = received.add(p.total());
				receivedPeriods++;
			}
		}
		return obj("id", d.id, "bid_id", l.id, "product_id", l.productId, "product_name", l.productName, "product_icon", "",
				"title", l.title, "apr", l.apr, "duePrincipal", money(principal), "transfer_price", money(price(d)),
				"debt_amount", money(due), "invest_periods", String.valueOf(all.size()), "has_received_periods", String.valueOf(receivedPeriods),
				"overdue_received_periods", "0", "end_time", time(d.end), "receive_money", money(due), "has_receive_money", money(received),
				"repayment_time", time(next), "repayment_type_id", l.repaymentType, "repayment_type_name", repaymentName(l.repaymentType),
				"transfer_reason", d.reason, "credit_level_id", "", "credit_image", "", "status", debtStatus(d),
				"create_time", time(d.created), "description", l.description);
	}

	private List<JSONObject> debtList() {
		List<Debt> sorted = new ArrayList<Debt>(debts.values());
		sorted.sort(Comparator.comparing((Debt d) -> d.created).reversed());
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Debt d : sorted) {
			JSONObject detail = debtDetail(d);
			JSONObject item = new JSONObject(true);
			for (String key : Arrays.asList("id", "bid_id", "title", "apr", "duePrincipal", "debt_amount", "transfer_price", "status")) {
				item.put(key, detail.get(key));
			}
			list.add(item);
		}
		return list;
	}

	private JSONArray bidRefundList(Debt d) {
		JSONArray list = new JSONArray();
		LocalDateTime now = LocalDateTime.now();
		Investment owner = d.buyer != null ? d.buyer : d.invest;
		for (Period p : schedule(d.invest)) {
			boolean received = !p.due.isAfter(now);
			JSONObject o = obj("id", d.id + "-" + p.no, "bid_id", d.invest.loan.id, "invest_id", owner.id,
					"mer_bill_no", "RP" + d.id + p.no, "title", d.invest.loan.title, "receive_time", time(p.due),
					"receive_corpus", money(p.corpus), "receive_interest", money(p.interest), "overdue_fine", "0.00",
					"status", received ? "0" : "-5", "periods", String.valueOf(p.no), "prepayment", Boolean.FALSE,
					"receive_amount", money(p.total()), "periodsTotleAmount", money(p.total()));
			if (received) {
				o.put("real_receive_time", time(p.due));
				o.put("real_receive_corpus", money(p.corpus));
				o.put("real_receive_interest", money(p.interest));
				o.put("realReceiveAmount", money(p.total()));
			}
			list.add(o);
		}
		return list;
	}

	// ---------------------------------------------------------------- records

	private static String nextReceiveTime(List<Period> periods) {
		LocalDateTime now = LocalDateTime.now();
		for (Period p : periods) {
			if (p.due.isAfter(now)) {
				return time(p.due);
			}
		}
		return "";
	}

	/** investments of one kind, newest first, grouped by month of investing */
	private List<JSONObject> groupByMonth(List<Investment> investments, Map<String, String> f, boolean bought) {
		List<Investment> mine = new ArrayList<Investment>();
		for (Investment inv : investments) {
			if ((inv.source != null) == bought) {
				mine.add(0, inv);
			}
		}
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (Investment inv : page(mine, f, "currPage")) {
			String month = inv.time.format(MONTH);
			JSONObject group = groups.get(month);
			if (group == null) {
				group = obj("time", month, "invests", "0", "list", new JSONArray());
				groups.put(month, group);
			}
			group.put("invests", String.valueOf(group.getJSONArray("list").size() + 1));
			List<Period> periods = owned(inv);
			Loan l = inv.loan;
			if (bought) {
				BigDecimal surplus = BigDecimal.ZERO;
				for (Period p : periods) {
					surplus = p.due.isAfter(LocalDateTime.now()) ? surplus.add(p.total()) : surplus;
				}
				group.getJSONArray("list").add(obj("id", inv.debt.id, "bidId", l.id, "productId", l.productId, "title", l.title,
						"amount", money(inv.paid), "surplusAmount", money(surplus), "nextReceiveTime", nextReceiveTime(periods)));
			} else {
				String next = nextReceiveTime(periods);
				String status = inv.untilPeriod != Integer.MAX_VALUE ? "6" : "2".equals(l.status) ? "2" : next.isEmpty() ? "4" : "3";
				group.getJSONArray("list").add(obj("id", l.id, "productId", l.productId, "title", l.title, "transferStatus", status,
						"correctInterest", money(interestOf(periods)), "investAmount", money(inv.amount), "period", String.valueOf(l.period),
						"periodUnit", l.periodUnit, "nextReceiveTime", next));
			}
		}
		return new ArrayList<JSONObject>(groups.values());
	}

	/** every period the user receives, as a repayment item, in due order */
	private List<JSONObject> repayments(User user) {
		List<Object[]> entries = new ArrayList<Object[]>();
		for (Investment inv : user.investments) {
			int total = schedule(inv.source != null ? inv.source : inv).size();
			for (Period p : owned(inv)) {
				entries.add(new Object[] { p, inv, total });
			}
		}
		entries.sort(Comparator.comparing(e -> ((Period) e[0]).due));
		LocalDateTime now = LocalDateTime.now();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object[] e : entries) {
			Period p = (Period) e[0];
			Loan l = ((Investment) e[1]).loan;
			boolean received = !p.due.isAfter(now);
			list.add(obj("productId", l.productId, "title", l.title, "periods", String.valueOf(p.no), "totalPeriods", String.valueOf(e[2]),
					"status", received ? "0" : "-5", "prepayment", Boolean.FALSE, "amount", money(p.total()),
					"realAmount", received ? money(p.total()) : "0.00", "receiveTime", time(p.due), "realReceiveTime", received ? time(p.due) : ""));
		}
		return list;
	}

	private List<JSONObject> queryRepamentList(User user, Map<String, String> f) {
		boolean repaid = "1".equals(field(f, "type"));
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject r : repayments(user)) {
			if ("0".equals(r.getString("status")) == repaid) {
				matching.add(r);
			}
		}
		if (repaid) {
			Collections.reverse(matching);
		}
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (JSONObject r : page(matching, f, "currPage")) {
			String month = LocalDateTime.parse(r.getString("receiveTime"), TIME).format(MONTH);
			JSONObject group = groups.get(month);
			if (group == null) {
				group = obj("date", month, "repayments", "0", "totalAmount", "0.00", "list", new JSONArray());
				groups.put(month, group);
			}
			group.getJSONArray("list").add(r);
			group.put("repayments", String.valueOf(group.getJSONArray("list").size()));
			group.put("totalAmount", money(new BigDecimal(group.getString("totalAmount")).add(new BigDecimal(r.getString("amount")))));
		}
		return new ArrayList<JSONObject>(groups.values());
	}

	private JSONObject queryRepament(User user, Map<String, String> f) {
		String date = field(f, "date");
		List<JSONObject> matching = new ArrayList<JSONObject>();
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject r : repayments(user)) {
			LocalDateTime due = LocalDateTime.parse(r.getString("receiveTime"), TIME);
			if (date.isEmpty() || date.equals(due.format(MONTH_PADDED)) || date.equals(due.format(DAY))) {
				matching.add(r);
				total = total.add(new BigDecimal(r.getString("amount")));
			}
		}
		return obj("repayments", String.valueOf(matching.size()), "totalAmount", money(total), "repaymentList", page(matching, f, "currPage"));
	}

	// ---------------------------------------------------------------- messages

	private List<JSONObject> messageList(User user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = user.messages.size() - 1; i >= 0; i--) {
			Message m = user.messages.get(i);
			list.add(obj("id", m.id, "title", m.title, "time", time(m.time), "read_status", m.read ? "已读" : "未读"));
		}
		return list;
	}

	private List<JSONObject> noticeList(User user) {
		List<Notice> sorted = new ArrayList<Notice>(notices.values());
		sorted.sort(Comparator.comparing((Notice n) -> n.time).reversed());
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Notice n : sorted) {
			boolean read = user != null && user.readNotices.contains(n.id);
			list.add(obj("id", n.id, "title", n.title, "time", time(n.time), "read_status", read ? "已读" : "未读"));
		}
		return list;
	}

	private Reply messageDetail(User user, String id) {
		for (Message m : user.messages) {
			if (m.id.equals(id)) {
				m.read = true;
				return ok(obj("id", m.id, "title", m.title, "time", time(m.time), "content", m.content));
			}
		}
		return fail(REFUSED, "消息不存在");
	}

	private Reply noticeDetail(User user, String id) {
		Notice n = notices.get(id);
		if (n == null) {
			return fail(REFUSED, "公告不存在");
		}
		if (user != null) {
			user.readNotices.add(n.id);
		}
		return ok(obj("id", n.id, "title", n.title, "time", time(n.time), "content", n.content));
	}

	// ---------------------------------------------------------------- version, files

	private JSONObject version() {
		JSONObject v = seed.getJSONObject("version");
		return obj("facility", v.getString("facility"), "android_code", v.getIntValue("android_code"),
				"app_version", v.getString("app_version"), "android_msg", v.getString("android_msg"),
				"android_download_link", requestBase + "/download/" + updateFileName(), "contentLength", String.valueOf(updateFile.length));
	}

	private String updateFileName() {
		return "cyvorix-" + seed.getJSONObject("version").getString("app_version") + ".apk";
	}

	private Reply download(String path) {
		if (!path.equals("/download/" + updateFileName())) {
			return notFound();
		}
		return new Reply(200, "application/vnd.android.package-archive", updateFile);
	}

	/** /images/collateral/{bidId}/{n}.png and /images/avatar/{userId}.png: solid-colour PNGs */
	private Reply image(String path) {
		String[] parts = path.split("/");
		String colour = null;
		if (parts.length == 5 && "collateral".equals(parts[2]) && loans.containsKey(parts[3]) && parts[4].matches("\\d+\\.png")) {
			JSONArray collateral = loans.get(parts[3]).collateral;
			int index = Integer.parseInt(parts[4].substring(0, parts[4].length() - 4)) - 1;
			colour = index >= 0 && index < collateral.size() ? collateral.getJSONObject(index).getString("color") : null;
		} else if (parts.length == 4 && "avatar".equals(parts[2])) {
			for (User user : usersByMobile.values()) {
				colour = parts[3].equals(user.id + ".png") ? seed.getJSONObject("platform").getString("avatarColor") : colour;
			}
		}
		if (colour == null) {
			return notFound();
		}
		return new Reply(200, "image/png", png(160, 120, Integer.parseInt(colour.substring(1), 16)));
	}

	/** a width x height PNG of one RGB colour */
	static byte[] png(int width, int height, int rgb) {
		byte[] raw = new byte[(width * 3 + 1) * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * (width * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		byte[] bytes = ByteBuffer.allocate(data.length + 12).putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII))
				.put(data).putInt((int) crc.getValue()).array();
		out.write(bytes, 0, bytes.length);
	}
}
