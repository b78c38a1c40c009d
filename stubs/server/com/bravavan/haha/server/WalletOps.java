/*
 * Part of the backend stand-in (see StandInServer): coins, beans and goods, coupons, gift cards, invoices.
 *
 * Rows (field names of the app's response classes, plus UID of the owner):
 * - users.POINT (淘豆) and users.CURRENCY (淘币): whole numbers as strings. Whoever changes one adds a
 *   ledger row at the top (index 0) of `pointLog` / `coinLog` (ScoreDetailsResponse):
 *   {UID, TITLE, CONTENT, ACTION "0" income / "1" spending, POINT the amount (positive, coins for
 *   coinLog: 100 a yuan), CREATETIME "yyyy-MM-dd HH:mm:ss"}; addLog below does it. Listed newest first.
 * - `goods` (GoodsResponse: REDEEM_ID, NAME, CONTENT, IMG, POINT, NUMBER, CONVERTTO, STATUS 1 on sale /
 *   0 off) and `redemptions` {ID, UID, REDEEM_ID, NAME, POINT, ADDRESS, CONSIGNEE, PHONE, REMARKS, CREATETIME}.
 * - `coupons` (CouponResponse): a row with CODE and no UID is a code to redeem; a user's coupon has ID,
 *   UID, CODE, TITLE, CONTENT, EXPIRETIME "yyyy-MM-dd", STATUS 0 usable / 1 used / 2 expired,
 *   COUPONTYPE 0 cash (CONDITIONMONEY off when the order reaches EXMONEY) / 1 discount (DISCOUNT, 0.9 = 10% off).
 * - `cards` (CardBindResponse): URSER_CARD_ID, CODE, PASSWORD (the secret), DENOMINATION, BALANCE
 *   (string), DURATION "yyyy-MM-dd HH:mm:ss" (expiry), STATUS 0 not bound / 1 bound, UID once bound.
 * - `cardTypes` (CardSelectResponse: ANNUAL_CARD_ID, NAME, DENOMINATION, MONEY the price) and
 *   `cardOrders` (CreateCardOrderResponse + UID; ORDERSTATUS 0 unpaid / 1 paid).
 * - `invoices`: the requests of 5565 as sent, with ID, UID, STATUS "0" postage unpaid / "1" applied;
 *   the `orders` rows they cover get INVOICED "1".
 */
package com.bravavan.haha.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.bravavan.haha.server.StandInServer.now;

class WalletOps {

    /** Postage of a paper invoice, in yuan. */
    static final String POSTAGE = "10.00";

