package app.downloads

import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.android.volley.Response
import org.json.JSONObject

/**
 * Adds no behaviour; ApiRequest is constructed with 1 and these params.
 */
class VideoListRequest(private val requestUrl: String, private val params: HashMap<String, String?>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(1, requestUrl, params, listener, errorListener)
