// Stands in for the app's REST server: answers the app's requests from what it was sent, kept in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    static final String PATH = "/dayshow/api/";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset ISO = Charset.forName("ISO-8859-1");
    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static final String[] PARTS = {"0", "1", "2"};
    // share templates: name, colour, description
    static final String[][] TEMPLATES = {
            {"清新蓝", "#3B8FD9", "像清晨的露水一样水润"},
            {"活力橙", "#F5A623", "元气满满，肌肤每天都有好状态"},
            {"自然绿", "#4CAF50", "自然呵护，科学补水"},
            {"浪漫粉", "#E91E63", "爱自己，从了解肌肤开始"}};

    static String base;
    static String started;
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final List<Measure> measures = new ArrayList<>();
    static final List<Map<String, String>> reports = new ArrayList<>();
    static final Map<String, byte[]> files = new HashMap<>();
    static final Random random = new Random();

    static class User {
        String id, mobile, year, weight, height, gender, skin, avater, nickname, bind;
        transient String password;
        transient Map<String, String> openIds = new HashMap<>();
    }

    static class Measure {
        String userId, part, address;
        double moisture, grease;
        Date time;
    }

    static class Fail extends RuntimeException {
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the server (port 0: any free port) and returns its base URL, e.g. http://127.0.0.1:8080/dayshow/api/ */
    public static synchronized String start(int port) throws IOException {
        if (base != null) return base;
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        started = TIME.format(new Date());
        for (int i = 0; i < TEMPLATES.length; i++) {
            files.put("share/" + (i + 1) + ".png", templateImage(Color.decode(TEMPLATES[i][1])));
        }
        return base;
    }

    /** Stores one reading as measure/save does, stamped with the given time. */
    public static synchronized void addMeasure(String userId, String part, double moisture, double grease, String address, Date time) {
        Measure m = new Measure();
        m.userId = userId;
        m.part = part;
        m.moisture = moisture;
        m.grease = grease;
        m.address = address;
        m.time = time;
        measures.add(m);
    }

    /** The code last sent to this phone (what the SMS would have said), or null. */
    public static synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    static synchronized void serve(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> uploads = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, p, uploads);
        } else {
            parseForm(new String(body, UTF8), p);
        }
        if (ex.getRequestMethod().equals("GET")) {
            if (action.equals("share/preview") && template(p.get("shareId")) != null) {
                reply(ex, 200, "text/html; charset=UTF-8", preview(p.get("shareId")).getBytes(UTF8));
            } else if (action.startsWith("file/") && files.containsKey(action.substring(5))) {
                reply(ex, 200, URLConnection.guessContentTypeFromName(action), files.get(action.substring(5)));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(UTF8));
            }
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object data = answer(action, p, uploads);
            if (data == null) {
                reply(ex, 404, "text/plain", "not found".getBytes(UTF8));
                return;
            }
            answer.put("status", "0");
            answer.put("msg", "操作成功");
            answer.put("data", data);
        } catch (Fail f) {
            answer.put("status", f.status);
            answer.put("msg", f.getMessage());
        }
        reply(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(UTF8));
    }

    static Object answer(String action, Map<String, String> p, Map<String, byte[]> uploads) {
        Map<String, Object> data = new LinkedHashMap<>();
        User u;
        switch (action) {
            case "common/sendCode":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("mobile"), code);
                // The code is only printed and kept in codes for sentCode; no SMS is sent.
                System.out.println("SMS to " + p.get("mobile") + ": 验证码 " + code);
                return data;
            case "common/register":
                if (byMobile(p.get("mobile")) != null) throw new Fail("5", "该手机号已注册");
                checkCode(p);
                u = newUser();
                u.mobile = p.get("mobile");
                u.password = p.get("password");
                profile(u, p);
                return userData(u);
            case "common/login":
                if (p.get("openId") == null) {
                    u = byMobile(p.get("mobile"));
                    if (u == null) throw new Fail("6", "该手机号未注册");
                    if (!p.get("password").equals(u.password)) throw new Fail("3", "密码错误");
                    return userData(u);
                }
                u = byOpenId(p.get("openId"));
                if (p.get("mobile") != null) {
                    // bind dialog: the phone is bound to this third-party user
                    if (u == null) throw new Fail("4", "该第三方账号尚未登录");
                    checkCode(p);
                    User other = byMobile(p.get("mobile"));
                    if (other != null && other != u) throw new Fail("5", "该手机号已被其他账号使用");
                    u.mobile = p.get("mobile");
                    u.avater = set(u.avater, p.get("headPic"));
                } else if (u == null) {
                    u = newUser();
                    u.openIds.put(p.get("platform"), p.get("openId"));
                    u.avater = p.get("headPic");
                } else {
                    return userData(u);
                }
                u.gender = set(u.gender, p.get("gender"));
                u.nickname = set(u.nickname, p.get("nickname"));
                return userData(u);
            case "common/dynamicLogin":
                u = byMobile(p.get("mobile"));
                if (u == null) throw new Fail("6", "该手机号未注册");
                checkCode(p);
                return userData(u);
            case "common/bind":
                u = user(p);
                User holder = byOpenId(p.get("openId"));
                if (holder != null && holder != u) throw new Fail("8", "该第三方账号已绑定其他用户");
                u.openIds.put(p.get("platform"), p.get("openId"));
                return data;
            case "common/unbind":
                user(p).openIds.remove(p.get("platform"));
                return data;
            case "common/bindStatus":
                u = user(p);
                Map<String, String> platform = new LinkedHashMap<>();
                platform.put("WEIXIN", String.valueOf(u.openIds.containsKey("WEIXIN")));
                platform.put("WEIBO", String.valueOf(u.openIds.containsKey("WEIBO")));
                data.put("platform", platform);
                return data;
            case "user/modifyUserInfo":
                u = user(p);
                profile(u, p);
                return userData(u);
            case "user/modifyPassword":
                if (p.get("userId") != null) {
                    u = user(p);
                    if (!p.get("oldPassword").equals(u.password)) throw new Fail("3", "原密码错误");
                } else {
                    u = byMobile(p.get("mobile"));
                    if (u == null) throw new Fail("6", "该手机号未注册");
                    checkCode(p);
                }
                u.password = p.get("newPassword");
                return data;
            case "user/uploadAvater":
                u = user(p);
                if (uploads.isEmpty()) throw new Fail("2", "请选择图片");
                String name = "avater/" + u.id + "_" + files.size() + ".jpg";
                files.put(name, uploads.values().iterator().next());
                u.avater = base + "file/" + name;
                return userData(u);
            case "report/save":
                user(p);
                reports.add(p);
                System.out.println("feedback from " + p.get("userId") + " (" + p.get("contact") + "): " + p.get("content"));
                return data;
            case "measure/save":
                user(p);
                addMeasure(p.get("userId"), p.get("part"), Double.parseDouble(p.get("measureMoisture")),
                        Double.parseDouble(p.get("measureGrease")), p.get("address"), new Date());
                return data;
            case "measure/list":
                return measureList(user(p), p.get("type"));
            case "measure/detail":
                return measureDetail(user(p), p);
            case "measure/advice":
                return measureAdvice(user(p), p.get("part"));
            case "share/list":
                user(p);
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 1; i <= TEMPLATES.length; i++) {
                    list.add(template(String.valueOf(i)));
                }
                data.put("list", list);
                return data;
        }
        return null;
    }

    static Map<String, Object> measureList(User u, String type) {
        Date now = new Date();
        Date from = periodStart(type, now), to = shift(type, from, 1), before = shift(type, from, -1);
        List<Map<String, String>> list = new ArrayList<>();
        for (String part : PARTS) {
            List<Measure> current = readings(u.id, part, from, to), previous = readings(u.id, part, before, from);
            Map<String, String> record = new LinkedHashMap<>();
            record.put("part", part);
            record.put("result", current.isEmpty() ? "-99" : band(average(current, false), 1));
            record.put("result2", current.isEmpty() || previous.isEmpty() ? "0"
                    : num(average(current, false) - average(previous, false)));
            record.put("measureMoistureAve", num(average(current, false)));
            list.add(record);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    static Map<String, Object> measureDetail(User u, Map<String, String> p) {
        String type = p.get("type");
        Date from, to;
        if (p.get("timeDown") != null && p.get("timeUp") != null) {
            from = new Date(Long.parseLong(p.get("timeDown")));
            to = new Date(Long.parseLong(p.get("timeUp")));
        } else {
            from = periodStart(type, new Date());
            to = shift(type, from, 1);
        }
        List<Measure> found = readings(u.id, p.get("part"), from, to);
        List<Map<String, String>> list = new ArrayList<>();
        for (Measure m : found) {
            Map<String, String> content = new LinkedHashMap<>();
            content.put("measureMoisture", num(m.moisture));
            content.put("measureGrease", num(m.grease));
            content.put("createDate", TIME.format(m.time));
            list.add(content);
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("currentTime", TIME.format(new Date()));
        detail.put("part", p.get("part"));
        detail.put("result1", found.isEmpty() ? "-99" : band(average(found, false), 1));
        detail.put("result2", found.isEmpty() ? "-99" : band(average(found, true), 0.8));
        detail.put("measureMoistureAve", num(average(found, false)));
        detail.put("measureGreaseAve", num(average(found, true)));
        detail.put("list", list);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("measureDetail", detail);
        return data;
    }

    static Map<String, Object> measureAdvice(User u, String part) {
        List<Measure> all = readings(u.id, part, new Date(0), new Date(Long.MAX_VALUE));
        Measure last = all.isEmpty() ? null : all.get(all.size() - 1);
        Measure previous = all.size() < 2 ? last : all.get(all.size() - 2);
        Map<String, String> advice = new LinkedHashMap<>();
        advice.put("part", part);
        if (last == null) {
            advice.put("result", "暂无测试数据，请先测试您的肌肤。");
        } else if (band(last.moisture, 1).equals("-1")) {
            advice.put("result", "您的肌肤水分含量不足，偏干燥，请及时补水，多喝水，保持规律的作息。");
        } else if (band(last.moisture, 1).equals("0")) {
            advice.put("result", "您的肌肤水分含量正常，请继续保持良好的护肤习惯。");
        } else {
            advice.put("result", "您的肌肤水分充足，十分滋润，注意清洁，保持肌肤清爽。");
        }
        advice.put("measureGreaseLast", num(last == null ? 0 : last.grease));
        advice.put("measureGreaseAve", num(average(all, true)));
        advice.put("measureGreaseCompare", num(last == null ? 0 : last.grease - previous.grease));
        advice.put("measureMoistureLast", num(last == null ? 0 : last.moisture));
        advice.put("measureMoistureAve", num(average(all, false)));
        advice.put("measureMoistureCompare", num(last == null ? 0 : last.moisture - previous.moisture));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("measureAdvice", advice);
        return data;
    }

    /** The advice screen's scale marks 20/33/46/60 (grease: the same scale times 0.8): "-1" dry, "0" normal, "1" moist. */
    static String band(double value, double scale) {
        return value < 33 * scale ? "-1" : value <= 46 * scale ? "0" : "1";
    }

    static List<Measure> readings(String userId, String part, Date from, Date to) {
        List<Measure> found = new ArrayList<>();
        for (Measure m : measures) {
            if (m.userId.equals(userId) && m.part.equals(part) && !m.time.before(from) && m.time.before(to)) {
                found.add(m);
            }
        }
        Collections.sort(found, new Comparator<Measure>() {
            @Override
            public int compare(Measure a, Measure b) {
                return a.time.compareTo(b.time);
            }
        });
        return found;
    }

    static double average(List<Measure> list, boolean grease) {
        double sum = 0;
        for (Measure m : list) {
            sum += grease ? m.grease : m.moisture;
        }
        return list.isEmpty() ? 0 : sum / list.size();
    }

    /** Midnight that starts today ("1"), this week from Monday ("2") or this month ("3"). */
    static Date periodStart(String type, Date now) {
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if ("2".equals(type)) {
            c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        } else if ("3".equals(type)) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTime();
    }

    static Date shift(String type, Date date, int periods) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if ("2".equals(type)) {
            c.add(Calendar.DATE, 7 * periods);
        } else if ("3".equals(type)) {
            c.add(Calendar.MONTH, periods);
        } else {
            c.add(Calendar.DATE, periods);
        }
        return c.getTime();
    }

    static String num(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static User newUser() {
        User u = new User();
        u.id = String.valueOf(users.size() + 1);
        // every user has a profile (the app parses it unchecked): the profile page's defaults until one is sent
        u.weight = "50";
        u.height = "170";
        u.year = "1990";
        u.skin = "20";
        users.put(u.id, u);
        return u;
    }

    static User user(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) throw new Fail("2", "用户不存在，请重新登录");
        return u;
    }

    static User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    static User byOpenId(String openId) {
        for (User u : users.values()) {
            if (u.openIds.containsValue(openId)) return u;
        }
        return null;
    }

    static void checkCode(Map<String, String> p) {
        String code = codes.get(p.get("mobile"));
        if (code == null || !code.equals(p.get("code"))) throw new Fail("10", "验证码不正确");
        codes.remove(p.get("mobile"));
    }

    static void profile(User u, Map<String, String> p) {
        u.gender = set(u.gender, p.get("gender"));
        u.weight = set(u.weight, p.get("weight"));
        u.height = set(u.height, p.get("height"));
        u.year = set(u.year, p.get("year"));
        u.skin = set(u.skin, p.get("skin"));
        u.nickname = set(u.nickname, p.get("nickname"));
    }

    static String set(String old, String value) {
        return value == null || value.isEmpty() ? old : value;
    }

    static Map<String, Object> userData(User u) {
        u.bind = u.mobile == null ? "0" : "1";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", u);
        return data;
    }

    static Map<String, Object> template(String id) {
        int i;
        try {
            i = Integer.parseInt(id) - 1;
        } catch (NumberFormatException e) {
            return null;
        }
        if (i < 0 || i >= TEMPLATES.length) return null;
        Map<String, String> image = new LinkedHashMap<>();
        image.put("path", base + "file/share/" + id + ".png");
        image.put("createDate", started);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", id);
        t.put("createDate", started);
        t.put("updateDate", started);
        t.put("number", id);
        t.put("name", TEMPLATES[i][0]);
        t.put("image", image);
        t.put("linkUrl", base + "share/preview?shareId=" + id);
        t.put("content", TEMPLATES[i][2]);
        t.put("level", "1");
        return t;
    }

    static String preview(String id) {
        Map<String, Object> t = template(id);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + t.get("name") + "</title></head><body style=\"margin:0;text-align:center;font-family:sans-serif\">"
                + "<h2>" + t.get("name") + "</h2><img style=\"width:80%\" src=\"" + ((Map<?, ?>) t.get("image")).get("path") + "\">"
                + "<p>" + t.get("content") + "</p></body></html>";
    }

    /** A template picture: its colour with a white water drop. */
    static byte[] templateImage(Color colour) {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(colour);
        g.fillRect(0, 0, 300, 300);
        g.setColor(Color.WHITE);
        g.fillOval(100, 120, 100, 100);
        g.fillPolygon(new int[]{104, 150, 196}, new int[]{155, 60, 155}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static void parseForm(String text, Map<String, String> p) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> uploads) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged
        for (String part : new String(body, ISO).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            byte[] value = part.substring(head + 4, part.length() - 2).getBytes(ISO);
            if (part.substring(0, head).contains("filename=")) {
                uploads.put(name.group(1), value);
            } else {
                p.put(name.group(1), new String(value, UTF8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
