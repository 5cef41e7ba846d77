/*
 * Puts the three strings into one JSON object under the keys type, uid and lkey, and returns its
 * text.
 */
package com.renmero.until;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJson {

	public static String getJson(String type,String uid,String lkey) throws JSONException {
		JSONObject jobj = new JSONObject();
		jobj.put("type", type);
		jobj.put("uid", uid);
		jobj.put("lkey", lkey);
		return jobj.toString();
	}

}
