/*
 * Part of the backend stand-in (see StandInServer): the member area: profile, children, travellers, addresses, messages, sign-in.
 */
package com.bravavan.haha.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.bravavan.haha.server.StandInServer.copies;
import static com.bravavan.haha.server.StandInServer.now;

class ProfileOps {

    /** Beans a sign-in gives, as the app's toast says. */
    static final int SIGN_POINT = 5;

    void register(final StandInServer s) {
        // my profile (MID or UID: always the caller)
        s.ops.put("1007", call -> {
            JsonObject user = call.user().deepCopy();
            user.remove("PASSWORD");
            user.remove("TOKEN");
            if (user.has("PHONE1")) {
                user.add("PHONE", user.get("PHONE1"));
            }
            return user;
        });
        // change nickname, contact phone, head picture, tags (each only when sent)
        s.ops.put("1008", call -> {
            JsonObject user = call.user();
            for (String key : new String[]{"NICKNAME", "PHONE1", "HEADIMG", "TAGS"}) {
                if (call.has(key)) {
                    user.addProperty(key, call.get(key));
                }
            }
            call.msg = "保存成功";
            return null;
        });
        // order counts: to pay, to travel, to evaluate
        s.ops.put("5557", call -> {
            String uid = call.user().get("ID").getAsString();
            int[] counts = new int[3];
            for (JsonObject order : s.where("orders", "UID", uid)) {
                int status = order.get("ORDERSTATUS").getAsInt();
                if (status < 3) {
                    counts[status]++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("ORDERSTATUS", counts[0]);
            data.addProperty("ORDERSTATUS2", counts[1]);
            data.addProperty("NUMBER", counts[2]);
            return data;
        });

        // children; 1012 also right after registering, before any login
        s.ops.put("1010", call -> StandInServer.page(call.mine("children"), call));
        s.ops.put("1012", call -> {
            JsonObject child = call.has("KID") ? own(s, call, "children", "ID", call.get("KID")) : null;
            if (child == null) {
                child = newRow(s, call, "children", "ID");
            }
            child.addProperty("NAME", call.need("NAME", "请输入孩子姓名"));
            child.addProperty("SEX", Integer.parseInt(call.need("SEX", "请选择孩子性别")));
            child.addProperty("BIRTHDAY", call.need("BIRTHDAY", "请选择孩子生日"));
            call.msg = "保存成功";
            return null;
        });
        s.ops.put("1013", call -> {
            s.table("children").remove(own(s, call, "children", "ID", call.get("KID")));
            call.msg = "删除成功";
            return null;
        });

        // travellers
        s.ops.put("1006", call -> copies(call.mine("people")));
        s.ops.put("1005", call -> {
            JsonObject person = call.has("TPID") ? own(s, call, "people", "TRAVEL_PERSON_ID", call.get("TPID"))
                    : newRow(s, call, "people", "TRAVEL_PERSON_ID");
            person.addProperty("NAME", call.need("NAME", "请输入姓名"));
            person.addProperty("SEX", Integer.parseInt(call.need("SEX", "请选择性别")));
            person.addProperty("BIRTHDAY", call.need("BIRTHDAY", "请选择出生年月"));
            if (!call.has("IDCARD") && !call.has("POSSPORT")) {
                throw Call.fail("身份证和护照不能同时为空");
            }
            person.addProperty("IDCARD", call.get("IDCARD"));
            person.addProperty("POSSPORT", call.get("POSSPORT"));
            call.msg = "保存成功";
            return null;
        });
        s.ops.put("1004", call -> {
            s.table("people").remove(own(s, call, "people", "TRAVEL_PERSON_ID", call.get("TPID")));
            call.msg = "删除成功";
            return new JsonArray();
        });

        // addresses
        s.ops.put("6000", call -> copies(call.mine("addresses")));
        s.ops.put("6001", call -> {
            JsonObject addr = call.has("ADDRESSID")
                    ? own(s, call, "addresses", "USER_ADDRESS_INFO_ID", call.get("ADDRESSID"))
                    : newRow(s, call, "addresses", "USER_ADDRESS_INFO_ID");
            addr.addProperty("CONTACTNAME", call.need("CONTACTNAME", "请输入联系人的姓名"));
            addr.addProperty("PHONE", call.need("PHONE", "请输入联系人的联系电话"));
            for (String key : new String[]{"PROVINCECODE", "PROVINCENAME", "CITYCODE", "CITYNAME", "AREACODE", "AREANAME"}) {
                addr.addProperty(key, call.need(key, "请选择所在地区"));
            }
            addr.addProperty("ADDRESS", call.need("ADDRESS", "请输入详细地址"));
            addr.addProperty("NOTE", call.get("NOTE"));
            call.msg = "保存成功";
            return null;
        });
        s.ops.put("6002", call -> {
            s.table("addresses").remove(own(s, call, "addresses", "USER_ADDRESS_INFO_ID", call.get("AID")));
            call.msg = "删除成功";
            return null;
        });
        // the areas under CODE ("0": the provinces)
        s.ops.put("1024", call -> copies(s.where("areas", "PARENT", call.get("CODE"))));

        // messages: to everyone (no UID) or to me, newest first
        s.ops.put("5558", call -> {
            String uid = call.user().get("ID").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject msg : s.table("messages")) {
                if (!msg.has("UID") || msg.get("UID").getAsString().equals(uid)) {
                    rows.add(msg);
                }
            }
            return StandInServer.page(rows, call);
        });

        // questionnaires, with my result
        s.ops.put("5000", call -> {
            String uid = call.user().get("ID").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject qn : s.table("questionnaires")) {
                JsonObject row = new JsonObject();
                for (String key : new String[]{"ID", "TITLE", "CREATETIME"}) {
                    row.add(key, qn.get(key));
                }
                JsonObject answer = answer(s, uid, qn.get("ID").getAsString());
                row.addProperty("ISJOIN", answer == null ? 0 : 1);
                row.addProperty("TOTALCOUNT", qn.getAsJsonArray("QUESTIONS").size());
                row.addProperty("RIGHTCOUNT", answer == null ? 0 : answer.get("RIGHTCOUNT").getAsInt());
                row.addProperty("WRONGCOUNT", answer == null ? 0 : answer.get("WRONGCOUNT").getAsInt());
                rows.add(row);
            }
            return StandInServer.page(rows, call);
        });
        // one questionnaire; every question carries all my answers ("qid_opt,opt"), [] before I answer
        s.ops.put("5001", call -> {
            JsonObject answer = answer(s, call.user().get("ID").getAsString(), call.get("QNID"));
            JsonArray mine = new JsonArray();
            if (answer != null) {
                for (String part : answer.get("ANSWER").getAsString().split(";")) {
                    mine.add(part);
                }
            }
            JsonObject data = new JsonObject();
            JsonArray questions = questionnaire(s, call).getAsJsonArray("QUESTIONS").deepCopy();
            for (JsonElement question : questions) {
                question.getAsJsonObject().add("UIDANSWER", mine);
            }
            data.add("QUESTIONS", questions);
            return data;
        });
        s.ops.put("5002", call -> {
            String uid = call.user().get("ID").getAsString();
            JsonObject qn = questionnaire(s, call);
            if (answer(s, uid, call.get("QNID")) != null) {
                throw Call.fail("您已提交过该问卷");
            }
            int right = 0;
            JsonArray questions = qn.getAsJsonArray("QUESTIONS");
            for (JsonElement element : questions) {
                JsonObject question = element.getAsJsonObject();
                Set<String> chosen = chosen(call.get("ANSWER"), question.get("ID").getAsString());
                if (chosen.isEmpty()) {
                    throw Call.fail("请回答全部问题");
                }
                Set<String> keys = new HashSet<>();
                for (JsonElement option : question.getAsJsonArray("ANSWER")) {
                    if (option.getAsJsonObject().get("ISRIGHT").getAsInt() == 1) {
                        keys.add(option.getAsJsonObject().get("ID").getAsString());
                    }
                }
                if (chosen.equals(keys)) {
                    right++;
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("UID", uid);
            row.addProperty("QNID", call.get("QNID"));
            row.addProperty("ANSWER", call.get("ANSWER"));
            row.addProperty("RIGHTCOUNT", right);
            row.addProperty("WRONGCOUNT", questions.size() - right);
            s.table("answers").add(row);
            call.msg = "提交成功，答对" + right + "题";
            return null;
        });

        // sign in today (no type), or whether I have (type 1)
        s.ops.put("5566", call -> {
            JsonObject user = call.user();
            String uid = user.get("ID").getAsString();
            String today = day(new Date());
            boolean signed = signedDays(s, uid).contains(today);
            if (call.get("type").equals("1")) {
                JsonObject data = new JsonObject();
                data.addProperty("STATUS", signed ? 1 : 0);
                return data;
            }
            if (signed) {
                throw Call.fail("今天已经签到过了");
            }
            String now = now();
            JsonObject sign = new JsonObject();
            sign.addProperty("UID", uid);
            sign.addProperty("TITLE", "每日签到");
            sign.addProperty("CONTENT", "签到获得" + SIGN_POINT + "个淘豆");
            sign.addProperty("INTGEAL", String.valueOf(SIGN_POINT));
            sign.addProperty("CREATETIME", now);
            s.table("signs").add(0, sign);
            user.addProperty("POINT", String.valueOf(user.get("POINT").getAsInt() + SIGN_POINT));
            WalletOps.addLog(s, "pointLog", user, "每日签到", "签到获得" + SIGN_POINT + "个淘豆", true,
                    String.valueOf(SIGN_POINT));
            call.msg = "签到成功";
            return null;
        });
        // the calendar: one item a day from SDATE to EDATE, status "1" when I signed in
        s.ops.put("5572", call -> {
            Set<String> days = signedDays(s, call.user().get("ID").getAsString());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(call.need("SDATE", "请选择日期")));
            Date end = format.parse(call.need("EDATE", "请选择日期"));
            JsonArray items = new JsonArray();
            while (!calendar.getTime().after(end)) {
                JsonObject item = new JsonObject();
                item.addProperty("CREATETIME", day(calendar.getTime()));
                item.addProperty("status", days.contains(day(calendar.getTime())) ? "1" : "0");
                items.add(item);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            JsonObject data = new JsonObject();
            data.add("data", items);
            return data;
        });
        s.ops.put("5567", call -> StandInServer.page(call.mine("signs"), call));

        // business request, invite code
        s.ops.put("1021", call -> {
            JsonObject row = newRow(s, call, "business", "ID");
            for (String key : new String[]{"NAME", "PHONE", "CITY", "CONTENT"}) {
                row.addProperty(key, call.need(key, "请填写完整的合作信息"));
            }
            call.msg = "提交成功，我们会尽快与您联系";
            return null;
        });
        s.ops.put("1022", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("MSG", "把您的邀请码分享给好友，好友注册时填写邀请码，就成为您邀请的会员。");
            data.add("INVITECODE", call.user().get("INVITECODE"));
            data.addProperty("SHAREURL", s.url() + "/hhtravel/tool/share/register.do");
            return data;
        });
    }

    /** The caller's row whose field has the value, else refused. */
    private static JsonObject own(StandInServer s, Call call, String table, String field, String value) {
        for (JsonObject row : call.mine(table)) {
            if (row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        throw Call.fail("记录不存在");
    }

    /** A new row of the caller's, with a fresh id under the field. */
    private static JsonObject newRow(StandInServer s, Call call, String table, String idField) {
        JsonObject row = new JsonObject();
        row.addProperty(idField, s.nextId());
        row.addProperty("UID", call.user().get("ID").getAsString());
        s.table(table).add(row);
        return row;
    }

    private static JsonObject questionnaire(StandInServer s, Call call) {
        JsonObject qn = s.find("questionnaires", "ID", call.get("QNID"));
        if (qn == null) {
            throw Call.fail("问卷不存在");
        }
        return qn;
    }

    private static JsonObject answer(StandInServer s, String uid, String qnid) {
        for (JsonObject row : s.where("answers", "UID", uid)) {
            if (row.get("QNID").getAsString().equals(qnid)) {
                return row;
            }
        }
        return null;
    }

    /** The options chosen for a question in "qid_opt,opt;qid_opt". */
    private static Set<String> chosen(String answer, String questionId) {
        for (String part : answer.split(";")) {
            int cut = part.indexOf('_');
            if (cut > 0 && part.substring(0, cut).equals(questionId) && cut < part.length() - 1) {
                return new HashSet<>(Arrays.asList(part.substring(cut + 1).split(",")));
            }
        }
        return Collections.emptySet();
    }

    private static Set<String> signedDays(StandInServer s, String uid) {
        Set<String> days = new HashSet<>();
        for (JsonObject sign : s.where("signs", "UID", uid)) {
            days.add(sign.get("CREATETIME").getAsString().substring(0, 10));
        }
        return days;
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
