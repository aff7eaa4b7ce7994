/*
 * Stand-in for the app's backend servers: the state behind every answer (users per device, logins,
 * collections, feedback, orders, link-watermark orders), seeded from stubs/server/data/*.json and
 * kept in memory. Every method is called with the lock of this object held by its handler.
 */
package com.lanritor.video.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ServerState {

    /** Host of the served files (pictures, template videos, jigsaw SVGs, update package, link results). */
    static final String FILES_HOST = "files.example";
    static final String FILES_URL = "http://" + FILES_HOST + "/";
    private static final String LIFETIME_VIP = "9999-12-31";
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s\"'<>，。]+");

    /** One answer: a status, a message and the payload (null for none). */
    static class Reply {
        final boolean ok;
        final String msg;
        final JsonElement data;

        private Reply(boolean ok, String msg, JsonElement data) {
            this.ok = ok;
            this.msg = msg;
            this.data = data;
        }

        static Reply ok(JsonElement data) {
            return new Reply(true, "成功", data);
        }

        static Reply fail(String msg) {
            return new Reply(false, msg, null);
        }
    }

    final File filesDir;
    final Map<String, JsonElement> settings = new LinkedHashMap<>();

    private final Map<Long, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<String, Long> mOpenids = new HashMap<>();
    private final Map<String, Long> mDeviceCurrent = new HashMap<>();
    private final Map<String, Long> mDeviceGuest = new HashMap<>();
    private final Map<Long, LinkedList<Long>> mCollections = new HashMap<>();
    private final List<JsonObject> mFeedback = new ArrayList<>();
    private final Map<String, JsonObject> mOrders = new LinkedHashMap<>();
    private final Map<String, JsonObject> mLinkOrders = new LinkedHashMap<>();
    private final Map<String, File> mLinkResults = new HashMap<>();
    private final Map<String, Integer> mLinkUsed = new HashMap<>();
    private final List<String> mRequests = new ArrayList<>();
    private long mNextUserId = 10001;
    private int mNextFeedbackId = 1;
    private int mOrderSeq = 0;
    private String mLastOrderId;

    ServerState(File dataDir) throws IOException {
        this.filesDir = new File(dataDir, "files");
        for (String name : new String[]{"app", "update", "goods", "templates", "ads", "jigsaw"}) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, name + ".json").toPath()),
                    StandardCharsets.UTF_8)) {
                settings.put(name, JsonParser.parseReader(reader));
            }
        }
    }

    JsonObject app() {
        return settings.get("app").getAsJsonObject();
    }

    void logRequest(String what) {
        mRequests.add(what);
    }

    List<String> requests() {
        return new ArrayList<>(mRequests);
    }

    // ---------------------------------------------------------------- users

    private JsonObject newUser(int userType, String nickname, String avatar) {
        JsonObject user = new JsonObject();
        long id = mNextUserId++;
        user.addProperty("id", id);
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        user.addProperty("userType", userType);
        user.addProperty("nickname", nickname == null ? "" : nickname);
        user.addProperty("mobile", "");
        user.addProperty("avatar", avatar == null ? "" : avatar);
        user.addProperty("vipExpireDate", "");
        user.addProperty("videoFreeSaveTimes", app().get("guestFreeSaveTimes").getAsInt());
        mUsers.put(id, user);
        return user;
    }

    /** The user as the app sees it: vip worked out from the expiry date. */
    static JsonObject userOut(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.addProperty("vip", isVip(user) ? 1 : 0);
        return out;
    }

    static boolean isVip(JsonObject user) {
        String expire = str(user, "vipExpireDate");
        if (expire.isEmpty()) {
            return false;
        }
        return expire.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) >= 0;
    }

    private JsonObject current(String deviceId) {
        Long id = deviceId == null ? null : mDeviceCurrent.get(deviceId);
        return id == null ? null : mUsers.get(id);
    }

    /** The user a request names (userId), else the device's current user, else null. */
    private JsonObject resolve(JsonObject req) {
        long userId = num(req, "userId");
        if (userId > 0 && mUsers.containsKey(userId)) {
            return mUsers.get(userId);
        }
        return current(str(req, "deviceId"));
    }

    /** The device's guest user, made anew if it is gone or has become an account. */
    private JsonObject guestOf(String deviceId) {
        Long id = mDeviceGuest.get(deviceId);
        JsonObject guest = id == null ? null : mUsers.get(id);
        if (guest == null || guest.get("userType").getAsInt() != 0) {
            guest = newUser(0, "", "");
            mDeviceGuest.put(deviceId, guest.get("id").getAsLong());
        }
        return guest;
    }

    private void setCurrent(String deviceId, JsonObject user) {
        if (!deviceId.isEmpty()) {
            mDeviceCurrent.put(deviceId, user.get("id").getAsLong());
        }
    }

    Reply appStart(JsonObject req) {
        String deviceId = str(req, "deviceId");
        JsonObject user = resolve(req);
        if (user == null) {
            user = guestOf(deviceId);
        }
        setCurrent(deviceId, user);
        return Reply.ok(userOut(user));
    }

    Reply getUserInfo(JsonObject req) {
        JsonObject user = resolve(req);
        return user == null ? Reply.fail("用户不存在") : Reply.ok(userOut(user));
    }

    Reply login(JsonObject req) {
        int userType = (int) num(req, "userType");
        String openid = str(req, "openid");
        if (openid.isEmpty() || userType <= 0) {
            return Reply.fail("登录信息不完整");
        }
        String key = userType + ":" + openid;
        Long id = mOpenids.get(key);
        JsonObject user = id == null ? null : mUsers.get(id);
        if (user == null) {
            user = newUser(userType, str(req, "nickname"), str(req, "avatar"));
            mOpenids.put(key, user.get("id").getAsLong());
        } else {
            takeProfile(user, req);
        }
        setCurrent(str(req, "deviceId"), user);
        return Reply.ok(userOut(user));
    }

    /** A (paid) guest keeps its id and VIP and becomes the account of the given openid. */
    Reply bind(JsonObject req) {
        int userType = (int) num(req, "userType");
        String openid = str(req, "openid");
        JsonObject user = mUsers.get(num(req, "userId"));
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        if (openid.isEmpty() || userType <= 0) {
            return Reply.fail("登录信息不完整");
        }
        mOpenids.values().removeIf(v -> v == user.get("id").getAsLong());
        mOpenids.put(userType + ":" + openid, user.get("id").getAsLong());
        user.addProperty("userType", userType);
        takeProfile(user, req);
        setCurrent(str(req, "deviceId"), user);
        return Reply.ok(userOut(user));
    }

    private static void takeProfile(JsonObject user, JsonObject req) {
        if (!str(req, "nickname").isEmpty()) {
            user.addProperty("nickname", str(req, "nickname"));
        }
        if (!str(req, "avatar").isEmpty()) {
            user.addProperty("avatar", str(req, "avatar"));
        }
    }

    Reply quit(JsonObject req) {
        String deviceId = str(req, "deviceId");
        JsonObject guest = guestOf(deviceId);
        setCurrent(deviceId, guest);
        return Reply.ok(userOut(guest));
    }

    Reply cancel(JsonObject req) {
        JsonElement ids = req.get("ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return Reply.fail("参数错误");
        }
        for (JsonElement e : ids.getAsJsonArray()) {
            long id = e.getAsLong();
            mUsers.remove(id);
            mCollections.remove(id);
            mOpenids.values().removeIf(v -> v == id);
            mDeviceCurrent.values().removeIf(v -> v == id);
        }
        String deviceId = str(req, "deviceId");
        JsonObject guest = guestOf(deviceId);
        setCurrent(deviceId, guest);
        return Reply.ok(userOut(guest));
    }

    // ---------------------------------------------------------------- settings

    Reply share() {
        return Reply.ok(app().get("share").deepCopy());
    }

    Reply serviceQq() {
        return Reply.ok(app().get("csd").deepCopy());
    }

    Reply achievementBackgrounds() {
        return Reply.ok(app().get("achievementBackgrounds").deepCopy());
    }

    Reply packageUpdateStatus(JsonObject req) {
        JsonObject update = settings.get("update").getAsJsonObject();
        JsonObject out = new JsonObject();
        int versionSn = update.get("versionSn").getAsInt();
        boolean none = update.get("isOut").getAsInt() == 1 || num(req, "code") >= versionSn;
        out.addProperty("isOut", none ? 1 : 0);
        out.addProperty("versionSn", versionSn);
        out.addProperty("versionName", str(update, "versionName"));
        out.add("channels", update.get("channels").deepCopy());
        out.addProperty("updateMode", update.get("updateMode").getAsInt());
        out.add("marketNames", update.get("marketNames").deepCopy());
        out.addProperty("description", str(update, "description"));
        out.addProperty("appUrl", FILES_URL + str(update, "file"));
        out.addProperty("md5", md5(new File(filesDir, str(update, "file"))));
        return Reply.ok(out);
    }

    static String md5(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    Reply suggestion(JsonObject req) {
        String message = str(req, "message").trim();
        if (message.isEmpty()) {
            return Reply.fail("请输入反馈内容");
        }
        JsonObject user = resolve(req);
        JsonObject item = new JsonObject();
        item.addProperty("id", mNextFeedbackId++);
        item.addProperty("userId", user == null ? 0 : user.get("id").getAsLong());
        item.addProperty("deviceId", str(req, "deviceId"));
        item.addProperty("message", message);
        item.addProperty("mobile", str(req, "mobile"));
        item.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        mFeedback.add(item);
        return Reply.ok(item.deepCopy());
    }

    List<JsonObject> feedback() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : mFeedback) {
            list.add(item.deepCopy());
        }
        return list;
    }

    // ---------------------------------------------------------------- VIP goods and orders

    Reply vipInfo() {
        return Reply.ok(settings.get("goods").deepCopy());
    }

    private JsonObject goods(long id) {
        for (JsonElement e : settings.get("goods").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    Reply createOrder(JsonObject req) {
        JsonObject user = resolve(req);
        if (user == null) {
            return Reply.fail("请先登录");
        }
        JsonObject goods = goods(num(req, "goodsId"));
        if (goods == null) {
            return Reply.fail("商品不存在");
        }
        int payType = (int) num(req, "payType");
        if (payType != 1 && payType != 2) {
            return Reply.fail("不支持的支付方式");
        }
        String orderId = "VO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format("%04d", ++mOrderSeq);
        String amount = String.format(Locale.US, "%.2f", goods.get("disPrice").getAsDouble());
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("userId", user.get("id").getAsLong());
        order.addProperty("goodsId", goods.get("id").getAsLong());
        order.addProperty("payType", payType);
        order.addProperty("amount", amount);
        order.addProperty("paid", false);
        mOrders.put(orderId, order);
        mLastOrderId = orderId;
        if (payType == 1) {
            JsonObject wx = app().get("wxPay").getAsJsonObject();
            JsonObject vo = new JsonObject();
            vo.addProperty("appid", str(wx, "appid"));
            vo.addProperty("mch_id", str(wx, "mch_id"));
            // The prepay_id is built here from the order id, whereas in WeChat Pay it is issued by
            // WeChat's unified-order call, so this payload only has the shape of an APP payment
            // request.
            vo.addProperty("prepay_id", "wx" + orderId);
            vo.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            vo.addProperty("package", "Sign=WXPay");
            vo.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the upper-case MD5 of the alphabetically ordered fields alone, whereas
            // WeChat Pay's MD5 signing appends "&key=" and the merchant's API key before hashing,
            // so WeChat would not accept this value.
            vo.addProperty("sign", md5("appid=" + str(wx, "appid") + "&noncestr=" + str(vo, "nonce_str")
                    + "&package=Sign=WXPay&partnerid=" + str(wx, "mch_id") + "&prepayid=" + str(vo, "prepay_id")
                    + "&timestamp=" + str(vo, "timeStamp")).toUpperCase(Locale.US));
            vo.addProperty("orderId", orderId);
            return Reply.ok(vo);
        }
        // Alipay's APP payment string carries out_trade_no, total_amount and subject inside a
        // biz_content JSON, together with charset, sign_type, timestamp and version, and is signed
        // with the merchant's RSA or RSA2 key. Here those three are plain parameters and the sign
        // is an MD5 of the text, so Alipay would not accept it.
        String orderText = "app_id=" + str(app().get("aliPay").getAsJsonObject(), "app_id")
                + "&method=alipay.trade.app.pay&out_trade_no=" + orderId + "&total_amount=" + amount
                + "&subject=" + str(goods, "title");
        return Reply.ok(new JsonPrimitive(orderText + "&sign=" + md5(orderText)));
    }

    String lastOrderId() {
        return mLastOrderId;
    }

    JsonObject order(String orderId) {
        JsonObject order = mOrders.get(orderId);
        return order == null ? null : order.deepCopy();
    }

    /** Marks an order paid and gives its goods to its user: VIP days, lifetime VIP, or save times. */
    boolean markOrderPaid(String orderId) {
        JsonObject order = mOrders.get(orderId);
        if (order == null || order.get("paid").getAsBoolean()) {
            return false;
        }
        JsonObject user = mUsers.get(order.get("userId").getAsLong());
        JsonObject goods = goods(order.get("goodsId").getAsLong());
        if (user == null || goods == null) {
            return false;
        }
        order.addProperty("paid", true);
        if (goods.has("saveTimes")) {
            user.addProperty("videoFreeSaveTimes",
                    user.get("videoFreeSaveTimes").getAsInt() + goods.get("saveTimes").getAsInt());
        } else if (goods.get("days").getAsInt() < 0) {
            user.addProperty("vipExpireDate", LIFETIME_VIP);
        } else if (!str(user, "vipExpireDate").startsWith("9999")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar calendar = Calendar.getInstance();
            try {
                if (isVip(user)) {
                    calendar.setTime(format.parse(str(user, "vipExpireDate")));
                }
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
            calendar.add(Calendar.DAY_OF_MONTH, goods.get("days").getAsInt());
            user.addProperty("vipExpireDate", format.format(calendar.getTime()));
        }
        return true;
    }

    // ---------------------------------------------------------------- templates and collections

    private JsonArray types() {
        return settings.get("templates").getAsJsonObject().get("types").getAsJsonArray();
    }

    private JsonArray templates() {
        return settings.get("templates").getAsJsonObject().get("templates").getAsJsonArray();
    }

    Reply templateTypes() {
        return Reply.ok(types().deepCopy());
    }

    Reply templateList(JsonObject req) {
        long typeId = num(req, "templateTypeId");
        boolean hotType = false;
        for (JsonElement e : types()) {
            JsonObject type = e.getAsJsonObject();
            if (type.get("id").getAsLong() == typeId && type.has("hotLabel") && type.get("hotLabel").getAsBoolean()) {
                hotType = true;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : templates()) {
            JsonObject template = e.getAsJsonObject();
            if (hotType ? template.get("hot").getAsBoolean() : template.get("templateTypeId").getAsLong() == typeId) {
                list.add(template);
            }
        }
        return Reply.ok(page(list, req));
    }

    Reply hotTemplateList(JsonObject req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : templates()) {
            if (e.getAsJsonObject().get("hot").getAsBoolean()) {
                list.add(e.getAsJsonObject());
            }
        }
        return Reply.ok(page(list, req));
    }

    Reply userCollections(JsonObject req) {
        JsonObject user = resolve(req);
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        List<JsonObject> list = new ArrayList<>();
        LinkedList<Long> ids = mCollections.get(user.get("id").getAsLong());
        if (ids != null) {
            for (Long id : ids) {
                JsonObject template = template(id);
                if (template != null) {
                    list.add(template);
                }
            }
        }
        return Reply.ok(page(list, req));
    }

    private JsonObject template(long id) {
        for (JsonElement e : templates()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A VideoModelVo: page pageNum (counted from 0) of pageSize, each template with its collected flag. */
    private JsonObject page(List<JsonObject> list, JsonObject req) {
        int pageNum = Math.max(0, (int) num(req, "pageNum"));
        int pageSize = (int) num(req, "pageSize");
        if (pageSize <= 0) {
            pageSize = 20;
        }
        JsonObject user = resolve(req);
        List<Long> collected = user == null ? null : mCollections.get(user.get("id").getAsLong());
        JsonArray data = new JsonArray();
        for (int i = pageNum * pageSize; i < list.size() && i < (pageNum + 1) * pageSize; i++) {
            JsonObject template = list.get(i).deepCopy();
            template.addProperty("collected", collected != null && collected.contains(template.get("id").getAsLong()));
            data.add(template);
        }
        JsonObject vo = new JsonObject();
        vo.addProperty("pageNum", pageNum);
        vo.addProperty("pageSize", pageSize);
        vo.addProperty("total", list.size());
        vo.add("data", data);
        return vo;
    }

    Reply collect(JsonObject req, boolean add) {
        JsonObject user = resolve(req);
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        long templateId = num(req, "templateId");
        if (template(templateId) == null) {
            return Reply.fail("模板不存在");
        }
        LinkedList<Long> ids = mCollections.computeIfAbsent(user.get("id").getAsLong(), k -> new LinkedList<>());
        // collect: true (collected now); collectionDelete: whether it was collected
        boolean result = true;
        if (add) {
            if (!ids.contains(templateId)) {
                ids.addFirst(templateId);
            }
        } else {
            result = ids.remove(templateId);
        }
        return Reply.ok(new JsonPrimitive(result));
    }

    // ---------------------------------------------------------------- video-link watermark removal

    private String linkKey(String deviceId) {
        return deviceId + "@" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Free link removals left today for the device; -1 means no limit (VIP). */
    private int linkTimesLeft(JsonObject req) {
        JsonObject user = resolve(req);
        if (user != null && isVip(user)) {
            return -1;
        }
        Integer used = mLinkUsed.get(linkKey(str(req, "deviceId")));
        return Math.max(0, app().get("linkEraseTimes").getAsInt() - (used == null ? 0 : used));
    }

    Reply linkAvailable(JsonObject req) {
        int left = linkTimesLeft(req);
        if (left == 0) {
            return Reply.fail("今日免费去水印次数已用完，开通会员不限次数");
        }
        JsonObject out = new JsonObject();
        out.addProperty("available", true);
        out.addProperty("remainTimes", left);
        return Reply.ok(out);
    }

    /** Takes a link to a video this server serves (the link may sit inside shared text) and makes an order. */
    Reply linkProcess(JsonObject req) {
        Matcher matcher = URL_PATTERN.matcher(str(req, "url"));
        File source = null;
        String url = "";
        if (matcher.find()) {
            url = matcher.group();
            source = servedVideo(url);
        }
        if (source == null) {
            return Reply.fail("无法解析该链接");
        }
        if (linkTimesLeft(req) == 0) {
            return Reply.fail("今日免费去水印次数已用完，开通会员不限次数");
        }
        mLinkUsed.merge(linkKey(str(req, "deviceId")), 1, Integer::sum);
        String orderId = "LK" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format("%04d", ++mOrderSeq);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", orderId);
        order.addProperty("url", url);
        mLinkOrders.put(orderId, order);
        mLinkResults.put(orderId, source);
        JsonObject out = new JsonObject();
        out.addProperty("orderId", orderId);
        return Reply.ok(out);
    }

    Reply linkResult(JsonObject req) {
        String orderId = str(req, "orderId");
        if (!mLinkOrders.containsKey(orderId)) {
            return Reply.fail("订单不存在");
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderId", orderId);
        out.addProperty("state", "done");
        out.addProperty("progress", 100);
        out.addProperty("videoUrl", FILES_URL + "link/" + orderId + ".mp4");
        return Reply.ok(out);
    }

    /** The file behind a files-host URL of a video, or null. */
    private File servedVideo(String url) {
        String prefix = FILES_URL;
        if (!url.startsWith(prefix)) {
            return null;
        }
        String path = url.substring(prefix.length());
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        File file = servedFile(path);
        return file != null && path.toLowerCase(Locale.US).endsWith(".mp4") ? file : null;
    }

    /** The file a files-host path names: under data/files, or a link-removal result. */
    File servedFile(String path) {
        if (path.startsWith("link/") && path.endsWith(".mp4")) {
            return mLinkResults.get(path.substring("link/".length(), path.length() - ".mp4".length()));
        }
        try {
            File file = new File(filesDir, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    Reply packageStatus() {
        JsonObject out = new JsonObject();
        out.addProperty("available", true);
        return Reply.ok(out);
    }

    // ---------------------------------------------------------------- test views

    JsonObject user(long id) {
        JsonObject user = mUsers.get(id);
        return user == null ? null : userOut(user);
    }

    JsonObject deviceUser(String deviceId) {
        JsonObject user = current(deviceId);
        return user == null ? null : userOut(user);
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
