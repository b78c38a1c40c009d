/*
 * Part of the backend stand-in (see StandInServer): home tab: products, packages, prices, orders, payment.
 *
 * Tables: "types" (home grid, TypeNewResponse); "categories" (TypeResponse, served by ForumOps' 1014);
 * "products" (ProductResponse and ProductDetailsResponse fields; TYPETO "0" trip, "1" ticket; IMGS:
 * picture paths under the host, comma-joined: 2001 answers them so, the app puts Const.IMAGE_URL in
 * front; lists answer the first one as a full address, see listRow); "packages" (DinnerResponse,
 * TYPE "2" = one price for the whole package, else a price per traveller); "prices" (ID, PACKAGEID,
 * FROMCITY, PRICE, GROUPPRICE, MAXAGE = seats a day: every day from today for DAYS days; a price id
 * is "<ID>@<yyyy-MM-dd>"); "tripDays" (TripDetailsResponse + PRODUCTID); "reviews" (EvaluateResponse
 * + PRODUCTID, UID, LABELS = review tag ids "1,3"); "reviewTags" (LABEL_ID, NAME); "sales"
 * (SaleResponse + PRODUCTID; a paid order adds one); "suppliers" (GsDetailsResponse + ID); "teachers"
 * (TeacherListResponse).
 * "orders" (made here): OrderResponse / OrderDetailsResponse fields plus UID, PRICEID, PACKAGEID;
 * ORDERSTATUS 0 unpaid, 1 paid; GROUPID "0" or the group, ISHEADER "0" for the order that started it;
 * when paid: pay {PAYTYPE, AMOUNT paid money, COUPONID = coupon deduction, CURRENCY = coins' yuan} and
 * ORDERPAR, one code per ticket or traveller.
 */
package com.bravavan.haha.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.bravavan.haha.server.StandInServer.copies;
import static com.bravavan.haha.server.StandInServer.now;
import static com.bravavan.haha.server.StandInServer.str;

class HomeOps {

    /** Days from today on which every package departs. */
    static final int DAYS = 60;

