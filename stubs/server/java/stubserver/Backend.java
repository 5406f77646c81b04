// Backend stand-in for tests and tries: the freight backend's in-memory state (seeded from data.json) and its request handlers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

class Backend {
    /** Image and download URLs point back at this server (the host names all resolve to it). */
    static final String BASE = "https://www.freight-portal.example";
    static final String[] DRIVER_PICS = {"headPic", "idcardPositivePic", "idcardReversePic", "handingIdcardPic", "licensePic",
            "permitPositivePic", "permitReversePic", "vehicleInsidePic", "vehicleSidePic"};
    static final long CODE_LIFE = 10 * 60 * 1000;

    interface Handler {
        JsonObject run(JsonObject in, JsonObject account) throws Exception;
    }

    final JsonObject data;
    final File dir;
    final Random random = new SecureRandom();
    /** token -> userId of a logged-in account. */
    final Map<String, String> tokens = new HashMap<>();
    /** phone -> {code, sent at millis}. */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, Handler> open = new HashMap<>();
    final Map<String, Handler> routes = new HashMap<>();

    Backend(JsonObject data, File dir) {
        this.data = data;
        this.dir = dir;
        open.put("/customer/security/custmercustlogin", (in, a) -> login(in));
        open.put("/customer/security/custmergetcode", (in, a) -> sendCode(in));
        open.put("/customer/security/custmercheckcode", (in, a) -> codeOk(str(in, "phone"), str(in, "verifyCode"))
                ? ok(null, "验证成功") : fail(105, "验证码错误或已过期"));
        open.put("/customer/security/custmerforgetcord", (in, a) -> forgetPassword(in));
        open.put("/customer/messagercenter/getCustomerApkVersion", (in, a) -> ok(version(), "成功"));
        open.put("/driver/drivermanage/vehicle_type/list", (in, a) -> ok(data.get("vehicleTypes").deepCopy(), "成功"));
        routes.put("/customer/security/custmercustlogout", (in, a) -> {
            tokens.remove(str(in, "token"));
            return ok(null, "退出成功");
        });
        routes.put("/customer/security/custmermodifycode", this::modifyPassword);
        routes.put("/customer/security/customerchangephone", this::changePhone);
        routes.put("/customer/account/custmerpayaccount", (in, a) -> ok(debt(a), "成功"));
        routes.put("/customer/customermanage/customer/query", (in, a) -> ok(a.get("company").deepCopy(), "成功"));
        routes.put("/customer/messagercenter/custmergetpushmess", this::messages);
        routes.put("/customer/messagercenter/custmermessagelistdetail", this::message);
        routes.put("/customer/servicecenter/feedbackList", (in, a) -> ok(page(in, sorted(a.getAsJsonArray("feedback"), "createTime"), "rows"), "成功"));
        routes.put("/customer/trunkcenter/custmertransporttrackget", this::orders);
        routes.put("/customer/trunkcenter/custmertrack", (in, a) -> trackDetail(in, a));
        routes.put("/driver/trunkcenter/get_transportdetail", (in, a) -> trackDetail(in, a));
        routes.put("/customer/trunkcenter/custmerquerylist", this::transports);
        routes.put("/customer/trunkcenter/custmerget", this::transportDetail);
        routes.put("/customer/trunkcenter/custmercancelcar", this::noDelivery);
        routes.put("/customer/trunkcenter/custmercelcar", (in, a) -> cancelTransport(in, a, "robbing", "当前状态不能取消发布"));
        routes.put("/customer/trunkcenter/custmercancel", (in, a) -> cancelTransport(in, a, "waiting", "当前状态不能取消合作"));
        routes.put("/customer/trunkcenter/push/again", this::pushAgain);
        routes.put("/customer/trunkcenter/custmeraddtask", this::addTask);
        routes.put("/customer/insurance/insuranceList", (in, a) -> ok(data.get("insurance").deepCopy(), "成功"));
        routes.put("/customer/account/custmergrade", this::grade);
        routes.put("/customer/account/custmerpaymentbill", (in, a) -> ok(page(in, byYear(bills(a), "month"), "history"), "成功"));
        routes.put("/customer/account/custmerrecord", this::billRecords);
        routes.put("/customer/account/custmerpaymentrecord", (in, a) -> ok(page(in, byYear(repayments(a), "payTime"), "history"), "成功"));
        routes.put("/customer/paymentcenter/custmerpay_ment", this::pay);
        routes.put("/customer/drivermanage/custmertransportdriverget", (in, a) -> {
            JsonObject d = find("drivers", "userId", str(in, "userId"));
            return d == null ? fail(1, "司机不存在") : ok(driverInfo(d), "成功");
        });
        routes.put("/customer/depotmanage/custmerdepotget", (in, a) -> {
            JsonObject d = depot(str(in, "id"), a);
            return d == null ? fail(1, "仓库不存在") : ok(depotRow(d), "成功");
        });
        routes.put("/customer/depotmanage/custmerdispointlist", this::depotPoints);
        routes.put("/customer/depotmanage/custmerdepotname", this::depotSearch);
        routes.put("/cms/roadtrace/roadtrace_list", this::trace);
        routes.put("/customer/roadtrace/roadtrace_list", this::trace);
        routes.put("/customer/", this::lastCancel);
    }

    /** Answers one request by path; null when the path is unknown. Files are {field, file name, bytes}. */
    synchronized JsonObject handle(String path, JsonObject in, List<Object[]> files) throws Exception {
        Handler h = open.get(path);
        if (h != null) {
            return h.run(in, null);
        }
        if ("/customer/servicecenter/feedback".equals(path)) {
            JsonObject a = account(str(in, "token"));
            return a == null ? fail(100, "登录已失效，请重新登录") : feedback(in, files, a);
        }
        h = routes.get(path);
        if (h == null) {
            return null;
        }
        JsonObject a = account(str(in, "token"));
        return a == null ? fail(100, "登录已失效，请重新登录") : h.run(in, a);
    }

    // ---- account and security ----

