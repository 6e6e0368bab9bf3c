/*
 * Declares a POST variant of ApiRequest with the given params and listeners; loadVideos uses it
 * for first and retried page loads.
 */
package app.downloads

import com.calvolia.samrajya.gujaratistatus.utilsfile.ApiRequest
import com.android.volley.Request
import com.android.volley.Response
import org.json.JSONObject

class VideoListPageRequest(requestUrl: String, params: HashMap<String, String?>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : ApiRequest(Request.Method.POST, requestUrl, params, listener, errorListener)
