/*
 * Holds one language entry read from JSON: a numeric id, full and short names, welcome and room
 * texts, and two icon values. Every field is read with optInt or optString, so a missing key gives
 * 0 or an empty string instead of failing, and the declared JSONException is never raised by this
 * constructor. The getters return the stored values unchanged.
 */
package quavebex.sk.tvklan.logic;

import org.json.JSONException;
import org.json.JSONObject;

public class Language {
	private int id;
	private String name;
	private String nameShort;
	private String welcomeTitle;
	private String roomText;
	private String welcomeText;
	private String iconActive;
	private String iconInactive;

	public Language(JSONObject json) throws JSONException {
		this.id = json.optInt("language_id");
		this.name = json.optString("name");
		this.nameShort = json.optString("name_short");
		this.welcomeTitle = json.optString("welcome_title");
		this.roomText = json.optString("room_text");
		this.welcomeText = json.optString("welcome_text");
		this.iconActive = json.optString("icon_active");
		this.iconInactive = json.optString("icon_inactive");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameShort() {
		return nameShort;
	}

	public String getWelcomeTitle() {
		return welcomeTitle;
	}

	public String getRoomText() {
		return roomText;
	}

	public String getWelcomeText() {
		return welcomeText;
	}

	public String getIconActive() {
		return iconActive;
	}

	public String getIconInactive() {
		return iconInactive;
	}

}