    synchronized JsonObject account(String token) {
        String id = token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : find("accounts", "userId", id);
    }

    JsonObject login(JsonObject in) {
        String name = str(in, "userName");
        String password = str(in, "password");
        if (name.isEmpty() || password.isEmpty()) {
            return fail(1, "用户名和密码不能为空");
        }
        if (!str(in, "userType").isEmpty() && !"customer".equals(str(in, "userType"))) {
            return fail(1, "用户类型不正确");
        }
        JsonObject a = find("accounts", "userName", name);
        if (a == null) {
            return fail(102, "用户不存在");
        }
        if (!password.equalsIgnoreCase(s(a, "password"))) {
            return fail(103, "用户名或密码错误");
        }
        String token = hex(random(16));
        tokens.put(token, s(a, "userId"));
        JsonObject user = obj("userId", s(a, "userId"), "userName", name, "sphone", s(a, "phone"),
                "customerName", s(a.getAsJsonObject("company"), "customerName"));
        user.add("permission", a.get("permission").deepCopy());
        JsonObject r = obj("token", token);
        r.add("currentUser", user);
        return ok(r, "登录成功");
    }

    JsonObject sendCode(JsonObject in) throws IOException {
        String phone = str(in, "phone");
        if (!phone.matches("1[3-9]\\d{9}")) {
            return fail(1, "手机号码格式不正确");
        }
        // With a user name (forgot password) the phone must be that user's; without one (new phone) anything goes.
        if (!str(in, "userName").isEmpty()) {
            JsonObject a = find("accounts", "userName", str(in, "userName"));
            if (a == null) {
                return fail(102, "用户不存在");
            }
            if (!phone.equals(s(a, "phone"))) {
                return fail(112, "手机号与用户不匹配");
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // No text message is sent to the phone: the code is only printed and appended to sms.log
        // under dir, so read it from there when trying a login flow.
        System.out.println("SMS " + phone + " " + code);
        dir.mkdirs();
        try (Writer w = new FileWriter(new File(dir, "sms.log"), true)) {
            w.write(phone + " " + code + "\n");
        }
        return ok(null, "验证码已发送");
    }

    /** Checking does not use the code up: the app sends it again with the change itself. */
    boolean codeOk(String phone, String code) {
        String[] c = codes.get(phone);
        return c != null && c[0].equals(code) && System.currentTimeMillis() - Long.parseLong(c[1]) < CODE_LIFE;
    }

    JsonObject forgetPassword(JsonObject in) {
        JsonObject a = find("accounts", "userName", str(in, "userName"));
        if (a == null) {
            return fail(102, "用户不存在");
        }
        if (!str(in, "phone").equals(s(a, "phone"))) {
            return fail(112, "手机号与用户不匹配");
        }
        if (!codeOk(str(in, "phone"), str(in, "verifyCode"))) {
            return fail(105, "验证码错误或已过期");
        }
        if (str(in, "newPassword").isEmpty()) {
            return fail(1, "新密码不能为空");
        }
        a.addProperty("password", str(in, "newPassword").toLowerCase());
        codes.remove(str(in, "phone"));
        return ok(null, "密码重置成功");
    }

    JsonObject modifyPassword(JsonObject in, JsonObject a) {
        if (!str(in, "password").equalsIgnoreCase(s(a, "password"))) {
            return fail(1, "原密码不正确");
        }
        if (str(in, "newPassword").isEmpty()) {
            return fail(1, "新密码不能为空");
        }
        a.addProperty("password", str(in, "newPassword").toLowerCase());
        return ok(null, "修改成功");
    }

    JsonObject changePhone(JsonObject in, JsonObject a) {
        String phone = str(in, "newPhone");
        if (!str(in, "password").equalsIgnoreCase(s(a, "password"))) {
            return fail(1, "登录密码不正确");
        }
        if (!phone.matches("1[3-9]\\d{9}")) {
            return fail(1, "手机号码格式不正确");
        }
        if (!codeOk(phone, str(in, "verifyCode"))) {
            return fail(105, "验证码错误或已过期");
        }
        if (find("accounts", "phone", phone) != null) {
            return fail(111, "该手机号已注册");
        }
        a.addProperty("phone", phone);
        codes.remove(phone);
        return ok(obj("phone", phone), "修改成功");
    }

    // ---- messages, feedback, version ----

    JsonObject messages(JsonObject in, JsonObject a) {
        List<JsonObject> all = sorted(a.getAsJsonArray("messages"), "time");
        int size = num(in, "pageSize", 20);
        int no = num(in, "pageNo", 1);
        JsonArray list = new JsonArray();
        for (int i = (no - 1) * size; i >= 0 && i < Math.min(all.size(), no * size); i++) {
            list.add(messageRow(all.get(i)));
        }
        JsonObject pager = new JsonObject();
        pager.addProperty("pageNo", no);
        // The app takes pager.pageSize as the number of pages.
        pager.addProperty("pageSize", (all.size() + size - 1) / size);
        pager.addProperty("totalCount", all.size());
        JsonObject r = new JsonObject();
        r.add("pager", pager);
        r.add("list", list);
        return ok(r, "成功");
    }

    JsonObject message(JsonObject in, JsonObject a) {
        for (JsonElement e : a.getAsJsonArray("messages")) {
            if (s(e.getAsJsonObject(), "id").equals(str(in, "messageId"))) {
                e.getAsJsonObject().addProperty("isRead", "1");
                return ok(messageRow(e.getAsJsonObject()), "成功");
            }
        }
        return fail(1, "消息不存在");
    }

    /** The list and the detail screen read some content fields under different names: both are sent. */
    JsonObject messageRow(JsonObject m) {
        JsonObject c = m.getAsJsonObject("content").deepCopy();
        String[][] aliases = {{"signAddress", "SignAddress"}, {"traceName", "trackName"}, {"reason", "abnormalReason"}};
        for (String[] al : aliases) {
            if (c.has(al[0])) {
                c.addProperty(al[1], s(c, al[0]));
            }
        }
        JsonObject r = obj("id", s(m, "id"), "pushMessageType", s(m, "type"), "pushTitle", s(m, "title"),
                "pushTime", s(m, "time"), "isRead", s(m, "isRead"));
        r.addProperty("pushContent", c.toString());
        return r;
    }

    JsonObject feedback(JsonObject in, List<Object[]> files, JsonObject a) throws IOException {
        if (str(in, "content").isEmpty() || str(in, "type").isEmpty()) {
            return fail(1, "请填写反馈类型和内容");
        }
        JsonArray list = a.getAsJsonArray("feedback");
        String id = String.valueOf(maxId(list, "id", 6000) + 1);
        JsonArray images = new JsonArray();
        File folder = new File(dir, "uploadfile/feedback");
        folder.mkdirs();
        for (Object[] f : files) {
            String ext = String.valueOf(f[1]).replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
            String name = id + "_" + f[0] + (ext.isEmpty() ? ".jpg" : ext);
            try (OutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write((byte[]) f[2]);
            }
            images.add("https://www.courier.example/uploadfile/feedback/" + name);
        }
        JsonObject fb = obj("id", id, "type", str(in, "type"), "content", str(in, "content"),
                "feedbackSource", str(in, "feedbackSource"), "createTime", now(), "status", "待处理", "reply", "");
        fb.add("images", images);
        list.add(fb);
        return ok(obj("id", id), "提交成功");
    }

    JsonObject version() {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject r = obj("versionName", s(v, "versionName"), "content", s(v, "content"),
                "apkUrl", "https://www.app-server.example/download/" + s(v, "apk"));
        r.addProperty("versionCode", v.get("versionCode").getAsInt());
        return r;
    }

    // ---- orders (tracks) and transports ----

    JsonObject orders(JsonObject in, JsonObject a) {
        String status = str(in, "status");
        String q = str(in, "trackIdOrTraceName");
        JsonArray rows = new JsonArray();
        for (JsonObject t : sorted(data.getAsJsonArray("tracks"), "createTime")) {
            JsonObject tr = transport(s(t, "transportId"), a);
            if (tr == null || !status.isEmpty() && !status.equals(s(t, "status"))
                    || !str(in, "trackId").isEmpty() && !str(in, "trackId").equals(s(t, "trackId"))
                    || !str(in, "depotId").isEmpty() && !str(in, "depotId").equals(s(tr, "depotId"))
                    || !str(in, "deliveryTime").isEmpty() && !str(in, "deliveryTime").equals(s(t, "deliveryTime"))
                    || !str(in, "deliveryStartTime").isEmpty() && s(t, "deliveryTime").compareTo(str(in, "deliveryStartTime")) < 0
                    || !str(in, "deliveryEndTime").isEmpty() && s(t, "deliveryTime").compareTo(str(in, "deliveryEndTime")) > 0
                    || !q.isEmpty() && !s(t, "trackId").contains(q) && !s(tr, "traceName").contains(q)) {
                continue;
            }
            rows.add(orderRow(t, tr));
        }
        return ok(page(in, rows, "rows"), "成功");
    }

    /** One order row (bean.Order): the track with its transport's line and its driver. */
    JsonObject orderRow(JsonObject t, JsonObject tr) {
        JsonObject d = find("drivers", "userId", s(t, "driverId"));
        JsonObject dep = find("depots", "id", s(tr, "depotId"));
        JsonObject o = obj("trackId", s(t, "trackId"), "transportId", s(tr, "id"), "status", s(t, "status"),
                "traceName", s(tr, "traceName"), "depotId", s(tr, "depotId"), "depotName", s(dep, "depotName"),
                "contacts", s(dep, "people"), "deliveryTime", s(t, "deliveryTime"), "deliveryStartTime", s(tr, "deliveryStartTime"),
                "deliveryEndTime", s(tr, "deliveryEndTime"), "arrDepotTime", s(tr, "arrDepotTime"), "createTime", s(t, "createTime"),
                "orderPrice", s(t, "orderPrice"), "price", s(tr, "price"), "receiptNum", s(t, "receiptNum"),
                "isHighInsurance", s(t, "isHighInsurance"), "addRunStatus", s(t, "addRunStatus"),
                "cancelReason", s(t, "cancelReason"), "cancelTIme", s(t, "cancelTime"));
        if (t.has("grade")) {
            o.add("grade", t.get("grade"));
        }
        dropEmpty(o, "cancelTIme");
        o.add("vehicleTypeReq", vehicleTypeOf(tr));
        addDriver(o, d);
        return o;
    }

    void addDriver(JsonObject o, JsonObject d) {
        if (d == null) {
            return;
        }
        o.addProperty("userId", s(d, "userId"));
        o.addProperty("driverName", s(d, "name"));
        o.addProperty("phone", s(d, "phone"));
        o.addProperty("plateNum", s(d, "plateNum"));
        o.addProperty("headPic", pic(d, "headPic"));
        o.add("driverScore", d.get("grade"));
        JsonObject info = obj("name", s(d, "name"), "phone", s(d, "phone"), "plateNum", s(d, "plateNum"), "headPic", pic(d, "headPic"));
        info.add("grade", d.get("grade"));
        o.add("driverinfo", info);
    }

    JsonObject transports(JsonObject in, JsonObject a) {
        String q = str(in, "trackIdOrTraceName");
        JsonArray rows = new JsonArray();
        for (JsonObject tr : sorted(data.getAsJsonArray("transports"), "createTime")) {
            if (!s(tr, "customerId").equals(s(a, "userId"))
                    || !str(in, "status").isEmpty() && !str(in, "status").equals(s(tr, "status"))
                    || !str(in, "transportId").isEmpty() && !str(in, "transportId").equals(s(tr, "id"))
                    || !str(in, "depotId").isEmpty() && !str(in, "depotId").equals(s(tr, "depotId"))
                    || !str(in, "deliveryStartTime").isEmpty() && s(tr, "deliveryEndTime").compareTo(str(in, "deliveryStartTime")) < 0
                    || !str(in, "deliveryEndTime").isEmpty() && s(tr, "deliveryStartTime").compareTo(str(in, "deliveryEndTime")) > 0
                    || !q.isEmpty() && !s(tr, "id").contains(q) && !s(tr, "traceName").contains(q) && !hasTrack(tr, q)) {
                continue;
            }
            JsonObject dep = find("depots", "id", s(tr, "depotId"));
            JsonObject o = obj("transportId", s(tr, "id"), "status", s(tr, "status"), "traceName", s(tr, "traceName"),
                    "depotId", s(tr, "depotId"), "depotName", s(dep, "depotName"), "deliveryStartTime", s(tr, "deliveryStartTime"),
                    "deliveryEndTime", s(tr, "deliveryEndTime"), "arrDepotTime", s(tr, "arrDepotTime"), "price", s(tr, "price"),
                    "createTime", s(tr, "createTime"), "cancelReason", s(tr, "cancelReason"), "cancelTIme", s(tr, "cancelTime"));
            dropEmpty(o, "cancelTIme");
            o.add("vehicleTypeReq", vehicleTypeOf(tr));
            addDriver(o, find("drivers", "userId", s(tr, "driverId")));
            rows.add(o);
        }
        return ok(page(in, rows, "rows"), "成功");
    }

    boolean hasTrack(JsonObject tr, String q) {
        for (JsonElement e : data.getAsJsonArray("tracks")) {
            if (s(e.getAsJsonObject(), "transportId").equals(s(tr, "id")) && s(e.getAsJsonObject(), "trackId").contains(q)) {
                return true;
            }
        }
        return false;
    }

    /** Order detail (and the map's transport detail): the transport as seen from one track, plus its driver. */
    JsonObject trackDetail(JsonObject in, JsonObject a) {
        JsonObject t = track(str(in, "trackId"), a);
        if (t == null) {
            return fail(1, "订单不存在");
        }
        JsonObject tr = transport(s(t, "transportId"), a);
        JsonObject temp = transportTemp(tr);
        temp.addProperty("trackId", s(t, "trackId"));
        temp.addProperty("status", s(t, "status"));
        temp.addProperty("deliveryTime", s(t, "deliveryTime"));
        temp.addProperty("orderPrice", s(t, "orderPrice"));
        JsonObject r = new JsonObject();
        r.add("transportTemp", temp);
        r.add("driverList", driverList(find("drivers", "userId", s(t, "driverId"))));
        return ok(r, "成功");
    }

    JsonObject transportDetail(JsonObject in, JsonObject a) {
        JsonObject tr = transport(str(in, "transportId"), a);
        if (tr == null) {
            return fail(1, "运输单不存在");
        }
        JsonObject r = new JsonObject();
        r.add("transportTemp", transportTemp(tr));
        JsonObject d = find("drivers", "userId", s(tr, "driverId"));
        if (d != null) {
            r.add("driverList", driverList(d));
        }
        return ok(r, "成功");
    }

    JsonObject transportTemp(JsonObject tr) {
        JsonObject o = tr.deepCopy();
        for (String k : new String[]{"points", "vehicleTypeId", "driverId", "customerId", "cancelTime", "handlingReq"}) {
            o.remove(k);
        }
        // handlingReq travels as JSON text; goodsType as an array (one screen strips its brackets off the text).
        o.addProperty("handlingReq", tr.get("handlingReq").toString());
        o.addProperty("cancelTIme", s(tr, "cancelTime"));
        dropEmpty(o, "cancelTIme");
        o.addProperty("depotName", s(find("depots", "id", s(tr, "depotId")), "depotName"));
        o.add("vehicleTypeReq", vehicleTypeOf(tr));
        if (tr.has("location")) {
            return o;
        }
        JsonObject dep = find("depots", "id", s(tr, "depotId"));
        JsonArray loc = new JsonArray();
        loc.add(place("0", s(dep, "people"), s(dep, "phone"), s(dep, "address"), dep));
        for (JsonElement i : tr.getAsJsonArray("points")) {
            JsonObject p = point(dep, i.getAsInt());
            loc.add(place("1", s(p, "people"), s(p, "phone"), s(p, "deliveryAddr"), p));
        }
        o.add("location", loc);
        return o;
    }

    JsonObject place(String type, String consignee, String phone, String address, JsonObject at) {
        JsonObject o = obj("type", type, "consignee", consignee, "phone", phone, "address", address);
        o.add("longitude", at.get("lng"));
        o.add("latitude", at.get("lat"));
        return o;
    }

    JsonObject driverList(JsonObject d) {
        JsonObject o = obj("userId", s(d, "userId"), "driverName", s(d, "name"), "phone", s(d, "phone"),
                "plateNum", s(d, "plateNum"), "headPic", pic(d, "headPic"));
        o.add("grade", d.get("grade"));
        o.addProperty("vehicleType", vehicleType(s(d, "vehicleTypeId")).toString());
        return o;
    }

    JsonObject driverInfo(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("vehicleTypeId");
        o.addProperty("vehicleType", vehicleType(s(d, "vehicleTypeId")).toString());
        for (String k : DRIVER_PICS) {
            o.addProperty(k, pic(d, k));
        }
        return o;
    }

    JsonObject noDelivery(JsonObject in, JsonObject a) {
        String id = str(in, "trackId").isEmpty() ? str(in, "id") : str(in, "trackId");
        JsonObject t = track(id, a);
        if (t == null) {
            return fail(1, "订单不存在");
        }
        if (!"waiting".equals(s(t, "status"))) {
            return fail(1, "订单当前状态不能设置不配送");
        }
        t.addProperty("status", "canceled");
        t.addProperty("cancelReason", str(in, "cancelReason").isEmpty() ? "货主设置不配送" : str(in, "cancelReason"));
        t.addProperty("cancelTime", String.valueOf(System.currentTimeMillis()));
        return ok(null, "已设置为不配送");
    }

    /** Cancel publishing (robbing) or cooperation (waiting): the transport and its waiting orders end as canceled. */
    JsonObject cancelTransport(JsonObject in, JsonObject a, String from, String refused) {
        JsonObject tr = transport(str(in, "transportId"), a);
        if (tr == null) {
            return fail(1, "运输单不存在");
        }
        if (!from.equals(s(tr, "status"))) {
            return fail(1, refused);
        }
        if (str(in, "cancelReason").isEmpty()) {
            return fail(1, "请填写取消原因");
        }
        for (JsonElement e : data.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "transportId").equals(s(tr, "id")) && "running".equals(s(t, "status"))) {
                return fail(1, "司机正在配送中，不能取消合作");
            }
        }
        String time = String.valueOf(System.currentTimeMillis());
        for (JsonElement e : data.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject();
            if (s(t, "transportId").equals(s(tr, "id")) && "waiting".equals(s(t, "status"))) {
                t.addProperty("status", "canceled");
                t.addProperty("cancelReason", str(in, "cancelReason"));
                t.addProperty("cancelTime", time);
            }
        }
        tr.addProperty("status", "canceled");
        tr.addProperty("cancelReason", str(in, "cancelReason"));
        tr.addProperty("cancelTime", time);
        return ok(null, "取消成功");
    }

