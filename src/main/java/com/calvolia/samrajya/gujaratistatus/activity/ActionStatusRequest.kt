/*
 * Defines a POST request type that sends a form-parameter map to a URL and hands the JSON reply or
 * the error to the given listeners.
 */
package com.calvolia.samrajya.gujaratistatus.activity

import com.android.volley.Request
import com.android.volley.Response
import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest

import java.util.HashMap

import org.json.JSONObject

class ActionStatusRequest(url: String, params: HashMap<String, String>, listener: Response.Listener<JSONObject>, errorListener : Response.ErrorListener) : ApiRequest(
    Request.Method.POST,
    url ,
    params,
    listener,
    errorListener
)