    void register(final StandInServer s) {
        // ledgers: 淘币 (the app asks SIZE rows a page), 淘豆
        s.ops.put("5578", call -> page(ledger(s, call, "coinLog"), call));
        s.ops.put("5569", call -> page(ledger(s, call, "pointLog"), call));

        // goods to redeem for beans, and a redemption (quantity 1)
        s.ops.put("5576", call -> page(s.table("goods"), call));
        s.ops.put("5577", call -> {
            JsonObject user = call.user();
            JsonObject goods = s.find("goods", "REDEEM_ID", call.get("REDEEM_ID"));
            if (goods == null || goods.get("STATUS").getAsInt() == 0) {
                throw Call.fail("该商品已下架");
            }
            if (goods.get("CONVERTTO").getAsInt() >= goods.get("NUMBER").getAsInt()) {
                throw Call.fail("该商品已兑换完毕");
            }
            int price = goods.get("POINT").getAsInt();
            int point = user.get("POINT").getAsInt();
            if (point < price) {
                throw Call.fail("淘豆不足");
            }
            user.addProperty("POINT", String.valueOf(point - price));
            goods.addProperty("CONVERTTO", goods.get("CONVERTTO").getAsInt() + 1);
            JsonObject row = newRow(s, call, "redemptions", "ID");
            for (String key : new String[]{"REDEEM_ID", "ADDRESS", "CONSIGNEE", "PHONE", "REMARKS"}) {
                row.addProperty(key, call.get(key));
            }
            row.add("NAME", goods.get("NAME"));
            row.addProperty("POINT", String.valueOf(price));
            row.addProperty("CREATETIME", now());
            addLog(s, "pointLog", user, "兑换商品", goods.get("NAME").getAsString(), false, String.valueOf(price));
            call.msg = "兑换成功";
            return null;
        });

        // my coupons; with ORDERID (paying an order) only those usable for it
        s.ops.put("1017", call -> {
            List<JsonObject> rows = call.mine("coupons");
            JsonObject order = call.has("ORDERID") ? s.find("orders", "ID", call.get("ORDERID")) : null;
            if (call.has("ORDERID")) {
                List<JsonObject> usable = new ArrayList<>();
                for (JsonObject row : rows) {
                    if (row.get("STATUS").getAsInt() == 0 && (order == null
                            || row.get("EXMONEY").getAsDouble() <= order.get("AMOUNT").getAsDouble())) {
                        usable.add(row);
                    }
                }
                rows = usable;
            }
            return page(rows, call);
        });
        // redeem a coupon code (each code once a user); DATA is read as an array
        s.ops.put("1018", call -> {
            JsonObject user = call.user();
            String code = call.need("CODE", "请输入优惠券号码");
            JsonObject template = null;
            for (JsonObject row : s.where("coupons", "CODE", code)) {
                if (!row.has("UID")) {
                    template = row;
                } else if (row.get("UID").getAsString().equals(user.get("ID").getAsString())) {
                    throw Call.fail("您已兑换过该优惠券");
                }
            }
            if (template == null) {
                throw Call.fail("优惠券码不存在");
            }
            JsonObject coupon = template.deepCopy();
            coupon.addProperty("ID", s.nextId());
            coupon.add("UID", user.get("ID"));
            coupon.addProperty("STATUS", 0);
            s.table("coupons").add(0, coupon);
            call.msg = "兑换成功";
            return new JsonArray();
        });

        // gift cards: usable (balance left, not expired) and used up or expired
        s.ops.put("5600", call -> page(cards(s, call, true), call));
        s.ops.put("5608", call -> page(cards(s, call, false), call));
        // look a card up by its secret, then bind it
        s.ops.put("5606", call -> card(s, call).deepCopy());
        s.ops.put("5607", call -> {
            JsonObject card = card(s, call);
            if (card.get("STATUS").getAsInt() != 0) {
                throw Call.fail("该礼品卡已被绑定");
            }
            card.addProperty("STATUS", 1);
            card.add("UID", call.user().get("ID"));
            call.msg = "绑定成功";
            return null;
        });

        // card denominations, card orders
        s.ops.put("5609", call -> page(s.table("cardTypes"), call));
        s.ops.put("5598", call -> {
            int num = Integer.parseInt(call.need("ORDERNUM", "请选择购买数量"));
            double face = Double.parseDouble(call.need("MONEY", "请选择礼品卡面值")) / num;
            if (face <= 0) {
                throw Call.fail("请选择礼品卡面值");
            }
            // a listed denomination sells at its price, any other amount at face value
            double price = face;
            for (JsonObject type : s.table("cardTypes")) {
                if (type.get("DENOMINATION").getAsDouble() == face) {
                    price = type.get("MONEY").getAsDouble();
                }
            }
            JsonObject order = newRow(s, call, "cardOrders", "ORDER_CARD_ID");
            order.addProperty("ORDERCODE", "LK" + new SimpleDateFormat("yyyyMMdd").format(new Date())
                    + order.get("ORDER_CARD_ID").getAsString());
            order.addProperty("MONEY", face * num);
            order.addProperty("MONEYTO", price * num);
            order.addProperty("ACTUAL_MONEY", price * num);
            order.addProperty("ORDERNUM", num);
            order.addProperty("ORDERSTATUS", 0);
            order.addProperty("CREATETIME", now());
            call.msg = "下单成功";
            JsonObject data = new JsonObject();
            data.add("ORDERCODE", order.get("ORDERCODE"));
            return data;
        });
        s.ops.put("5602", call -> page(call.mine("cardOrders"), call));
        s.ops.put("5603", call -> cardOrder(s, call).deepCopy());
        // pay a card order: the payment order of the chosen way; paid only when the pay side says so
        s.ops.put("5601", call -> {
            JsonObject order = cardOrder(s, call);
            if (order.get("ORDERSTATUS").getAsInt() != 0) {
                throw Call.fail("该订单已支付");
            }
            return payment(s, call, order.get("ORDERCODE").getAsString(),
                    order.get("ACTUAL_MONEY").getAsString(), "礼品卡");
        });

        // invoices: my paid orders not yet invoiced, and a request for some of them
        s.ops.put("5564", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject order : call.mine("orders")) {
                int status = order.get("ORDERSTATUS").getAsInt();
                if (status >= 1 && status <= 3 && !order.has("INVOICED")) {
                    out.add(order.deepCopy());
                }
            }
            return out;
        });
        s.ops.put("5565", call -> {
            String uid = call.user().get("ID").getAsString();
            List<JsonObject> orders = new ArrayList<>();
            for (String code : call.need("ORDERCODE", "请选择订单").split(",")) {
                JsonObject order = s.find("orders", "ORDERCODE", code);
                if (order == null || !order.get("UID").getAsString().equals(uid) || order.has("INVOICED")) {
                    throw Call.fail("订单不存在或已开过发票");
                }
                orders.add(order);
            }
            call.need("RISE", "请输入发票抬头");
            boolean paper = call.get("TYPE").equals("1");
            call.need(paper ? "ADDRESS" : "EMAIL", paper ? "请选择收件地址" : "请输入电子邮箱");
            JsonObject invoice = newRow(s, call, "invoices", "ID");
            for (String key : new String[]{"TYPE", "MONEY", "RISETYPE", "COMPANY", "TAX", "EMAIL", "ADDRESS",
                    "CONSIGNEE", "CONTENT", "PHONE", "ORDERCODE", "RISE", "PAYTYPE"}) {
                invoice.addProperty(key, call.get(key));
            }
            invoice.addProperty("CREATETIME", now());
            invoice.addProperty("STATUS", paper ? "0" : "1");
            if (paper) {
                return payment(s, call, "FP" + invoice.get("ID").getAsString(), POSTAGE, "发票邮寄费");
            }
            for (JsonObject order : orders) {
                order.addProperty("INVOICED", "1");
            }
            call.msg = "发票申请已提交";
            return null;
        });
    }

    /** A ledger row at the top of pointLog / coinLog for the user. */
    static void addLog(StandInServer s, String table, JsonObject user, String title, String content,
                       boolean income, String amount) {
        JsonObject log = new JsonObject();
        log.add("UID", user.get("ID"));
        log.addProperty("TITLE", title);
        log.addProperty("CONTENT", content);
        log.addProperty("ACTION", income ? "0" : "1");
        log.addProperty("POINT", amount);
        log.addProperty("CREATETIME", now());
        s.table(table).add(0, log);
    }

    /** The payment order of PAYTYPE ("0" Alipay: an order string; "1" WeChat: a prepay). */
    private static JsonObject payment(StandInServer s, Call call, String code, String amount, String subject) {
        JsonObject data = new JsonObject();
        if (call.get("PAYTYPE").equals("1")) {
            data.addProperty("prepay_id", "wx" + code);
            data.addProperty("mch_id", "1230000109");
            data.addProperty("noncestr", s.randomDigits(16));
            data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("sign", StandInServer.md5(code + amount));
        } else {
            data.addProperty("ALIPAY", "out_trade_no=" + code + "&total_amount=" + amount + "&subject=" + subject);
        }
        call.msg = "请支付";
        return data;
    }

    private static JsonObject card(StandInServer s, Call call) {
        call.user();
        JsonObject card = s.find("cards", "PASSWORD", call.need("PASSWORD", "请输入礼品卡卡密"));
        if (card == null) {
            throw Call.fail("卡密错误，未找到该礼品卡");
        }
        return card;
    }

    /** My bound cards that are usable (balance left and not expired), or the others. */
    private static List<JsonObject> cards(StandInServer s, Call call, boolean usable) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject card : call.mine("cards")) {
            boolean ok = card.get("BALANCE").getAsDouble() > 0
                    && card.get("DURATION").getAsString().substring(0, 10).compareTo(today) >= 0;
            if (ok == usable) {
                rows.add(card);
            }
        }
        return rows;
    }

    private static JsonObject cardOrder(StandInServer s, Call call) {
        for (JsonObject order : call.mine("cardOrders")) {
            if (order.get("ORDERCODE").getAsString().equals(call.get("ORDERCODE"))) {
                return order;
            }
        }
        throw Call.fail("订单不存在");
    }

    /** My ledger rows, newest first. */
    private static List<JsonObject> ledger(StandInServer s, Call call, String table) {
        List<JsonObject> rows = call.mine(table);
        rows.sort((a, b) -> b.get("CREATETIME").getAsString().compareTo(a.get("CREATETIME").getAsString()));
        return rows;
    }

    private static JsonObject newRow(StandInServer s, Call call, String table, String idField) {
        JsonObject row = new JsonObject();
        row.addProperty(idField, s.nextId());
        row.add("UID", call.user().get("ID"));
        s.table(table).add(0, row);
        return row;
    }

    /** One page by PAGE (from 1) of SIZE rows (StandInServer.PAGE_SIZE when not sent), copied. */
    private static JsonArray page(List<JsonObject> rows, Call call) {
        return StandInServer.page(rows, call, call.has("SIZE") ? Integer.parseInt(call.get("SIZE")) : StandInServer.PAGE_SIZE);
    }
}
