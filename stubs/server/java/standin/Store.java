/*
 * Stand-in for the app's server (gaps/server-api.md): the data of the stand-in server and its
 * actions. It reads the data files of stubs/server/data once, and keeps, while it runs, the accounts
 * opened by register and per user: sign-in tokens, passwords, favourites, reading history, plans and
 * course choices, own opinion topics, feedback, comments and likes. Every answer is worked out from
 * the request and this data.
 * Status: 0 done, 1 bad or old token, 2 unknown item or bad parameter, 3 refused, 4 wrong name or
 * password. Accepted logins always carry regUserStatus "2": this is no licence server.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Store {

	private final String origin;
	private final File files;
	private final JSONObject app;
	private final Map<String, JSONObject> units = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> columns = new LinkedHashMap<String, JSONObject>();
	/** Parent of every home and market column. */
	private final Map<String, String> parents = new LinkedHashMap<String, String>();
	private final Map<String, JSONObject> resources = new LinkedHashMap<String, JSONObject>();
	private final String categoryXml;
	private final String categoryStamp;
	private final List<JSONObject> companyPlans;
	private final List<JSONObject> personalPlans;
	private final List<JSONObject> opinionColumns;
	private final List<JSONObject> articles;
	private final List<JSONObject> exams;
	private final List<JSONObject> examResults;
	private final List<JSONObject> trainings;

	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> tokenOfUser = new HashMap<String, String>();
	private final List<JSONObject> history = new ArrayList<JSONObject>();
	private final List<JSONObject> favourites = new ArrayList<JSONObject>();
	private final List<JSONObject> literary = new ArrayList<JSONObject>();
	private final List<JSONObject> topics = new ArrayList<JSONObject>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final List<JSONObject> comments = new ArrayList<JSONObject>();
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	private final Map<String, String> companyState = new HashMap<String, String>();
	private final Set<String> hiddenPlans = new HashSet<String>();
	private int nextId = 10000;

	Store(File dir, String origin) throws IOException {
		this.origin = origin;
		this.files = new File(dir, "files");
		app = read(dir, "app.json");
		JSONObject u = read(dir, "units.json");
		for (JSONObject unit : list(u, "units")) {
			units.put(unit.getString("unit_id"), unit);
		}
		for (JSONObject user : list(u, "users")) {
			users.put(user.getString("user_id"), user);
		}
		for (JSONObject c : list(read(dir, "columns.json"), "columns")) {
			columns.put(c.getString("id"), c);
			parents.put(c.getString("id"), c.getString("pid"));
		}
		for (JSONObject r : list(read(dir, "resources.json"), "resources")) {
			resources.put(r.getString("id"), r);
		}
		categoryXml = new String(Files.readAllBytes(new File(dir, "category.xml").toPath()), StandardCharsets.UTF_8);
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(dir, "category.xml")).getDocumentElement();
			categoryStamp = root.getAttribute("timeStamp");
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					Element c = (Element) nodes.item(i);
					parents.put(c.getAttribute("id"), c.getAttribute("parent_id"));
				}
			}
		} catch (Exception e) {
			throw new IOException("category.xml: " + e, e);
		}
		JSONObject plans = read(dir, "plans.json");
		companyPlans = list(plans, "company");
		personalPlans = list(plans, "personal");
		for (JSONObject h : list(plans, "history")) {
			h.put("id", String.valueOf(nextId++));
			h.put("source", "0");
			history.add(h);
		}
		JSONObject o = read(dir, "opinions.json");
		opinionColumns = list(o, "columns");
		articles = list(o, "articles");
		JSONObject e = read(dir, "exams.json");
		exams = list(e, "exams");
		examResults = list(e, "results");
		trainings = list(e, "trainings");
	}

	private JSONObject read(File dir, String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
		return JSON.parseObject(text.replace("{origin}", origin), Feature.OrderedField);
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = o.getJSONArray(key);
		for (int i = 0; a != null && i < a.size(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	// ---------------------------------------------------------------- answers

	static JSONObject ok() {
		JSONObject o = new JSONObject(true);
		o.put("status", 0);
		o.put("message", "");
		return o;
	}

	static JSONObject fail(int status, String message) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("message", message);
		return o;
	}

	private static String str(JSONObject p, String key) {
		String v = p.getString(key);
		return v == null ? null : v.trim();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private String nextId() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Puts pageNo, totalPage, totalCount and nextpage ("1" = more) into out and returns the page. */
	private static <T> List<T> page(List<T> all, String no, String size, int defSize, JSONObject out) {
		int s = Math.max(1, num(size, defSize));
		int n = Math.max(1, num(no, 1));
		int pages = Math.max(1, (all.size() + s - 1) / s);
		out.put("pageNo", String.valueOf(n));
		out.put("totalPage", String.valueOf(pages));
		out.put("totalCount", String.valueOf(all.size()));
		out.put("nextpage", n < pages ? "1" : "0");
		int from = Math.min(all.size(), (n - 1) * s);
		return all.subList(from, Math.min(all.size(), from + s));
	}

	// ---------------------------------------------------------------- dispatch

	synchronized JSONObject handle(String action, String token, JSONObject p) {
		switch (action) {
		case "LOGIN":
			return login(p);
		case "DOMAIN":
			JSONObject d = ok();
			d.putAll(app.getJSONObject("domain"));
			return d;
		case "FINDPASSWORD":
			return findPassword(p);
		case "registerUser":
			return register(p);
		case "upgrade":
			return upgrade(p);
		default:
			break;
		}
		if (!ACTIONS.contains(action)) {
			return null;
		}
		JSONObject user = userOf(token);
		if (user == null) {
			return fail(1, "您已经很长时间没有使用,或者该帐号在其他地方登录,请重新登录");
		}
		String uid = user.getString("user_id");
		switch (action) {
		case "AppInformation":
			return appInformation(p, user);
		case "CityNews":
			return cityNews(p, user);
		case "examiation":
			return exams(p, user);
		case "offlinetrain":
			return trainings(p, user);
		case "loadCategory":
			return category(p);
		case "loadResourceByColumnId":
			return byColumn(p, user);
		case "loadUpdateRecently":
			return updateRecently(p, user);
		case "loadRank":
			return rank(p, user);
		case "loadSearchResult":
			return search(p, user);
		case "loadResourceDetail":
			return detail(p, user);
		case "loadResourceType":
			return typeList();
		case "loadRecommendLabel":
			return labels();
		case "isCollection":
			return isCollection(p, uid);
		case "addCollection":
		case "resouceCollection":
			return addCollection(p, uid);
		case "cancleCollection":
			return cancelCollection(p, uid);
		case "myCollection":
			return myCollection(p, uid);
		case "isliteraryc":
			return isLiterary(p, uid);
		case "loadRecently":
			return recently(uid);
		case "cancleRecently":
			return cancelRecently(p, uid);
		case "loadIdOfPlayHistory":
			return historyId(p, uid);
		case "submitRecod":
			return submitRecord(p, uid);
		case "addReadHistory":
			return addReadHistory(p, uid);
		case "loadCompanyPlan":
			return companyPlans(p, user);
		case "loadPersonPlan":
			return personalPlans(p, uid);
		case "deleteCompanyPlan":
			return deleteCompanyPlan(p, user);
		case "deletePersonPlan":
			return deletePersonalPlan(p, uid);
		case "startStudy":
			return startStudy(p, user);
		case "loadCompanyPlanResource":
			return companyPlanCourses(p, user, false);
		case "loadCompanyPlanWaitingResource":
			return companyPlanCourses(p, user, true);
		case "SaveCompanyPlanWaitingResource":
			return chooseCourses(p, user);
		case "deleteCompanyPlanResource":
			return dropCourse(p, user);
		case "getCompanyPlanDetailShow":
			return companyPlanShow(p, user);
		case "loadPersonPlanResource":
			return personalPlanCourses(p, uid);
		case "deletePersonPlanResource":
			return deletePersonalCourse(p, uid);
		case "getPersonPlanDetailShow":
			return personalPlanShow(p, uid);
		case "savePlan":
			return savePlan(p, uid);
		case "saveResourceAddToPlan":
			return addToPlan(p, uid);
		case "loadOpinionCategory":
			return opinionCategories(p, user);
		case "loadOpinionResources":
			return opinionArticles(p, user);
		case "loadOpinionDetail":
			return opinionDetail(p);
		case "loadOpinionCustomized":
			return topic(p, uid);
		case "saveOpinionCustomized":
			return saveTopic(p, user);
		case "deleteOpinionCustomized":
			return deleteTopic(p, uid);
		case "loadModules":
			return modules();
		case "saveFeedback":
			return saveFeedback(p, uid);
		case "updatePassword":
			return updatePassword(p, user);
		case "commentList":
			return commentList(p);
		case "commitComment":
			return commitComment(p, user);
		case "resouceUp":
			return like(p, uid);
		default:
			return null;
		}
	}

	private static final Set<String> ACTIONS = new HashSet<String>(Arrays.asList("AppInformation", "CityNews",
			"examiation", "offlinetrain", "loadCategory", "loadResourceByColumnId", "loadUpdateRecently", "loadRank",
			"loadSearchResult", "loadResourceDetail", "loadResourceType",
			"loadRecommendLabel", "isCollection", "addCollection", "resouceCollection", "cancleCollection",
			"myCollection", "isliteraryc", "loadRecently", "cancleRecently", "loadIdOfPlayHistory", "submitRecod",
			"addReadHistory", "loadCompanyPlan", "loadPersonPlan", "deleteCompanyPlan", "deletePersonPlan",
			"startStudy", "loadCompanyPlanResource", "loadCompanyPlanWaitingResource",
			"SaveCompanyPlanWaitingResource", "deleteCompanyPlanResource", "getCompanyPlanDetailShow",
			"loadPersonPlanResource", "deletePersonPlanResource", "getPersonPlanDetailShow", "savePlan",
			"saveResourceAddToPlan", "loadOpinionCategory", "loadOpinionResources", "loadOpinionDetail",
			"loadOpinionCustomized", "saveOpinionCustomized", "deleteOpinionCustomized", "loadModules", "saveFeedback",
			"updatePassword", "commentList", "commitComment", "resouceUp"));

	// ---------------------------------------------------------------- sign-in

	private JSONObject userOf(String token) {
		String uid = token == null ? null : sessions.get(token);
		return uid == null ? null : users.get(uid);
	}

	private JSONObject userByAccount(String account) {
		for (JSONObject u : users.values()) {
			if (u.getString("raccount").equals(account)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject login(JSONObject p) {
		JSONObject u = userByAccount(str(p, "userName"));
		String password = str(p, "password");
		JSONObject r;
		if (u == null || password == null || !password.equalsIgnoreCase(u.getString("password"))) {
			r = fail(4, "用户名或密码错误");
		} else {
			r = ok();
			for (String k : new String[] { "user_id", "raccount", "user_name", "unit_id", "role_code", "notice_no", "slevel",
					"student_no", "face", "point", "create", "last_modify" }) {
				r.put(k, u.getString(k));
			}
			JSONObject unit = units.get(u.getString("unit_id"));
			for (String k : new String[] { "unit_name", "unit_alias", "unit_logo", "site_id", "footer", "footer_array",
					"pad_logo", "phone_logo", "login_logo", "styles" }) {
				r.put(k, unit.getString(k));
			}
			String old = tokenOfUser.remove(u.getString("user_id"));
			if (old != null) {
				sessions.remove(old);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, u.getString("user_id"));
			tokenOfUser.put(u.getString("user_id"), token);
			r.put("token", token);
			// The licence check of the app: this stand-in is no licence server and always says
			// expired. A wrong name or password is refused before any licence answer.
			r.put("regUserStatus", "2");
			r.put("userExpriedTime", unit.getString("userExpriedTime"));
		}
		return r;
	}

	private JSONObject findPassword(JSONObject p) {
		JSONObject u = userByAccount(str(p, "account"));
		if (u == null) {
			return fail(2, "没有这个用户");
		}
		for (JSONObject admin : users.values()) {
			if ("admin".equals(admin.getString("role_code")) && admin.getString("unit_id").equals(u.getString("unit_id"))) {
				JSONObject r = ok();
				r.put("mobile", admin.getString("phone"));
				return r;
			}
		}
		return fail(2, "单位没有管理员");
	}

	/** Opens a student account of the first unit under a name not yet taken. */
	private JSONObject register(JSONObject p) {
		String name = str(p, "userName");
		if (userByAccount(name) != null) {
			return fail(3, "用户名已存在");
		}
		JSONObject u = new JSONObject(true);
		u.put("user_id", nextId());
		u.put("raccount", name);
		u.put("user_name", name);
		u.put("password", str(p, "password").toLowerCase());
		u.put("unit_id", units.keySet().iterator().next());
		u.put("role_code", "student");
		users.put(u.getString("user_id"), u);
		return ok();
	}

	private JSONObject updatePassword(JSONObject p, JSONObject user) {
		String old = str(p, "old_pwd");
		String now = str(p, "new_pwd");
		if (old == null || !old.equalsIgnoreCase(user.getString("password"))) {
			return fail(3, "原密码错误");
		}
		if (empty(now) || now.equalsIgnoreCase(old)) {
			return fail(3, "新密码无效");
		}
		user.put("password", now.toLowerCase());
		return ok();
	}

	private JSONObject upgrade(JSONObject p) {
		String sys = str(p, "sys_type");
		JSONObject latest = null;
		for (JSONObject v : list(app, "versions")) {
			if (v.getString("sys_type").equals(sys) && (latest == null || newer(v.getString("version"), latest.getString("version")))) {
				latest = v;
			}
		}
		if (latest == null) {
			return fail(2, "没有这个系统的版本");
		}
		JSONObject r = ok();
		boolean upgrade = newer(latest.getString("version"), String.valueOf(str(p, "version")));
		r.put("version", upgrade ? latest.getString("version") : "");
		r.put("address", upgrade ? latest.getString("address") : "");
		r.put("ctx", upgrade ? latest.getString("ctx") : "");
		return r;
	}

	private static boolean newer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? num(x[i], 0) : 0;
			int n = i < y.length ? num(y[i], 0) : 0;
			if (m != n) {
				return m > n;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- resources

	private int level(JSONObject p, JSONObject user) {
		int own = num(user.getString("slevel"), 1);
		return Math.min(own, num(str(p, "userLevel"), own));
	}

	private static boolean library(JSONObject r) {
		return !"2".equals(r.getString("type"));
	}

	private String resourceUrl(JSONObject r) {
		boolean page = "2".equals(r.getString("type")) || r.getBooleanValue("page");
		return origin + (page ? "/res/web/" : "/res/config/") + r.getString("id") + (page ? ".html" : ".xml");
	}

	private JSONObject historyOf(String uid, String cid) {
		for (JSONObject h : history) {
			if (h.getString("user_id").equals(uid) && h.getString("cid").equals(cid)) {
				return h;
			}
		}
		return null;
	}

	private Set<String> finished(String uid) {
		Set<String> done = new HashSet<String>();
		for (JSONObject h : history) {
			if (h.getString("user_id").equals(uid) && num(h.getString("percent"), 0) >= 100) {
				done.add(h.getString("cid"));
			}
		}
		return done;
	}

	/** A resource as a list row, with the user's progress in it. */
	private JSONObject row(JSONObject r, String uid) {
		JSONObject o = new JSONObject(true);
		String id = r.getString("id");
		o.put("id", id);
		o.put("coursewareId", id);
		o.put("title", r.getString("title"));
		for (String k : new String[] { "author", "producer" }) {
			if (r.containsKey(k)) {
				o.put(k, r.getString(k));
			}
		}
		o.put("type", r.getString("type"));
		o.put("created", r.getString("created"));
		o.put("imageUrl", origin + "/res/img/r" + id + ".png");
		o.put("imgUrl", origin + "/res/img/r" + id + ".png");
		o.put("info", r.getString("info"));
		o.put("resourceUrl", resourceUrl(r));
		o.put("score", r.getString("score"));
		JSONObject h = historyOf(uid, id);
		o.put("schedule", h == null ? "0" : h.getString("percent"));
		o.put("rate", h == null ? "0" : h.getString("percent"));
		String position = h == null ? "0" : h.getString("position");
		o.put("position", position);
		o.put("source", inPlan(uid, id) ? "1" : "0");
		return o;
	}

	private List<JSONObject> rows(List<JSONObject> list, String uid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : list) {
			out.add(row(r, uid));
		}
		return out;
	}

	/** The column and all columns under it. */
	private Set<String> subtree(String id) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(id);
		boolean grew = true;
		while (grew) {
			grew = false;
			for (Map.Entry<String, String> e : parents.entrySet()) {
				if (ids.contains(e.getValue()) && ids.add(e.getKey())) {
					grew = true;
				}
			}
		}
		return ids;
	}

	/** Resources seen at this level in any of the columns, newest first. */
	private List<JSONObject> select(Set<String> cols, int level, String type, boolean libraryOnly) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : resources.values()) {
			if (num(r.getString("level"), 1) > level || (libraryOnly && !library(r))) {
				continue;
			}
			if (!empty(type) && !type.equals(r.getString("type"))) {
				continue;
			}
			if (cols != null) {
				boolean in = false;
				for (Object c : r.getJSONArray("columns")) {
					in |= cols.contains(String.valueOf(c));
				}
				if (!in) {
					continue;
				}
			}
			out.add(r);
		}
		out.sort(Comparator.comparing((JSONObject r) -> r.getString("created")).reversed());
		return out;
	}

	private JSONObject resourceList(List<JSONObject> all, JSONObject p, String uid, int defSize) {
		JSONObject r = ok();
		r.put("keyword", str(p, "keyword") == null ? "" : str(p, "keyword"));
		r.put("resource", rows(page(all, str(p, "pageNo"), str(p, "pageSize"), defSize, r), uid));
		return r;
	}

	private JSONObject appInformation(JSONObject p, JSONObject user) {
		JSONObject a = null;
		for (JSONObject x : list(app, "apps")) {
			if (x.getString("appId").equals(str(p, "appId")) && x.getString("systype").equals(str(p, "systype"))) {
				a = x;
			}
		}
		if (a == null) {
			return fail(2, "没有这个应用");
		}
		JSONObject r = ok();
		for (Map.Entry<String, Object> e : a.entrySet()) {
			if (!"appId".equals(e.getKey()) && !"systype".equals(e.getKey())) {
				r.put(e.getKey(), e.getValue());
			}
		}
		r.putAll(app.getJSONObject("domain"));
		String uid = user.getString("user_id");
		int level = num(user.getString("slevel"), 1);
		JSONArray modules = new JSONArray();
		for (JSONObject c : columns.values()) {
			if ("0".equals(c.getString("pid"))) {
				int unread = 0;
				for (JSONObject res : select(subtree(c.getString("id")), level, null, false)) {
					if (historyOf(uid, res.getString("id")) == null) {
						unread++;
					}
				}
				JSONObject m = new JSONObject(true);
				m.put("id", c.getString("id"));
				m.put("name", c.getString("name"));
				m.put("icon", origin + "/res/img/col" + c.getString("id") + ".png");
				m.put("hint", String.valueOf(unread));
				modules.add(m);
			}
		}
		r.put("colums", modules);
		r.put("banners", app.getJSONArray("banners"));
		return r;
	}

	private JSONObject cityNews(JSONObject p, JSONObject user) {
		String col = str(p, "columnId");
		if (col == null || !columns.containsKey(col)) {
			return fail(2, "没有这个栏目");
		}
		Set<String> tree = subtree(col);
		JSONObject r = resourceList(select(tree, num(user.getString("slevel"), 1), null, false), p, user.getString("user_id"), 20);
		JSONArray txml = new JSONArray();
		for (String id : tree) {
			JSONObject c = columns.get(id);
			JSONObject l = new JSONObject(true);
			l.put("id", id);
			l.put("name", c.getString("name"));
			l.put("pid", c.getString("pid"));
			l.put("type", c.getString("type"));
			l.put("info", c.getString("info"));
			l.put("state", "1");
			txml.add(l);
		}
		r.put("txml", txml);
		return r;
	}

	private JSONObject category(JSONObject p) {
		JSONObject r = ok();
		boolean same = categoryStamp.equals(str(p, "timeStamp"));
		r.put("state", same ? "false" : "true");
		r.put("timeStamp", categoryStamp);
		r.put("xml", same ? "" : categoryXml);
		return r;
	}

	private JSONObject byColumn(JSONObject p, JSONObject user) {
		String col = str(p, "columnId");
		if (col == null || !parents.containsKey(col)) {
			return fail(2, "没有这个栏目");
		}
		return resourceList(select(subtree(col), level(p, user), null, true), p, user.getString("user_id"), 50);
	}

	private JSONObject updateRecently(JSONObject p, JSONObject user) {
		List<JSONObject> all = select(null, level(p, user), null, true);
		JSONObject r = ok();
		r.put("resource", rows(all.subList(0, Math.min(20, all.size())), user.getString("user_id")));
		return r;
	}

	/** The most read: hits in the data plus the reading records kept while running. */
	private JSONObject rank(JSONObject p, JSONObject user) {
		final Map<String, Integer> count = new HashMap<String, Integer>();
		List<JSONObject> all = select(null, level(p, user), str(p, "type"), true);
		for (JSONObject r : all) {
			int n = r.getIntValue("hits");
			for (JSONObject h : history) {
				n += h.getString("cid").equals(r.getString("id")) ? 1 : 0;
			}
			count.put(r.getString("id"), n);
		}
		all.sort(Comparator.comparing((JSONObject r) -> count.get(r.getString("id"))).reversed());
		JSONObject r = ok();
		r.put("resource", rows(all.subList(0, Math.min(20, all.size())), user.getString("user_id")));
		return r;
	}

	private JSONObject search(JSONObject p, JSONObject user) {
		String word = str(p, "keyword") == null ? "" : str(p, "keyword");
		String title = str(p, "title");
		String author = str(p, "author");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject r : select(null, level(p, user), str(p, "type"), true)) {
			String t = r.getString("title");
			String a = nz(r.getString("author"));
			boolean hit;
			if (title != null) {
				hit = t.contains(title);
			} else if (author != null) {
				hit = a.contains(author);
			} else {
				hit = t.contains(word) || a.contains(word) || nz(r.getString("info")).contains(word);
			}
			if (hit) {
				all.add(r);
			}
		}
		JSONObject r = resourceList(all, p, user.getString("user_id"), 20);
		r.put("nextpage", "1".equals(r.getString("nextpage")) ? 1 : 0);
		return r;
	}

	private JSONObject detail(JSONObject p, JSONObject user) {
		JSONObject res = resources.get(String.valueOf(str(p, "id")));
		if (res == null) {
			return fail(2, "没有这个资源");
		}
		if (num(res.getString("level"), 1) > num(user.getString("slevel"), 1)) {
			return fail(3, "您的级别不能查看这个资源");
		}
		JSONObject r = ok();
		r.putAll(row(res, user.getString("user_id")));
		r.put("info", res.containsKey("content") ? res.getString("content") : "<p>" + res.getString("info") + "</p>");
		return r;
	}

	private JSONObject typeList() {
		JSONObject r = ok();
		JSONArray types = new JSONArray();
		for (JSONObject t : list(app, "resourceTypes")) {
			JSONObject o = new JSONObject(true);
			o.putAll(t);
			o.put("type", t.getString("id"));
			types.add(o);
		}
		r.put("type", types);
		return r;
	}

	private JSONObject labels() {
		JSONObject r = ok();
		r.put("label", app.getJSONArray("labels"));
		return r;
	}

	/** The resource's config XML (video qualities, book pages and EPUB, knowledge map), or null. */
	synchronized String configXml(String id) {
		JSONObject r = resources.get(id);
		if (r == null || !resourceUrl(r).endsWith(".xml")) {
			return null;
		}
		StringBuilder x = new StringBuilder("<resource>");
		if (r.containsKey("mp4")) {
			x.append("<mp4>");
			for (Object q : r.getJSONArray("mp4")) {
				x.append('<').append(q).append(">/video/").append(id).append('_').append(q).append(".mp4</").append(q).append('>');
			}
			x.append("</mp4>");
		}
		if (r.containsKey("map")) {
			x.append("<json>").append(r.getString("map")).append("</json>");
		}
		if (r.containsKey("book")) {
			String book = r.getString("book");
			File dir = new File(files, book);
			x.append("<book><epub>/").append(book).append('/').append(dir.getName()).append(".epub</epub></book>");
			List<String> pages = new ArrayList<String>();
			for (File f : dir.listFiles()) {
				if (f.isFile() && f.getName().endsWith(".html")) {
					pages.add(f.getName());
				}
			}
			pages.sort(Comparator.comparing((String n) -> !n.equals("content.html")).thenComparing(n -> n));
			for (int i = 0; i < pages.size(); i++) {
				x.append("<chapters id=\"").append(i + 1).append("\">/").append(book).append('/').append(pages.get(i)).append("</chapters>");
			}
		}
		return x.append("</resource>").toString();
	}

	/** The page of a web link or of an article published as a page, or null. */
	synchronized String webPage(String id) {
		JSONObject r = resources.get(id);
		if (r == null || !resourceUrl(r).endsWith(".html")) {
			return null;
		}
		String body = r.containsKey("content") ? r.getString("content") : "<p>" + r.getString("info") + "</p>";
		return "<html><head><meta charset=\"utf-8\"/><title>" + r.getString("title") + "</title></head><body><h2>"
				+ r.getString("title") + "</h2><p>" + r.getString("created") + " " + nz(r.getString("author"))
				+ "</p>" + body + "</body></html>";
	}

	synchronized boolean hasVideo(String id, String quality) {
		JSONObject r = resources.get(id);
		return r != null && r.containsKey("mp4") && r.getJSONArray("mp4").contains(quality);
	}

	// ---------------------------------------------------------------- exams and trainings

	private JSONObject exams(JSONObject p, JSONObject user) {
		String unit = user.getString("unit_id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject e : exams) {
			if (e.getJSONArray("units").contains(unit)) {
				mine.add(e);
			}
		}
		mine.sort(Comparator.comparing((JSONObject e) -> e.getString("start")).reversed());
		JSONObject r = ok();
		JSONArray out = new JSONArray();
		String today = LocalDate.now().toString();
		for (JSONObject e : page(mine, str(p, "pageNo"), str(p, "pageSize"), 20, r)) {
			JSONObject o = new JSONObject(true);
			o.put("id", e.getString("id"));
			o.put("name", e.getString("name"));
			o.put("url", origin + "/gbxxapi/exam/" + e.getString("id") + ".html");
			o.put("estate", today.compareTo(e.getString("start")) < 0 ? "1" : today.compareTo(e.getString("end")) <= 0 ? "2" : "3");
			Integer score = score(e.getString("id"), user.getString("user_id"));
			o.put("score", score == null ? -1 : score);
			o.put("state", score == null ? "-1" : score >= e.getIntValue("pass") ? "1" : "0");
			out.add(o);
		}
		r.put("exams", out);
		return r;
	}

	private Integer score(String exam, String uid) {
		for (JSONObject s : examResults) {
			if (s.getString("exam").equals(exam) && s.getString("user_id").equals(uid)) {
				return s.getInteger("score");
			}
		}
		return null;
	}

	/** The exam's web page for the signed-in user (the app opens it with ?token=). */
	synchronized String examPage(String id, String token) {
		JSONObject e = null;
		for (JSONObject x : exams) {
			e = x.getString("id").equals(id) ? x : e;
		}
		if (e == null) {
			return null;
		}
		JSONObject user = userOf(token);
		String body;
		if (user == null) {
			body = "<p>您已经很长时间没有使用,或者该帐号在其他地方登录,请重新登录</p>";
		} else if (!e.getJSONArray("units").contains(user.getString("unit_id"))) {
			body = "<p>本单位没有这场考试。</p>";
		} else {
			Integer score = score(id, user.getString("user_id"));
			body = "<p>考生：" + user.getString("user_name") + "</p><p>考试时间：" + e.getString("start") + " 至 " + e.getString("end")
					+ "</p><p>" + (score == null ? "尚未参加考试" : "成绩：" + score + "（合格线 " + e.getString("pass") + "）") + "</p>";
		}
		return "<html><head><meta charset=\"utf-8\"/><title>" + e.getString("name") + "</title></head><body><h2>"
				+ e.getString("name") + "</h2>" + body + "</body></html>";
	}

	private JSONObject trainings(JSONObject p, JSONObject user) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject t : trainings) {
			if (t.getString("unit_id").equals(user.getString("unit_id"))) {
				mine.add(t);
			}
		}
		mine.sort(Comparator.comparing((JSONObject t) -> t.getString("times")).reversed());
		JSONObject r = ok();
		r.put("offlist", new JSONArray(new ArrayList<Object>(page(mine, str(p, "pageNo"), str(p, "pageSize"), 20, r))));
		return r;
	}

	// ---------------------------------------------------------------- favourites

	private JSONObject favourite(String uid, String id, String libType) {
		for (JSONObject f : favourites) {
			if (f.getString("user_id").equals(uid) && f.getString("id").equals(id) && f.getString("libType").equals(libType)) {
				return f;
			}
		}
		return null;
	}

	private static String libType(JSONObject p) {
		return empty(str(p, "libType")) ? "1" : str(p, "libType");
	}

	private JSONObject literaryById(String id) {
		for (JSONObject l : literary) {
			if (l.getString("id").equals(id)) {
				return l;
			}
		}
		return null;
	}

	private JSONObject isCollection(JSONObject p, String uid) {
		JSONObject r = ok();
		r.put("isfavt", favourite(uid, String.valueOf(str(p, "id")), libType(p)) == null ? "0" : "1");
		return r;
	}

	private JSONObject addCollection(JSONObject p, String uid) {
		String id = String.valueOf(str(p, "id"));
		String lib = libType(p);
		if ("1".equals(lib) ? !resources.containsKey(id) : !"2".equals(lib) || literaryById(id) == null) {
			return fail(2, "没有这个资源");
		}
		if (favourite(uid, id, lib) == null) {
			JSONObject f = new JSONObject(true);
			f.put("user_id", uid);
			f.put("id", id);
			f.put("libType", lib);
			f.put("time", now());
			favourites.add(f);
		}
		return ok();
	}

	private JSONObject cancelCollection(JSONObject p, String uid) {
		JSONObject f = favourite(uid, String.valueOf(str(p, "id")), libType(p));
		if (f == null) {
			return fail(2, "没有收藏这个资源");
		}
		favourites.remove(f);
		return ok();
	}

	private JSONObject myCollection(JSONObject p, String uid) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = favourites.size() - 1; i >= 0; i--) {
			if (favourites.get(i).getString("user_id").equals(uid)) {
				mine.add(favourites.get(i));
			}
		}
		JSONObject r = ok();
		JSONArray out = new JSONArray();
		for (JSONObject f : page(mine, str(p, "pageNo"), str(p, "pageSize"), 20, r)) {
			JSONObject o;
			if ("1".equals(f.getString("libType"))) {
				o = row(resources.get(f.getString("id")), uid);
			} else {
				JSONObject l = literaryById(f.getString("id"));
				o = new JSONObject(true);
				o.put("id", l.getString("id"));
				o.put("type", "2");
				o.put("title", l.getString("title"));
				o.put("resourceUrl", l.getString("url"));
				o.put("info", l.getString("url"));
				o.put("imageUrl", l.getString("imgUrl"));
			}
			o.put("libType", f.getString("libType"));
			o.put("time", f.getString("time"));
			o.put("url", o.getString("imageUrl"));
			out.add(o);
		}
		r.put("fvts", out);
		return r;
	}

	private JSONObject isLiterary(JSONObject p, String uid) {
		String url = str(p, "url");
		if (empty(url)) {
			return fail(2, "缺少网址");
		}
		JSONObject l = null;
		for (JSONObject x : literary) {
			l = x.getString("url").equals(url) ? x : l;
		}
		if (l == null) {
			l = new JSONObject(true);
			l.put("id", nextId());
			l.put("title", empty(str(p, "title")) ? url : str(p, "title"));
			l.put("imgUrl", str(p, "imgUrl"));
			l.put("url", url);
			literary.add(l);
		}
		JSONObject r = ok();
		r.put("id", l.getString("id"));
		r.put("isfavt", favourite(uid, l.getString("id"), "2") == null ? "0" : "1");
		return r;
	}

	// ---------------------------------------------------------------- reading history

	private JSONObject record(String uid, String cid, String source, String position) {
		JSONObject h = historyOf(uid, cid);
		if (h == null) {
			h = new JSONObject(true);
			h.put("id", nextId());
			h.put("user_id", uid);
			h.put("cid", cid);
			h.put("position", empty(position) ? "0_" : position);
			h.put("percent", "0");
			history.add(h);
		}
		if (!empty(source)) {
			h.put("source", source);
		}
		h.put("time", now());
		return h;
	}

	private JSONObject recordById(String uid, String id) {
		for (JSONObject h : history) {
			if (h.getString("id").equals(id) && h.getString("user_id").equals(uid)) {
				return h;
			}
		}
		return null;
	}

	private JSONObject recently(String uid) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject h : history) {
			if (h.getString("user_id").equals(uid)) {
				mine.add(h);
			}
		}
		mine.sort(Comparator.comparing((JSONObject h) -> h.getString("time")).reversed());
		JSONObject r = ok();
		JSONArray out = new JSONArray();
		for (JSONObject h : mine) {
			JSONObject res = resources.get(h.getString("cid"));
			JSONObject o = new JSONObject(true);
			o.put("id", h.getString("id"));
			o.put("coursewareId", h.getString("cid"));
			o.put("title", res.getString("title"));
			o.put("type", library(res) ? "1" : "2");
			o.put("subType", res.getString("type"));
			o.put("resourceUrl", resourceUrl(res));
			o.put("imageUrl", origin + "/res/img/r" + res.getString("id") + ".png");
			o.put("position", h.getString("position"));
			o.put("percent", h.getString("percent"));
			o.put("time", h.getString("time"));
			out.add(o);
		}
		r.put("history", out);
		return r;
	}

	private JSONObject cancelRecently(JSONObject p, String uid) {
		JSONObject h = recordById(uid, String.valueOf(str(p, "subId")));
		if (h == null) {
			return fail(2, "没有这条记录");
		}
		history.remove(h);
		return ok();
	}

	private JSONObject historyId(JSONObject p, String uid) {
		String position = str(p, "postion") != null ? str(p, "postion") : str(p, "position");
		JSONObject h;
		if (str(p, "subId") != null) {
			h = recordById(uid, str(p, "subId"));
		} else {
			String cid = String.valueOf(str(p, "cid"));
			h = resources.containsKey(cid) ? record(uid, cid, str(p, "source"), position) : null;
		}
		if (h == null) {
			return fail(2, "没有这个资源");
		}
		JSONObject r = ok();
		r.put("id", h.getString("id"));
		r.put("coursewareId", h.getString("cid"));
		r.put("position", h.getString("position"));
		r.put("percent", h.getString("percent"));
		return r;
	}

	private JSONObject submitRecord(JSONObject p, String uid) {
		JSONObject h = recordById(uid, String.valueOf(str(p, "historyId") != null ? str(p, "historyId") : str(p, "id")));
		if (h == null) {
			return fail(2, "没有这条记录");
		}
		String position = str(p, "position") != null ? str(p, "position") : str(p, "postion");
		if (!empty(position)) {
			h.put("position", position);
		}
		int percent = Math.max(0, Math.min(100, num(str(p, "percent"), 0)));
		h.put("percent", String.valueOf(Math.max(percent, num(h.getString("percent"), 0))));
		h.put("time", now());
		return ok();
	}

	private JSONObject addReadHistory(JSONObject p, String uid) {
		String id = String.valueOf(str(p, "id"));
		if (!resources.containsKey(id)) {
			return fail(2, "没有这个资源");
		}
		JSONObject h = record(uid, id, null, null);
		JSONObject r = ok();
		r.put("id", h.getString("id"));
		r.put("isfavt", favourite(uid, id, "1") == null ? "0" : "1");
		return r;
	}

	// ---------------------------------------------------------------- comments and likes

	private JSONObject commentList(JSONObject p) {
		String id = String.valueOf(str(p, "id"));
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (comments.get(i).getString("rid").equals(id)) {
				all.add(comments.get(i));
			}
		}
		JSONObject r = ok();
		JSONArray out = new JSONArray();
		for (JSONObject c : page(all, str(p, "pageno"), str(p, "pagesize"), 30, r)) {
			JSONObject o = new JSONObject(true);
			o.putAll(c);
			o.remove("rid");
			out.add(o);
		}
		r.put("cmts", out);
		return r;
	}

	private JSONObject commitComment(JSONObject p, JSONObject user) {
		JSONObject res = resources.get(String.valueOf(str(p, "id")));
		if (res == null) {
			return fail(2, "没有这个资源");
		}
		if (empty(str(p, "content"))) {
			return fail(3, "评论内容不能为空");
		}
		JSONObject c = new JSONObject(true);
		c.put("rid", res.getString("id"));
		c.put("title", res.getString("title"));
		c.put("content", str(p, "content"));
		c.put("time", now());
		c.put("username", user.getString("user_name"));
		c.put("face", user.getString("face"));
		comments.add(c);
		return ok();
	}

	private JSONObject like(JSONObject p, String uid) {
		String id = String.valueOf(str(p, "id"));
		if (!resources.containsKey(id)) {
			return fail(2, "没有这个资源");
		}
		Set<String> who = likes.computeIfAbsent(id, k -> new HashSet<String>());
		if (!who.add(uid)) {
			return fail(3, "您已经赞过了");
		}
		JSONObject r = ok();
		r.put("count", who.size());
		return r;
	}

	// ---------------------------------------------------------------- plans

	private static int days(String to) {
		try {
			return (int) Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(to)));
		} catch (DateTimeParseException e) {
			return 0;
		}
	}

	private JSONObject companyPlan(String planId, JSONObject user) {
		for (JSONObject c : companyPlans) {
			if (c.getString("planId").equals(planId) && c.getString("unit_id").equals(user.getString("unit_id"))
					&& !hiddenPlans.contains(user.getString("user_id") + "|" + planId)) {
				return c;
			}
		}
		return null;
	}

	private String companyState(JSONObject plan, String uid) {
		String s = companyState.get(uid + "|" + plan.getString("planId"));
		return s != null ? s : plan.getString("state");
	}

	private static String pool(String ctype) {
		return "1".equals(ctype) ? "required" : "2".equals(ctype) ? "elective" : "3".equals(ctype) ? "reference" : null;
	}

	/** The courses of a company plan the user has (required ones and own choices) for a ctype. */
	private List<String> selected(JSONObject plan, String uid, String ctype) {
		if ("1".equals(ctype)) {
			return plan.getJSONArray("required").toJavaList(String.class);
		}
		JSONObject mine = plan.getJSONObject("chosen").getJSONObject(uid);
		JSONArray ids = mine == null ? null : mine.getJSONArray(ctype);
		return ids == null ? new ArrayList<String>() : ids.toJavaList(String.class);
	}

	private void setSelected(JSONObject plan, String uid, String ctype, List<String> ids) {
		JSONObject chosen = plan.getJSONObject("chosen");
		if (chosen.getJSONObject(uid) == null) {
			chosen.put(uid, new JSONObject());
		}
		chosen.getJSONObject(uid).put(ctype, new JSONArray(new ArrayList<Object>(ids)));
	}

	private int count(List<String> ids, Set<String> done) {
		int n = 0;
		for (String id : ids) {
			n += done.contains(id) ? 1 : 0;
		}
		return n;
	}

	private JSONObject companyRow(JSONObject c, String uid) {
		String state = companyState(c, uid);
		Set<String> done = finished(uid);
		List<String> all = new ArrayList<String>();
		int score = 0;
		boolean target = true;
		for (String ctype : new String[] { "1", "2", "3" }) {
			List<String> ids = selected(c, uid, ctype);
			all.addAll(ids);
			int fin = count(ids, done);
			target &= fin >= ("1".equals(ctype) ? ids.size() : num(c.getString("2".equals(ctype) ? "etmin" : "rfmin"), 0));
			for (String id : ids) {
				score += done.contains(id) ? num(resources.get(id).getString("score"), 0) : 0;
			}
		}
		int need = c.getJSONArray("required").size() + num(c.getString("etmin"), 0) + num(c.getString("rfmin"), 0);
		int fin = count(all, done);
		int schedule = "1".equals(state) ? Math.min(100, all.size() * 100 / Math.max(1, need)) : all.isEmpty() ? 0 : fin * 100 / all.size();
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "planId", "title", "year", "yearId", "startTime", "endTime", "isQuota", "htype", "bbasis",
				"demand", "target" }) {
			o.put(k, c.getString(k));
		}
		o.put("cstate", state);
		o.put("isStudy", "1".equals(state) ? "1" : "0");
		o.put("isTarget", target ? "1" : "0");
		o.put("selNum", String.valueOf(all.size()));
		o.put("finishNum", String.valueOf(fin));
		o.put("schedule", String.valueOf(schedule));
		o.put("score", String.valueOf(score));
		o.put("lastDay", String.valueOf(days(c.getString("endTime"))));
		return o;
	}

	private JSONObject companyPlans(JSONObject p, JSONObject user) {
		String uid = user.getString("user_id");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject c : companyPlans) {
			if (companyPlan(c.getString("planId"), user) != null && companyState(c, uid).equals(str(p, "state"))) {
				mine.add(companyRow(c, uid));
			}
		}
		JSONObject r = ok();
		r.put("plan", new JSONArray(new ArrayList<Object>(page(mine, str(p, "pageNo"), str(p, "pageSize"), 20, r))));
		return r;
	}

	private JSONObject personalPlan(String planId, String uid) {
		for (JSONObject pl : personalPlans) {
			if (pl.getString("planId").equals(planId) && pl.getString("user_id").equals(uid)) {
				return pl;
			}
		}
		return null;
	}

	/** As the app's personal tabs: 1 studying, 2 finished (endTime passed), 3 deleted. */
	private static String personalState(JSONObject plan) {
		return "3".equals(plan.getString("state")) ? "3" : LocalDate.now().toString().compareTo(plan.getString("endTime")) > 0 ? "2" : "1";
	}

	private JSONObject personalRow(JSONObject pl, String uid) {
		List<String> ids = pl.getJSONArray("courses").toJavaList(String.class);
		int fin = count(ids, finished(uid));
		JSONObject o = new JSONObject(true);
		for (String k : new String[] { "planId", "title", "startTime", "endTime" }) {
			o.put(k, pl.getString(k));
		}
		o.put("year", pl.getString("startTime").substring(0, 4));
		o.put("cstate", personalState(pl));
		o.put("isStudy", "1".equals(personalState(pl)) ? "1" : "0");
		o.put("selNum", String.valueOf(ids.size()));
		o.put("finishNum", String.valueOf(fin));
		o.put("schedule", String.valueOf(ids.isEmpty() ? 0 : fin * 100 / ids.size()));
		o.put("lastDay", String.valueOf(days(pl.getString("endTime"))));
		o.put("htype", "1");
		return o;
	}

	private JSONObject personalPlans(JSONObject p, String uid) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject pl : personalPlans) {
			if (pl.getString("user_id").equals(uid) && personalState(pl).equals(str(p, "state"))) {
				mine.add(personalRow(pl, uid));
			}
		}
		JSONObject r = ok();
		r.put("plan", new JSONArray(new ArrayList<Object>(page(mine, str(p, "pageNo"), str(p, "pageSize"), 20, r))));
		return r;
	}

	private boolean inPlan(String uid, String id) {
		for (JSONObject pl : personalPlans) {
			if (pl.getString("user_id").equals(uid) && !"3".equals(pl.getString("state")) && pl.getJSONArray("courses").contains(id)) {
				return true;
			}
		}
		JSONObject user = users.get(uid);
		for (JSONObject c : companyPlans) {
			if (companyPlan(c.getString("planId"), user) != null) {
				for (String ctype : new String[] { "1", "2", "3" }) {
					if (selected(c, uid, ctype).contains(id)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private JSONObject deleteCompanyPlan(JSONObject p, JSONObject user) {
		JSONObject c = companyPlan(String.valueOf(str(p, "planId")), user);
		if (c == null) {
			return fail(2, "没有这个计划");
		}
		hiddenPlans.add(user.getString("user_id") + "|" + c.getString("planId"));
		return ok();
	}

	private JSONObject deletePersonalPlan(JSONObject p, String uid) {
		JSONObject pl = personalPlan(String.valueOf(str(p, "planId")), uid);
		if (pl == null) {
			return fail(2, "没有这个计划");
		}
		if ("3".equals(pl.getString("state"))) {
			personalPlans.remove(pl);
		} else {
			pl.put("state", "3");
		}
		return ok();
	}

	private JSONObject startStudy(JSONObject p, JSONObject user) {
		String uid = user.getString("user_id");
		String planId = String.valueOf(str(p, "planId"));
		JSONObject pl = personalPlan(planId, uid);
		JSONObject c = companyPlan(planId, user);
		String state = pl != null ? personalState(pl) : c != null ? companyState(c, uid) : null;
		if (state == null) {
			return fail(2, "没有这个计划");
		}
		if (!"1".equals(state)) {
			return fail(3, "这个计划已经在学习中或已结束");
		}
		if (pl != null) {
			pl.put("state", "2");
		} else {
			companyState.put(uid + "|" + planId, "2");
		}
		return ok();
	}

	private JSONObject companyPlanCourses(JSONObject p, JSONObject user, boolean waiting) {
		String uid = user.getString("user_id");
		JSONObject c = companyPlan(String.valueOf(str(p, "planId")), user);
		String ctype = str(p, "ctype");
		if (c == null || pool(ctype) == null) {
			return fail(2, "没有这个计划");
		}
		List<String> mine = selected(c, uid, ctype);
		List<String> ids = mine;
		if (waiting) {
			ids = c.getJSONArray(pool(ctype)).toJavaList(String.class);
			ids.removeAll(mine);
		}
		JSONObject r = ok();
		r.put("planId", c.getString("planId"));
		r.put("yearId", c.getString("yearId"));
		r.put("htype", c.getString("htype"));
		r.put("cstate", companyState(c, uid));
		r.put("count", String.valueOf(mine.size()));
		r.put("minNum", "1".equals(ctype) ? String.valueOf(mine.size()) : c.getString("2".equals(ctype) ? "etmin" : "rfmin"));
		JSONArray out = new JSONArray();
		for (String id : page(ids, str(p, "pageNo"), str(p, "pageSize"), 20, r)) {
			out.add(row(resources.get(id), uid));
		}
		r.put("course", out);
		return r;
	}

	private JSONObject chooseCourses(JSONObject p, JSONObject user) {
		String uid = user.getString("user_id");
		JSONObject c = companyPlan(String.valueOf(str(p, "planId")), user);
		String ctype = str(p, "ctype");
		if (c == null || pool(ctype) == null) {
			return fail(2, "没有这个计划");
		}
		if ("1".equals(ctype) || "3".equals(companyState(c, uid)) || !c.getString("yearId").equals(str(p, "yearId"))) {
			return fail(3, "不能为这个计划选课");
		}
		List<String> offered = c.getJSONArray(pool(ctype)).toJavaList(String.class);
		List<String> mine = selected(c, uid, ctype);
		for (String id : String.valueOf(str(p, "coursewareId")).split("[-,]")) {
			if (!offered.contains(id)) {
				return fail(2, "课程不在这个计划中：" + id);
			}
			if (!mine.contains(id)) {
				mine.add(id);
			}
		}
		setSelected(c, uid, ctype, mine);
		return ok();
	}

	private JSONObject dropCourse(JSONObject p, JSONObject user) {
		String uid = user.getString("user_id");
		JSONObject c = companyPlan(String.valueOf(str(p, "planId")), user);
		String ctype = str(p, "ctype");
		if (c == null || pool(ctype) == null) {
			return fail(2, "没有这个计划");
		}
		if ("1".equals(ctype)) {
			return fail(3, "必修课程由单位指定，不能删除");
		}
		List<String> mine = selected(c, uid, ctype);
		if (!mine.remove(String.valueOf(str(p, "coursewareId")))) {
			return fail(2, "没有选这门课程");
		}
		setSelected(c, uid, ctype, mine);
		return ok();
	}

	private JSONObject companyPlanShow(JSONObject p, JSONObject user) {
		String uid = user.getString("user_id");
		JSONObject c = companyPlan(String.valueOf(str(p, "planId")), user);
		if (c == null) {
			return fail(2, "没有这个计划");
		}
		JSONObject r = ok();
		r.putAll(companyRow(c, uid));
		r.put("renum", String.valueOf(c.getJSONArray("required").size()));
		r.put("requireNum", String.valueOf(c.getJSONArray("required").size()));
		r.put("electiveNum", String.valueOf(c.getJSONArray("elective").size()));
		r.put("etmin", c.getString("etmin"));
		r.put("eenum", String.valueOf(selected(c, uid, "2").size()));
		r.put("referNum", String.valueOf(c.getJSONArray("reference").size()));
		r.put("rfmin", c.getString("rfmin"));
		r.put("rrnum", String.valueOf(selected(c, uid, "3").size()));
		return r;
	}

	private JSONObject personalPlanCourses(JSONObject p, String uid) {
		JSONObject pl = personalPlan(String.valueOf(str(p, "planId")), uid);
		String state = str(p, "state");
		if (pl == null || !("1".equals(state) || "2".equals(state))) {
			return fail(2, "没有这个计划");
		}
		Set<String> done = finished(uid);
		List<String> ids = new ArrayList<String>();
		for (String id : pl.getJSONArray("courses").toJavaList(String.class)) {
			if (done.contains(id) == "1".equals(state)) {
				ids.add(id);
			}
		}
		JSONObject r = ok();
		r.put("planId", pl.getString("planId"));
		r.put("count", String.valueOf(ids.size()));
		JSONArray out = new JSONArray();
		for (String id : page(ids, str(p, "pageNo"), str(p, "pageSize"), 20, r)) {
			out.add(row(resources.get(id), uid));
		}
		r.put("courses", out);
		return r;
	}

	private JSONObject deletePersonalCourse(JSONObject p, String uid) {
		JSONObject pl = personalPlan(String.valueOf(str(p, "planId")), uid);
		if (pl == null || !pl.getJSONArray("courses").remove(String.valueOf(str(p, "courseId")))) {
			return fail(2, "计划中没有这门课程");
		}
		return ok();
	}

	private JSONObject personalPlanShow(JSONObject p, String uid) {
		JSONObject pl = personalPlan(String.valueOf(str(p, "planId")), uid);
		if (pl == null) {
			return fail(2, "没有这个计划");
		}
		JSONObject r = ok();
		r.putAll(personalRow(pl, uid));
		return r;
	}

	private JSONObject savePlan(JSONObject p, String uid) {
		String title = str(p, "title");
		String start = str(p, "startTime");
		String end = str(p, "endTime");
		try {
			// the app's date picker gives dates such as 2020-3-5
			start = LocalDate.parse(start, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
			end = LocalDate.parse(end, DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
			if (empty(title) || start.compareTo(end) > 0) {
				return fail(3, "计划名称或时间不正确");
			}
		} catch (RuntimeException e) {
			return fail(3, "计划时间格式应为yyyy-MM-dd");
		}
		JSONObject pl = new JSONObject(true);
		pl.put("planId", nextId());
		pl.put("user_id", uid);
		pl.put("title", title);
		pl.put("startTime", start);
		pl.put("endTime", end);
		pl.put("state", "1");
		pl.put("courses", new JSONArray());
		personalPlans.add(pl);
		JSONObject r = ok();
		r.put("planId", pl.getString("planId"));
		return r;
	}

	private JSONObject addToPlan(JSONObject p, String uid) {
		JSONObject pl = personalPlan(String.valueOf(str(p, "planId")), uid);
		if (pl == null) {
			return fail(2, "没有这个计划");
		}
		if (!"1".equals(personalState(pl))) {
			return fail(3, "这个计划已经结束");
		}
		JSONArray courses = pl.getJSONArray("courses");
		for (String id : String.valueOf(str(p, "courseIds")).split("[-,]")) {
			if (!resources.containsKey(id)) {
				return fail(2, "没有这个资源：" + id);
			}
			if (!library(resources.get(id))) {
				return fail(3, "网页不能加入学习计划：" + id);
			}
			if (!courses.contains(id)) {
				courses.add(id);
			}
		}
		return ok();
	}

	// ---------------------------------------------------------------- opinions

	private JSONObject topicOf(String id, String uid) {
		for (JSONObject t : topics) {
			if (t.getString("column_id").equals(id) && t.getString("user_id").equals(uid)) {
				return t;
			}
		}
		return null;
	}

	private JSONObject opinionCategories(JSONObject p, JSONObject user) {
		String scope = str(p, "opinion_scope");
		String uid = user.getString("user_id");
		String unit = user.getString("unit_id");
		JSONArray out = new JSONArray();
		for (JSONObject c : "2".equals(scope) ? topics : opinionColumns) {
			boolean mine = "2".equals(scope) ? c.getString("user_id").equals(uid)
					: c.getString("scope").equals(scope) && ("0".equals(scope) || unit.equals(c.getString("company_id")));
			if (mine) {
				JSONObject o = new JSONObject(true);
				o.put("column_id", c.getString("column_id"));
				o.put("column_name", c.getString("column_name"));
				o.put("opinion_scope", "2".equals(scope) ? "2" : c.getString("scope"));
				out.add(o);
			}
		}
		JSONObject r = ok();
		r.put("column_list", out);
		return r;
	}

	private static String text(JSONObject a) {
		return (a.getString("opinion_name") + " " + a.getString("opinion_abstract") + " " + a.getString("content")).replaceAll("<[^>]*>", "");
	}

	private static List<String> words(Object list) {
		List<String> out = new ArrayList<String>();
		JSONArray a = list instanceof JSONArray ? (JSONArray) list : list instanceof String ? JSON.parseArray((String) list) : null;
		for (int i = 0; a != null && i < a.size(); i++) {
			String w = a.getJSONObject(i).getString("keyword");
			if (!empty(w) && !empty(w.trim())) {
				out.add(w.trim());
			}
		}
		return out;
	}

	private static boolean matches(JSONObject topic, JSONObject article) {
		String t = text(article);
		List<String> want = words(topic.get("matching_keyword"));
		if (want.isEmpty()) {
			return false;
		}
		boolean all = "0".equals(topic.getString("keyword_rule"));
		boolean hit = all;
		for (String w : want) {
			hit = all ? hit && t.contains(w) : hit || t.contains(w);
		}
		for (String w : words(topic.get("mismatching_keyword"))) {
			hit &= !t.contains(w);
		}
		return hit;
	}

	private JSONObject opinionArticles(JSONObject p, JSONObject user) {
		String col = String.valueOf(str(p, "column_id"));
		JSONObject topic = topicOf(col, user.getString("user_id"));
		JSONObject column = null;
		for (JSONObject c : opinionColumns) {
			if (c.getString("column_id").equals(col) && ("0".equals(c.getString("scope")) || user.getString("unit_id").equals(c.getString("company_id")))) {
				column = c;
			}
		}
		if (topic == null && column == null) {
			return fail(2, "没有这个栏目");
		}
		String date = str(p, "date");
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : articles) {
			boolean in = topic != null ? matches(topic, a) : a.getString("column_id").equals(col);
			if (in && (empty(date) || a.getString("date").startsWith(date))) {
				all.add(a);
			}
		}
		all.sort(Comparator.comparing((JSONObject a) -> a.getString("date")).thenComparing(a -> num(a.getString("opinion_heat"), 0)).reversed());
		JSONObject r = ok();
		r.put("opinion_list", new JSONArray(new ArrayList<Object>(page(all, str(p, "pageNo"), str(p, "pageSize"), 50, r))));
		return r;
	}

	private JSONObject opinionDetail(JSONObject p) {
		for (JSONObject a : articles) {
			if (a.getString("opinion_id").equals(str(p, "opinion_id"))) {
				JSONObject r = ok();
				r.putAll(a);
				return r;
			}
		}
		return fail(2, "没有这篇文章");
	}

	private JSONObject topic(JSONObject p, String uid) {
		JSONObject t = topicOf(String.valueOf(str(p, "column_id")), uid);
		if (t == null) {
			return fail(2, "没有这个栏目");
		}
		JSONObject r = ok();
		for (String k : new String[] { "column_id", "column_name", "keyword_rule", "hint_status", "opinion_scope", "trade" }) {
			r.put(k, t.getString(k));
		}
		for (String k : new String[] { "matching_keyword", "mismatching_keyword", "hint_keyword" }) {
			r.put(k, t.getJSONArray(k).toJSONString());
		}
		return r;
	}

	private JSONObject saveTopic(JSONObject p, JSONObject user) {
		String uid = user.getString("user_id");
		String name = str(p, "column_name");
		if (empty(name)) {
			return fail(3, "栏目名称不能为空");
		}
		String id = str(p, "column_id");
		JSONObject t;
		if (empty(id) || "0".equals(id)) {
			t = new JSONObject(true);
			t.put("column_id", nextId());
			t.put("user_id", uid);
			t.put("opinion_scope", "2");
			topics.add(t);
		} else if ((t = topicOf(id, uid)) == null) {
			return fail(2, "没有这个栏目");
		}
		t.put("column_name", name);
		t.put("trade", str(p, "trade") == null ? "" : str(p, "trade"));
		t.put("keyword_rule", "0".equals(str(p, "keyword_rule")) ? "0" : "1");
		t.put("hint_status", "0".equals(str(p, "hint_status")) ? "0" : "1");
		for (String k : new String[] { "matching_keyword", "mismatching_keyword", "hint_keyword" }) {
			JSONArray a = new JSONArray();
			for (String w : words(p.get(k))) {
				JSONObject o = new JSONObject(true);
				o.put("keyword", w);
				a.add(o);
			}
			t.put(k, a);
		}
		JSONObject r = ok();
		r.put("column_id", Integer.parseInt(t.getString("column_id")));
		return r;
	}

	private JSONObject deleteTopic(JSONObject p, String uid) {
		JSONObject t = topicOf(String.valueOf(str(p, "column_id")), uid);
		if (t == null) {
			return fail(2, "没有这个栏目");
		}
		topics.remove(t);
		return ok();
	}

	// ---------------------------------------------------------------- feedback

	private JSONObject modules() {
		JSONObject r = ok();
		r.put("modules", app.getJSONArray("feedbackModules"));
		return r;
	}

	private JSONObject saveFeedback(JSONObject p, String uid) {
		if (empty(str(p, "content"))) {
			return fail(3, "反馈内容不能为空");
		}
		String module = str(p, "module_id");
		boolean known = empty(module);
		for (JSONObject m : list(app, "feedbackModules")) {
			known |= m.getString("id").equals(module);
		}
		if (!known) {
			return fail(2, "没有这个功能模块");
		}
		JSONObject f = new JSONObject(true);
		f.put("id", nextId());
		f.put("user_id", uid);
		for (String k : new String[] { "type", "topic", "content", "contact", "module_id" }) {
			f.put(k, str(p, k));
		}
		f.put("time", now());
		feedback.add(f);
		JSONObject r = ok();
		r.put("id", f.getString("id"));
		return r;
	}
}
