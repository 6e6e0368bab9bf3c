package app.downloads

import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import d.b.a.p
import org.json.JSONObject

/**
 * Adds no behaviour; ApiRequest is constructed with 1 and these params.
 */
class VideoListRequest(private val requestUrl: String, private val params: HashMap<String, String?>, listener: p.b_2<JSONObject>, errorListener: p.a_2) : ApiRequest(1, requestUrl, params, listener, errorListener)
