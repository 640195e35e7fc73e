// Stand-in for the app's backend: orders and their life-cycle, 1 open -> 2 taken by one driver (grabOrder or
// qiangdan) -> 3 on its way (ddqianshou with the pickup code collectCode) -> 4 done (takeCode with the
// receiver's code takeCode), answered in both the legacy ret-style and the token-style field names.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static backend.Accounts.ret;
import static backend.Accounts.status;

final class Orders {

    private Orders() {
    }

    static void register(Backend b) {
        // ------------------------------------------------ legacy (session, ret/msg)
        b.session("order", false, (r, d) -> {
            String state = r.p("orderStatus").isEmpty() ? "1" : r.p("orderStatus");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < b.orders.length(); i++) {
                JSONObject o = b.orders.getJSONObject(i);
                if (state.equals(o.optString("orderStatus")) && (state.equals("1") || mine(o, d))) {
                    list.add(o);
                }
            }
            double[] at = position(r.p("originLatitude"), r.p("originLongitude"));
            if (at != null) {
                list.sort((x, y) -> Double.compare(km(at[0], at[1], x), km(at[0], at[1], y)));
            }
            return legacyList(list, r);
        });
        b.session("orderStatusList", false, (r, d) -> {
            String state = r.p("orderStatus");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < b.orders.length(); i++) {
                JSONObject o = b.orders.getJSONObject(i);
                if (mine(o, d) && (state.equals("0") || state.isEmpty() || state.equals(o.optString("orderStatus")))) {
                    list.add(o);
                }
            }
            // the list shows "该订单为"+payType, so it gets the words; orderDetails keeps the code OrderDetail decodes
            JSONObject reply = legacyList(newestFirst(list), r);
            JSONArray rows = reply.getJSONArray("data");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                row.put("payType", "2".equals(row.getString("payType")) ? "微信支付" : "现金支付");
            }
            return reply;
        });
        b.session("grabOrder", false, (r, d) -> {
            String refused = take(b, r.p("id"), d);
            return refused == null ? ret(0, "抢单成功") : ret(1, refused);
        });
        b.session("orderDetails", false, (r, d) -> {
            JSONObject o = Backend.find(b.orders, "id", r.p("id"));
            if (o == null) {
                return ret(1, "订单不存在");
            }
            JSONObject reply = ret(0, "");
            reply.put("data", legacy(o));
            return reply;
        });
        b.session("takeCode", false, (r, d) -> {
            JSONObject o = Backend.find(b.orders, "id", r.p("id"));
            if (o == null || !mine(o, d) || !"3".equals(o.optString("orderStatus"))) {
                return ret(1, "该订单不在配送中");
            }
            if (!o.getString("takeCode").equals(r.p("takeCode"))) {
                return ret(1, "收货码错误");
            }
            o.put("orderStatus", "4");
            o.put("doneTime", Backend.now());
            double earned = Double.parseDouble(o.getString("money"));
            d.put("dailyincome", d.optDouble("dailyincome", 0) + earned);
            d.put("monthlyincome", d.optDouble("monthlyincome", 0) + earned);
            return ret(0, "验证成功,订单已完成");
        });

        // ------------------------------------------------ token style (status/info)
        b.token("keorderview", (r, d) -> {
            JSONObject o = Backend.find(b.orders, "id", r.p("orderid"));
            if (o == null) {
                return status("0", "订单不存在");
            }
            if (!"1".equals(o.optString("orderStatus")) && !mine(o, d)) {
                return status("0", "该订单已被抢");
            }
            JSONObject reply = status("1", "获取成功");
            reply.put("data", tokenStyle(o));
            return reply;
        });
        b.token("qiangdan", (r, d) -> {
            String refused = take(b, r.p("orderid"), d);
            if (refused != null) {
                return status("0", refused);
            }
            JSONObject o = Backend.find(b.orders, "id", r.p("orderid"));
            JSONObject reply = status("1", "抢单成功");
            reply.put("data", new JSONObject().put("orderid", o.getString("id")).put("tel", o.getString("tel")));
            return reply;
        });
        b.token("ddqianshou", (r, d) -> {
            JSONObject o = Backend.find(b.orders, "id", r.p("orderid"));
            if (o == null || !mine(o, d) || !"2".equals(o.optString("orderStatus"))) {
                return status("0", "该订单不在待取件状态");
            }
            if (!o.getString("collectCode").equals(r.p("qstoken"))) {
                return status("0", "取件码错误");
            }
            o.put("orderStatus", "3");
            o.put("collectTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            return status("1", "取件成功,请尽快送达");
        });
        b.token("doverorderview", (r, d) -> {
            JSONObject current = null;
            for (int i = 0; i < b.orders.length(); i++) {
                JSONObject o = b.orders.getJSONObject(i);
                String state = o.optString("orderStatus");
                if (mine(o, d) && (state.equals("2") || state.equals("3"))) {
                    current = o;
                }
            }
            if (current == null) {
                return status("2", "暂无进行中的订单");
            }
            JSONObject reply = status("1", "获取成功");
            reply.put("data", tokenStyle(current));
            return reply;
        });
        b.token("qiangdanlunxun", (r, d) -> {
            double[] at = position(r.p("latitude"), r.p("longitude"));
            JSONObject offer = null;
            for (int i = 0; i < b.orders.length(); i++) {
                JSONObject o = b.orders.getJSONObject(i);
                String state = o.optString("orderStatus");
                if (mine(o, d) && (state.equals("2") || state.equals("3"))) {
                    return status("0", "您有进行中的订单");
                }
                if (state.equals("1") && (offer == null || at != null && km(at[0], at[1], o) < km(at[0], at[1], offer))) {
                    offer = o;
                }
            }
            if (offer == null) {
                return status("0", "暂无新订单");
            }
            JSONObject reply = status("1", "有新订单");
            reply.put("data", new JSONObject().put("orderid", offer.getString("id")).put("tel", offer.getString("tel")));
            return reply;
        });
        b.token("orderlist", (r, d) -> {
            if (!r.p("status").equals("2")) {
                return status("0", "参数错误");
            }
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < b.orders.length(); i++) {
                JSONObject o = b.orders.getJSONObject(i);
                if (mine(o, d) && "4".equals(o.optString("orderStatus"))) {
                    list.add(o);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject o : newestFirst(list)) {
                data.put(tokenStyle(o));
            }
            JSONObject reply = status("1", "获取成功");
            reply.put("data", data);
            return reply;
        });
    }

    /** Gives an open order to the driver; answers why not, or null when taken. */
    private static String take(Backend b, String id, JSONObject d) throws JSONException {
        JSONObject o = Backend.find(b.orders, "id", id);
        if (o == null) {
            return "订单不存在";
        }
        if (!"1".equals(o.optString("orderStatus"))) {
            return "该订单已被抢";
        }
        o.put("orderStatus", "2");
        o.put("driver", d.getString("id"));
        return null;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort((x, y) -> Long.compare(y.optLong("create_time"), x.optLong("create_time")));
        return list;
    }

    private static boolean mine(JSONObject o, JSONObject d) throws JSONException {
        return d.getString("id").equals(o.optString("driver"));
    }

    private static JSONObject legacyList(List<JSONObject> list, Backend.Req r) throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject o : list) {
            all.put(legacy(o));
        }
        JSONObject reply = ret(0, "");
        reply.put("data", Accounts.page(all, r));
        return reply;
    }

    /** The fields the ret-style screens read. */
    private static JSONObject legacy(JSONObject o) throws JSONException {
        JSONObject last = lastStop(o);
        return new JSONObject()
                .put("id", o.getString("id"))
                .put("orderNum", o.getString("ordernum"))
                .put("orderStatus", o.getString("orderStatus"))
                .put("originAddress", o.getString("qinameone"))
                .put("destinationAddress", last.getString("zhinameone"))
                .put("originName", o.getString("linkman"))
                .put("originPhone", o.getString("tel"))
                .put("destinationName", last.getString("shname"))
                .put("destinationPhone", last.getString("shtel"))
                .put("vehicleType", o.getString("vehicleType"))
                .put("remarks", o.optString("remark"))
                .put("money", o.getString("money"))
                .put("AddPrice", o.optString("AddPrice", "0"))
                .put("distance", distance(o))
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLong("create_time") * 1000)))
                .put("collectTime", o.optString("collectTime"))
                .put("collectCode", o.getString("collectCode"))
                .put("takeCode", o.getString("takeCode"))
                .put("payType", o.getString("payType"))
                .put("originLatitude", String.valueOf(o.getDouble("qilat")))
                .put("originLongitude", String.valueOf(o.getDouble("qilng")))
                .put("destinationLatitude", String.valueOf(last.getDouble("zhilat")))
                .put("destinationLongitude", String.valueOf(last.getDouble("zhilng")));
    }

    /** The fields the token-style screens read. */
    private static JSONObject tokenStyle(JSONObject o) throws JSONException {
        double total = Double.parseDouble(o.getString("money")) + Double.parseDouble(o.optString("AddPrice", "0"));
        return new JSONObject()
                .put("orderid", o.getString("id"))
                .put("ordernum", o.getString("ordernum"))
                .put("ordername", o.getString("ordername"))
                .put("orderStatus", o.getString("orderStatus"))
                .put("total", Backend.money(total))
                .put("distance", distance(o))
                .put("create_time", o.getLong("create_time"))
                .put("remark", o.optString("remark"))
                .put("fuwu", o.opt("fuwu") == null ? JSONObject.NULL : o.get("fuwu"))
                .put("linkman", o.getString("linkman"))
                .put("tel", o.getString("tel"))
                .put("qinameone", o.getString("qinameone"))
                .put("qinametwo", o.optString("qinametwo"))
                .put("qilat", o.getDouble("qilat"))
                .put("qilng", o.getDouble("qilng"))
                .put("order_goods", o.getJSONArray("order_goods"));
    }

    private static JSONObject lastStop(JSONObject o) throws JSONException {
        JSONArray stops = o.getJSONArray("order_goods");
        return stops.getJSONObject(stops.length() - 1);
    }

    /** The route length in km: pickup, then each stop in turn. */
    private static String distance(JSONObject o) throws JSONException {
        double lat = o.getDouble("qilat");
        double lng = o.getDouble("qilng");
        double sum = 0;
        JSONArray stops = o.getJSONArray("order_goods");
        for (int i = 0; i < stops.length(); i++) {
            JSONObject s = stops.getJSONObject(i);
            sum += km(lat, lng, s.getDouble("zhilat"), s.getDouble("zhilng"));
            lat = s.getDouble("zhilat");
            lng = s.getDouble("zhilng");
        }
        return String.format(java.util.Locale.US, "%.1f", sum);
    }

    private static double[] position(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double km(double lat, double lng, JSONObject o) {
        return km(lat, lng, o.optDouble("qilat"), o.optDouble("qilng"));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