    JsonObject pushAgain(JsonObject in, JsonObject a) {
        JsonObject tr = transport(str(in, "transportId"), a);
        if (tr == null) {
            return fail(1, "运输单不存在");
        }
        if (!"matching".equals(s(tr, "status"))) {
            return fail(1, "当前状态不能重新推送");
        }
        tr.addProperty("status", "matched");
        return ok(null, "已重新推送给附近司机");
    }

    /**
     * Adds a task after a finished order: a new transport (open for drivers until one takes it) on the order's line with
     * the places, vehicle type, goods, date and remark sent; the order then offers no more.
     */
    JsonObject addTask(JsonObject in, JsonObject a) {
        JsonObject t = track(str(in, "trackId"), a);
        if (t == null) {
            return fail(1, "订单不存在");
        }
        if (!"finished".equals(s(t, "status")) && !"expired".equals(s(t, "status"))) {
            return fail(1, "订单当前状态不能加任务");
        }
        if ("1".equals(s(t, "addRunStatus"))) {
            return fail(1, "该订单已加过任务");
        }
        JsonObject tr = transport(s(t, "transportId"), a).deepCopy();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (tr.has(e.getKey()) && e.getValue().isJsonPrimitive()
                    && !e.getKey().matches("id|status|customerId|driverId|createTime|cancelReason|cancelTime")) {
                tr.add(e.getKey(), e.getValue());
            }
        }
        for (String k : new String[]{"location", "goodsType"}) {
            if (in.has(k) && in.get(k).isJsonArray() && in.getAsJsonArray(k).size() > 0) {
                tr.add(k, in.get(k).deepCopy());
            }
        }
        if (in.has("vehicleTypeReq") && in.get("vehicleTypeReq").isJsonObject()) {
            tr.add("vehicleTypeReq", in.get("vehicleTypeReq").deepCopy());
        }
        String when = str(in, "deliveryTime");
        if (when.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            tr.addProperty("deliveryStartTime", when.substring(0, 10));
            tr.addProperty("deliveryEndTime", when.substring(0, 10));
            if (when.matches(".{10} \\d{2}:\\d{2}.*")) {
                tr.addProperty("arrDepotTime", when.substring(11, 16));
            }
        }
        if (!str(in, "remark").isEmpty()) {
            tr.getAsJsonObject("handlingReq").addProperty("remark", str(in, "remark"));
        }
        String id = String.valueOf(maxId(data.getAsJsonArray("transports"), "id", 80000) + 1);
        tr.addProperty("id", id);
        tr.addProperty("status", "robbing");
        tr.addProperty("driverId", "");
        tr.addProperty("createTime", now());
        data.getAsJsonArray("transports").add(tr);
        t.addProperty("addRunStatus", "1");
        return ok(obj("transportId", id), "加任务成功");
    }

    JsonObject grade(JsonObject in, JsonObject a) {
        JsonObject t = track(str(in, "trackId"), a);
        if (t == null) {
            return fail(1, "订单不存在");
        }
        if (!"finished".equals(s(t, "status"))) {
            return fail(1, "订单未完成，不能评价");
        }
        if (t.has("grade")) {
            return fail(1, "该订单已评价");
        }
        double g;
        try {
            g = Double.parseDouble(str(in, "grade"));
        } catch (NumberFormatException e) {
            g = 0;
        }
        if (g <= 0 || g > 5) {
            return fail(1, "评分应在0-5分之间");
        }
        t.addProperty("grade", g);
        t.addProperty("remark", str(in, "remark"));
        return ok(null, "评价成功");
    }

    /** The cancel reason query (no caller sends a body): the account's latest cancel. */
    JsonObject lastCancel(JsonObject in, JsonObject a) {
        JsonObject last = null;
        for (String list : new String[]{"tracks", "transports"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                if (!s(o, "cancelTime").isEmpty() && (last == null || s(o, "cancelTime").compareTo(s(last, "cancelTime")) > 0)
                        && (list.equals("tracks") ? transport(s(o, "transportId"), a) != null : s(o, "customerId").equals(s(a, "userId")))) {
                    last = o;
                }
            }
        }
        if (last == null) {
            return fail(1, "暂无取消记录");
        }
        JsonObject r = obj("reason", s(last, "cancelReason"), "time", format(Long.parseLong(s(last, "cancelTime"))), "remark", "");
        r.addProperty("type", 0);
        return ok(r, "成功");
    }

    // ---- traces ----

    JsonObject trace(JsonObject in, JsonObject a) {
        JsonObject t = track(str(in, "trackId"), a);
        return t == null ? fail(1, "订单不存在") : ok(traceOf(t), "成功");
    }

    /** The stored trace: route positions and the driver's sign-ins and deliveries (read by both trace URLs). */
    JsonObject traceOf(JsonObject t) {
        JsonObject tr = find("transports", "id", s(t, "transportId"));
        JsonObject dep = find("depots", "id", s(tr, "depotId"));
        JsonObject trace = t.has("trace") ? t.getAsJsonObject("trace") : new JsonObject();
        JsonArray locs = new JsonArray();
        if (trace.has("points")) {
            for (JsonElement p : trace.getAsJsonArray("points")) {
                locs.add(lngLat(p.getAsJsonArray().get(0), p.getAsJsonArray().get(1)));
            }
        }
        JsonObject ds = new JsonObject();
        for (String k : new String[]{"arrivalDepot", "leavedDepot"}) {
            if (trace.has(k)) {
                ds.add(k, sign(s(trace, k), s(dep, "address"), dep));
            }
        }
        JsonArray deliveries = deliveries(t, trace, dep);
        if (trace.has("finishedTransport")) {
            JsonObject end = "1".equals(s(tr, "isBackDepot")) || deliveries.size() == 0 ? dep
                    : point(dep, trace.getAsJsonArray("deliveries").get(deliveries.size() - 1).getAsJsonObject().get("point").getAsInt());
            ds.add("finishedTransport", sign(s(trace, "finishedTransport"), end.has("address") ? s(end, "address") : s(end, "deliveryAddr"), end));
        }
        if (trace.has("deliveries")) {
            ds.add("leaveStatus", deliveries);
        }
        JsonObject r = obj("trackId", s(t, "trackId"), "transportId", s(t, "transportId"), "status", s(t, "status"));
        r.add("locations", locs);
        r.add("driverstatus", ds);
        return r;
    }

    JsonArray deliveries(JsonObject t, JsonObject trace, JsonObject dep) {
        JsonArray out = new JsonArray();
        if (!trace.has("deliveries")) {
            return out;
        }
        for (JsonElement e : trace.getAsJsonArray("deliveries")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject p = point(dep, d.get("point").getAsInt());
            JsonObject o = obj("status", "properDelivery", "arriveTime", s(d, "arriveTime"), "createTime", s(d, "createTime"),
                    "address", s(p, "deliveryAddr"), "consignee", s(p, "people"), "phone", s(p, "phone"));
            o.add("longitude", p.get("lng"));
            o.add("latitude", p.get("lat"));
            JsonArray imgs = new JsonArray();
            for (int i = 1; i <= d.get("imgs").getAsInt(); i++) {
                imgs.add(BASE + "/uploadfile/delivery/" + s(t, "trackId") + "_" + d.get("point").getAsInt() + "_" + i + ".png");
            }
            o.add("deliveryImg", imgs);
            out.add(o);
        }
        return out;
    }

    JsonObject sign(String time, String address, JsonObject at) {
        JsonObject o = obj("createTime", time, "address", address);
        o.add("longitude", at.get("lng"));
        o.add("latitude", at.get("lat"));
        return o;
    }

    /** The WebSocket frames for a subscription, or null when the token or the track is not valid. */
    synchronized List<JsonObject> traceFrames(String token, String trackId) {
        JsonObject a = account(token);
        JsonObject t = a == null ? null : track(trackId, a);
        if (t == null) {
            return null;
        }
        JsonObject trace = traceOf(t);
        JsonObject ds = trace.getAsJsonObject("driverstatus");
        List<JsonObject> frames = new ArrayList<>();
        JsonArray locs = trace.getAsJsonArray("locations");
        for (int i = 0; i < locs.size(); i += 4) {
            JsonArray batch = new JsonArray();
            for (int j = i; j < Math.min(i + 4, locs.size()); j++) {
                batch.add(locs.get(j));
            }
            JsonObject body = new JsonObject();
            body.addProperty("transportId", Long.parseLong(s(t, "transportId")));
            body.addProperty("trackId", Long.parseLong(trackId));
            body.addProperty("sequence", frames.size() + 1);
            body.addProperty("state", "running");
            body.add("locations", batch);
            frames.add(frame("roadtrace_transport", body));
        }
        for (String k : new String[]{"arrivalDepot", "leavedDepot"}) {
            if (ds.has(k)) {
                frames.add(frame("roadtrace_state", state(k, ds.getAsJsonObject(k), "createTime")));
            }
        }
        JsonArray done = new JsonArray();
        for (JsonElement e : ds.has("leaveStatus") ? ds.getAsJsonArray("leaveStatus") : new JsonArray()) {
            frames.add(frame("roadtrace_state", state("arrivalTransport", e.getAsJsonObject(), "arriveTime")));
            frames.add(frame("roadtrace_state", state("leavedTransport", e.getAsJsonObject(), "createTime")));
            JsonObject d = state("properDelivery", e.getAsJsonObject(), "createTime");
            d.addProperty("address", s(e.getAsJsonObject(), "address"));
            d.addProperty("consignee", s(e.getAsJsonObject(), "consignee"));
            done.add(d);
        }
        if (ds.has("finishedTransport")) {
            frames.add(frame("roadtrace_state", state("finishedTransport", ds.getAsJsonObject("finishedTransport"), "createTime")));
        }
        if (done.size() > 0) {
            frames.add(frame("roadtrace_properDelivery", done));
        }
        return frames;
    }

    static JsonObject state(String status, JsonObject from, String timeKey) {
        JsonObject o = obj("status", status, "createTime", s(from, timeKey));
        o.add("latitude", from.get("latitude"));
        o.add("longitude", from.get("longitude"));
        return o;
    }

    static JsonObject frame(String type, JsonElement body) {
        JsonObject f = obj("type", type);
        f.add("body", body);
        return f;
    }

    // ---- bills, repayments, pay ----

    /** Bill rows of one account, amounts and status worked out from the records and what was paid. */
    List<JsonObject> bills(JsonObject a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            BigDecimal price = BigDecimal.ZERO;
            for (JsonElement r : b.getAsJsonArray("records")) {
                price = price.add(new BigDecimal(s(r.getAsJsonObject(), "schedulePrice")));
            }
            BigDecimal paid = new BigDecimal(s(b, "paidMoney"));
            BigDecimal rest = price.subtract(paid);
            boolean late = rest.signum() > 0 && Long.parseLong(s(b, "deadlineTime")) < System.currentTimeMillis();
            out.add(obj("year", s(b, "year"), "month", s(b, "month"), "price", money(price), "payAmount", money(price),
                    "paidMoney", money(paid), "finalAccount", money(rest), "billStartTime", s(b, "billStartTime"),
                    "billEndTime", s(b, "billEndTime"), "deadlineTime", s(b, "deadlineTime"), "isDefault", late ? "yes" : "no",
                    "status", rest.signum() <= 0 ? "settled" : paid.signum() > 0 ? "part_settle" : "not_settle"));
        }
        return out;
    }

    List<JsonObject> repayments(JsonObject a) {
        List<JsonObject> out = new ArrayList<>();
        String[] ways = {"微信", "支付宝", "银联"};
        for (JsonElement e : a.getAsJsonArray("repayments")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            String time = format(Long.parseLong(s(r, "payTime")));
            r.addProperty("year", time.substring(0, 4));
            r.addProperty("month", time.substring(5, 7));
            r.addProperty("payTime", time);
            r.addProperty("repayWayName", ways[Integer.parseInt(s(r, "repayWay")) % 3]);
            out.add(r);
        }
        return out;
    }

    /** Groups rows into {year, detail[]}, newest year and newest entry first. */
    JsonArray byYear(List<JsonObject> rows, String sortKey) {
        Collections.sort(rows, Comparator.comparing((JsonObject o) -> s(o, "year") + s(o, sortKey)).reversed());
        JsonArray out = new JsonArray();
        JsonObject group = null;
        for (JsonObject o : rows) {
            if (group == null || !s(group, "year").equals(s(o, "year"))) {
                group = obj("year", s(o, "year"));
                group.add("detail", new JsonArray());
                out.add(group);
            }
            group.getAsJsonArray("detail").add(o);
        }
        return out;
    }

    JsonObject billRecords(JsonObject in, JsonObject a) {
        String[] date = str(in, "date").split("-");
        JsonArray rows = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("bills")) {
            JsonObject b = e.getAsJsonObject();
            if (date.length == 2 && s(b, "year").equals(date[0]) && date[1].matches("\\d+")
                    && Integer.parseInt(s(b, "month")) == Integer.parseInt(date[1])) {
                rows = b.getAsJsonArray("records").deepCopy();
            }
        }
        return ok(page(in, rows, "rows"), "成功");
    }

    JsonObject debt(JsonObject a) {
        BigDecimal debt = BigDecimal.ZERO;
        String deadline = "";
        for (JsonObject b : bills(a)) {
            BigDecimal rest = new BigDecimal(s(b, "finalAccount"));
            if (rest.signum() > 0) {
                debt = debt.add(rest);
                if (deadline.isEmpty() || s(b, "deadlineTime").compareTo(deadline) < 0) {
                    deadline = s(b, "deadlineTime");
                }
            }
        }
        return obj("debt", money(debt), "deadline", deadline);
    }

    /** Starts a repayment with a pay channel; the channel reports the outcome, so nothing is settled here. */
    JsonObject pay(JsonObject in, JsonObject a) throws Exception {
        BigDecimal fee;
        try {
            fee = new BigDecimal(str(in, "totalFee"));
        } catch (NumberFormatException e) {
            return fail(1, "还款金额不正确");
        }
        BigDecimal debt = new BigDecimal(s(debt(a), "debt"));
        if (fee.signum() <= 0) {
            return fail(1, "还款金额不正确");
        }
        if (fee.compareTo(debt) > 0) {
            return fail(1, "还款金额不能大于应还金额" + money(debt) + "元");
        }
        String way = str(in, "repayWay");
        String tradeNo = now().replaceAll("\\D", "") + String.format("%07d", random.nextInt(10000000));
        JsonArray orders = a.has("payOrders") ? a.getAsJsonArray("payOrders") : new JsonArray();
        a.add("payOrders", orders);
        orders.add(obj("tradeNo", tradeNo, "totalFee", money(fee), "repayWay", way, "status", "unpaid", "createTime", now()));
        if ("0".equals(way)) {
            // Here prepayid is made up locally from the trade number, and the app and partner ids
            // are fixed text, whereas in WeChat Pay the prepay_id comes from its unified order API
            // for the merchant's own ids.
            JsonObject r = obj("appid", "wx5f0c2a1e9b3d4c61", "noncestr", hex(random(16)), "package", "Sign=WXPay",
                    "partnerid", "1521012345", "prepayid", "wx" + tradeNo, "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sb = new StringBuilder();
            for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
                sb.append(k).append('=').append(s(r, k)).append('&');
            }
            // The sign follows WeChat Pay's APP layout (parameters in key order joined by &, then
            // key=, MD5 as upper-case hex), but it uses the literal key text shown here instead of
            // the merchant's API key, so WeChat would not verify it.
            r.addProperty("sign", hex(MessageDigest.getInstance("MD5").digest(sb.append("key=stub").toString().getBytes(StandardCharsets.UTF_8))).toUpperCase());
            return ok(r, "成功");
        } else if ("1".equals(way)) {
            String biz = "{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + money(fee) + "\",\"subject\":\"还款\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            String info = "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + URLEncoder.encode(now(), "UTF-8") + "&version=1.0";
            // The sign is only a SHA-256 digest of the order string in Base64, even though
            // sign_type says RSA2, whereas Alipay's RSA2 is a SHA256withRSA signature made with
            // the app's private key.
            String sign = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(info.getBytes(StandardCharsets.UTF_8)));
            return ok(new JsonPrimitive(info + "&sign=" + URLEncoder.encode(sign, "UTF-8")), "成功");
        } else if ("2".equals(way)) {
            // For UnionPay the local trade number is sent back as the transaction number (tn),
            // whereas UnionPay's tn is issued by UnionPay's own service for each order.
            return ok(new JsonPrimitive(tradeNo), "成功");
        }
        return fail(1, "不支持的支付方式");
    }

    // ---- depots ----

    JsonObject depotRow(JsonObject d) {
        return obj("id", s(d, "id"), "depotName", s(d, "depotName"), "address", s(d, "address"), "longitude", s(d, "lng"),
                "latitude", s(d, "lat"), "province", s(d, "province"), "city", s(d, "city"), "area", s(d, "area"),
                "phone", s(d, "phone"), "people", s(d, "people"));
    }

    JsonObject depotPoints(JsonObject in, JsonObject a) {
        JsonObject d = depot(str(in, "depotId"), a);
        if (d == null) {
            return fail(1, "仓库不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("points")) {
            JsonObject p = e.getAsJsonObject();
            out.add(obj("deliveryAddr", s(p, "deliveryAddr"), "longitude", s(p, "lng"), "latitude", s(p, "lat"),
                    "province", s(p, "province"), "city", s(p, "city"), "county", s(p, "county"), "people", s(p, "people"),
                    "phone", s(p, "phone")));
        }
        return ok(out, "成功");
    }

    JsonObject depotSearch(JsonObject in, JsonObject a) {
        String q = str(in, "depotName");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("depots")) {
            JsonObject d = e.getAsJsonObject();
            if (s(d, "customerId").equals(s(a, "userId")) && !q.isEmpty() && (s(d, "depotName").contains(q) || s(d, "address").contains(q))) {
                out.add(depotRow(d));
            }
        }
        return ok(out, "成功");
    }

    // ---- lookups ----

    JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject transport(String id, JsonObject a) {
        JsonObject tr = find("transports", "id", id);
        return tr != null && s(tr, "customerId").equals(s(a, "userId")) ? tr : null;
    }

    JsonObject track(String id, JsonObject a) {
        JsonObject t = find("tracks", "trackId", id);
        return t != null && transport(s(t, "transportId"), a) != null ? t : null;
    }

    JsonObject depot(String id, JsonObject a) {
        JsonObject d = find("depots", "id", id);
        return d != null && s(d, "customerId").equals(s(a, "userId")) ? d : null;
    }

    static JsonObject point(JsonObject depot, int i) {
        return depot.getAsJsonArray("points").get(i).getAsJsonObject();
    }

    /** A task added from the app carries its own vehicle type; seeded transports name one by id. */
    JsonObject vehicleTypeOf(JsonObject tr) {
        return tr.has("vehicleTypeReq") ? tr.getAsJsonObject("vehicleTypeReq").deepCopy() : vehicleType(s(tr, "vehicleTypeId"));
    }

    JsonObject vehicleType(String id) {
        JsonObject v = find("vehicleTypes", "id", id);
        return v == null ? obj("name", "", "length", "", "isCertificate", "", "isTailBoard", "", "isElectric", "", "isCold", "") : v.deepCopy();
    }

    /** The picture's URL, or the seed's own value ("" for a driver without that picture). */
    static String pic(JsonObject driver, String kind) {
        return driver.has(kind) ? s(driver, kind) : BASE + "/uploadfile/driverManage/" + s(driver, "userId") + "_" + kind + ".png";
    }

    static JsonObject lngLat(JsonElement lng, JsonElement lat) {
        JsonObject o = new JsonObject();
        o.add("longitude", lng);
        o.add("latitude", lat);
        return o;
    }

    // ---- helpers ----

    /** One page of rows as {total, <key>: rows}, from pageNum (or pageNo) and pageSize. */
    static JsonObject page(JsonObject in, JsonArray all, String key) {
        int size = num(in, "pageSize", 20);
        int no = num(in, "pageNum", num(in, "pageNo", 1));
        JsonArray rows = new JsonArray();
        for (int i = (no - 1) * size; i >= 0 && i < Math.min(all.size(), no * size); i++) {
            rows.add(all.get(i));
        }
        JsonObject r = new JsonObject();
        r.addProperty("total", all.size());
        r.add(key, rows);
        return r;
    }

    static JsonObject page(JsonObject in, List<JsonObject> all, String key) {
        JsonArray a = new JsonArray();
        for (JsonObject o : all) {
            a.add(o);
        }
        return page(in, a, key);
    }

    /** The list newest first by key (ties by id). */
    List<JsonObject> sorted(JsonArray list, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            out.add(e.getAsJsonObject());
        }
        Comparator<JsonObject> c = Comparator.comparing((JsonObject o) -> s(o, key) + s(o, "id"));
        Collections.sort(out, c.reversed());
        return out;
    }

    static long maxId(JsonArray list, String key, long min) {
        long max = min;
        for (JsonElement e : list) {
            max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), key)));
        }
        return max;
    }

    static JsonObject ok(JsonElement result, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", 0);
        r.addProperty("message", message);
        r.add("result", result == null ? new JsonPrimitive("") : result);
        return r;
    }

    /** A failure; RefundRecord reads errMessage instead of message, so both are sent. */
    static JsonObject fail(int code, String message) {
        JsonObject r = ok(null, message);
        r.addProperty("errcode", code);
        r.addProperty("errMessage", message);
        return r;
    }

    /** Order.cancelTIme is a long: an empty text would fail the app's Gson parse, so it is left out. */
    static void dropEmpty(JsonObject o, String key) {
        if (s(o, key).isEmpty()) {
            o.remove(key);
        }
    }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A request field as text; ids sent as numbers that went through a double ("3001.0") lose the fraction. */
    static String str(JsonObject in, String key) {
        return s(in, key).trim().replaceAll("^(\\d+)\\.0+$", "$1");
    }

    static int num(JsonObject in, String key, int dflt) {
        try {
            return str(in, key).isEmpty() ? dflt : (int) Double.parseDouble(str(in, key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String format(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(millis));
    }

    static String now() {
        return format(System.currentTimeMillis());
    }

    byte[] random(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
