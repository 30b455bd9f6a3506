package org.renbenex.medtracker.tips;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.http.MTHttpConnection;

/**
 * Downloads helpful tips from the server by circumstance. Subclasses choose and count them.
 */
public class MTTipsManager {

	protected MTTipsManager() {
	}

	/**
	 * GET with the comma-separated circumstances and a limit (-1 for all); the server answers
	 * {"status_code":0,"data":[tip, ...]}. The listener is called on the main thread with the
	 * tips, or with null when they could not be loaded.
	 */
	public void downloadTips(final String circumstances, final int limit, final MTTipsListener listener) {
		new MHAsyncTask<List<MTTip>>() {
			@Override
			public List<MTTip> doInBackground() {
				try {
					Map<String, String> params = MTAccountManager.getInstance().getRequestParams();
					params.put("circumstances", circumstances);
					params.put("limit", String.valueOf(limit));
					String response = new MTHttpConnection().doRequest(MTC.url.getTipsUrl(), "GET", params,
							MTAccountManager.getInstance().getRequestHeaders(), null);
					JSONObject json = new JSONObject(response == null ? "{}" : response);
					if (json.optInt("status_code", -1) != 0) {
						return null;
					}
					JSONArray data = json.getJSONArray("data");
					List<MTTip> tips = new ArrayList<MTTip>();
					for (int i = 0; i < data.length(); i++) {
						tips.add(new MTTip(data.getJSONObject(i)));
					}
					return tips;
				} catch (MHHapiException e) {
					MTDebug.log("Tips request failed: " + e);
				} catch (JSONException e) {
					MTDebug.log("Tips not readable: " + e);
				}
				return null;
			}

			@Override
			public void onPostExecute(List<MTTip> tips) {
				if (listener != null) {
					listener.onTipsReceived(tips, tips == null ? null : circumstances);
				}
			}
		}.execute();
	}
}
