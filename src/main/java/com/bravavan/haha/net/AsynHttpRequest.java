/*
 * Sends signed form POSTs through a shared Volley queue and turns the server's JSON envelope into
 * listener calls. httpPost adds TIMESTAMP, UID, TOKEN and SIGN to the caller's map and queues the
 * request. Its two Volley callbacks first dismiss the optional dialog and then call
 * JsonHttpRepSuccessListener or JsonHttpRepFailListener, falling back to
 * DefaultHttpRepErrorListener when no fail listener is given. A CODE of -2 also wipes stored
 * preferences and restarts at MainActivity. killRequest cancels requests by their URL tag, and
 * getUUID makes the id that httpPost returns.
 */
package com.bravavan.haha.net;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.activity.MainActivity;
import com.bravavan.haha.tools.MyPreferences;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyDialog;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AsynHttpRequest {
    /**
     * Mutable, process-wide switch read by both callbacks; when true, parse and network exceptions
     * print their stack traces.
     */
    public static boolean DEBUG = true;

    /**
     * Returns at once with a fresh id from getUUID. The reply reaches the listeners later, through
     * the Volley callbacks below.
     */
    public static <T> String httpPost(final MyDialog pd, final Context context, String URL,
                                      final Map<String, String> reqBean, final Class<T> clazz,
                                      final JsonHttpRepSuccessListener<T> successListener,
                                      final JsonHttpRepFailListener errorListener) {
        // The dialog is shown only if it is not already showing, and both callbacks dismiss it, so
        // it closes whichever way the request ends.
        if (null != pd && !pd.isShowing()) {
            pd.show();
        }
        // Seconds since the epoch as a decimal string, e.g. 1234567 ms becomes "1234". The put
        // changes the caller's map, so reqBean must be modifiable.
        reqBean.put("TIMESTAMP", String.valueOf(System.currentTimeMillis() / 1000));
        // reqBean must hold an OP entry, or get returns null and equals throws
        // NullPointerException. Only when OP is 5556 is UID left out of both the request and the
        // signature.
        if (!reqBean.get("OP").equals("5556")) {
            reqBean.put("UID", MyPreferences.getInstance(context).getUserId());
        }
        reqBean.put("TOKEN", MyPreferences.getInstance(context).getToken());
        // SIGN is computed after TIMESTAMP, UID and TOKEN are in the map and before SIGN itself is
        // added, so the signature covers them; a put moved below this line would be sent unsigned.
        String sign = Utils.getSign(reqBean);
        reqBean.put("SIGN", sign);
        Utils.loge("REQUEST->" + URL);
        RequestQueue rq = RequestQueueFactory.getInstance(context)
                .getRequestQueue();
        MyStringRequest request = new MyStringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (null != pd && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Utils.e("result", "RESPONSE->" + response);
                        JSONObject jsonObj = null;

                        try {
                            // A body that is not a JSON object throws here and is handled by the
                            // catch block.
                            jsonObj = new JSONObject(response.trim());
                            Object jo;
                            if (jsonObj.has("DATA")) {
                                // DATA is read as a string and parsed again, so jo becomes a
                                // JSONObject, JSONArray, String, number, Boolean or
                                // JSONObject.NULL depending on its text; without DATA the whole
                                // envelope is used.
                                jo = new JSONTokener(jsonObj.optString("DATA")).nextValue();
                            } else {
                                jo = jsonObj;
                            }
                            // optString returns an empty string for a missing key, so a reply
                            // without CODE takes the failure branch with status "".
                            String status = jsonObj.optString("CODE");
                            String remark = jsonObj.optString("MSG");
                            // When ROWS is present, its string value replaces MSG as the remark
                            // handed to the listener.
                            if (jsonObj.has("ROWS")) {
                                remark = jsonObj.optString("ROWS");
                            }
                            // With no success listener the reply is parsed but delivered to
                            // nobody, and the -2 reset below is skipped as well.
                            if (successListener != null) {
                                // Example: {"CODE":"200","MSG":"ok","DATA":{"ID":"7"}} makes jo a
                                // JSONObject, Gson maps it onto clazz, and the listener gets that
                                // object with remark "ok". Only this JSONObject branch uses clazz.
                                if ("200".equals(status)) {
                                    if (jo != null && jo != JSONObject.NULL) {
                                        if (jo instanceof JSONObject) {
                                            successListener.onRequestSuccess(new Gson()
                                                    .fromJson(jo.toString().trim(), clazz), remark);
                                        } else if (jo instanceof JSONArray) {
                                            JSONArray jsonArray = (JSONArray) jo;
                                            // These casts to T are unchecked because of erasure,
                                            // so nothing fails here. A caller whose T does not
                                            // match the shape of DATA gets a ClassCastException
                                            // only where it uses the value.
                                            successListener.onRequestSuccess((T) jsonArray, remark);
                                        } else if (jo instanceof String) {
                                            String string = (String) jo;
                                            successListener.onRequestSuccess((T) string, remark);
                                        } else if (jo instanceof Integer) {
                                            Integer integer = (Integer) jo;
                                            successListener.onRequestSuccess((T) integer, remark);
                                        } else {
                                            // Any other value, such as a Boolean or a non-Integer
                                            // number, is passed through the same unchecked cast.
                                            successListener.onRequestSuccess((T) jo, remark);
                                        }
                                    } else {
                                        // CODE 200 with a missing or JSON-null DATA delivers null,
                                        // so success handlers must accept t == null.
                                        successListener.onRequestSuccess(null, remark);
                                    }
                                } else {
                                    // Receives the raw CODE string and the remark. It runs before
                                    // the -2 reset below.
                                    successListener.onRequestFail(status, remark);
                                    // "-2": the login is no longer valid, reset and restart the app
                                    if ("-2".equals(status)) {
                                        // The been-pushed flag limits the reset to one run: it is
                                        // set at the end of this block, so later -2 replies skip
                                        // the block until the flag is cleared.
                                        if (!MyPreferences.getInstance(context).getBeenPushed()) {
                                            PushManager.stopWork(context);
                                            // clear() runs before setGuide and setBeenPushed so
                                            // that those two flags survive the wipe; swapping the
                                            // order would erase them and let the reset run again.
                                            MyPreferences.getInstance(context).clear();
                                            context.startActivity(new Intent(context,
                                                    MainActivity.class));
                                            MyPreferences.getInstance(context).setGuide(true);
                                            MyPreferences.getInstance(context).setBeenPushed(true);
                                            App.getInstance().exit();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Every exception lands here, whether it comes from parsing, from Gson
                            // or from inside the success listener.
                            if (DEBUG) {
                                e.printStackTrace();
                            }

                            if (errorListener != null) {
                                // The failure is reported with isNoNet false, status 200 and the
                                // trimmed body bytes, because the HTTP exchange itself succeeded.
                                errorListener.onError(false, 200, response.trim().getBytes(), null);
                            } else {
                                new DefaultHttpRepErrorListener(context).onError(false, 200,
                                        response.trim().getBytes(), null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != pd && pd.isShowing()) {
                    pd.dismiss();
                }
                if (DEBUG) {
                    error.printStackTrace();
                }
                if (errorListener != null) {
                    // networkResponse is null when no HTTP response arrived, for example on a
                    // timeout or with no connection. That case is reported as isNoNet true, status
                    // -1 and no data or headers.
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        errorListener.onError(false, response.statusCode,
                                response.data, response.headers);
                    } else {

                        errorListener.onError(true, -1, null, null);

                    }

                } else {
                    // The fallback listener ignores all of its arguments, so the split by status
                    // below only matters for a caller-supplied errorListener.
                    DefaultHttpRepErrorListener myErrorListener = new DefaultHttpRepErrorListener(
                            context);
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        myErrorListener.onError(false, response.statusCode,
                                response.data, response.headers);
                    } else {
                        myErrorListener.onError(true, -1, null, null);
                    }
                }

            }
        }) {

            // Volley form-encodes this map as the POST body. It is the same reqBean instance, so
            // the TIMESTAMP, UID, TOKEN and SIGN entries added above are sent too.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return reqBean;
            }
        };
        String requestNum = getUUID();
        // A 30000 ms timeout with 0 retries, so the backoff multiplier of 2 never comes into play
        // and a timeout fails on the first attempt.
        rq.add(request).setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2));
        return requestNum;

    }

    /**
     * Volley cancels requests whose tag equals URL, and cancelled requests reach neither callback.
     * Requests not tagged with this exact string are left alone.
     */
    public static void killRequest(Context context, String URL) {
        RequestQueue rq = RequestQueueFactory.getInstance(context)
                .getRequestQueue();
        rq.cancelAll(URL);
    }

    /**
     * A random version-4 UUID in its standard 36-character text form.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

}
