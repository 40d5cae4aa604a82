// Stand-in for the app's backend (the yunlu-app server): the in-memory store and the logic of
// every API endpoint the app calls. Loaded from seed.json; every answer is computed from this
// store and the request. Not the real server's code.
package lu.jalvinor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {

	// ---------------------------------------------------------------- data (field names = seed keys)

	static class User {
		int id, gender = 2, year, month, day, education, school_year, beans, pushEnabled;
		String phone = "", email = "", password, pwHash, nick_name = "", introducation = "",
				avatar_url = "", role = "1", realName = "", school_name = "", majorName = "",
				qqToken, channelId, deviceType;
		List<Practice> practices = new ArrayList<Practice>();
		List<Long> collections = new ArrayList<Long>();
		Map<Long, Map<String, Watch>> progress = new HashMap<Long, Map<String, Watch>>();
	}

	static class Watch {
		int secId, now, total;
		String time;
		long seq;
	}

	static class Practice {
		int id, totalTime = -1;
		String name = "", content = "";
	}

	static class Category {
		int cat_id;
		String cat_name;
	}

	static class Teacher {
		String realName = "", shortComment = "", avatar_url = "";
	}

	static class Component {
		String name, url;
		int duration;
	}

	static class Leaf {
		int secId;
		List<Component> components = new ArrayList<Component>();
	}

	static class Chapter {
		int chpId, chpSortIndex;
		String chpName;
		List<Leaf> leaf = new ArrayList<Leaf>();
	}

	static class Notice {
		String content, time;
	}

	static class Course {
		long crs_code;
		int cat_id;
		String crs_name, cover_img_url, introduction = "", network = "";
		Teacher mainTeacher;
		List<Teacher> assistants;
		List<Chapter> chapters = new ArrayList<Chapter>();
		List<Notice> notices = new ArrayList<Notice>();
	}

	static class Career {
		int id;
		String name, pic_url = "";
		List<Career> childLists;
	}

	static class Named {
		int id;
		String name;
	}

	static class Tutor {
		int tutor_id, user_id, region_id, price, same_time_stu_num, tutor_status;
		boolean recommended;
		String name = "", company = "", title = "", avatar_url = "", label = "", recommend_pic = "",
				recommend_words = "", cycle = "", content = "", tch_way = "", tutor_time = "",
				contact = "", promise = "", introduction = "";
		List<Integer> careers = new ArrayList<Integer>();
		List<Integer> subscribers = new ArrayList<Integer>();
	}

	static class Application {
		int apply_id, student_id, tutor_id, status, gender = 2;
		String apply_time, start_time = "", end_time = "";
		// snapshot of the student's profile when applying
		String name, age, edu, school, major, phone, introduction;
	}

	static class Comment {
		int id, apply_id, tutor_id, student_id, level, isAnonymous;
		String content, time;
	}

	static class Message {
		int id, user_id, type, applyId, tutor_id;
		String content, msgTime;
		boolean read;
	}

	static class Trade {
		int id, tutor_id, account, type, money, account_remain;
		String operation_time, remark;
	}

	static class Order {
		int id, apply_id, user_id, amount;
		String time, payWay = "", status = "unpaid";
	}

	static class TutorRequest {
		int id, user_id, status;
		String name, phone, introduction, cardUrl, applySource, time;
	}

	static class Feedback {
		int id, user_id;
		String content, contact, time;
	}

	static class Config {
		String tch_way_label = "", version = "1.0", notes = "";
		int force_update;
	}

	static class Sms {
		String code;
		long expiry;
	}

	static class Upload {
		String type;
		byte[] data;
	}

	/** The seed file's shape. */
	static class Seed {
		List<User> users = new ArrayList<User>();
		List<Category> categories = new ArrayList<Category>();
		List<Course> courses = new ArrayList<Course>();
		List<Career> careers = new ArrayList<Career>();
		List<Named> regions = new ArrayList<Named>(), educations = new ArrayList<Named>();
		List<Tutor> tutors = new ArrayList<Tutor>();
		List<Application> applications = new ArrayList<Application>();
		List<Comment> comments = new ArrayList<Comment>();
		List<Message> messages = new ArrayList<Message>();
		List<Trade> trades = new ArrayList<Trade>();
		List<TutorRequest> tutorRequests = new ArrayList<TutorRequest>();
		Config config = new Config();
	}

	/** One API request: its parameters, uploaded files and the session's user. */
	static class Req {
		Map<String, String> p = new HashMap<String, String>();
		Map<String, Upload> files = new HashMap<String, Upload>();
		String sid, newSid;
		User user;

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	// ---------------------------------------------------------------- state

	final Seed d;
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<String, Sms> sms = new HashMap<String, Sms>();
	final Map<String, String> lastSms = new HashMap<String, String>();
	final Map<String, Upload> uploads = new HashMap<String, Upload>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Feedback> feedbacks = new ArrayList<Feedback>();
	final SecureRandom random = new SecureRandom();
	int seq = 1000;
	long watchSeq = 1000;

	static final Gson GSON = new Gson();

	Store(String seedJson) {
		d = GSON.fromJson(seedJson, Seed.class);
		for (User u : d.users) {
			u.pwHash = hash(u.password);
			u.password = null;
			seq = Math.max(seq, u.id);
		}
		for (Course c : d.courses)
			for (Chapter ch : c.chapters)
				for (Leaf l : ch.leaf)
					for (Component m : l.components)
						if (!isMp4(m.url) && !m.url.matches("[\\w.\\-]+") || !isMp4(m.url) && m.url.contains("ts"))
							throw new IllegalStateException("vid unusable in a playlist URL: " + m.url);
		for (Application a : d.applications) {
			if (a.name == null) snapshot(a, user(a.student_id));
			seq = Math.max(seq, a.apply_id);
		}
		Map<Integer, int[]> remains = new HashMap<Integer, int[]>();
		for (Trade t : d.trades) {
			if (!remains.containsKey(t.tutor_id)) remains.put(t.tutor_id, new int[3]);
			int[] remain = remains.get(t.tutor_id);
			remain[t.account] += t.type == 0 ? t.money : -t.money;
			t.account_remain = remain[t.account];
		}
		for (Message m : d.messages) {
			if (m.content == null && app(m.applyId) != null) m.content = applicantLine(app(m.applyId));
			seq = Math.max(seq, m.id);
		}
		for (Comment c : d.comments) seq = Math.max(seq, c.id);
		for (Trade t : d.trades) seq = Math.max(seq, t.id);
		seq += 1000;
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object result) {
		return obj("code", 1, "msg", "ok", "result", result);
	}

	static Map<String, Object> fail(int code, String msg) {
		return obj("code", code, "msg", msg);
	}

	static Map<String, Object> list(Object rows) {
		return ok(obj("resultList", rows));
	}

	/** Rows (start-1)*size .. start*size-1; start is the 1-based page. */
	static <T> List<T> page(List<T> all, Req r) {
		int start = Math.max(1, r.i("start", 1)), size = r.i("size", 10);
		if (size <= 0) size = 10;
		long from = (long) (start - 1) * size;
		if (from >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	/** A list whose caller shows its empty view for a code other than 1. */
	static Map<String, Object> rowsOrEmpty(List<?> all, Req r) {
		return all.isEmpty() ? fail(3, "暂无数据") : list(page(all, r));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String hash(String pw) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(("yl:" + pw).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static boolean isMp4(String url) {
		return url.toLowerCase().endsWith(".mp4");
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	User user(int id) {
		for (User u : d.users) if (u.id == id) return u;
		return null;
	}

	User userByLogin(String name) {
		if (name.isEmpty()) return null;
		for (User u : d.users) if (name.equals(u.phone) || name.equalsIgnoreCase(u.email)) return u;
		return null;
	}

	User userByNick(String nick) {
		for (User u : d.users) if (nick.equals(u.nick_name)) return u;
		return null;
	}

	Tutor tutor(int id) {
		for (Tutor t : d.tutors) if (t.tutor_id == id) return t;
		return null;
	}

	Tutor tutorOf(User u) {
		if (u != null) for (Tutor t : d.tutors) if (t.user_id == u.id) return t;
		return null;
	}

	Course course(long code) {
		for (Course c : d.courses) if (c.crs_code == code) return c;
		return null;
	}

	long lng(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	Application app(int id) {
		for (Application a : d.applications) if (a.apply_id == id) return a;
		return null;
	}

	String eduName(int id) {
		for (Named n : d.educations) if (n.id == id) return n.name;
		return "";
	}

	String regionName(int id) {
		for (Named n : d.regions) if (n.id == id) return n.name;
		return "";
	}

	Career career(int id) {
		for (Career c : d.careers) {
			if (c.id == id) return c;
			if (c.childLists != null) for (Career k : c.childLists) if (k.id == id) return k;
		}
		return null;
	}

	List<String> careerNames(Tutor t) {
		List<String> names = new ArrayList<String>();
		for (int id : t.careers) {
			Career c = career(id);
			if (c != null) names.add(c.name);
		}
		return names;
	}

	List<Map<String, Object>> careerNameList(Tutor t) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String n : careerNames(t)) l.add(obj("name", n));
		return l;
	}

	static List<String> split(String s) {
		List<String> l = new ArrayList<String>();
		for (String x : nz(s).split(";")) if (!x.trim().isEmpty()) l.add(x.trim());
		return l;
	}

	static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l) sb.append(sb.length() == 0 ? "" : ";").append(s);
		return sb.toString();
	}

	int count(Tutor t, int... statuses) {
		int n = 0;
		for (Application a : d.applications)
			if (a.tutor_id == t.tutor_id) for (int s : statuses) if (a.status == s) n++;
		return n;
	}

	/** Free places: same-time students minus those in tutoring. */
	int quota(Tutor t) {
		return Math.max(0, t.same_time_stu_num - count(t, 3));
	}

	/** Students waiting for the tutor: new and pending applications. */
	int queue(Tutor t) {
		return count(t, 1, 5);
	}

	Application latestApp(User u, int tutorId) {
		Application best = null;
		if (u != null)
			for (Application a : d.applications)
				if (a.student_id == u.id && a.tutor_id == tutorId && (best == null || a.apply_id > best.apply_id)) best = a;
		return best;
	}

	int applyIdFor(Req r, Tutor t) {
		Application a = latestApp(r.user, t.tutor_id);
		return a == null ? 0 : a.apply_id;
	}

	void message(int userId, int type, Application a, int tutorId, String content) {
		Message m = new Message();
		m.id = ++seq;
		m.user_id = userId;
		m.type = type;
		m.applyId = a == null ? 0 : a.apply_id;
		m.tutor_id = tutorId;
		m.content = content;
		m.msgTime = now();
		d.messages.add(m);
	}

	static String field(String s) {
		s = nz(s).trim().replaceAll("\\s+", "");
		return s.isEmpty() ? "未填" : s;
	}

	/** Type-1 message text: six space-separated fields, as MessageAdapter splits it. */
	static String applicantLine(Application a) {
		String g = a.gender == 0 ? "男" : a.gender == 1 ? "女" : "未填";
		return field(a.name) + " " + g + " " + field(a.age) + " " + field(a.edu) + " " + field(a.school) + " " + field(a.major);
	}

	static String age(int year) {
		return year <= 0 ? "" : String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
	}

	void snapshot(Application a, User u) {
		a.name = u.realName.isEmpty() ? u.nick_name : u.realName;
		a.gender = u.gender;
		a.age = age(u.year);
		a.edu = eduName(u.education);
		a.school = u.school_name;
		a.major = u.majorName;
		a.phone = u.phone;
		a.introduction = u.introducation;
	}

	Map<String, Object> member(User u) {
		Tutor t = tutorOf(u);
		return obj("id", u.id, "username", u.phone.isEmpty() ? u.email : u.phone, "avatar_url", u.avatar_url,
				"nick_name", u.nick_name, "introducation", u.introducation,
				"gender", u.gender == 2 ? "" : String.valueOf(u.gender),
				"year", u.year == 0 ? "" : String.valueOf(u.year), "month", u.month == 0 ? "" : String.valueOf(u.month),
				"day", u.day == 0 ? "" : String.valueOf(u.day), "phone", u.phone, "email", u.email, "role", u.role,
				"tutor_id", String.valueOf(t == null ? 0 : t.tutor_id));
	}

	String newSession(Req r, User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x));
		if (r.sid != null) sessions.remove(r.sid);
		sessions.put(sb.toString(), u.id);
		r.newSid = sb.toString();
		return r.newSid;
	}

	User sessionUser(String sid) {
		Integer id = sid == null ? null : sessions.get(sid);
		return id == null ? null : user(id);
	}

	String saveUpload(Upload f, String kind) {
		String path = "/upload/" + kind + "/" + (++seq) + (f.type.equals("image/png") ? ".png" : ".jpg");
		uploads.put(path, f);
		return path;
	}

	static boolean validPhone(String p) {
		return p.matches("1[3578]\\d{9}");
	}

	static boolean validPassword(String p) {
		return p.length() >= 6 && p.length() <= 16 && !p.matches(".*\\s.*");
	}

	boolean checkCode(String phone, int purpose, String code) {
		Sms s = sms.get(phone + "|" + purpose);
		if (s == null || s.expiry < System.currentTimeMillis() || !s.code.equals(code)) return false;
		sms.remove(phone + "|" + purpose);
		return true;
	}

	static JsonObject json(String s) {
		try {
			JsonElement e = new JsonParser().parse(s);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (Exception e) {
			return null;
		}
	}

	static String jstr(JsonObject o, String k, String def) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	static int jint(JsonObject o, String k, int def) {
		try {
			return Integer.parseInt(jstr(o, k, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	void setPractices(User u, JsonArray arr) {
		List<Practice> l = new ArrayList<Practice>();
		if (arr != null)
			for (JsonElement e : arr) {
				if (!e.isJsonObject()) continue;
				JsonObject o = e.getAsJsonObject();
				Practice p = new Practice();
				int id = jint(o, "id", 0);
				boolean own = false;
				for (Practice old : u.practices) own |= old.id == id;
				p.id = own ? id : ++seq;
				p.totalTime = jint(o, "totalTime", -1);
				p.name = jstr(o, "name", "");
				p.content = jstr(o, "content", "");
				if (!p.name.isEmpty() || !p.content.isEmpty()) l.add(p);
			}
		u.practices = l;
	}

	// ---------------------------------------------------------------- routing

	/** The answer for one API path, or null when the path is unknown. */
	synchronized Object api(String path, Req r) {
		r.user = sessionUser(r.sid);
		switch (path) {
		case "/userApp/sendCode": return sendCode(r);
		case "/userApp/user_register": return register(r);
		case "/userApp/user_login": return login(r);
		case "/thirdController/thirdLogin": return thirdLogin(r);
		case "/userApp/setDeviceInfo": return setDevice(r, true);
		case "/userApp/disableUsrDevice": return setDevice(r, false);
		case "/userApp/user_logout": return logout(r);
		case "/userApp/user_profile": return r.user == null ? fail(0, "请重新登录") : ok(member(r.user));
		case "/userApp/edit_user_birthday": return editBirthday(r);
		case "/userApp/edit_user_gender": return editGender(r);
		case "/userApp/edit_user_nickname": return editNickname(r);
		case "/userApp/edit_user_introducation": return editIntroducation(r);
		case "/userApp/edit_user_avatar_url": return editAvatar(r);
		case "/userApp/edit_user_phone": return editPhone(r);
		case "/userApp/edit_user_email": return editEmail(r);
		case "/userApp/edit_user_password": return editPassword(r);
		case "/userApp/checkUpdate": return ok(obj("version", d.config.version, "is_update", "1".equals(r.s("app_type")) ? d.config.force_update : 0));
		case "/userApp/check_version": return checkVersion(r);
		case "/feedback/add_feedback": return feedback(r);
		case "/course/course_list": return courseList(r);
		case "/course/course_category": return categories();
		case "/course/my_course": return myCourse(r);
		case "/course/collection": return collect(r, true);
		case "/course/cancel_collection": return collect(r, false);
		case "/course/course_detail": return courseDetail(r);
		case "/course/course_catalog": return catalog(r);
		case "/course/course_notice": return notices(r);
		case "/course/updateProgress": return progress(r);
		case "/career/getCareers": return careers(false);
		case "/career/getAllCareers": return careers(true);
		case "/region/getRegions": return named(d.regions);
		case "/apply/edulist": return named(d.educations);
		case "/tutor/getRecommendTutors": return tutors(r, true);
		case "/tutor/getTutors": return tutors(r, false);
		case "/tutor/detail": return tutorDetail(r);
		case "/tutor/cmtlist": return comments(r);
		case "/tutor/stage": return stage(r);
		case "/tutor/getApplyIdByTutorId": return applyIdByTutor(r);
		case "/personal/get": return personalGet(r);
		case "/personal/praclist": return practices(r);
		case "/personal/save": return personalSave(r);
		case "/tutor/setAvatarUrl": return setAvatarUrl(r);
		case "/tutor/setUserProfile": return setUserProfile(r);
		case "/apply/choice": return choice(r);
		case "/apply/subscription": return subscription(r);
		case "/tutor/comment": return comment(r);
		case "/apply/list": return applyList(r);
		case "/tutor/list": return myTutors(r);
		case "/tutor/isPhoneApplyfor": return isPhoneApplyfor(r);
		case "/tutor/uploadCard": return uploadCard(r);
		case "/tutor/apply": return tutorApply(r);
		case "/tutorTeacher/tutorConfig": return ok(obj("tch_way_label", d.config.tch_way_label));
		case "/tutorTeacher/getApprenticeSettings": return getSettings(r);
		case "/tutorTeacher/apprenticeSettings": return saveSettings(r);
		case "/tutorTeacher/myStudents": return myStudents(r);
		case "/tutorTeacher/studentApply": return studentApply(r);
		case "/tutorTeacher/applyDetail": return applyDetail(r);
		case "/personal/catalog": return personalCatalog(r);
		case "/personal/msglist": return messages(r);
		case "/personal/read": return readAll(r);
		case "/pay/order": return payOrder(r);
		case "/pay/confirm": return payConfirm(r);
		case "/tutorTeacher/tradeRecord": return tradeRecord(r);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	Object sendCode(Req r) {
		String phone = r.s("username");
		int purpose = "0".equals(r.s("pagecode")) ? 0 : 1;
		if (!validPhone(phone)) return fail(0, "send fail");
		boolean exists = userByLogin(phone) != null;
		if (purpose == 1 && exists) return fail(0, "phone already exits");
		if (purpose == 0 && !exists) return fail(0, "user none");
		Sms s = new Sms();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.expiry = System.currentTimeMillis() + 10 * 60 * 1000;
		sms.put(phone + "|" + purpose, s);
		lastSms.put(phone, s.code);
		System.out.println("[stub-server] SMS code for " + phone + " (" + (purpose == 0 ? "reset" : "register/bind") + "): " + s.code);
		return ok(obj());
	}

	Object register(Req r) {
		String phone = r.s("username"), pw = nz(r.p.get("password"));
		if (!validPhone(phone)) return fail(0, "wrong phone number");
		if (userByLogin(phone) != null) return fail(0, "该手机号已注册");
		if (!validPassword(pw)) return fail(0, "密码须为6-16位且不含空格");
		if (!checkCode(phone, 1, r.s("code"))) return fail(0, "code fail");
		User u = new User();
		u.id = ++seq;
		u.phone = phone;
		u.pwHash = hash(pw);
		u.nick_name = userByNick("用户" + phone.substring(7)) == null ? "用户" + phone.substring(7) : "用户" + u.id;
		u.avatar_url = "/picture/avatar/default.png";
		d.users.add(u);
		return ok(obj("id", u.id));
	}

	Object login(Req r) {
		User u = userByLogin(r.s("username"));
		if (u == null || !u.pwHash.equals(hash(r.s("password")))) return fail(0, "账号或密码错误");
		newSession(r, u);
		return ok(member(u));
	}

	Object thirdLogin(Req r) {
		String token = r.s("token");
		if (token.isEmpty()) return fail(0, "登录失败");
		User u = null;
		for (User x : d.users) if (token.equals(x.qqToken)) u = x;
		if (u == null) {
			u = new User();
			u.id = ++seq;
			u.qqToken = token;
			u.pwHash = hash(token + random.nextLong());
			u.nick_name = "QQ用户" + u.id;
			u.avatar_url = "/picture/avatar/default.png";
			d.users.add(u);
		}
		newSession(r, u);
		return ok(member(u));
	}

	Object setDevice(Req r, boolean on) {
		// the logout screens may send disableUsrDevice after dropping the cookie: nothing to switch off then
		if (r.user == null) return on ? fail(0, "请重新登录") : ok(obj());
		if (on) {
			r.user.channelId = r.s("channelId");
			r.user.deviceType = r.s("deviceType");
		}
		r.user.pushEnabled = on ? 1 : 0;
		return ok(obj());
	}

	Object logout(Req r) {
		if (r.sid != null) sessions.remove(r.sid);
		return ok(obj());
	}

	Object editBirthday(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		int y = r.i("year", 0), m = r.i("month", 0), day = r.i("day", 0);
		if (y < 1900 || m < 1 || m > 12 || day < 1 || day > 31) return fail(2, "日期错误");
		r.user.year = y;
		r.user.month = m;
		r.user.day = day;
		return ok(member(r.user));
	}

	Object editGender(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		String g = r.s("gender");
		if (!g.equals("0") && !g.equals("1")) return fail(2, "参数错误");
		r.user.gender = Integer.parseInt(g);
		return ok(member(r.user));
	}

	Object editNickname(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		String n = r.s("nickname");
		if (n.length() < 2 || n.length() > 18) return fail(2, "昵称格式错误");
		User other = userByNick(n);
		if (other != null && other != r.user) return fail(3, "昵称已占用");
		r.user.nick_name = n;
		return ok(member(r.user));
	}

	Object editIntroducation(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		String s = r.s("introducation");
		if (s.length() > 100) return fail(2, "签名过长");
		r.user.introducation = s;
		return ok(member(r.user));
	}

	Object editAvatar(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Upload f = r.files.get("avatar_url");
		if (f == null || f.data.length == 0) return fail(2, "没有收到图片");
		r.user.avatar_url = saveUpload(f, "avatar");
		return ok(obj("avatar_url", r.user.avatar_url));
	}

	Object editPhone(Req r) {
		if (r.user == null) return fail(0, "user none");
		String phone = r.s("phone");
		User other = userByLogin(phone);
		if (other != null && other != r.user) return fail(0, "phone exist");
		if (!validPhone(phone) || !checkCode(phone, 1, r.s("code"))) return fail(0, "code fail");
		r.user.phone = phone;
		return ok(member(r.user));
	}

	/** BoundEmailActivity: the e-mail also logs in, so one belongs to one user. */
	Object editEmail(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		String email = r.s("email");
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return fail(2, "邮箱格式不正确");
		User other = userByLogin(email);
		if (other != null && other != r.user) return fail(0, "email exist");
		r.user.email = email;
		return ok(member(r.user));
	}

	Object editPassword(Req r) {
		String phone = r.s("username"), pw = nz(r.p.get("password"));
		User u = userByLogin(phone);
		if (u == null) return fail(0, "user none");
		if (!validPassword(pw)) return fail(2, "密码须为6-16位且不含空格");
		if (!checkCode(phone, 0, r.s("code"))) return fail(0, "code fail");
		u.pwHash = hash(pw);
		return ok(obj());
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	static int num(String s) {
		String digits = s.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits.length() > 8 ? digits.substring(0, 8) : digits);
	}

	Object checkVersion(Req r) {
		if (compareVersions(d.config.version, r.s("version")) > 0) return fail(2, d.config.notes);
		return obj("code", 1, "msg", "已是最新版本");
	}

	Object feedback(Req r) {
		String content = r.s("Content");
		if (content.isEmpty()) return fail(0, "反馈内容不能为空");
		Feedback f = new Feedback();
		f.id = ++seq;
		f.user_id = r.user == null ? 0 : r.user.id;
		f.content = content;
		f.contact = r.s("Contact");
		f.time = now();
		feedbacks.add(f);
		return ok(obj("id", f.id));
	}

	// ---------------------------------------------------------------- courses

	List<Component> components(Course c) {
		List<Component> l = new ArrayList<Component>();
		for (Chapter ch : c.chapters) for (Leaf lf : ch.leaf) l.addAll(lf.components);
		return l;
	}

	int learners(Course c) {
		int n = 0;
		for (User u : d.users) if (u.collections.contains(c.crs_code) || u.progress.containsKey(c.crs_code)) n++;
		return n;
	}

	Object courseList(Req r) {
		int cat = r.i("catId", 0);
		String text = r.s("inputText").toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Course c : d.courses) {
			if (cat > 0 && c.cat_id != cat) continue;
			if (!text.isEmpty() && !c.crs_name.toLowerCase().contains(text)) continue;
			boolean joined = r.user != null && r.user.collections.contains(c.crs_code);
			rows.add(obj("crs_code", c.crs_code, "crs_name", c.crs_name, "cover_img_url", c.cover_img_url,
					"isJoin", joined ? "1" : "0", "number", String.valueOf(learners(c)),
					"total_lesson", String.valueOf(components(c).size()), "network", c.network));
		}
		if (rows.isEmpty()) return fail(0, "没有找到相关课程");
		return list(page(rows, r));
	}

	Object categories() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Category k : d.categories) {
			int n = 0;
			for (Course c : d.courses) if (c.cat_id == k.cat_id) n++;
			rows.add(obj("cat_id", k.cat_id, "cat_name", k.cat_name, "courTotal", n));
		}
		return list(rows);
	}

	Object myCourse(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (long code : r.user.collections) {
			Course c = course(code);
			if (c == null) continue;
			Map<String, Watch> w = r.user.progress.get(code);
			List<Component> all = components(c);
			int seen = 0;
			for (Component m : all) if (w != null && w.containsKey(m.url)) seen++;
			String chapter = "", section = "";
			Watch last = null;
			if (w != null) for (Watch x : w.values()) if (last == null || x.seq > last.seq) last = x;
			if (last != null)
				for (Chapter ch : c.chapters)
					for (Leaf lf : ch.leaf)
						for (Component m : lf.components)
							if (w.get(m.url) == last) {
								chapter = ch.chpName;
								section = m.name;
							}
			rows.add(obj("crs_code", String.valueOf(c.crs_code), "crs_name", c.crs_name, "cover_img_url", c.cover_img_url,
					"present", String.valueOf(all.isEmpty() ? 0 : seen * 100 / all.size()),
					"currentLearnProgess", obj("chapter", chapter, "section", section)));
		}
		return list(page(rows, r));
	}

	Object collect(Req r, boolean add) {
		if (r.user == null) return fail(0, "请重新登录");
		Course c = course(lng(r.s("crs_id")));
		if (c == null) return fail(2, "课程不存在");
		r.user.collections.remove(c.crs_code);
		if (add) r.user.collections.add(c.crs_code);
		return obj("code", 1, "msg", add ? "收藏成功" : "已取消收藏");
	}

	Object courseDetail(Req r) {
		Course c = course(lng(r.s("id")));
		if (c == null) return fail(0, "课程不存在");
		return ok(obj("courseDetail", obj("NAME", c.crs_name, "crs_introduction", c.introduction),
				"mainTeacher", c.mainTeacher, "assisantTeachers", c.assistants));
	}

	Object catalog(Req r) {
		Course c = course(lng(r.s("id")));
		if (c == null) return fail(0, "课程不存在");
		List<Map<String, Object>> chapters = new ArrayList<Map<String, Object>>();
		for (Chapter ch : c.chapters) {
			List<Map<String, Object>> leaves = new ArrayList<Map<String, Object>>();
			for (Leaf lf : ch.leaf) {
				List<Map<String, Object>> comps = new ArrayList<Map<String, Object>>();
				for (Component m : lf.components)
					comps.add(obj("name", m.name, "duration", m.duration,
							"size", isMp4(m.url) ? Media.mp4Size(m.duration) : Media.hlsSize(m.duration), "url", m.url));
				leaves.add(obj("secId", lf.secId, "components", comps));
			}
			chapters.add(obj("chpId", ch.chpId, "chpName", ch.chpName, "chpSortIndex", ch.chpSortIndex, "leaf", leaves));
		}
		List<Map<String, Object>> watched = new ArrayList<Map<String, Object>>();
		Map<String, Watch> w = r.user == null ? null : r.user.progress.get(c.crs_code);
		if (w != null) for (String url : w.keySet()) watched.add(obj("url", url));
		return obj("code", 1, "msg", "ok", "crs_name", c.crs_name, "result", chapters, "url_list", watched);
	}

	Object notices(Req r) {
		Course c = course(lng(r.s("id")));
		if (c == null) return fail(2, "课程不存在");
		if (c.notices.isEmpty()) return fail(0, "暂无公告");
		return ok(c.notices);
	}

	Object progress(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Course c = course(lng(r.s("crs_id")));
		if (c == null) return fail(2, "课程不存在");
		String uri = r.s("result_uri");
		if (uri.contains("vid=")) uri = uri.substring(uri.indexOf("vid=") + 4);
		else if (uri.startsWith("http://")) uri = uri.replaceFirst("^http://[^/]*", "");
		for (Chapter ch : c.chapters)
			for (Leaf lf : ch.leaf)
				for (Component m : lf.components)
					if (m.url.equals(uri)) {
						Map<String, Watch> w = r.user.progress.get(c.crs_code);
						if (w == null) r.user.progress.put(c.crs_code, w = new LinkedHashMap<String, Watch>());
						Watch x = new Watch();
						x.secId = lf.secId;
						x.now = r.i("nowSeconds", 0);
						x.total = r.i("totalSeconds", m.duration);
						x.time = now();
						x.seq = ++watchSeq;
						w.put(m.url, x);
						return ok(obj());
					}
		return fail(2, "不是本课程的视频");
	}

	// ---------------------------------------------------------------- tutors and applications

	Object careers(boolean tree) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Career c : d.careers) {
			if (!tree) {
				rows.add(obj("id", c.id, "name", c.name, "pic_url", c.pic_url));
				continue;
			}
			List<Map<String, Object>> kids = new ArrayList<Map<String, Object>>();
			if (c.childLists != null) for (Career k : c.childLists) kids.add(obj("id", k.id, "name", k.name));
			rows.add(obj("id", c.id, "name", c.name, "childLists", kids));
		}
		return ok(rows);
	}

	Object named(List<Named> l) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Named n : l) rows.add(obj("id", n.id, "name", n.name));
		return ok(rows);
	}

	boolean inCareer(Tutor t, int careerId) {
		if (careerId <= 0) return true;
		Career c = career(careerId);
		if (c == null) return false;
		for (int id : t.careers) {
			if (id == careerId) return true;
			if (c.childLists != null) for (Career k : c.childLists) if (k.id == id) return true;
		}
		return false;
	}

	Object tutors(Req r, boolean recommended) {
		int careerId = r.i("careerId", 0), regionId = r.i("regionId", 0);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Tutor t : d.tutors) {
			if (t.tutor_status != 1) continue;
			if (recommended) {
				if (!t.recommended) continue;
				rows.add(obj("tutor_id", t.tutor_id, "name", t.name, "label", t.label, "title", t.title, "company", t.company,
						"recommend_pic", t.recommend_pic, "recommend_words", t.recommend_words, "applyId", applyIdFor(r, t),
						"career_name_list", careerNameList(t), "tch_way_list", split(t.tch_way)));
			} else {
				if (!inCareer(t, careerId) || regionId > 0 && t.region_id != regionId) continue;
				rows.add(obj("tutor_id", t.tutor_id, "name", t.name, "avatar_url", t.avatar_url, "company", t.company,
						"title", t.title, "recommend_words", t.recommend_words, "applyId", applyIdFor(r, t),
						"career_name_list", careerNameList(t), "tch_way_list", split(t.tch_way)));
			}
		}
		if (rows.isEmpty()) return fail(3, "暂无导师");
		return list(page(rows, r));
	}

	Object tutorDetail(Req r) {
		Tutor t = tutor(r.i("tutorId", 0));
		if (t == null || t.tutor_status != 1 && tutorOf(r.user) != t) return fail(2, "导师不存在");
		Application a = latestApp(r.user, t.tutor_id);
		boolean seeContact = tutorOf(r.user) == t || a != null && (a.status == 3 || a.status == 4);
		return ok(obj("company", t.company, "content", t.content, "cycle", t.cycle, "introduction", t.introduction,
				"name", t.name, "price", t.price, "promise", t.promise, "tchWay", t.tch_way, "title", t.title,
				"tutorTime", t.tutor_time, "careerList", careerNames(t), "contact", seeContact ? t.contact : null,
				"region", regionName(t.region_id), "avatar", t.avatar_url));
	}

	Object comments(Req r) {
		Tutor t = tutor(r.i("tutorId", 0));
		if (t == null) return fail(2, "导师不存在");
		List<Comment> all = new ArrayList<Comment>();
		int sum = 0;
		for (Comment c : d.comments)
			if (c.tutor_id == t.tutor_id) {
				all.add(0, c);
				sum += c.level;
			}
		if (all.isEmpty()) return fail(0, "暂无评价");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Comment c : page(all, r)) {
			User u = user(c.student_id);
			String name = u == null ? "学员" : u.nick_name;
			if (c.isAnonymous == 1) name = name.isEmpty() ? "匿名用户" : name.substring(0, 1) + "**";
			rows.add(obj("name", name, "commentTime", c.time, "content", c.content,
					"avatar", c.isAnonymous == 1 || u == null ? "/picture/avatar/default.png" : u.avatar_url));
		}
		return ok(obj("star", String.format(Locale.ROOT, "%.1f", (float) sum / all.size()), "commentNo", all.size(), "resultList", rows));
	}

	Object stage(Req r) {
		Tutor t = tutor(r.i("tutorId", 0));
		if (t == null) return fail(3, "导师不存在");
		if (r.user == null) return obj("code", 2, "msg", "未申请", "result", obj("quota", quota(t), "queue", queue(t)));
		Application a = app(r.i("applyId", 0));
		if (a == null || a.student_id != r.user.id || a.tutor_id != t.tutor_id) a = latestApp(r.user, t.tutor_id);
		int type = 1;
		if (a != null)
			switch (a.status) {
			case 1: type = 2; break;
			case 5: type = 3; break;
			case 2: type = t.price > 0 ? 5 : 4; break;
			case 3: type = 6; break;
			case 4: type = 7; break;
			default: type = 1;
			}
		boolean commented = false;
		if (a != null) for (Comment c : d.comments) commented |= c.apply_id == a.apply_id;
		return ok(obj("type", type, "is_subscription", t.subscribers.contains(r.user.id) ? 1 : 0,
				"applyId", a == null ? 0 : a.apply_id, "applyTime", a == null ? "" : a.apply_time,
				"quota", quota(t), "queue", queue(t), "isComment", commented,
				"startTime", a == null ? "" : a.start_time, "endTime", a == null ? "" : a.end_time));
	}

	Object applyIdByTutor(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Application a = latestApp(r.user, r.i("tutorId", 0));
		return ok(obj("apply_id", String.valueOf(a == null ? 0 : a.apply_id)));
	}

	Object personalGet(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		User u = r.user;
		List<Map<String, Object>> edu = new ArrayList<Map<String, Object>>();
		for (Named n : d.educations) edu.add(obj("id", n.id, "name", n.name));
		return ok(obj("educationList", edu, "avatar_url", u.avatar_url, "phone", u.phone,
				"birthday", u.year == 0 ? "" : u.year + "-" + u.month + "-" + u.day, "education", u.education,
				"introducation", u.introducation, "nickName", u.nick_name, "realName", u.realName,
				"school_name", u.school_name, "majorName", u.majorName, "gender", u.gender, "school_year", u.school_year));
	}

	Object practices(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		return ok(r.user.practices);
	}

	Object personalSave(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		String nick = r.s("nickname");
		if (nick.isEmpty()) return fail(2, "昵称不能为空");
		User other = userByNick(nick);
		if (other != null && other != r.user) return fail(3, "昵称已占用");
		JsonObject p = json(nz(r.p.get("profile")));
		if (p == null) return fail(2, "资料格式错误");
		User u = r.user;
		u.nick_name = nick;
		u.realName = r.s("realname");
		u.majorName = r.s("majorname");
		String avatar = jstr(p, "avatarUrl", "");
		if (avatar.startsWith("/")) u.avatar_url = avatar;
		int y = jint(p, "year", 0), m = jint(p, "month", 0), day = jint(p, "day", 0);
		if (y > 1900 && m >= 1 && m <= 12 && day >= 1 && day <= 31) {
			u.year = y;
			u.month = m;
			u.day = day;
		}
		int g = jint(p, "gender", 2);
		u.gender = g == 0 || g == 1 ? g : 2;
		u.school_name = jstr(p, "schoolName", "");
		u.school_year = Math.max(0, jint(p, "schoolYear", 0));
		u.introducation = jstr(p, "introducation", u.introducation);
		u.education = Math.max(0, jint(p, "eduDictId", 0));
		try {
			JsonElement e = new JsonParser().parse(nz(r.p.get("practice")));
			setPractices(u, e.isJsonArray() ? e.getAsJsonArray() : null);
		} catch (Exception e) {
			setPractices(u, null);
		}
		return obj("code", 1, "msg", "保存成功");
	}

	Object setAvatarUrl(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Upload f = r.files.get("avatar_url");
		if (f == null || f.data.length == 0) return fail(2, "没有收到图片");
		r.user.avatar_url = saveUpload(f, "avatar");
		return ok(r.user.avatar_url);
	}

	Object setUserProfile(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		JsonObject j = json(nz(r.p.get("json")));
		Tutor t = tutor(jint(j, "tutorId", 0));
		if (j == null || t == null || t.tutor_status != 1) return fail(2, "参数错误");
		if (tutorOf(r.user) == t) return fail(3, "不能申请自己");
		Application last = latestApp(r.user, t.tutor_id);
		if (last != null && (last.status == 1 || last.status == 2 || last.status == 3 || last.status == 5))
			return fail(3, "已有进行中的申请");
		if (quota(t) == 0) return fail(3, "名额已满");
		String name = jstr(j, "name", "").trim();
		if (name.isEmpty()) return fail(2, "姓名不能为空");
		User u = r.user;
		u.realName = name;
		int sex = jint(j, "sex", 2);
		if (sex == 0 || sex == 1) u.gender = sex;
		int y = jint(j, "year", 0), m = jint(j, "month", 0), day = jint(j, "day", 0);
		if (y > 1900 && m >= 1 && m <= 12 && day >= 1 && day <= 31) {
			u.year = y;
			u.month = m;
			u.day = day;
		}
		u.school_name = jstr(j, "school", u.school_name);
		u.majorName = jstr(j, "major", u.majorName);
		u.school_year = Math.max(0, jint(j, "school_year", u.school_year));
		u.introducation = jstr(j, "introduction", u.introducation);
		u.education = Math.max(0, jint(j, "edu_dict_id", u.education));
		String avatar = jstr(j, "avatar_url", "");
		if (avatar.startsWith("/")) u.avatar_url = avatar;
		JsonElement pl = j.get("practiceLists");
		if (pl != null && pl.isJsonArray()) setPractices(u, pl.getAsJsonArray());
		Application a = new Application();
		a.apply_id = ++seq;
		a.student_id = u.id;
		a.tutor_id = t.tutor_id;
		a.status = 1;
		a.apply_time = now();
		snapshot(a, u);
		String phone = jstr(j, "phone", "").trim();
		if (!phone.isEmpty()) a.phone = phone;
		d.applications.add(a);
		message(t.user_id, 1, a, t.tutor_id, applicantLine(a));
		return ok(obj("apply_id", a.apply_id));
	}

	Object choice(Req r) {
		if (r.user == null) return fail(4, "未登录");
		Application a = app(r.i("applyId", 0));
		int status = r.i("status", -1);
		if (a == null || a.student_id != r.user.id || status != 0 && status != 1) return fail(2, "参数错误");
		Tutor t = tutor(a.tutor_id);
		String who = a.name;
		if (status == 1) {
			if (a.status != 2 || t.price > 0 || quota(t) == 0) return fail(3, "操作失败");
			a.status = 3;
			a.start_time = now();
			message(t.user_id, 3, a, t.tutor_id, "学员" + who + "已确认参加辅导");
		} else {
			if (a.status != 1 && a.status != 2 && a.status != 5) return fail(3, "操作失败");
			a.status = 6;
			message(t.user_id, 6, a, t.tutor_id, "学员" + who + "取消了辅导申请");
		}
		return obj("code", 1, "msg", "操作成功");
	}

	Object subscription(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Tutor t = tutor(r.i("tutorId", 0));
		String type = r.s("type");
		if (t == null || !type.equals("0") && !type.equals("1")) return fail(2, "参数错误");
		t.subscribers.remove(Integer.valueOf(r.user.id));
		if (type.equals("1")) t.subscribers.add(r.user.id);
		return obj("code", 1, "msg", "操作成功");
	}

	Object comment(Req r) {
		if (r.user == null) return fail(0, "未登录");
		Application a = app(r.i("applyId", 0));
		JsonObject j = json(nz(r.p.get("comment")));
		if (a == null || a.student_id != r.user.id || a.status != 4 || j == null) return fail(2, "评价失败");
		for (Comment c : d.comments) if (c.apply_id == a.apply_id) return fail(3, "已评价");
		String content = jstr(j, "content", "").trim();
		int level = jint(j, "level", 0);
		if (content.isEmpty() || level < 1) return fail(2, "评价失败");
		Comment c = new Comment();
		c.id = ++seq;
		c.apply_id = a.apply_id;
		c.tutor_id = a.tutor_id;
		c.student_id = r.user.id;
		c.level = Math.min(5, level);
		c.isAnonymous = jint(j, "isAnonymous", 0) == 1 ? 1 : 0;
		c.content = content;
		c.time = now();
		d.comments.add(c);
		Tutor t = tutor(a.tutor_id);
		message(t.user_id, 8, a, t.tutor_id, (c.isAnonymous == 1 ? "一位学员" : "学员" + a.name) + "给了你" + c.level + "星评价：" + content);
		return obj("code", 1, "msg", "评价成功");
	}

	List<Application> appsOf(User u, boolean asTutor, int... statuses) {
		Tutor t = tutorOf(u);
		List<Application> l = new ArrayList<Application>();
		for (Application a : d.applications) {
			if (asTutor ? t == null || a.tutor_id != t.tutor_id : a.student_id != u.id) continue;
			boolean match = statuses.length == 0;
			for (int s : statuses) match |= a.status == s;
			if (match) l.add(a);
		}
		Collections.sort(l, (x, y) -> x.apply_time.equals(y.apply_time) ? y.apply_id - x.apply_id : y.apply_time.compareTo(x.apply_time));
		return l;
	}

	Object applyList(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		// all = the states MyApplyAdapter labels; tutoring and finished ones are listed under "my tutors"
		List<Application> apps = "1".equals(r.s("status")) ? appsOf(r.user, false, 1, 2, 5) : appsOf(r.user, false, 1, 2, 5, 6, 7);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Application a : apps) {
			Tutor t = tutor(a.tutor_id);
			rows.add(obj("tutorId", a.tutor_id, "applyId", a.apply_id, "status", a.status,
					"content", "申请" + t.name + "（" + t.company + t.title + "）的辅导", "applyTime", a.apply_time));
		}
		return rowsOrEmpty(rows, r);
	}

	Object myTutors(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		int status = r.i("status", 0);
		if (status != 3 && status != 4) return fail(2, "参数错误");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Application a : appsOf(r.user, false, status)) {
			Tutor t = tutor(a.tutor_id);
			rows.add(obj("id", t.tutor_id, "applyId", a.apply_id, "startTime", a.start_time, "endTime", a.end_time,
					"cycle", t.cycle, "name", t.name, "company", t.company, "title", t.title, "avatar_url", t.avatar_url));
		}
		return rowsOrEmpty(rows, r);
	}

	Object myStudents(Req r) {
		if (tutorOf(r.user) == null) return fail(0, "请重新登录");
		Tutor t = tutorOf(r.user);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Application a : appsOf(r.user, true, "1".equals(r.s("type")) ? 4 : 3))
			rows.add(obj("apply_id", a.apply_id, "start_time", a.start_time, "end_time", a.end_time, "cycle", t.cycle,
					"name", a.name, "gender", a.gender, "age", a.age, "edu", a.edu, "school", a.school, "major", a.major));
		return rowsOrEmpty(rows, r);
	}

	/** For StudentApplyIngFragment and StudentApplyAllFragment (status 1 = new and pending). */
	Object studentApply(Req r) {
		if (tutorOf(r.user) == null) return fail(0, "请重新登录");
		List<Application> apps = "1".equals(r.s("status")) ? appsOf(r.user, true, 1, 5) : appsOf(r.user, true, 1, 2, 5, 6, 7);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Application a : apps)
			rows.add(obj("apply_id", a.apply_id, "status", a.status, "apply_time", a.apply_time, "name", a.name,
					"gender", a.gender, "age", a.age, "edu", a.edu, "school", a.school, "major", a.major));
		return rowsOrEmpty(rows, r);
	}

	/** One application as its tutor sees it (StudentMessageActivity). */
	Object applyDetail(Req r) {
		Tutor t = tutorOf(r.user);
		if (t == null) return fail(0, "请重新登录");
		Application a = app(r.i("apply_id", 0));
		if (a == null || a.tutor_id != t.tutor_id) return fail(2, "参数错误");
		User s = user(a.student_id);
		return ok(obj("apply_id", a.apply_id, "status", a.status, "apply_time", a.apply_time, "start_time", a.start_time,
				"end_time", a.end_time, "name", a.name, "gender", a.gender, "age", a.age, "edu", a.edu, "school", a.school,
				"major", a.major, "phone", nz(a.phone), "introduction", nz(a.introduction),
				"avatar_url", s == null ? "" : s.avatar_url, "practiceLists", s == null ? new ArrayList<Practice>() : s.practices));
	}

	Object isPhoneApplyfor(Req r) {
		String phone = r.s("param");
		if (phone.isEmpty()) return fail(2, "参数错误");
		boolean used = false;
		for (TutorRequest q : d.tutorRequests) used |= phone.equals(q.phone);
		User u = userByLogin(phone);
		used |= u != null && tutorOf(u) != null;
		return obj("code", 1, "msg", "ok", "status", used ? "n" : "y");
	}

	Object uploadCard(Req r) {
		Upload f = r.files.get("avatar_url");
		if (f == null || f.data.length == 0) return fail(2, "没有收到图片");
		return ok(obj("url", saveUpload(f, "card")));
	}

	Object tutorApply(Req r) {
		if (tutorOf(r.user) != null && tutorOf(r.user).tutor_status == 1) return fail(2, "审核已通过，请重新登录");
		String name = r.s("name"), phone = r.s("phone");
		if (name.isEmpty() || !validPhone(phone) || r.s("introduction").isEmpty()) return fail(0, "申请失败");
		for (TutorRequest q : d.tutorRequests)
			if (phone.equals(q.phone)) return q.status == 1 ? fail(2, "审核已通过，请重新登录") : fail(0, "该手机号已申请");
		TutorRequest q = new TutorRequest();
		q.id = ++seq;
		q.user_id = r.user == null ? 0 : r.user.id;
		q.name = name;
		q.phone = phone;
		q.introduction = r.s("introduction");
		q.cardUrl = r.s("cardUrl");
		q.applySource = r.s("applySource");
		q.time = now();
		d.tutorRequests.add(q);
		return obj("code", 1, "msg", "申请已提交，请等待审核");
	}

	Object getSettings(Req r) {
		Tutor t = tutorOf(r.user);
		if (t == null) return fail(2, "不是导师");
		if (t.cycle.isEmpty()) return fail(0, "尚未设置");
		List<Map<String, Object>> dir = new ArrayList<Map<String, Object>>();
		for (int id : t.careers) {
			Career c = career(id);
			if (c != null) dir.add(obj("id", c.id, "name", c.name));
		}
		return ok(obj("company", t.company, "content", t.content, "cycle", t.cycle, "introduction", t.introduction,
				"name", t.name, "price", t.price, "promise", t.promise, "recommend_words", t.recommend_words,
				"region", regionName(t.region_id), "region_id", t.region_id, "same_time_stu_num", t.same_time_stu_num,
				"tch_way", t.tch_way, "contact", t.contact, "title", t.title, "tutor_time", t.tutor_time, "career_direc", dir));
	}

	Object saveSettings(Req r) {
		Tutor t = tutorOf(r.user);
		if (t == null) return fail(0, "请重新登录");
		if (t.tutor_status != 1) return fail(3, "导师资格审核中");
		int price = r.i("price", -1), num = r.i("sameTimeStuNum", -1), region = r.i("regionId", -1);
		String cycle = r.s("cycle");
		if (price < 0 || num < 0 || region < 0 || !cycle.matches("\\d+[月周日]") || r.s("name").isEmpty()) return fail(2, "参数错误");
		List<Integer> careers = new ArrayList<Integer>();
		try {
			for (JsonElement e : new JsonParser().parse(r.s("careerDirec")).getAsJsonArray())
				if (career(e.getAsInt()) != null) careers.add(e.getAsInt());
		} catch (Exception e) {
			return fail(2, "参数错误");
		}
		int before = quota(t);
		t.name = r.s("name");
		t.company = r.s("company");
		t.title = r.s("title");
		t.region_id = region;
		t.price = price;
		t.cycle = cycle;
		t.same_time_stu_num = num;
		t.recommend_words = r.s("recommendWords");
		t.careers = careers;
		t.content = r.s("content");
		t.tch_way = join(split(r.s("tchWay")));
		t.tutor_time = r.s("tutorTime");
		t.contact = r.s("contact");
		t.promise = r.s("promise");
		t.introduction = r.s("introduction");
		if (before == 0 && quota(t) > 0)
			for (int uid : t.subscribers) message(uid, 9, null, t.tutor_id, t.name + "导师有了" + quota(t) + "个空余名额");
		return obj("code", 1, "msg", "保存成功");
	}

	// ---------------------------------------------------------------- personal and messages

	Object personalCatalog(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Tutor t = tutorOf(r.user);
		return ok(obj("unprocessed_apply_num", t == null ? "" : String.valueOf(count(t, 1)),
				"tutor_id", t == null ? 0 : t.tutor_id, "tutor_status", t == null ? 1 : t.tutor_status,
				"applyNo", appsOf(r.user, false, 1, 2, 5).size(), "beans", r.user.beans));
	}

	Object messages(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		List<Message> mine = new ArrayList<Message>();
		for (Message m : d.messages) if (m.user_id == r.user.id) mine.add(m);
		Collections.sort(mine, (a, b) -> a.msgTime.equals(b.msgTime) ? b.id - a.id : b.msgTime.compareTo(a.msgTime));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Message m : mine)
				rows.add(obj("id", m.id, "type", m.type, "content", m.content, "msgTime", m.msgTime,
						"applyId", m.applyId, "tutor_id", m.tutor_id, "isRead", m.read ? 1 : 0));
		return list(page(rows, r));
	}

	Object readAll(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		for (Message m : d.messages) if (m.user_id == r.user.id) m.read = true;
		return ok(obj());
	}

	// ---------------------------------------------------------------- payments and trade

	Application payable(Req r) {
		Application a = app(r.i("applyId", 0));
		if (a == null || a.student_id != r.user.id || a.status != 2 || tutor(a.tutor_id).price <= 0) return null;
		return a;
	}

	Object payOrder(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Application a = payable(r);
		if (a == null) return fail(2, "参数错误");
		Tutor t = tutor(a.tutor_id);
		Order o = null;
		for (Order x : orders) if (x.apply_id == a.apply_id && x.status.equals("unpaid")) o = x;
		if (o == null) {
			o = new Order();
			o.id = ++seq;
			o.apply_id = a.apply_id;
			o.user_id = r.user.id;
			o.time = now();
			orders.add(o);
		}
		o.amount = t.price;
		return ok(obj("orderId", o.id, "avatar", t.avatar_url, "career", join(careerNames(t)), "company", t.company,
				"cycle", t.cycle, "name", t.name, "price", t.price, "region", regionName(t.region_id), "tchWay", t.tch_way,
				"title", t.title, "beans", r.user.beans));
	}

	/** Only bean payment can settle an order here; Alipay/WeChat never report back, so those stay unpaid. */
	Object payConfirm(Req r) {
		if (r.user == null) return fail(0, "请重新登录");
		Application a = payable(r);
		if (a == null) return fail(2, "参数错误");
		if (!"0".equals(r.s("payWay"))) return fail(3, "未收到支付结果");
		Tutor t = tutor(a.tutor_id);
		int need = (t.price + 99) / 100;
		if (r.user.beans < need) return fail(3, "云豆不足，需要" + need + "云豆");
		r.user.beans -= need;
		for (Order o : orders)
			if (o.apply_id == a.apply_id && o.status.equals("unpaid")) {
				o.status = "paid";
				o.payWay = "beans";
			}
		a.status = 3;
		a.start_time = now();
		addTrade(t, 1, 0, t.price, "学员" + a.name + "辅导费（云豆支付）");
		message(t.user_id, 11, a, t.tutor_id, "代收账户转入" + String.format(Locale.ROOT, "%.2f", t.price / 100.0) + "元");
		return obj("code", 1, "msg", "支付成功");
	}

	void addTrade(Tutor t, int account, int type, int money, String remark) {
		int remain = 0;
		for (Trade x : d.trades) if (x.tutor_id == t.tutor_id && x.account == account) remain = x.account_remain;
		Trade x = new Trade();
		x.id = ++seq;
		x.tutor_id = t.tutor_id;
		x.account = account;
		x.type = type;
		x.money = money;
		x.account_remain = remain + (type == 0 ? money : -money);
		x.operation_time = now();
		x.remark = remark;
		d.trades.add(x);
	}

	Object tradeRecord(Req r) {
		Tutor t = tutorOf(r.user);
		if (t == null) return fail(0, "请重新登录");
		int account = r.i("type", 1) == 2 ? 2 : 1;
		int remain = 0;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Trade x : d.trades)
			if (x.tutor_id == t.tutor_id && x.account == account) {
				remain = x.account_remain;
				rows.add(0, obj("money", x.money, "type", x.type, "operation_time", x.operation_time, "remark", x.remark,
						"account_remain", x.account_remain));
			}
		return ok(obj("current_remain", remain, "resultList", page(rows, r)));
	}

	/** Media look-ups: the HLS/mp4 components of the catalogue by url. */
	synchronized Component component(String url) {
		for (Course c : d.courses) for (Component m : components(c)) if (m.url.equals(url)) return m;
		return null;
	}

	synchronized Upload upload(String path) {
		return uploads.get(path);
	}

	synchronized String lastSmsCode(String phone) {
		return lastSms.get(phone);
	}
}
