package app.downloads

import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.android.volley.Response
import org.json.JSONObject

/**
 * Built the same way as VideoListRequest; the two differ only by type.
 */
class VideoListPageRequest(private val requestUrl: String, private val params: HashMap<String, String?>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(1, requestUrl, params, listener, errorListener)
