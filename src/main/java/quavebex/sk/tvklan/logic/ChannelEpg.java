/*
 * Reads one programme's fields from a JSON object; nothing is parsed or converted after
 * construction.
 */
package quavebex.sk.tvklan.logic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One programme. Times are "yyyy-MM-dd'T'HH:mm:ssZ" strings as the API sends them.
 */
public class ChannelEpg {

	private String contentId;
	private String startTime;
	private String stopTime;
	private String title;
	private String description;
	private boolean archived;

	public ChannelEpg(JSONObject jsonObject) throws JSONException {
		contentId = jsonObject.optString("content_id");
		// start and stop are the required keys, so getString throws JSONException and the
		// programme is rejected when either is missing. The other fields use opt defaults, and
		// archived is false when it is absent.
		startTime = jsonObject.getString("start");
		stopTime = jsonObject.getString("stop");
		title = jsonObject.optString("title");
		description = jsonObject.optString("description");
		archived = jsonObject.optBoolean("archived");
	}

	public String getContentId() {
		return contentId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isArchived() {
		return archived;
	}
}
