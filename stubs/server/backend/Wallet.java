// Stand-in for the app's backend: the driver's wallet (balance "money", deposit "bond"), bank account,
// withdrawals and recharge orders. A recharge order stays unpaid: only test code may mark one paid.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.TreeMap;

import static backend.Accounts.ret;
import static backend.Accounts.status;

final class Wallet {

    private Wallet() {
    }

    static void register(Backend b) {
        b.session("assets", false, (r, d) -> {
            JSONObject o = ret(0, "");
            o.put("data", new JSONObject().put("surplus", d.getString("money")).put("money", d.getString("bond"))
                    .put("name", d.optString("bankname")).put("bank_num", d.optString("bankcard")));
            return o;
        });
        b.token("driverbank", (r, d) -> {
            if (r.p("bankcard").isEmpty() || r.p("bankname").isEmpty() || r.p("card").isEmpty()) {
                return status("0", "银行卡信息不全");
            }
            d.put("bank", r.p("bank"));
            d.put("bankcard", r.p("bankcard"));
            d.put("bankname", r.p("bankname"));
            d.put("card", r.p("card"));
            return status("1", "银行卡保存成功");
        });
        b.session("bondWithdrawals", false, (r, d) -> {
            double bond = Double.parseDouble(d.getString("bond"));
            if (d.optString("bankcard").isEmpty()) {
                return ret(1, "银行卡信息不全,请先填写银行卡信息");
            }
            if (bond <= 0) {
                return ret(1, "没有可提现的保证金");
            }
            record(b, d, "保证金提现", bond);
            d.put("bond", Backend.money(0));
            return ret(0, "保证金提现申请已提交");
        });
        b.token("balancewithdraw", (r, d) -> {
            double amount = Backend.amount(r.p("money"));
            double balance = Double.parseDouble(d.getString("money"));
            if (d.optString("bankcard").isEmpty()) {
                return status("0", "请先绑定银行卡");
            }
            if (amount <= 0) {
                return status("0", "请输入正确的提现金额");
            }
            if (amount > balance + 1e-9) {
                return status("0", "余额不足");
            }
            d.put("money", Backend.money(balance - amount));
            record(b, d, "余额提现", amount);
            return status("1", "提现申请已提交");
        });
        b.token("balancewithdrawlist", (r, d) -> {
            JSONArray data = new JSONArray();
            for (int i = b.withdrawals.length() - 1; i >= 0; i--) {
                JSONObject w = b.withdrawals.getJSONObject(i);
                if (d.getString("id").equals(w.optString("driver")) && "余额提现".equals(w.optString("title"))) {
                    data.put(new JSONObject().put("did", w.getString("did")).put("money", w.getString("money"))
                            .put("addtime", w.getLong("addtime")).put("savetime", w.getLong("savetime"))
                            .put("type", w.getInt("type")).put("bankname", w.getString("bankname"))
                            .put("bankcard", w.getString("bankcard")));
                }
            }
            JSONObject o = status("1", "获取成功");
            o.put("data", data);
            return o;
        });
        b.session("detailed", false, (r, d) -> {
            JSONObject w = Backend.find(b.withdrawals, "did", r.p("id"));
            if (w == null || !d.getString("id").equals(w.optString("driver"))) {
                return ret(1, "记录不存在");
            }
            JSONObject o = ret(0, "");
            o.put("data", new JSONObject().put("money", w.getString("money")).put("title", w.getString("title"))
                    .put("order", w.getString("did")).put("surplus", w.getString("surplus"))
                    .put("time", new JSONObject().put("time", w.getLong("addtime") * 1000)));
            return o;
        });
        b.session("Pay", false, (r, d) -> {
            double amount = Backend.amount(r.p("money"));
            String payType = r.p("payType");
            if (amount <= 0 || !(payType.equals("1") || payType.equals("2"))) {
                JSONObject o = ret(1, amount <= 0 ? "请输入正确的充值金额" : "不支持的支付方式");
                o.put("data", new JSONObject());
                return o;
            }
            String tradeNo = "R" + Backend.now() + (b.recharges.length() + 1);
            b.recharges.put(new JSONObject().put("out_trade_no", tradeNo).put("driver", d.getString("id"))
                    .put("money", Backend.money(amount)).put("payType", payType).put("paid", false));
            JSONObject data = new JSONObject();
            if (payType.equals("1")) {
                data.put("appid", "wx00000000standin").put("body", "账户充值").put("mch_id", "1000000000")
                        .put("nonce_str", b.hex(32)).put("out_trade_no", tradeNo).put("spbill_create_ip", r.ip)
                        .put("total_fee", String.valueOf(Math.round(amount * 100))).put("trade_type", "APP")
                        .put("notify_url", "http://" + r.host + "/Api/notify");
                data.put("sign", sign(data));
            } else {
                data.put("url", "out_trade_no=" + tradeNo + "&subject=账户充值&total_amount=" + Backend.money(amount));
                data.put("sign", md5(data.getString("url")));
            }
            data.put("payType", payType);
            JSONObject o = ret(0, "");
            o.put("data", data);
            return o;
        });
    }

    /** Records a withdrawal waiting for review (type 0) to the stored bank account. */
    private static void record(Backend b, JSONObject d, String title, double amount) throws JSONException {
        b.withdrawals.put(new JSONObject().put("did", "W" + Backend.now() + (b.withdrawals.length() + 1))
                .put("driver", d.getString("id")).put("title", title).put("money", Backend.money(amount))
                .put("addtime", Backend.now()).put("savetime", 0L).put("type", 0)
                .put("bankname", d.getString("bankname")).put("bankcard", d.getString("bankcard"))
                .put("surplus", d.getString("money")));
    }

    /** WeChat style signature: MD5 of the sorted key=value pairs and a key, upper case. */
    private static String sign(JSONObject fields) throws JSONException {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            sorted.put(key, fields.getString(key));
        }
        StringBuilder sb = new StringBuilder();
        for (String key : sorted.keySet()) {
            sb.append(key).append('=').append(sorted.get(key)).append('&');
        }
        // Unlike WeChat Pay, which signs with the merchant's own API key and leaves fields with
        // empty values out of the signed string, this stub signs every field with a fixed key.
        return md5(sb.append("key=standin").toString()).toUpperCase();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
