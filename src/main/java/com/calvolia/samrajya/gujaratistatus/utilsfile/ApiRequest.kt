package com.calvolia.samrajya.gujaratistatus.utilsfile

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * Sends the params map as the form fields of the request and hands the answer, parsed into a
 * JSONObject, to the listener. An answer that is not JSON goes to the error listener.
 */
open class ApiRequest(
    method: Int,
    url: String,
    private val params: Map<String, String?>,
    private val listener: Response.Listener<in JSONObject>?,
    errorListener: Response.ErrorListener?
) : Request<JSONObject>(method, url, errorListener) {

    override fun getParams(): Map<String, String?> {
        return params
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))
            Response.success(JSONObject(String(response.data, charset)), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        listener?.onResponse(response)
    }
}
