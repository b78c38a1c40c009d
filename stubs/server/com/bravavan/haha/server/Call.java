/*
 * Part of the backend stand-in (see StandInServer): one doAction call, its form fields and the
 * MSG / ROWS of its answer.
 */
package com.bravavan.haha.server;

import com.google.gson.JsonObject;

import java.util.Map;

public class Call {
    public final StandInServer server;
    public final Map<String, String> params;
    /** MSG of a successful answer. */
    public String msg = "操作成功";
    /** ROWS of the answer, when set. */
    public String rows;

    Call(StandInServer server, Map<String, String> params) {
        this.server = server;
        this.params = params;
    }

    public boolean has(String key) {
        return params.containsKey(key) && !params.get(key).isEmpty();
    }

    /** The field, or "" when the app did not send it. */
    public String get(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** The field, refused with the message when empty. */
    public String need(String key, String message) {
        if (!has(key)) {
            throw new StandInServer.Fail("-1", message);
        }
        return get(key);
    }

    /**
     * The calling user, whose TOKEN must be the one of the last login (none yet just after
     * registering); else CODE "-2".
     */
    public JsonObject user() {
        JsonObject user = server.find("users", "ID", get("UID"));
        String token = user == null || !user.has("TOKEN") ? "" : user.get("TOKEN").getAsString();
        if (user == null || !token.equals(get("TOKEN"))) {
            throw new StandInServer.Fail("-2", "登录已失效，请重新登录");
        }
        return user;
    }

    public static StandInServer.Fail fail(String message) {
        return new StandInServer.Fail("-1", message);
    }
}
