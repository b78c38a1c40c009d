/*
 * Part of the backend stand-in (see StandInServer): orders, refunds, ticket codes, reviews, trips, favourites, check-in.
 *
 * Reads and changes HomeOps' "orders" (ORDERSTATUS 0 unpaid, 1 paid, 2 done: every ticket code
 * checked in, 3 reviewed, 6 refund asked for; ORDERPAR codes: STATUS 0 unused, 20 refund asked for,
 * 30 checked in) and "reviews", lists ForumOps' "posts" and the "favourites" rows.
 * Tables: "refunds" (TKOrderResponse + TkResponse fields, UID, ORDERID = the order's ID, CODES = the
 * ticket codes refunded, comma-joined); "checkins" (HXResponse fields, UID = who checked the code in).
 * A refund stays REFUNDSTATUS "0" until someone at the back office answers it (sets "1" agreed,
 * "2" refused with REFUNDBZ the reason, "3" refunded, and the order ORDERSTATUS 9).
 */
package com.bravavan.haha.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.bravavan.haha.server.StandInServer.now;
import static com.bravavan.haha.server.StandInServer.str;

class OrderOps {

    void register(final StandInServer s) {
        // my orders, newest first, of one ORDERSTATUS or all
        s.ops.put("4000", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : s.where("orders", "UID", id(call.user()))) {
                if (!call.has("ORDERSTATUS") || str(o, "ORDERSTATUS").equals(call.get("ORDERSTATUS"))) {
                    rows.add(0, o);
                }
            }
            return StandInServer.page(rows, call);
        });
        // delete an unpaid order
        s.ops.put("4003", call -> {
            JsonObject o = mine(call, s.find("orders", "ID", call.get("ORDERID")));
            if (o.get("ORDERSTATUS").getAsInt() != 0) {
                throw Call.fail("只能删除待付款的订单");
            }
            s.table("orders").remove(o);
            call.msg = "删除成功";
            return null;
        });
        // one order with its group members
        s.ops.put("5594", call -> details(s, mine(call, byCode(s, call.get("ORDERCODE")))));
        s.ops.put("4001", call -> details(s, mine(call, s.find("orders", "ID", call.get("ORDERID")))));
        // ask for a refund: of chosen ticket codes (CODEIDS), else of the whole order
        s.ops.put("5584", call -> {
            JsonObject user = call.user();
            JsonObject o = mine(call, byCode(s, call.get("ORDERCODE")));
            if (o.get("ORDERSTATUS").getAsInt() != 1) {
                throw Call.fail("该订单不能申请退款");
            }
            JsonArray all = o.has("ORDERPAR") ? o.getAsJsonArray("ORDERPAR") : new JsonArray();
            List<JsonObject> codes = new ArrayList<>();
            for (JsonElement e : all) {
                JsonObject code = e.getAsJsonObject();
                if (call.has("CODEIDS") ? ("_" + call.get("CODEIDS") + "_").contains("_" + str(code, "ID") + "_")
                        : code.get("STATUS").getAsInt() == 0) {
                    if (code.get("STATUS").getAsInt() != 0) {
                        throw Call.fail("券码" + str(code, "CODE") + "不能退款");
                    }
                    codes.add(code);
                }
            }
            if (call.has("CODEIDS") && codes.size() != call.get("CODEIDS").split("_").length) {
                throw Call.fail("请选择退款券码");
            }
            List<String> names = new ArrayList<>();
            for (JsonObject code : codes) {
                code.addProperty("STATUS", 20);
                names.add(str(code, "CODE"));
            }
            int left = 0;
            for (JsonElement e : all) {
                left += e.getAsJsonObject().get("STATUS").getAsInt() == 0 ? 1 : 0;
            }
            if (!call.has("CODEIDS") || left == 0) {
                o.addProperty("ORDERSTATUS", 6);
            }
            double amount = o.get("AMOUNT").getAsDouble();
            double fee = all.size() == 0 ? amount : amount * codes.size() / all.size();
            JsonObject refund = new JsonObject();
            refund.addProperty("ID", o.get("ID").getAsString());
            refund.add("UID", user.get("ID"));
            refund.add("ORDERID", o.get("ID"));
            for (String key : new String[]{"ORDERCODE", "TITLE", "IMGS", "TYPETO", "PRODUCTID", "CONTACTNAME", "PHONE"}) {
                refund.add(key, o.get(key));
            }
            refund.addProperty("NUMBER", codes.size());
            refund.addProperty("ORDERNUM", String.valueOf(codes.size()));
            refund.addProperty("AMOUNT", Math.round(fee * 100) / 100.0);
            refund.addProperty("REFUNDFEE", String.format(Locale.US, "%.2f", fee));
            refund.addProperty("CODES", String.join(",", names));
            refund.addProperty("REFUNDTYPE", call.get("REFUNDTYPE"));
            refund.addProperty("REFUNDBZ", call.get("REFUNDBZ"));
            refund.addProperty("REFUNDSTATUS", "0");
            refund.addProperty("CREATETIME", now());
            s.table("refunds").add(refund);
            call.msg = "退款申请已提交，请等待审核";
            return null;
        });
        // my refunds, newest first
        s.ops.put("5610", call -> {
            List<JsonObject> rows = s.where("refunds", "UID", id(call.user()));
            Collections.reverse(rows);
            return StandInServer.page(rows, call);
        });
        // the progress of the order's refund, or of the one holding the ticket code CODE
        s.ops.put("5586", call -> {
            JsonObject o = mine(call, byCode(s, call.get("ORDERCODE")));
            List<JsonObject> rows = s.where("refunds", "ORDERID", str(o, "ID"));
            Collections.reverse(rows);
            for (JsonObject refund : rows) {
                if (!call.has("CODE") || ("," + str(refund, "CODES") + ",").contains("," + call.get("CODE") + ",")) {
                    JsonObject data = new JsonObject();
                    for (String key : new String[]{"REFUNDSTATUS", "REFUNDFEE", "REFUNDBZ"}) {
                        data.add(key, refund.get(key));
                    }
                    return data;
                }
            }
            throw Call.fail("没有退款记录");
        });
        // review a done order: it becomes reviewed and the review shows with the product's
        s.ops.put("4005", call -> {
            JsonObject user = call.user();
            JsonObject o = mine(call, s.find("orders", "ID", call.get("ORDERID")));
            if (o.get("ORDERSTATUS").getAsInt() != 2) {
                throw Call.fail("该订单不能评价");
            }
            JsonObject review = new JsonObject();
            review.addProperty("ID", s.nextId());
            review.add("PRODUCTID", o.get("PRODUCTID"));
            review.add("UID", user.get("ID"));
            review.add("NICKNAME", user.get("NICKNAME"));
            review.add("HEADIMG", user.get("HEADIMG"));
            review.addProperty("GRADE", Float.parseFloat(call.need("GRADE", "请评分")));
            review.addProperty("GRADE1", call.has("GRADE1") ? Float.parseFloat(call.get("GRADE1")) : 0);
            review.addProperty("CONTENT", call.get("CONTENT"));
            review.addProperty("CONTENT1", call.get("CONTENT1"));
            review.addProperty("IMGS", call.get("IMGS"));
            review.addProperty("LABELS", call.get("LABEL_ID"));
            review.addProperty("CREATETIME", now());
            review.add("reply", new JsonArray());
            JsonArray packages = new JsonArray();
            JsonObject pk = s.find("packages", "ID", str(o, "PACKAGEID"));
            if (pk != null) {
                JsonObject title = new JsonObject();
                title.add("TITLE", pk.get("TITLE"));
                packages.add(title);
            }
            review.add("packageList", packages);
            s.table("reviews").add(review);
            o.addProperty("ORDERSTATUS", 3);
            call.msg = "评价成功";
            return null;
        });
        // my reviews, newest first
        s.ops.put("4010", call -> {
            List<JsonObject> rows = s.where("reviews", "UID", id(call.user()));
            Collections.reverse(rows);
            return StandInServer.page(rows, call);
        });
        // my trips: the paid trip orders, newest first
        s.ops.put("4008", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : s.where("orders", "UID", id(call.user()))) {
                int status = o.get("ORDERSTATUS").getAsInt();
                if (str(o, "TYPETO").equals("0") && status >= 1 && status <= 3) {
                    JsonObject trip = new JsonObject();
                    for (String key : new String[]{"TITLE", "TRIPSTARTDATE", "PRODUCTID", "ORDERSTATUS"}) {
                        trip.add(key, o.get(key));
                    }
                    rows.add(0, trip);
                }
            }
            return StandInServer.page(rows, call);
        });
        // a trip day by day
        s.ops.put("4009", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject day : s.where("tripDays", "PRODUCTID", call.get("PRODUCTID"))) {
                out.add(day.deepCopy());
            }
            return out;
        });
        // my favourite products (TYPE 0) or posts (TYPE 1), newest first; OBJID = the product / thread
        s.ops.put("1016", call -> {
            boolean posts = call.get("TYPE").equals("1");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : s.where("favourites", "UID", id(call.user()))) {
                JsonObject row = !str(f, "TYPE").equals(posts ? "post" : "product") ? null
                        : posts ? s.find("posts", "THREADID", str(f, "ID")) : s.find("products", "ID", str(f, "ID"));
                if (row != null) {
                    row = posts ? row.deepCopy() : HomeOps.listRow(s, row);
                    row.add("OBJID", f.get("ID"));
                    rows.add(0, row);
                }
            }
            return StandInServer.page(rows, call);
        });
        // my posts
        s.ops.put("3007", call -> StandInServer.page(s.where("posts", "UID", id(call.user())), call));
        // delete my post
        s.ops.put("5570", call -> {
            JsonObject post = s.find("posts", "ID", call.get("ID"));
            if (post == null || !str(post, "UID").equals(id(call.user()))) {
                throw Call.fail("该帖子不存在");
            }
            s.table("posts").remove(post);
            s.table("replies").removeAll(s.where("replies", "THREADID", str(post, "THREADID")));
            call.msg = "删除成功";
            return null;
        });
        // an order shared: 5 淘豆, once an order
        s.ops.put("5568", call -> {
            JsonObject user = call.user();
            JsonObject o = mine(call, byCode(s, call.get("ORDERCODE")));
            if (!o.has("SHARED")) {
                o.addProperty("SHARED", "1");
                user.addProperty("POINT", String.valueOf(user.get("POINT").getAsLong() + 5));
                WalletOps.addLog(s, "pointLog", user, "分享订单", "分享订单" + str(o, "ORDERCODE") + "获得淘豆", true, "5");
            }
            return null;
        });
        // a tour leader or a merchant checks a ticket code in; the order is done when no code is left
        s.ops.put("5595", call -> {
            JsonObject user = call.user();
            if (!str(user, "ROLE").equals("2") && !str(user, "ROLE").equals("4")) {
                throw Call.fail("您没有核销权限");
            }
            String text = call.need("CODE", "请输入核销券码");
            for (JsonObject o : s.table("orders")) {
                JsonArray all = o.has("ORDERPAR") ? o.getAsJsonArray("ORDERPAR") : new JsonArray();
                for (JsonElement e : all) {
                    JsonObject code = e.getAsJsonObject();
                    if (!str(code, "CODE").equals(text)) {
                        continue;
                    }
                    int status = code.get("STATUS").getAsInt();
                    if (status != 0) {
                        throw Call.fail(status == 30 ? "该券码已核销" : "该券码已申请退款");
                    }
                    code.addProperty("STATUS", 30);
                    int left = 0;
                    for (JsonElement other : all) {
                        left += other.getAsJsonObject().get("STATUS").getAsInt() == 0 ? 1 : 0;
                    }
                    if (left == 0) {
                        o.addProperty("ORDERSTATUS", 2);
                    }
                    JsonObject p = s.find("products", "ID", str(o, "PRODUCTID"));
                    JsonObject row = new JsonObject();
                    row.add("UID", user.get("ID"));
                    row.addProperty("CODE", text);
                    row.add("NICKNAME", s.find("users", "ID", str(o, "UID")).get("NICKNAME"));
                    row.add("TITLE", o.get("TITLE"));
                    row.add("IMGS", o.get("IMGS"));
                    row.addProperty("STATUS", 1);
                    row.addProperty("NUM", 1);
                    row.addProperty("SALECOUNT", Integer.parseInt(str(p, "SALECOUNT")));
                    row.addProperty("CHANGETIME", now());
                    s.table("checkins").add(row);
                    call.msg = "核销成功";
                    return new JsonArray();
                }
            }
            throw Call.fail("券码不存在");
        });
        // the codes I checked in, newest first
        s.ops.put("5611", call -> {
            List<JsonObject> rows = s.where("checkins", "UID", id(call.user()));
            Collections.reverse(rows);
            JsonArray out = new JsonArray();
            for (JsonObject row : rows) {
                out.add(row.deepCopy());
            }
            return out;
        });
    }

    /** The order with its group's members; no group members or travellers give empty lists. */
    private static JsonObject details(StandInServer s, JsonObject o) {
        JsonObject out = o.deepCopy();
        JsonArray members = new JsonArray();
        for (JsonObject other : str(o, "GROUPID").equals("0") ? new ArrayList<JsonObject>()
                : s.where("orders", "GROUPID", str(o, "GROUPID"))) {
            JsonObject buyer = s.find("users", "ID", str(other, "UID"));
            JsonObject member = new JsonObject();
            member.add("HEADIMG", buyer.get("HEADIMG"));
            member.add("NICKNAME", buyer.get("NICKNAME"));
            member.add("CREATETIME", other.get("CREATETIME"));
            member.add("ISHEADER", other.get("ISHEADER"));
            member.addProperty("STATUS", str(other, "ORDERSTATUS"));
            members.add(member);
        }
        out.add("MENBERS", members);
        if (!out.has("TRIPPERSONS")) {
            out.add("TRIPPERSONS", new JsonArray());
        }
        if (!out.has("ORDERPAR")) {
            out.add("ORDERPAR", new JsonArray());
        }
        return out;
    }

    /** The order by its code; the app also sends a ticket code's ORDERID, the order's ID, as ORDERCODE. */
    private static JsonObject byCode(StandInServer s, String code) {
        JsonObject o = s.find("orders", "ORDERCODE", code);
        return o != null ? o : s.find("orders", "ID", code);
    }

    /** The order, when it is the caller's. */
    private static JsonObject mine(Call call, JsonObject o) {
        if (o == null || !str(o, "UID").equals(id(call.user()))) {
            throw Call.fail("订单不存在");
        }
        return o;
    }

    private static String id(JsonObject user) {
        return user.get("ID").getAsString();
    }
}
