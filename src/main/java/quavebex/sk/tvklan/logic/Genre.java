/*
 * Reads a genre's id and title with getString, so a missing key throws JSONException and no Genre
 * is created.
 */
package quavebex.sk.tvklan.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class Genre {
	
	private String id;
	private String title;
	
	public Genre(JSONObject json) throws JSONException {
		this.id = json.getString("id");
		this.title = json.getString("title");
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
}
