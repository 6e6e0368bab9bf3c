package app.downloads

import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject

/**
 * Adds no behaviour; ApiRequest is constructed as a POST with these params.
 */
class VideoListRequest(requestUrl: String, params: HashMap<String, String?>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(Request.Method.POST, requestUrl, params, listener, errorListener)
