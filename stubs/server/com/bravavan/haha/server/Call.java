/*
 * Part of the backend stand-in (see StandInServer): one doAction call, its form fields and the
 * MSG / ROWS of its answer.
 */
package com.bravavan.haha.server;

import com.google.gson.JsonObject;

import java.util.List;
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

    /** The caller's id when logged in with the token of the last login, else "". */
    public String me() {
        JsonObject user = server.find("users", "ID", get("UID"));
        return user != null && user.has("TOKEN") && user.get("TOKEN").getAsString().equals(get("TOKEN"))
                ? get("UID") : "";
    }

    /** The rows of the table that belong to the calling user (see user()). */
    public List<JsonObject> mine(String table) {
        return server.where(table, "UID", user().get("ID").getAsString());
    }

    public static StandInServer.Fail fail(String message) {
        return new StandInServer.Fail("-1", message);
    }
}
