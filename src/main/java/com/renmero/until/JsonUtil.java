/*
 * Builds JSON strings for answer submissions, adding the uid and lkey read from SPUtils storage
 * through the application context. It also parses replies into beans with Gson.
 */
package com.renmero.until;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renmero.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 用户体验，答题部分
     *
     * @param type     题目类型
     * @param result   选项是否正确
     * @param question 哪一道题
     */
    public static String getJson(String type, int result, int question) throws JSONException {
        // If nothing is stored, the value falls back to an empty string, so both keys are always
        // written.
        String uid = (String) SPUtils.get(MyApplication.getContext(), "uid", "");
        String lkey = (String) SPUtils.get(MyApplication.getContext(), "lkey", "");

        JSONObject jobj = new JSONObject();
        jobj.put("type", type);
        jobj.put("result", result);
        jobj.put("question_id", question);
        jobj.put("uid", uid);
        jobj.put("lkey", lkey);

        return jobj.toString();
    }

    public static String getJsonCompetition(int cid, int questionId, int result) throws JSONException {
        String uid = (String) SPUtils.get(MyApplication.getContext(), "uid", "");
        String lkey = (String) SPUtils.get(MyApplication.getContext(), "lkey", "");

        JSONObject jobj = new JSONObject();

        // The type is fixed here, unlike getJson where the caller passes it. The argument order is
        // cid, questionId, result, which differs from getJson's result, question order.
        jobj.put("type", "contest_answer");
        jobj.put("cid", cid);
        jobj.put("question_id", questionId);
        jobj.put("result", result);
        jobj.put("uid", uid);
        jobj.put("lkey", lkey);

        return jobj.toString();
    }

    /**
     * 把服务器的回复解析成bean；回复为空或不是这个结构的JSON（如错误页）时返回null
     */
    public static <T> T fromJson(Gson gson, String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
