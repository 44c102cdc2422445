/*
 * Parses one stream entry from JSON into a playable URL, a human-readable quality label, an
 * optional cache server description and a numeric quality mark.
 */
package quavebex.sk.tvklan.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class Stream {

	private String url ;
	private String quality ;
	private String distance ;
	private String server ;
	private String service;
	private int qualityMark ;

	/**
	 * Basic constructor
	 * @param jsonObject stream description
	 * @throws JSONException
	 */
	public Stream(JSONObject jsonObject) throws JSONException {
		url = jsonObject.getString("url");
		// Playback code reads this field through getUrl, so any "hls" scheme is rewritten to http
		// here, before the rest of the entry is parsed.
		if (url.startsWith("hls")) {
			url = replaceHlsWithHttp(url);
		}
		this.quality = jsonObject.optString("quality_human");
		if(jsonObject.has("quality_id")) {
			int qualityId = jsonObject.getInt("quality_id");
			int resolution = jsonObject.getInt("resolution");
			// The mark is computed only when quality_id is present, and resolution is then
			// required as well; for example resolution 1080 with quality_id 3 gives 1 + 4 = 5,
			// while 720 or any other resolution adds nothing.
			qualityMark = 0;
			if (resolution == 720)
				qualityMark += 0;
			else if (resolution == 1080)
				qualityMark += 1;
			switch (qualityId) {
			case 1:
				qualityMark += 0;
				break;
			case 2:
				qualityMark += 2;
				break;
			case 3:
				qualityMark += 4;
				break;
			// An unknown quality_id resets the mark to 0, discarding the resolution bonus.
			default:
				qualityMark = 0;
				break;
			}
		}
		// Without a cache object, distance, server and service are all null.
		if (jsonObject.has("cache")) {
			JSONObject cache = jsonObject.getJSONObject("cache");
			this.distance = cache.getString("distance");
			this.server = cache.getString("name");
			this.service = cache.getString("service");
		} else {
			this.distance = null ;
			this.server = null ;
			this.service = null ;
		}
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getQuality() {
		return quality;
	}
	
	public String getServer() {
		return server;
	}
	
	public String getDistance() {
		return distance;
	}
	
	public String getService() {
		return service;
	}
	
	public int getQualityMark() {
		return qualityMark;
	}
	
	public String replaceHlsWithHttp(String url) {
		return "http"+url.substring(url.indexOf(":"));
	}
}
