// Stand-in for the app's backend: drivers (login, registration, SMS codes, quiz, password and phone,
// profile, certification photos, referrals) and the content the app shows (ads, articles, FAQ, vehicle types).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Accounts {

    private Accounts() {
    }

    /** Status-style reply: status "1" is ok; url is always present. */
    static JSONObject status(String status, String info) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("info", info);
        o.put("url", "");
        return o;
    }

    /** Ret-style reply: ret 0 is ok, 2 is an expired session. */
    static JSONObject ret(int ret, String msg) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("ret", ret);
        o.put("msg", msg);
        return o;
    }

    static void register(Backend b) {
        // ------------------------------------------------ login, registration, quiz
        b.actions.put("driver_login", r -> {
            JSONObject d = Backend.find(b.drivers, "tel", r.p("tel"));
            if (d == null || !d.getString("pwd").equals(r.p("pwd"))) {
                return status("0", "手机号或密码错误");
            }
            d.put("token", b.hex(32));
            d.put("sessionId", b.hex(32));
            boolean passed = d.optBoolean("passed");
            JSONObject o = status(passed ? "1" : "2", passed ? "登录成功" : "请先完成资格答题");
            o.put("sessionId", d.getString("sessionId"));
            o.put("data", new JSONObject().put("app_login_token", d.getString("token"))
                    .put("accountId", d.getString("id")).put("tel", d.getString("tel")));
            return o;
        });
        b.actions.put("reggetcode", r -> {
            if (r.p("tel").length() != 11) {
                return status("0", "手机号码必须为11位");
            }
            if (Backend.find(b.drivers, "tel", r.p("tel")) != null) {
                return status("0", "该手机号已注册");
            }
            return issueCode(b, r.p("tel"));
        });
        b.actions.put("driver_reg", r -> {
            String tel = r.p("tel");
            if (tel.length() != 11 || r.p("pwd").length() < 6) {
                return status("0", "手机号或密码格式不正确");
            }
            if (Backend.find(b.drivers, "tel", tel) != null) {
                return status("0", "该手机号已注册");
            }
            JSONObject referrer = null;
            if (!r.p("invitation").isEmpty()) {
                referrer = Backend.find(b.drivers, "id", r.p("invitation"));
                if (referrer == null) {
                    referrer = Backend.find(b.drivers, "tel", r.p("invitation"));
                }
                if (referrer == null) {
                    return status("0", "邀请码不存在");
                }
            }
            if (!useCode(b, tel, r.p("code"))) {
                return status("0", "验证码错误");
            }
            int id = 0;
            for (int i = 0; i < b.drivers.length(); i++) {
                id = Math.max(id, Integer.parseInt(b.drivers.getJSONObject(i).getString("id")));
            }
            b.drivers.put(new JSONObject().put("id", String.valueOf(id + 1)).put("tel", tel).put("pwd", r.p("pwd"))
                    .put("name", "").put("head", "").put("integral", "0").put("money", "0.00").put("bond", "0.00")
                    .put("dailyincome", 0.0).put("monthlyincome", 0.0).put("passed", false).put("story", 0)
                    .put("authentication", 0).put("cityid", r.p("cityid"))
                    .put("referrer", referrer == null ? "" : referrer.getString("id")));
            return status("1", "注册成功");
        });
        b.session("questions", true, (r, d) -> {
            JSONObject o = ret(0, "");
            o.put("data", b.questions);
            return o;
        });
        b.session("examination", true, (r, d) -> {
            d.put("passed", true);
            d.put("fraction", r.p("fraction"));
            JSONObject o = ret(0, "答题通过");
            o.put("sessionId", d.getString("sessionId"));
            o.put("data", new JSONObject().put("login_status", "2").put("accountId", d.getString("id")));
            return o;
        });
        b.token("outlogin", (r, d) -> {
            d.put("token", "");
            d.put("sessionId", "");
            return status("1", "退出成功");
        });
        b.session("userDevice", false, (r, d) -> {
            b.devices.put(new JSONObject().put("accountId", d.getString("id")).put("deviceToken", r.p("deviceToken"))
                    .put("client", r.p("client")).put("puduct", r.p("puduct")));
            return ret(0, "绑定成功");
        });

        // ------------------------------------------------ password and phone
        b.actions.put("driversavepwdcode", r -> Backend.find(b.drivers, "tel", r.p("tel")) == null
                ? status("0", "该手机号未注册") : issueCode(b, r.p("tel")));
        b.actions.put("driversavepwd", r -> {
            JSONObject d = Backend.find(b.drivers, "tel", r.p("tel"));
            if (d == null) {
                return status("0", "该手机号未注册");
            }
            if (!r.p("pwdone").equals(r.p("pwdtwo"))) {
                return status("0", "两次密码不一致");
            }
            if (!useCode(b, r.p("tel"), r.p("code"))) {
                return status("0", "验证码错误");
            }
            d.put("pwd", r.p("pwdone"));
            return status("1", "密码修改成功");
        });
        b.token("updatetelcode", (r, d) -> r.p("tel").length() != 11 ? status("0", "手机号码必须为11位")
                : Backend.find(b.drivers, "tel", r.p("tel")) != null ? status("0", "该手机号已注册")
                : issueCode(b, r.p("tel")));
        b.token("updatetel", (r, d) -> {
            if (Backend.find(b.drivers, "tel", r.p("tel")) != null) {
                return status("0", "该手机号已注册");
            }
            if (!useCode(b, r.p("tel"), r.p("code"))) {
                return status("0", "验证码错误");
            }
            d.put("tel", r.p("tel"));
            d.put("token", "");
            d.put("sessionId", "");
            return status("1", "手机号修改成功,请重新登录");
        });
        b.session("sendVerify", false, (r, d) -> {
            String tel = r.p("phoneNum");
            if (tel.length() != 11) {
                return ret(1, "手机号码必须为11位");
            }
            if (Backend.find(b.drivers, "tel", tel) != null) {
                return ret(1, "该手机号已注册");
            }
            JSONObject o = ret(0, "验证码已发送");
            o.put("data", issueCode(b, tel).getJSONObject("data").put("BizId", b.hex(20)));
            b.bizIds.put(tel, o.getJSONObject("data").getString("BizId"));
            return o;
        });
        b.session("editPhoneNew", false, (r, d) -> {
            String tel = r.p("mobilePhoneNew");
            if (Backend.find(b.drivers, "tel", tel) != null) {
                return ret(1, "该手机号已注册");
            }
            if (!r.p("codeId").equals(b.bizIds.get(tel)) || !useCode(b, tel, r.p("code"))) {
                return ret(1, "验证码错误");
            }
            b.bizIds.remove(tel);
            d.put("tel", tel);
            return ret(0, "修改成功");
        });

        // ------------------------------------------------ profile and certification
        b.token("driverinfo", (r, d) -> {
            JSONObject data = new JSONObject();
            for (String key : new String[]{"id", "tel", "name", "head", "integral", "money"}) {
                data.put(key, d.optString(key));
            }
            for (String key : new String[]{"cardz", "cardf", "jiashiz", "jiashif", "xingshiz", "xingshif",
                    "diancheshen", "dianchepai"}) {
                data.put(key, d.optString(key));
            }
            data.put("story", d.optInt("story"));
            data.put("authentication", d.optInt("authentication"));
            data.put("dailyincome", d.optDouble("dailyincome", 0));
            data.put("monthlyincome", d.optDouble("monthlyincome", 0));
            data.put("extendedincome", extendedIncome(b, d));
            data.put("bankname", d.optString("bankname").isEmpty() ? JSONObject.NULL : d.optString("bankname"));
            data.put("promotion_num", referred(b, d).length());
            int done = 0;
            for (int i = 0; i < b.orders.length(); i++) {
                JSONObject o = b.orders.getJSONObject(i);
                if (d.getString("id").equals(o.optString("driver")) && "4".equals(o.optString("orderStatus"))) {
                    done++;
                }
            }
            data.put("completeorder", String.valueOf(done));
            JSONObject o = status("1", "获取成功");
            o.put("data", data);
            return o;
        });
        b.actions.put("upload_file", r -> {
            String token = r.p("token");
            if (token.isEmpty() || Backend.find(b.drivers, "token", token) == null) {
                return status("12", Backend.TIMEOUT);
            }
            byte[] bytes = r.files.get("file");
            if (bytes == null || bytes.length == 0) {
                return status("0", "请选择图片");
            }
            String original = r.fileNames.get("file");
            String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
            String name = "img" + (b.uploads.size() + 1) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
            b.uploads.put(name, bytes);
            JSONObject o = status("1", "success");
            o.put("url", "http://" + r.host + "/uploads/" + name);
            return o;
        });
        b.token("driver_certificates", (r, d) -> {
            int story = parseInt(r.p("story"));
            if (story < 1 || story > 5 || !hasAll(r, "jiashiz", "jiashif", "xingshiz", "xingshif")) {
                return status("0", "请上传所有图片后再提交");
            }
            copy(r, d, "jiashiz", "jiashif", "xingshiz", "xingshif");
            d.put("story", story);
            d.put("authentication", 1);
            return status("1", "认证信息已提交");
        });
        b.token("driver_dianche", (r, d) -> {
            if (!hasAll(r, "cardz", "cardf", "diancheshen", "dianchepai")) {
                return status("0", "请上传所有图片后再提交");
            }
            copy(r, d, "cardz", "cardf", "diancheshen", "dianchepai");
            d.put("story", 6);
            d.put("authentication", 1);
            JSONObject o = status("1", "认证信息已提交");
            o.put("data", dianche(d));
            return o;
        });
        b.token("savedriverinfo", (r, d) -> {
            if (d.optInt("authentication") != 1) {
                return status("0", "请先提交认证");
            }
            copy(r, d, "jiashiz", "jiashif", "xingshiz", "xingshif");
            return status("1", "修改成功");
        });
        b.token("viewdriverinfo", (r, d) -> {
            if (d.optInt("story") != 6) {
                return status("0", "未提交电动车认证");
            }
            JSONObject o = status("1", "获取成功");
            o.put("data", dianche(d));
            return o;
        });

        // ------------------------------------------------ referrals
        b.token("refereelist", (r, d) -> {
            JSONArray data = new JSONArray();
            JSONArray people = referred(b, d);
            for (int i = 0; i < people.length(); i++) {
                data.put(new JSONObject().put("name", nameOf(people.getJSONObject(i))).put("pname", nameOf(d)));
            }
            JSONObject o = status("1", "获取成功");
            o.put("data", data);
            return o;
        });
        b.token("refereelistrecommend", (r, d) -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < b.rebates.length(); i++) {
                JSONObject rebate = b.rebates.getJSONObject(i);
                if (d.getString("id").equals(rebate.optString("driver"))) {
                    data.put(new JSONObject().put("rebate_money", rebate.getString("rebate_money"))
                            .put("ordernum", rebate.getString("ordernum")));
                }
            }
            JSONObject o = status("1", "获取成功");
            o.put("data", data);
            return o;
        });

        // ------------------------------------------------ content
        b.actions.put("getindexad", r -> {
            JSONArray data = new JSONArray();
            for (int i = 0; i < b.ads.length(); i++) {
                JSONObject ad = b.ads.getJSONObject(i);
                if (r.p("id").isEmpty() || r.p("id").equals(ad.optString("position"))) {
                    data.put(new JSONObject().put("title", ad.optString("title"))
                            .put("big", "http://" + r.host + "/ads/" + ad.getString("id") + ".png"));
                }
            }
            JSONObject o = status(data.length() > 0 ? "1" : "0", data.length() > 0 ? "获取成功" : "暂无广告");
            o.put("data", data);
            return o;
        });
        b.actions.put("Article", r -> {
            JSONObject article = Backend.find(b.articles, "id", r.p("id"));
            if (article == null) {
                return status("0", "文章不存在");
            }
            JSONObject o = status("1", "获取成功");
            o.put("data", article);
            return o;
        });
        b.session("moreproblem", false, (r, d) -> {
            JSONObject o = ret(0, "");
            o.put("data", page(b.faq, 20, 1)); // the first page: detailedList (pageSize 20) goes on from page 2
            return o;
        });
        b.session("detailedList", false, (r, d) -> {
            JSONObject o = ret(0, "");
            o.put("data", page(b.faq, r));
            return o;
        });
        b.session("getVehicleType", false, (r, d) -> {
            JSONObject o = ret(0, "");
            o.put("data", b.vehicleTypes);
            return o;
        });
    }

    /** Issues a new SMS code for a phone; the code is answered in data.code. */
    static JSONObject issueCode(Backend b, String tel) throws JSONException {
        String code = String.format("%06d", b.random.nextInt(1000000));
        b.codes.put(tel, code);
        JSONObject o = status("1", "验证码已发送");
        o.put("data", new JSONObject().put("code", code));
        return o;
    }

    /** True when the code is the one issued for the phone; a code serves once. */
    static boolean useCode(Backend b, String tel, String code) {
        if (code.isEmpty() || !code.equals(b.codes.get(tel))) {
            return false;
        }
        b.codes.remove(tel);
        return true;
    }

    /** Items of page pageNum (from 1) of size pageSize (default: all). */
    static JSONArray page(JSONArray items, Backend.Req r) throws JSONException {
        return page(items, parseInt(r.p("pageSize")), Math.max(parseInt(r.p("pageNum")), 1));
    }

    static JSONArray page(JSONArray items, int size, int num) throws JSONException {
        if (size <= 0) {
            return items;
        }
        JSONArray out = new JSONArray();
        for (int i = (num - 1) * size; i < items.length() && i < num * size; i++) {
            out.put(items.get(i));
        }
        return out;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double extendedIncome(Backend b, JSONObject d) throws JSONException {
        double sum = 0;
        for (int i = 0; i < b.rebates.length(); i++) {
            JSONObject rebate = b.rebates.getJSONObject(i);
            if (d.getString("id").equals(rebate.optString("driver"))) {
                sum += Double.parseDouble(rebate.getString("rebate_money"));
            }
        }
        return sum;
    }

    private static JSONArray referred(Backend b, JSONObject d) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < b.drivers.length(); i++) {
            if (d.getString("id").equals(b.drivers.getJSONObject(i).optString("referrer"))) {
                out.put(b.drivers.getJSONObject(i));
            }
        }
        return out;
    }

    private static String nameOf(JSONObject d) throws JSONException {
        return d.optString("name").isEmpty() ? d.getString("tel") : d.getString("name");
    }

    private static boolean hasAll(Backend.Req r, String... keys) {
        for (String key : keys) {
            if (r.p(key).isEmpty() || r.p(key).equals("null")) {
                return false;
            }
        }
        return true;
    }

    /** Copies the given photo urls that the request holds onto the driver. */
    private static void copy(Backend.Req r, JSONObject d, String... keys) throws JSONException {
        for (String key : keys) {
            if (!r.p(key).isEmpty() && !r.p(key).equals("null")) {
                d.put(key, r.p(key));
            }
        }
    }

    private static JSONObject dianche(JSONObject d) throws JSONException {
        return new JSONObject().put("cardz", d.optString("cardz")).put("cardf", d.optString("cardf"))
                .put("diancheshen", d.optString("diancheshen")).put("dianchepai", d.optString("dianchepai"))
                .put("story", d.optInt("story"));
    }
}
