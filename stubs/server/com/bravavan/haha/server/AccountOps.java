/*
 * Part of the backend stand-in (see StandInServer): users, codes "sent" by SMS, login tokens.
 */
package com.bravavan.haha.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Registers the account operations on the shared op table. Login gives the user a fresh token,
 * which Call.user() later checks. 1002 stores a six-digit code under phone/SOURCE, and 1001 or
 * 1003 must then present that code once. Registering creates a user row with a new invite code.
 */
class AccountOps {

    void register(final StandInServer s) {
        // log in: a new random token each time
        s.ops.put("1000", call -> {
            JsonObject user = s.find("users", "PHONE", call.need("USERNAME", "请输入您的手机号码"));
            if (user == null) {
                throw Call.fail("该手机号未注册");
            }
            if (!user.get("PASSWORD").getAsString().equals(call.get("PASSWORD"))) {
                throw Call.fail("密码错误");
            }
            user.addProperty("TOKEN", UUID.randomUUID().toString().replace("-", ""));
            JsonObject data = new JsonObject();
            data.add("UID", user.get("ID"));
            data.add("TOKEN", user.get("TOKEN"));
            data.add("NICKNAME", user.get("NICKNAME"));
            data.add("HEADIMG", user.get("HEADIMG"));
            call.msg = "登录成功";
            return data;
        });
        // a code for registering (SOURCE 0) or for a new password (SOURCE 1), "sent" to the output
        s.ops.put("1002", call -> {
            String phone = call.need("USERNAME", "请输入您的手机号码");
            boolean known = s.find("users", "PHONE", phone) != null;
            if (call.get("SOURCE").equals("0") && known) {
                throw Call.fail("该手机号已注册");
            }
            if (call.get("SOURCE").equals("1") && !known) {
                throw Call.fail("该手机号未注册");
            }
            String code = s.randomDigits(6);
            s.sentCodes.put(phone + "/" + call.get("SOURCE"), code);
            // The code is only printed to standard output here, not delivered by SMS, so a tester
            // reads it from the server's console.
            System.out.println("[stand-in server] 验证码 " + code + " 发往 " + phone);
            call.msg = "验证码已发送";
            return 1;
        });
        s.ops.put("1001", call -> {
            String phone = call.need("USERNAME", "请输入您的手机号码");
            checkCode(s, call, phone + "/0");
            if (s.find("users", "PHONE", phone) != null) {
                throw Call.fail("该手机号已注册");
            }
            JsonObject inviter = s.find("users", "INVITECODE", call.get("INVITECODE"));
            if (call.has("INVITECODE") && inviter == null) {
                throw Call.fail("邀请码无效");
            }
            JsonObject user = new JsonObject();
            user.addProperty("ID", s.nextId());
            user.addProperty("PHONE", phone);
            user.addProperty("PASSWORD", call.get("PASSWORD"));
            user.addProperty("NICKNAME", "");
            user.addProperty("HEADIMG", "");
            user.addProperty("INVITECODE", s.randomDigits(6));
            user.addProperty("INVITER", inviter == null ? "" : inviter.get("ID").getAsString());
            user.addProperty("ROLE", "1");
            user.addProperty("REGDATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            user.addProperty("POINT", "0");
            user.addProperty("CURRENCY", "0");
            user.addProperty("TAGS", "");
            s.table("users").add(user);
            call.msg = "注册成功";
            JsonObject data = new JsonObject();
            data.add("USERID", user.get("ID"));
            return data;
        });
        s.ops.put("1003", call -> {
            String phone = call.need("USERNAME", "请输入您的手机号码");
            checkCode(s, call, phone + "/1");
            JsonObject user = s.find("users", "PHONE", phone);
            if (user == null) {
                throw Call.fail("该手机号未注册");
            }
            user.addProperty("PASSWORD", call.need("PASSWORD", "请输入密码"));
            call.msg = "密码已重置";
            return null;
        });
        // push binding
        s.ops.put("5563", call -> {
            call.user().addProperty("PUSHID", call.get("PUSHID2"));
            return null;
        });
    }

    /** The code must be the one sent for this phone and purpose; it is used up. */
    private static void checkCode(StandInServer s, Call call, String key) {
        String code = s.sentCodes.get(key);
        if (code == null || !code.equals(call.get("CODE"))) {
            throw Call.fail("验证码错误");
        }
        s.sentCodes.remove(key);
    }
}
