package com.bralelia.viva.asynctask;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's two kinds of backend request, both POSTs: form fields, or a JSON body. A JSON body is
 * either handed in ready under AQuery's "%entity" key, or made from the fields given.
 */
public class AqueryTask {

    private AQuery aq;

    public AqueryTask(Context context) {
        aq = new AQuery(context);
    }

    public void sendRequest(String url, HashMap<String, String> params, Class<JSONObject> type, AjaxCallback<JSONObject> callback) {
        aq.ajax(url, params, type, callback);
    }

    public void sendPostObjectRequest(String url, Map<String, Object> params, Class<JSONObject> type, AjaxCallback<JSONObject> callback) {
        if (!params.containsKey("%entity")) {
            Map<String, Object> body = new HashMap<String, Object>();
            body.put("%entity", new StringEntity(new JSONObject(params).toString(), "UTF-8"));
            params = body;
        }
        aq.ajax(url, params, type, callback.header("Content-Type", "application/json"));
    }
}
