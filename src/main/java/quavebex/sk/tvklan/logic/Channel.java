/*
 * Parses a channel record from a JSON object, including the Stream objects built from its
 * "streams" array.
 */
package quavebex.sk.tvklan.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

	private String contentId;
	private String name;
	private String logoUrl;
	private String snapshotUrl;
	private boolean adult;
	private boolean archiveAvailable;
	/**
	 * Initialised here, so getStreams returns an empty list rather than null when the JSON has no
	 * streams.
	 */
	private ArrayList<Stream> streams = new ArrayList<Stream>();

	public Channel(JSONObject jsonObject) throws JSONException {
		// Only content_id is required: getString throws JSONException when it is missing, while
		// the opt calls fall back to defaults.
		contentId = jsonObject.getString("content_id");
		name = jsonObject.optString("name");
		logoUrl = jsonObject.optString("logo");
		snapshotUrl = jsonObject.optString("snapshot");
		adult = jsonObject.optBoolean("adult");
		archiveAvailable = jsonObject.optBoolean("archive");
		JSONArray streamArray = jsonObject.optJSONArray("streams");
		if (streamArray != null) {
			for (int i = 0; i < streamArray.length(); i++) {
				// A stream entry that is not an object makes getJSONObject throw, which aborts
				// building the whole channel.
				streams.add(new Stream(streamArray.getJSONObject(i)));
			}
		}
	}

	public String getContentId() {
		return contentId;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getSnapshotUrl() {
		return snapshotUrl;
	}

	public boolean isAdult() {
		return adult;
	}

	public boolean isArchiveAvailable() {
		return archiveAvailable;
	}

	public ArrayList<Stream> getStreams() {
		return streams;
	}
}
