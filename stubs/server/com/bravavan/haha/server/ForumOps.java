/*
 * Part of the backend stand-in (see StandInServer): the forum: boards, posts, replies, likes.
 *
 * Tables: "boards" (TypeResponse: CID, NAME, HEADIMG); "banners" (HomeBannerResponse fields and
 * TYPE: "0" home, "1" discovery); "posts" (PostResponse fields, UID = author, TYPE 1 = pinned, ID =
 * main floor id); "replies" (ReplyResponse fields, UID = author = TOUIDS, CONTENT2 = the replies
 * under it); "likes" (ID, UID, KIND "post" | "reply", OBJID); the post rows of "favourites";
 * "versions" (VERSION code, DOWNLOADURL, APPTYPE, CONTENT: an app newer than VERSION).
 * 1011, 1014 and 1015 serve the home tab too: TYPE "0" banners are "banners" rows of TYPE "0",
 * TYPE "0" categories are the rows of table "categories", TYPE "0" favourites are products.
 */
package com.bravavan.haha.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.bravavan.haha.server.StandInServer.copies;
import static com.bravavan.haha.server.StandInServer.now;

/**
 * Registers the forum operations on the shared op table and reads and changes the in-memory rows
 * in place, so VIEWNUM, COMMENTNUM and FABULOUS on a post or reply go up and down as calls arrive.
 * Likes and favourites are separate rows, looked up by UID and then by kind and object id.
 * toggleLike adds at most one like per user and object, and removes it when the call carries the
 * like's id field. A missing post or reply fails with CODE -1 through Call.fail.
 */
class ForumOps {

