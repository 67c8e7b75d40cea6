package com.bralelia.viva.asynctask;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's two kinds of backend request, both POSTs: form fields, or a JSON body handed in
 * under AQuery's "%entity" key.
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
        aq.ajax(url, params, type, callback.header("Content-Type", "application/json"));
    }
}
