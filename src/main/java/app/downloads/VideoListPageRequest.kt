package app.downloads

import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import d.b.a.p
import org.json.JSONObject

/**
 * Built the same way as VideoListRequest; the two differ only by type.
 */
class VideoListPageRequest(private val requestUrl: String, private val params: HashMap<String, String?>, listener: p.b_2<JSONObject>, errorListener: p.a_2) : ApiRequest(1, requestUrl, params, listener, errorListener)