    void register(final StandInServer s) {
        // banners of the home (TYPE 0) or the discovery (TYPE 1) page
        s.ops.put("1011", call -> copies(s.where("banners", "TYPE", call.get("TYPE"))));
        // forum boards (TYPE 1) or product categories (TYPE 0)
        s.ops.put("1014", call -> copies(s.table(call.get("TYPE").equals("1") ? "boards" : "categories")));
        // collect (ACTION 1) or uncollect a product (TYPE 0) or a post (TYPE 1)
        s.ops.put("1015", call -> {
            JsonObject user = call.user();
            String type = call.get("TYPE").equals("1") ? "post" : "product";
            String id = call.need("OBJID", "参数错误");
            JsonObject row = favourite(s, user.get("ID").getAsString(), type, id);
            if (call.get("ACTION").equals("1")) {
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("UID", user.get("ID").getAsString());
                    row.addProperty("TYPE", type);
                    row.addProperty("ID", id);
                    s.table("favourites").add(row);
                }
                call.msg = "收藏成功";
            } else {
                s.table("favourites").remove(row);
                call.msg = "取消收藏成功";
            }
            return null;
        });
        // posts: all, of a board, or by keyword; pinned first
        s.ops.put("3000", call -> {
            List<JsonObject> rows = new ArrayList<>();
            String key = call.get("key").toLowerCase();
            for (int top = 1; top >= 0; top--) {
                for (JsonObject post : s.table("posts")) {
                    if ((post.get("TYPE").getAsInt() == 1) == (top == 1)
                            && (!call.has("CATEGORYID") || post.get("CATEGORYID").getAsString().equals(call.get("CATEGORYID")))
                            && (post.get("TITLE").getAsString().toLowerCase().contains(key)
                            || post.get("CONTENT").getAsString().toLowerCase().contains(key))) {
                        rows.add(post);
                    }
                }
            }
            return s.page(rows, call);
        });
        // one post, seen once more, with my like and my collect
        s.ops.put("3002", call -> {
            JsonObject post = post(s, call.get("THREADID"));
            post.addProperty("VIEWNUM", String.valueOf(post.get("VIEWNUM").getAsInt() + 1));
            String me = call.me();
            JsonObject like = like(s, me, "post", post.get("THREADID").getAsString());
            JsonObject data = post.deepCopy();
            data.add("PUID", post.get("UID"));
            data.addProperty("TYPE", like == null ? "" : "1");
            data.addProperty("POST_FABULOUS_ID", like == null ? "" : like.get("ID").getAsString());
            data.addProperty("TYPETO", favourite(s, me, "post", post.get("THREADID").getAsString()) == null ? "0" : "1");
            return data;
        });
        // the replies of a post, by floor, with my likes
        s.ops.put("5581", call -> {
            String me = call.me();
            JsonArray rows = s.page(s.where("replies", "THREADID", call.get("THREADID")), call);
            for (int i = 0; i < rows.size(); i++) {
                JsonObject reply = rows.get(i).getAsJsonObject();
                JsonObject like = like(s, me, "reply", reply.get("POST_ID").getAsString());
                reply.addProperty("TYPE", like == null ? "0" : "1");
                reply.addProperty("FABULOUS_ID", like == null ? "" : like.get("ID").getAsString());
            }
            return rows;
        });
        // reply to a post: a new floor
        s.ops.put("3001", call -> {
            JsonObject user = call.user();
            JsonObject post = post(s, call.get("THREADID"));
            String content = call.need("CONTENT", "请输入回复内容");
            JsonObject reply = new JsonObject();
            reply.addProperty("POST_ID", s.nextId());
            reply.addProperty("THREADID", post.get("THREADID").getAsString());
            reply.add("UID", user.get("ID"));
            reply.add("TOUIDS", user.get("ID"));
            reply.addProperty("NICKNAME", call.has("NICKNAME") ? call.get("NICKNAME") : user.get("NICKNAME").getAsString());
            reply.addProperty("HEADIMG", call.has("HEADIMG") ? call.get("HEADIMG") : user.get("HEADIMG").getAsString());
            reply.addProperty("CONTENT", content);
            reply.addProperty("CREATETIME", now());
            reply.addProperty("FLOOR", String.valueOf(s.where("replies", "THREADID", call.get("THREADID")).size() + 2));
            reply.addProperty("FABULOUS", 0);
            reply.add("CONTENT2", new JsonArray());
            s.table("replies").add(reply);
            count(post, "COMMENTNUM", 1);
            call.msg = "回复成功";
            return null;
        });
        // reply to a reply: kept under it
        s.ops.put("5561", call -> {
            JsonObject user = call.user();
            JsonObject reply = s.find("replies", "POST_ID", call.get("POST_ID"));
            if (reply == null) {
                throw Call.fail("该回复不存在");
            }
            JsonObject to = s.find("users", "ID", call.get("TOUID"));
            JsonObject sub = new JsonObject();
            sub.add("UID", user.get("ID"));
            sub.add("POST_ID", reply.get("POST_ID"));
            sub.add("NICKNAME", user.get("NICKNAME"));
            sub.add("HEADIMG", user.get("HEADIMG"));
            sub.addProperty("CONTENT", call.need("CONTENT", "请输入回复内容"));
            sub.addProperty("CREATETIME", now());
            sub.add("FLOOR", reply.get("FLOOR"));
            sub.addProperty("TOUID", call.get("TOUID"));
            sub.addProperty("NICKNAMEto", to == null ? "" : to.get("NICKNAME").getAsString());
            reply.getAsJsonArray("CONTENT2").add(sub);
            count(post(s, reply.get("THREADID").getAsString()), "COMMENTNUM", 1);
            call.msg = "回复成功";
            return null;
        });
        // like a post, or unlike it with POST_FABULOUS_ID
        s.ops.put("5588", call -> {
            JsonObject post = post(s, call.get("THREADID"));
            return toggleLike(s, call, "post", post.get("THREADID").getAsString(), post, "POST_FABULOUS_ID");
        });
        // like a reply, or unlike it with FABULOUS_ID
        s.ops.put("5571", call -> {
            JsonObject reply = s.find("replies", "POST_ID", call.get("POST_ID"));
            if (reply == null) {
                throw Call.fail("该回复不存在");
            }
            return toggleLike(s, call, "reply", reply.get("POST_ID").getAsString(), reply, "FABULOUS_ID");
        });
        // publish a post
        s.ops.put("3006", call -> {
            JsonObject user = call.user();
            JsonObject board = s.find("boards", "CID", call.need("CATEGORYID", "请选择论坛板块"));
            if (board == null) {
                throw Call.fail("论坛板块不存在");
            }
            JsonObject post = new JsonObject();
            post.addProperty("ID", s.nextId());
            post.addProperty("THREADID", s.nextId());
            post.add("UID", user.get("ID"));
            post.addProperty("TITLE", call.need("TITLE", "请输入帖子标题"));
            post.addProperty("CONTENT", call.need("CONTENT", "请输入帖子内容"));
            post.addProperty("CONTENT2", "");
            post.add("CATEGORYID", board.get("CID"));
            post.add("CATEGORYNAME", board.get("NAME"));
            post.addProperty("NICKNAME", call.has("NICKNAME") ? call.get("NICKNAME") : user.get("NICKNAME").getAsString());
            post.addProperty("HEADIMG", call.has("HEADIMG") ? call.get("HEADIMG") : user.get("HEADIMG").getAsString());
            post.addProperty("IMGS", call.get("IMGS"));
            post.addProperty("VIDEOS", call.get("VIDEOS"));
            post.addProperty("VIEWNUM", "0");
            post.addProperty("COMMENTNUM", "0");
            post.addProperty("FABULOUS", "0");
            post.addProperty("TYPE", 0);
            post.addProperty("CREATETIME", now());
            s.table("posts").add(0, post);
            call.msg = "发帖成功";
            return null;
        });
        // a video id and the upload credentials of the VOD service
        s.ops.put("1026", call -> {
            call.user();
            JsonObject data = new JsonObject();
            // The video id, upload address and upload auth are made-up strings built from the next
            // id and random digits; no VOD service is asked for them.
            String vid = "vid" + s.nextId();
            data.addProperty("VIDEOID", vid);
            data.addProperty("ALIVIDEOID", vid);
            data.addProperty("VIDEOURL", vid);
            data.addProperty("UPLOADADDRESS", "stand-in-address-" + vid);
            data.addProperty("UPLOADAUTH", "stand-in-auth-" + s.randomDigits(8));
            return data;
        });
        // credentials for playing a video
        s.ops.put("1025", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("ENDPOINT", s.url());
            data.addProperty("ACCESSKEYID", "stand-in-key-" + s.randomDigits(8));
            data.addProperty("ACCESSKEYSECRET", "stand-in-secret-" + s.randomDigits(8));
            data.addProperty("SECURITYTOKEN", "stand-in-token-" + s.randomDigits(8));
            data.addProperty("BUCKET", "vod");
            data.addProperty("EXPIRE", 3600);
            return data;
        });
        // update check: the newest app above VERSION, else none
        s.ops.put("5579", call -> {
            JsonObject newest = null;
            int mine = call.has("VERSION") ? Integer.parseInt(call.get("VERSION")) : 0;
            for (JsonObject version : s.table("versions")) {
                int code = version.get("VERSION").getAsInt();
                if (code > mine && (newest == null || code > newest.get("VERSION").getAsInt())) {
                    newest = version;
                }
            }
            call.msg = newest == null ? "已是最新版本" : "发现新版本";
            return newest == null ? new JsonObject() : newest.deepCopy();
        });
    }

    private static Object toggleLike(StandInServer s, Call call, String kind, String id, JsonObject row, String idKey) {
        String me = call.user().get("ID").getAsString();
        JsonObject like = like(s, me, kind, id);
        if (call.has(idKey)) {
            if (like != null) {
                s.table("likes").remove(like);
                count(row, "FABULOUS", -1);
            }
            call.msg = "取消点赞成功";
            return null;
        }
        if (like == null) {
            like = new JsonObject();
            like.addProperty("ID", s.nextId());
            like.addProperty("UID", me);
            like.addProperty("KIND", kind);
            like.addProperty("OBJID", id);
            s.table("likes").add(like);
            count(row, "FABULOUS", 1);
        }
        call.msg = "点赞成功";
        JsonObject data = new JsonObject();
        data.add(idKey, like.get("ID"));
        return data;
    }

    /** Adds to a count, keeping it a string as the row holds it, or a number. */
    private static void count(JsonObject row, String field, int by) {
        int value = row.get(field).getAsInt() + by;
        if (row.get(field).getAsJsonPrimitive().isString()) {
            row.addProperty(field, String.valueOf(value));
        } else {
            row.addProperty(field, value);
        }
    }

    private static JsonObject post(StandInServer s, String threadId) {
        JsonObject post = s.find("posts", "THREADID", threadId);
        if (post == null) {
            throw Call.fail("该帖子不存在");
        }
        return post;
    }

    private static JsonObject like(StandInServer s, String uid, String kind, String id) {
        for (JsonObject like : s.where("likes", "UID", uid)) {
            if (like.get("KIND").getAsString().equals(kind) && like.get("OBJID").getAsString().equals(id)) {
                return like;
            }
        }
        return null;
    }

    private static JsonObject favourite(StandInServer s, String uid, String type, String id) {
        for (JsonObject row : s.where("favourites", "UID", uid)) {
            if (row.get("TYPE").getAsString().equals(type) && row.get("ID").getAsString().equals(id)) {
                return row;
            }
        }
        return null;
    }
}