    void register(final StandInServer s) {
        s.pages.put("/hhtravel/tool/service.html", "<html><body><h3>在线客服</h3>"
                + "<p>您好，请问有什么可以帮您？客服电话 400-000-0000（9:00-21:00）</p></body></html>");
        // the home grid
        s.ops.put("5615", call -> copies(s.table("types")));
        // trips, by category or supplier, sorted, by age; tickets (5583) likewise
        s.ops.put("2000", call -> list(s, call, "0"));
        s.ops.put("5583", call -> list(s, call, "1"));
        // trips whose title or content holds the key
        s.ops.put("5555", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : s.where("products", "TYPETO", "0")) {
                if (str(p, "TITLE").contains(call.get("key")) || str(p, "CONTENT").contains(call.get("key"))) {
                    rows.add(listRow(s, p));
                }
            }
            return StandInServer.page(rows, call);
        });
        s.ops.put("2001", call -> {
            JsonObject p = product(s, call).deepCopy();
            JsonObject supplier = s.find("suppliers", "ID", str(p, "SUPPLIERID"));
            p.add("SNAEM", supplier.get("NAME"));
            p.add("SHEADIMG", supplier.get("HEADIMG"));
            String me = call.me();
            boolean collected = false;
            for (JsonObject f : s.where("favourites", "UID", me)) {
                collected |= str(f, "TYPE").equals("product") && str(f, "ID").equals(str(p, "ID"));
            }
            p.addProperty("ISCOLLECT", collected ? 1 : 0);
            double sum = 0;
            List<JsonObject> reviews = s.where("reviews", "PRODUCTID", str(p, "ID"));
            for (JsonObject r : reviews) {
                sum += r.get("GRADE").getAsDouble();
            }
            p.addProperty("SCORE", reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0);
            return p;
        });
        // review tags, with how many reviews of the product chose each
        s.ops.put("5554", call -> {
            JsonArray out = new JsonArray();
            for (JsonObject tag : s.table("reviewTags")) {
                int n = 0;
                for (JsonObject r : s.where("reviews", "PRODUCTID", call.get("PRODUCTID"))) {
                    n += ("," + str(r, "LABELS") + ",").contains("," + str(tag, "LABEL_ID") + ",") ? 1 : 0;
                }
                JsonObject row = tag.deepCopy();
                row.addProperty("NUMBER", n);
                out.add(row);
            }
            return out;
        });
        s.ops.put("5592", call -> copies(s.where("packages", "PRODUCTID", call.get("PRODUCTID"))));
        // other trips of the same category
        s.ops.put("2006", call -> {
            JsonObject p = product(s, call);
            JsonArray out = new JsonArray();
            for (JsonObject o : s.where("products", "CATEGORYID", str(p, "CATEGORYID"))) {
                if (o != p && str(o, "TYPETO").equals("0")) {
                    out.add(listRow(s, o));
                }
            }
            return out;
        });
        s.ops.put("2004", call -> {
            List<JsonObject> rows = s.where("reviews", "PRODUCTID", call.get("PRODUCTID"));
            Collections.reverse(rows);
            int size = call.has("SIZE") ? Integer.parseInt(call.get("SIZE")) : StandInServer.PAGE_SIZE;
            int page = Integer.parseInt(call.get("PAGE"));
            return copies(rows.subList(Math.min((page - 1) * size, rows.size()), Math.min(page * size, rows.size())));
        });
        s.ops.put("2005", call -> {
            JsonObject review = s.find("reviews", "ID", call.get("COMMENTID"));
            if (review == null) {
                throw Call.fail("该评价不存在");
            }
            return review.deepCopy();
        });
        // buyers of a product, newest first; row = how many
        s.ops.put("4006", call -> {
            List<JsonObject> rows = s.where("sales", "PRODUCTID", call.get("PRODUCTID"));
            Collections.reverse(rows);
            JsonObject data = new JsonObject();
            data.addProperty("row", String.valueOf(rows.size()));
            data.add("data", StandInServer.page(rows, call));
            return data;
        });
        s.ops.put("5560", call -> copies(s.where("tripDays", "PRODUCTID", call.get("PRODUCTID"))));
        s.ops.put("5562", call -> {
            JsonObject supplier = s.find("suppliers", "ID", call.get("SUPPLIERID"));
            if (supplier == null) {
                throw Call.fail("该商家不存在");
            }
            return supplier.deepCopy();
        });
        s.ops.put("5559", call -> StandInServer.page(s.table("teachers"), call));
        // departure cities of a product's packages
        s.ops.put("2007", call -> {
            List<String> cities = new ArrayList<>();
            JsonArray out = new JsonArray();
            for (JsonObject pk : s.where("packages", "PRODUCTID", call.get("PRODUCTID"))) {
                for (JsonObject price : s.where("prices", "PACKAGEID", str(pk, "ID"))) {
                    if (!cities.contains(str(price, "FROMCITY"))) {
                        cities.add(str(price, "FROMCITY"));
                        JsonObject city = new JsonObject();
                        city.add("FROMCITY", price.get("FROMCITY"));
                        out.add(city);
                    }
                }
            }
            return out;
        });
        // one item a day from STARTDATE to ENDDATE; ADULT on the days the package departs from FROMCITY
        s.ops.put("5597", call -> {
            JsonObject price = null;
            for (JsonObject row : s.where("prices", "PACKAGEID", call.get("PACKAGEID"))) {
                price = str(row, "FROMCITY").equals(call.get("FROMCITY")) ? row : price;
            }
            JsonArray out = new JsonArray();
            Calendar day = Calendar.getInstance();
            day.setTime(parse(call.get("STARTDATE")));
            for (Date end = parse(call.get("ENDDATE")); !day.getTime().after(end); day.add(Calendar.DATE, 1)) {
                JsonObject item = new JsonObject();
                String date = DAY.format(day.getTime());
                item.addProperty("DATE", date);
                if (price != null && departs(date)) {
                    JsonObject adult = new JsonObject();
                    adult.addProperty("ID", str(price, "ID") + "@" + date);
                    adult.add("PRICE", price.get("PRICE"));
                    adult.add("GROUPPRICE", price.get("GROUPPRICE"));
                    adult.add("MAXAGE", price.get("MAXAGE"));
                    adult.addProperty("USENUM", booked(s, str(price, "ID") + "@" + date));
                    item.add("ADULT", adult);
                }
                out.add(item);
            }
            return out;
        });
        // a trip order, priced from the package, the day and the travellers
        s.ops.put("5593", call -> {
            JsonObject user = call.user();
            String priceId = call.need("PRICEID", "请选择出发日期");
            JsonObject price = s.find("prices", "ID", priceId.split("@")[0]);
            String date = priceId.substring(priceId.indexOf('@') + 1);
            if (price == null || !departs(date)) {
                throw Call.fail("该出发日期不可用，请选择其他日期");
            }
            JsonObject pk = s.find("packages", "ID", str(price, "PACKAGEID"));
            JsonObject p = s.find("products", "ID", str(pk, "PRODUCTID"));
            if (!str(p, "ID").equals(call.get("PRODUCTID")) || p.get("STATUS").getAsInt() == 2) {
                throw Call.fail("该产品已下架");
            }
            JsonArray persons = new JsonArray();
            JsonArray kids = new JsonArray();
            JsonArray all = new JsonArray();
            for (String id : call.need("TRIPUSER", "请添加出行人").split("_")) {
                JsonObject man = s.find("people", "TRAVEL_PERSON_ID", id);
                if (man == null || !str(man, "UID").equals(str(user, "ID"))) {
                    throw Call.fail("出行人不存在");
                }
                JsonObject person = new JsonObject();
                for (String key : new String[]{"NAME", "IDCARD", "POSSPORT", "BIRTHDAY", "SEX"}) {
                    person.add(key, man.get(key));
                }
                person.addProperty("PERSONID", id);
                person.addProperty("PRICEID", priceId);
                (age(str(man, "BIRTHDAY")) < 18 ? kids : persons).add(person);
                all.add(person);
            }
            if (booked(s, priceId) + all.size() > price.get("MAXAGE").getAsInt()) {
                throw Call.fail("该日期余位不足");
            }
            boolean group = call.get("ISDOGROUP").equals("1");
            if (call.has("GROUPID") && s.find("orders", "GROUPID", call.get("GROUPID")) == null) {
                throw Call.fail("该拼团不存在");
            }
            double each = Double.parseDouble(str(price, group ? "GROUPPRICE" : "PRICE"));
            JsonObject order = order(s, user, p, call, str(pk, "TYPE").equals("2") ? each : each * all.size());
            order.addProperty("PRICEID", priceId);
            order.add("PACKAGEID", pk.get("ID"));
            order.addProperty("TRIPSTARTDATE", date);
            order.addProperty("ORDERNUM", "1");
            order.addProperty("NUMBER", String.valueOf(all.size()));
            order.addProperty("PERSONNUMBER", persons.size());
            order.addProperty("KIDSNUMBER", kids.size());
            order.add("PERSONS", persons);
            order.add("KIDS", kids);
            order.add("TRIPPERSONS", all);
            order.addProperty("ISGROUP", group ? "1" : "0");
            order.addProperty("GROUPID", !group ? "0" : call.has("GROUPID") ? call.get("GROUPID") : s.nextId());
            order.addProperty("ISHEADER", group && !call.has("GROUPID") ? "0" : "1");
            return created(s, call, order);
        });
        // a ticket order: MONEY times ORDERNUM
        s.ops.put("5587", call -> {
            JsonObject user = call.user();
            JsonObject p = product(s, call);
            int num = Integer.parseInt(call.get("ORDERNUM"));
            if (p.get("STATUS").getAsInt() == 2) {
                throw Call.fail("产品下架不可购买");
            }
            if (num > p.get("STOCK").getAsInt()) {
                throw Call.fail("库存不足");
            }
            JsonObject order = order(s, user, p, call, p.get("MONEY").getAsDouble() * num);
            order.addProperty("ORDERNUM", String.valueOf(num));
            order.addProperty("NUMBER", String.valueOf(num));
            order.addProperty("TRIPSTARTDATE", "");
            order.addProperty("GROUPID", "0");
            return created(s, call, order);
        });
        // pay: coupon, coins (CURRENCY in yuan, 100 coins a yuan) and gift cards first; what is left
        // goes to Alipay or WeChat, which answer later; nothing left: paid now
        s.ops.put("4004", call -> {
            JsonObject user = call.user();
            JsonObject order = s.find("orders", "ID", call.get("ORDERID"));
            if (order == null || !str(order, "UID").equals(str(user, "ID"))) {
                throw Call.fail("订单不存在");
            }
            if (order.get("ORDERSTATUS").getAsInt() != 0) {
                throw Call.fail("该订单已支付");
            }
            double amount = order.get("AMOUNT").getAsDouble();
            JsonObject coupon = null;
            double off = 0;
            if (call.has("ID")) {
                coupon = s.find("coupons", "ID", call.get("ID"));
                if (coupon == null || !str(coupon, "UID").equals(str(user, "ID")) || coupon.get("STATUS").getAsInt() != 0
                        || amount < coupon.get("EXMONEY").getAsDouble()) {
                    throw Call.fail("该优惠券不可用");
                }
                off = coupon.get("COUPONTYPE").getAsInt() == 0 ? coupon.get("CONDITIONMONEY").getAsDouble()
                        : amount - amount * coupon.get("DISCOUNT").getAsDouble();
            }
            long coins = call.has("CURRENCY") ? Math.round(Double.parseDouble(call.get("CURRENCY")) * 100) : 0;
            if (coins > user.get("CURRENCY").getAsLong()) {
                throw Call.fail("淘币余额不足");
            }
            double due = amount - off - coins / 100.0;
            List<JsonObject> cards = new ArrayList<>();
            for (String id : call.has("URSER_CARD_IDS") ? call.get("URSER_CARD_IDS").split("_") : new String[0]) {
                JsonObject card = s.find("cards", "URSER_CARD_ID", id);
                if (card == null || !str(card, "UID").equals(str(user, "ID"))) {
                    throw Call.fail("礼品卡不可用");
                }
                cards.add(card);
                due -= card.get("BALANCE").getAsDouble();
            }
            if (due > 0.005) {
                JsonObject data = new JsonObject();
                if (call.get("PAYTYPE").equals("1")) {
                    data.addProperty("prepay_id", "wx" + s.randomDigits(20));
                    data.addProperty("mch_id", "1000000001");
                    data.addProperty("noncestr", s.randomDigits(16));
                    data.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    data.addProperty("sign", StandInServer.md5(str(order, "ORDERCODE") + due));
                } else {
                    data.addProperty("ALIPAY", "app_id=stand-in&out_trade_no=" + str(order, "ORDERCODE")
                            + "&total_amount=" + String.format(Locale.US, "%.2f", due));
                }
                call.msg = "请完成支付";
                return data;
            }
            // covered: the deductions are used up and the order is paid
            if (coupon != null) {
                coupon.addProperty("STATUS", 1);
            }
            if (coins > 0) {
                user.addProperty("CURRENCY", String.valueOf(user.get("CURRENCY").getAsLong() - coins));
                WalletOps.addLog(s, "coinLog", user, "订单抵扣", "订单" + str(order, "ORDERCODE") + "抵扣", false, String.valueOf(coins));
            }
            double left = amount - off - coins / 100.0;
            for (JsonObject card : cards) {
                double use = Math.max(0, Math.min(left, card.get("BALANCE").getAsDouble()));
                card.addProperty("BALANCE", String.format(Locale.US, "%.2f", card.get("BALANCE").getAsDouble() - use));
                left -= use;
            }
            paid(s, order, call.get("PAYTYPE"), 0, off, coins / 100.0);
            call.msg = "支付成功";
            return new JsonObject();
        });
    }

    /** Marks the order paid: its pay record, a ticket code a ticket or traveller, a sale, the count. */
    static void paid(StandInServer s, JsonObject order, String payType, double money, double coupon, double coins) {
        order.addProperty("ORDERSTATUS", 1);
        JsonObject pay = new JsonObject();
        pay.add("ORDERID", order.get("ID"));
        pay.addProperty("PAYTYPE", payType);
        pay.addProperty("AMOUNT", money);
        pay.addProperty("COUPONID", String.format(Locale.US, "%.2f", coupon));
        pay.addProperty("CURRENCY", coins);
        pay.addProperty("CREATETIME", now());
        order.add("pay", pay);
        int n = Integer.parseInt(str(order, "NUMBER"));
        JsonArray codes = new JsonArray();
        for (int i = 0; i < n; i++) {
            JsonObject code = new JsonObject();
            code.addProperty("ID", s.nextId());
            code.addProperty("CODE", s.randomDigits(10));
            code.add("ORDERID", order.get("ID"));
            code.addProperty("STATUS", 0);
            codes.add(code);
        }
        order.add("ORDERPAR", codes);
        JsonObject user = s.find("users", "ID", str(order, "UID"));
        JsonObject sale = new JsonObject();
        sale.add("PRODUCTID", order.get("PRODUCTID"));
        sale.add("NICKNAME", user.get("NICKNAME"));
        sale.add("HEADIMG", user.get("HEADIMG"));
        sale.add("CONTACTNAME", order.get("CONTACTNAME"));
        sale.addProperty("CREATETIME", now());
        sale.addProperty("PERSONNUMBER", String.valueOf(order.has("PERSONNUMBER") ? order.get("PERSONNUMBER").getAsInt() : n));
        sale.addProperty("KIDSNUMBER", String.valueOf(order.has("KIDSNUMBER") ? order.get("KIDSNUMBER").getAsInt() : 0));
        s.table("sales").add(sale);
        JsonObject p = s.find("products", "ID", str(order, "PRODUCTID"));
        p.addProperty("SALECOUNT", String.valueOf(Integer.parseInt(str(p, "SALECOUNT")) + n));
    }

    /** A product of a list: its first picture as a full address. */
    static JsonObject listRow(StandInServer s, JsonObject p) {
        JsonObject row = p.deepCopy();
        row.addProperty("IMGS", s.url() + str(p, "IMGS").split(",")[0]);
        return row;
    }

    private static JsonArray list(StandInServer s, Call call, String typeTo) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : s.where("products", "TYPETO", typeTo)) {
            if ((!call.has("CATEGORYID") || str(p, "CATEGORYID").equals(call.get("CATEGORYID")))
                    && (!call.has("SUPPLIERID") || str(p, "SUPPLIERID").equals(call.get("SUPPLIERID")))
                    && (!call.has("MINAGE") || p.get("MAXAGE").getAsInt() >= Integer.parseInt(call.get("MINAGE")))
                    && (!call.has("MAXAGE") || p.get("MINAGE").getAsInt() <= Integer.parseInt(call.get("MAXAGE")))) {
                rows.add(listRow(s, p));
            }
        }
        sort(rows, call.get("PRICESORT"), typeTo.equals("1") ? "MONEY" : "PRICE");
        sort(rows, call.get("SALESORT"), "SALECOUNT");
        return StandInServer.page(rows, call);
    }

    /** "1" low to high, "2" high to low, else as they are. */
    private static void sort(List<JsonObject> rows, String order, final String field) {
        if (order.equals("1") || order.equals("2")) {
            Comparator<JsonObject> by = Comparator.comparingDouble(r -> r.get(field).getAsDouble());
            rows.sort(order.equals("1") ? by : by.reversed());
        }
    }

    private static JsonObject order(StandInServer s, JsonObject user, JsonObject p, Call call, double amount) {
        JsonObject order = new JsonObject();
        order.addProperty("ID", s.nextId());
        order.add("UID", user.get("ID"));
        order.addProperty("ORDERCODE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.randomDigits(4));
        order.add("PRODUCTID", p.get("ID"));
        order.add("TITLE", p.get("TITLE"));
        order.add("CONTENT", p.get("CONTENT"));
        order.addProperty("IMGS", s.url() + str(p, "IMGS").split(",")[0]);
        order.addProperty("TYPETO", p.get("TYPETO").getAsInt());
        order.addProperty("ORDERSTATUS", 0);
        order.addProperty("AMOUNT", Math.round(amount * 100) / 100.0);
        order.addProperty("CREATETIME", now());
        order.addProperty("CONTACTNAME", call.need("CONTACTNAME", "请输入联系人"));
        order.addProperty("PHONE", call.need("PHONE", "请输入联系电话"));
        order.addProperty("NOTE", call.get("NOTE"));
        order.addProperty("SOURCE", call.get("SOURCE"));
        return order;
    }

    private static JsonObject created(StandInServer s, Call call, JsonObject order) {
        s.table("orders").add(order);
        call.msg = "订单提交成功";
        JsonObject data = new JsonObject();
        for (String key : new String[]{"ID", "ORDERCODE", "AMOUNT"}) {
            data.add(key, order.get(key));
        }
        return data;
    }

    /** Travellers already booked on a price id, by orders not cancelled, expired or refunded. */
    private static int booked(StandInServer s, String priceId) {
        int n = 0;
        for (JsonObject order : s.where("orders", "PRICEID", priceId)) {
            int status = order.get("ORDERSTATUS").getAsInt();
            n += status == 4 || status == 5 || status == 9 ? 0 : Integer.parseInt(str(order, "NUMBER"));
        }
        return n;
    }

    private static boolean departs(String date) {
        Calendar last = Calendar.getInstance();
        last.add(Calendar.DATE, DAYS);
        return date.compareTo(DAY.format(new Date())) >= 0 && date.compareTo(DAY.format(last.getTime())) <= 0;
    }

    private static int age(String birthday) {
        Calendar now = Calendar.getInstance();
        String[] ymd = birthday.split("-");
        int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
        return (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DATE)
                < Integer.parseInt(ymd[1]) * 100 + Integer.parseInt(ymd[2]) ? age - 1 : age;
    }

    private static JsonObject product(StandInServer s, Call call) {
        JsonObject p = s.find("products", "ID", call.get("PRODUCTID"));
        if (p == null) {
            throw Call.fail("该产品不存在");
        }
        return p;
    }

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static Date parse(String day) throws Exception {
        return DAY.parse(day);
    }
}
