// A stand-in for the app's real server (which can't be had here), for tests and manual runs:
// the in-memory state, loaded from the seed files in the data dir, and the rules of every request
// type of /exam_jc/areq.php. Every reply is computed from this state and the request.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Store {
    static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR, SMS_VALID = 5 * MIN;
    static final DateTimeFormatter BEIJING =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.ofHours(8));
    static final Set<String> TYPES = Set.of("app_version", "login", "store_ver", "uinfo", "alter_nickname",
            "alter_password", "get_sms", "reset_password", "alter_phone", "feedback", "week_rank", "global_rank",
            "observer_root", "book_list", "exam_level", "exam_begin", "exam_end", "answer", "error_list",
            "contests", "contest_begin", "contest_answer", "contest_rank");

    static final class User {
        int id, money, passed;
        String account, password, name, realname, phone, bankId;
        final List<long[]> events = new ArrayList<>();        // {time ms, points}
        final List<Integer> errors = new ArrayList<>();       // question ids, in order
    }

    static final class Level { int id, count, need, giveScore, giveMoney; String name; }

    static final class Contest {
        int id, minute; String name; long begin;
        final List<Integer> questions = new ArrayList<>();
        final Map<Integer, Map<Integer, Integer>> answers = new TreeMap<>(); // uid -> question id -> points
        long end() { return begin + minute * MIN; }
    }

    /** A reply: a JSON object, or an HTML page when html is not null. */
    static final class Reply {
        final JsonObject json; final String html;
        Reply(JsonObject json, String html) { this.json = json; this.html = html; }
    }

    /** A refused request: status -10 with this msg. */
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Bad(String msg) { super(msg); }
    }

    final long startTime = System.currentTimeMillis() / 1000 * 1000;
    final int version;
    final String storePath;
    final Set<Integer> questionIds = new HashSet<>();
    final List<Level> levels = new ArrayList<>();
    final JsonArray books, topics;
    final Map<Integer, Contest> contests = new TreeMap<>();
    final Map<Integer, User> users = new TreeMap<>();
    final Map<String, String> sessions = new HashMap<>();      // uid -> lkey
    final Map<String, String[]> smsCodes = new HashMap<>();    // phone -> {code, expiry ms}
    final List<JsonObject> feedback = new ArrayList<>();
    final SecureRandom random = new SecureRandom();

    Store(Path dir) throws IOException {
        JsonObject seed = read(dir.resolve("seed.json"));
        version = seed.get("version").getAsInt();
        storePath = seed.get("store").getAsString();
        for (JsonElement e : read(dir.resolve("files").resolve(storePath)).getAsJsonArray("questions"))
            questionIds.add(e.getAsJsonObject().get("id").getAsInt());
        for (JsonElement e : seed.getAsJsonArray("levels")) {
            JsonObject o = e.getAsJsonObject(); Level l = new Level();
            l.id = o.get("id").getAsInt(); l.name = o.get("name").getAsString();
            l.count = o.get("question_count").getAsInt(); l.need = o.get("need_score").getAsInt();
            l.giveScore = o.get("give_score").getAsInt(); l.giveMoney = o.get("give_money").getAsInt();
            levels.add(l);
        }
        books = seed.getAsJsonArray("books");
        topics = seed.getAsJsonArray("topics");
        for (JsonElement e : seed.getAsJsonArray("contests")) {
            JsonObject o = e.getAsJsonObject(); Contest c = new Contest();
            c.id = o.get("id").getAsInt(); c.name = o.get("name").getAsString(); c.minute = o.get("minute").getAsInt();
            c.begin = startTime + o.get("begin_minutes").getAsLong() * MIN;
            for (JsonElement q : o.getAsJsonArray("questions")) c.questions.add(q.getAsInt());
            for (JsonElement a : o.getAsJsonArray("answers")) {
                JsonObject ao = a.getAsJsonObject();
                c.answers.computeIfAbsent(ao.get("uid").getAsInt(), k -> new LinkedHashMap<>())
                        .put(ao.get("question_id").getAsInt(), ao.get("result").getAsInt() == 1 ? 10 : 0);
            }
            contests.put(c.id, c);
        }
        for (JsonElement e : read(dir.resolve("users.json")).getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject(); User u = new User();
            u.id = o.get("uid").getAsInt(); u.account = o.get("account").getAsString();
            u.password = o.get("password").getAsString(); u.name = o.get("name").getAsString();
            u.realname = o.get("realname").getAsString(); u.phone = o.get("phone").getAsString();
            u.bankId = o.get("bank_id").getAsString(); u.money = o.get("money").getAsInt();
            u.passed = o.get("passed").getAsInt();
            for (JsonElement s : o.getAsJsonArray("scores")) {
                JsonObject so = s.getAsJsonObject();
                u.events.add(new long[]{startTime - so.get("hours_ago").getAsLong() * HOUR, so.get("points").getAsInt()});
            }
            for (JsonElement q : o.getAsJsonArray("errors")) u.errors.add(q.getAsInt());
            users.put(u.id, u);
        }
    }

    static JsonObject read(Path p) throws IOException {
        return JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- replies and request fields ----

    static Reply err(int status, String msg) {
        JsonObject o = new JsonObject(); o.addProperty("status", status); o.addProperty("msg", msg);
        return new Reply(o, null);
    }

    static JsonObject ok() { JsonObject o = new JsonObject(); o.addProperty("status", 1); return o; }

    static Reply reply(JsonObject o) { return new Reply(o, null); }

    static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject req, String key) {
        try { return new BigDecimal(str(req, key).trim()).intValueExact(); }
        catch (NumberFormatException | ArithmeticException e) { throw new Bad("参数 " + key + " 无效"); }
    }

    String randomDigits() { return String.format("%06d", random.nextInt(1_000_000)); }

    // ---- scores, levels, contests ----

    static int score(User u, long since) {
        int s = 0;
        for (long[] e : u.events) if (e[0] >= since) s += (int) e[1];
        return s;
    }

    /** All users by score since the given time, desc; ties keep the lower uid first. */
    List<User> ranked(long since) {
        List<User> list = new ArrayList<>(users.values());
        list.sort(Comparator.comparingInt((User u) -> -score(u, since)));
        return list;
    }

    JsonArray ranking(long since) {
        JsonArray data = new JsonArray(); int rank = 0;
        for (User u : ranked(since)) {
            JsonObject o = new JsonObject();
            o.addProperty("rank", ++rank); o.addProperty("name", u.name);
            o.addProperty("level", u.passed); o.addProperty("score", score(u, since));
            data.add(o);
        }
        return data;
    }

    int levelIndex(int id) {
        for (int i = 0; i < levels.size(); i++) if (levels.get(i).id == id) return i;
        throw new Bad("关卡不存在");
    }

    static int state(User u, int index) { return index < u.passed ? 1 : index == u.passed ? 2 : 0; }

    Contest runningContest(JsonObject req) {
        Contest c = contests.get(num(req, "cid"));
        long now = System.currentTimeMillis();
        return c != null && now >= c.begin && now < c.end() ? c : null;
    }

    boolean codeOk(String phone, String code) {
        String[] s = smsCodes.get(phone);
        return s != null && !code.isEmpty() && s[0].equals(code) && System.currentTimeMillis() < Long.parseLong(s[1]);
    }

    // ---- requests ----

    synchronized Reply handle(JsonObject req) {
        String type = str(req, "type");
        if (!TYPES.contains(type)) return err(-10, "未知的请求类型：" + type);
        try {
            switch (type) {
                case "app_version": return appVersion(req);
                case "login": return login(req);
                case "get_sms": return getSms(req);
                case "reset_password": return resetPassword(req);
                default: break;
            }
            String uid = str(req, "uid"), lkey = str(req, "lkey");
            User u = lkey.isEmpty() || !lkey.equals(sessions.get(uid)) ? null : users.get(Integer.parseInt(uid));
            if (u == null) return err(-1, "请重新登录");
            return withSession(type, u, req);
        } catch (Bad e) {
            return err(-10, e.getMessage());
        }
    }

    Reply appVersion(JsonObject req) {
        if (num(req, "ver") >= version) return reply(ok());
        JsonObject o = new JsonObject(); o.addProperty("status", 0); o.addProperty("msg", "有新版本，请更新");
        return reply(o);
    }

    Reply login(JsonObject req) {
        String account = str(req, "account"), password = str(req, "password");
        for (User u : users.values()) {
            if (u.account.equals(account) && u.password.equals(password)) {
                byte[] b = new byte[16]; random.nextBytes(b);
                StringBuilder key = new StringBuilder();
                for (byte x : b) key.append(String.format("%02x", x & 0xff));
                sessions.put(String.valueOf(u.id), key.toString());
                JsonObject o = ok(); o.addProperty("uid", String.valueOf(u.id)); o.addProperty("lkey", key.toString());
                return reply(o);
            }
        }
        return err(-10, "账号或密码错误");
    }

    Reply getSms(JsonObject req) {
        String phone = str(req, "phone").trim();
        if (phone.isEmpty()) return err(-10, "请输入手机号");
        String code = randomDigits();
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_VALID)});
        System.out.println("SMS to " + phone + ": code " + code);
        return reply(ok());
    }

    Reply resetPassword(JsonObject req) {
        String phone = str(req, "phone").trim();
        if (!codeOk(phone, str(req, "sms").trim())) return err(-10, "验证码错误或已过期");
        User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        if (u == null) return err(-10, "该手机号未注册");
        u.password = randomDigits();
        System.out.println("SMS to " + phone + ": password " + u.password);
        smsCodes.remove(phone);
        JsonObject o = ok(); o.addProperty("phone", phone);
        return reply(o);
    }

    Reply withSession(String type, User u, JsonObject req) {
        long now = System.currentTimeMillis();
        JsonObject o = ok();
        switch (type) {
            case "store_ver":
                o.addProperty("store", storePath);
                return reply(o);
            case "uinfo":
                o.addProperty("name", u.name); o.addProperty("realname", u.realname);
                o.addProperty("phone", u.phone); o.addProperty("bank_id", u.bankId);
                o.addProperty("score", String.valueOf(score(u, Long.MIN_VALUE)));
                o.addProperty("level", String.valueOf(u.passed)); o.addProperty("money", String.valueOf(u.money));
                return reply(o);
            case "alter_nickname": {
                String name = str(req, "name").trim();
                if (name.isEmpty()) return err(-10, "昵称不能为空");
                u.name = name; o.addProperty("name", name);
                return reply(o);
            }
            case "alter_password": {
                if (!u.password.equals(str(req, "old_pw"))) return err(-10, "原密码错误");
                String pw = str(req, "new_pw");
                if (pw.isEmpty()) return err(-10, "新密码不能为空");
                u.password = pw;
                return reply(o);
            }
            case "alter_phone": {
                String phone = str(req, "phone").trim();
                if (!codeOk(phone, str(req, "sms").trim())) return err(-10, "验证码错误或已过期");
                for (User x : users.values())
                    if (x != u && x.phone.equals(phone)) return err(-10, "该手机号已被其他账号使用");
                u.phone = phone; smsCodes.remove(phone); o.addProperty("phone", phone);
                return reply(o);
            }
            case "feedback": {
                String content = str(req, "content").trim();
                if (content.isEmpty()) return err(-10, "反馈内容不能为空");
                JsonObject f = new JsonObject();
                f.addProperty("uid", u.id); f.addProperty("time", now); f.addProperty("content", content);
                feedback.add(f);
                return reply(o);
            }
            case "week_rank":
            case "global_rank":
                o.add("data", ranking("week_rank".equals(type) ? now - 7 * DAY : Long.MIN_VALUE));
                return reply(o);
            case "observer_root":
                return new Reply(null, rankingPage());
            case "book_list":
                o.add("data", books.deepCopy()); o.add("dir", topics.deepCopy());
                return reply(o);
            case "exam_level": {
                JsonArray data = new JsonArray();
                for (int i = 0; i < levels.size(); i++) {
                    Level l = levels.get(i); JsonObject d = new JsonObject();
                    d.addProperty("id", l.id); d.addProperty("name", l.name); d.addProperty("state", state(u, i));
                    d.addProperty("question_count", l.count); d.addProperty("need_score", l.need);
                    d.addProperty("give_score", l.giveScore); d.addProperty("give_money", l.giveMoney);
                    data.add(d);
                }
                o.add("data", data);
                return reply(o);
            }
            case "exam_begin": {
                int i = levelIndex(num(req, "level_id"));
                Level l = levels.get(i);
                if (state(u, i) == 0) {
                    JsonObject r = new JsonObject(); r.addProperty("status", 0); r.addProperty("msg", "关卡尚未解锁");
                    return reply(r);
                }
                int have = score(u, Long.MIN_VALUE);
                if (have < l.need) return err(-10, "积分不足：本关需要 " + l.need + " 积分，你现在有 " + have + " 积分");
                return reply(o);
            }
            case "exam_end": {
                int i = levelIndex(num(req, "level_id")), result = num(req, "result");
                if (result != 1) return reply(o);
                int st = state(u, i);
                if (st == 0) return err(-10, "关卡尚未解锁");
                if (st == 2) {
                    Level l = levels.get(i);
                    u.passed++; u.events.add(new long[]{now, l.giveScore}); u.money += l.giveMoney;
                }
                return reply(o);
            }
            case "answer": {
                int q = num(req, "question_id"), result = num(req, "result");
                if (!questionIds.contains(q)) return err(-10, "题目不存在");
                if (result == 1) { u.events.add(new long[]{now, 1}); u.errors.remove(Integer.valueOf(q)); }
                else if (!u.errors.contains(q)) u.errors.add(q);
                return reply(o);
            }
            case "error_list":
                o.add("data", ids(u.errors));
                return reply(o);
            case "contests": {
                JsonArray data = new JsonArray();
                for (Contest c : contests.values()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", c.id); d.addProperty("name", c.name);
                    d.addProperty("begin", BEIJING.format(Instant.ofEpochMilli(c.begin)));
                    d.addProperty("minute", c.minute);
                    data.add(d);
                }
                o.add("data", data);
                return reply(o);
            }
            case "contest_begin": {
                Contest c = contests.get(num(req, "cid"));
                if (c == null || now < c.begin) return err(-11, "比赛尚未开始");
                if (now >= c.end()) return err(-12, "比赛已经结束");
                o.add("data", ids(c.questions));
                return reply(o);
            }
            case "contest_answer": {
                Contest c = runningContest(req);
                if (c == null) return err(-11, "比赛不在进行中");
                int q = num(req, "question_id"), result = num(req, "result");
                if (!c.questions.contains(q)) return err(-10, "该题不属于本场比赛");
                Map<Integer, Integer> mine = c.answers.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
                int points = 0;
                if (!mine.containsKey(q)) { points = result == 1 ? 10 : 0; mine.put(q, points); }
                o.addProperty("score", points);
                return reply(o);
            }
            case "contest_rank": {
                Contest c = contests.get(num(req, "cid"));
                if (c == null) return err(-10, "比赛不存在");
                List<Map.Entry<Integer, Integer>> totals = new ArrayList<>();
                for (Map.Entry<Integer, Map<Integer, Integer>> e : c.answers.entrySet()) {
                    if (e.getValue().isEmpty()) continue;
                    int sum = 0; for (int p : e.getValue().values()) sum += p;
                    totals.add(Map.entry(e.getKey(), sum));
                }
                totals.sort(Comparator.comparingInt((Map.Entry<Integer, Integer> e) -> -e.getValue())
                        .thenComparingInt(Map.Entry::getKey));
                JsonArray data = new JsonArray(); int rank = 0;
                for (Map.Entry<Integer, Integer> e : totals) {
                    JsonObject d = new JsonObject();
                    d.addProperty("rank", ++rank); d.addProperty("name", users.get(e.getKey()).name);
                    d.addProperty("score", e.getValue());
                    data.add(d);
                }
                o.add("data", data);
                return reply(o);
            }
            default:
                return err(-10, "未知的请求类型：" + type);
        }
    }

    static JsonArray ids(List<Integer> list) {
        JsonArray a = new JsonArray();
        for (int id : list) { JsonObject d = new JsonObject(); d.addProperty("id", id); a.add(d); }
        return a;
    }

    String rankingPage() {
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html lang=\"zh-CN\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>总排行榜</title>"
                + "<style>body{font-family:sans-serif;margin:12px}table{width:100%;border-collapse:collapse}"
                + "th,td{border-bottom:1px solid #ddd;padding:6px;text-align:center}</style></head><body>\n"
                + "<h2>总排行榜</h2>\n<table>\n<tr><th>排名</th><th>昵称</th><th>等级</th><th>积分</th></tr>\n");
        int rank = 0;
        for (User u : ranked(Long.MIN_VALUE))
            h.append("<tr><td>").append(++rank).append("</td><td>").append(escape(u.name)).append("</td><td>")
                    .append(u.passed).append("</td><td>").append(score(u, Long.MIN_VALUE)).append("</td></tr>\n");
        return h.append("</table>\n</body></html>\n").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
