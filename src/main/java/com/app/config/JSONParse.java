package com.app.config;

import android.content.Context;

import com.quaratia.HttpParse;
import com.quaratia.JSONParser;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One request to the app's API: callers add parameters and execute(screen). A JSON answer goes to
 * onPostExecute(JSONObject), which hands a good one (holding node) to Responses under the "from"
 * tag and shows the server's message for any other; a request that got no JSON answer opens the
 * retry dialog.
 */
public class JSONParse extends HttpParse {

	String node = "";
	String from = "";
	AppConfig config;

	public JSONParse(Context context, boolean isPost, String url, String message, String node, String from) {
		super(context, isPost, url, message);
		this.node = node;
		this.from = from;
		config = new AppConfig(context);
	}

	public void addParams(String key, String value) {
		add(key, value);
	}

	public String getNode() {
		return node;
	}

	@Override
	public void onPostExecute(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		JSONObject response = AppConfig.JSONResponse(statusCode, responseBody, error);
		if (response.length() == 0 || response.optString("statusCode").equals("0")) {
			config.responseConfirmDialog(config.check_internet, config._retry, config._cancel, from, "ParseJson", getContext(), getObject(),
					getRequestParams(), isPost(), getUrl(), getProgressDialogMessage(), node);
		} else {
			onPostExecute(response);
		}
	}

	protected void onPostExecute(JSONObject json) {
		if (JSONParser.responseStatus(getContext(), json, node, true)) {
			Responses.webResponses(getObject(), json, node, from);
		}
	}
}
