/*
 * Holds the app settings parsed from one JSON object: welcome flag, mode, guest, default language
 * id, theme colors, logos, welcome background, debug flag, a language list and a raw color object.
 * The default language is looked up by comparing its id with each Language's short name.
 */
package quavebex.sk.tvklan.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsData {

	public boolean welcomeScreen ;
	private String mode;
	private String guest;
	private String defaultLanguageId;
	private String logoDark;
	private String logoLight;
	private String backgroundImage;
	private String color1;
	private String color2;
	private ArrayList<Language> languages ;
	private boolean debugMode ;
	private JSONObject colorJson;
	
	/**
	 * Only mode is set here, so languages stays null and the language lookups below need an object
	 * built by the JSON constructor.
	 */
	public SettingsData(String mode) {
		welcomeScreen = false;
		this.mode = mode;
		debugMode = false;
	}
	
	public SettingsData(JSONObject jsonObject) throws JSONException {
		welcomeScreen = false;
		// The welcome screen is on only when "welcome" is the string value "1"; for example "0" or
		// a missing key leave it off.
		if (jsonObject.has("welcome") && jsonObject.optString("welcome", "0").equals("1")) {
			welcomeScreen = true ;
		}
		if (jsonObject.has("mode")) {
			this.mode = jsonObject.getString("mode");
		} else {
			this.mode = Constants.MODE_TV;
		}
		guest = jsonObject.optString("guest");
		// default_language_id, color_1, color_2, welcome_src and color are read with getString or
		// getJSONObject, which throw JSONException when the key is missing; guest and the two
		// logos fall back to "" through optString.
		defaultLanguageId = jsonObject.getString("default_language_id");
		color1 = jsonObject.getString("color_1");
		color2 = jsonObject.getString("color_2");
		logoDark = jsonObject.optString("logo_dark_theme");
		logoLight = jsonObject.optString("logo_light_theme");
		backgroundImage = jsonObject.getString("welcome_src");
		// Debug mode is on only when debug_mode exists and getBoolean reads it as true.
		debugMode = (!jsonObject.has("debug_mode") || !jsonObject.getBoolean("debug_mode")) ? false : true;
		languages = new ArrayList<Language>(); 
		if(jsonObject.has("language")) {
			JSONArray language = jsonObject.getJSONArray("language");
			for (int j = 0; j < language.length(); j++) {
				JSONObject lang = language.getJSONObject(j);
				languages.add(new Language(lang));
			}
		}
		colorJson = jsonObject.getJSONObject("color");
	}

	public String getMode() {
		return this.mode;
	}
	
	public String getGuest() {
		return guest;
	}

	public String getDefaultLanguageId() {
		return defaultLanguageId;
	}

	public String getLogoDark() {
		return logoDark;
	}
	
	public String getLogoLight() {
		return logoLight;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public String getColor1() {
		return color1;
	}

	public String getColor2() {
		return color2;
	}
	
	/**
	 * Does a linear scan and returns the first language whose short name equals the default id, or
	 * null when none matches.
	 */
	public Language getDefaultLanguage() {
		for (int i = 0; i < languages.size(); i++) {
			if(getDefaultLanguageId().equals(languages.get(i).getNameShort())){
				return languages.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Same scan as getDefaultLanguage but returns the index, for example 1 if the second entry
	 * matches, or -1 when none does.
	 */
	public int getDefaultLanguagePosition() {
		for (int i = 0; i < languages.size(); i++) {
			if(defaultLanguageId.equals(languages.get(i).getNameShort())){
				return i;
			}
		}
		return -1;
	}
	
	public Language getLanguage(int position) {
		return languages.get(position);		
	}

	public ArrayList<Language> getLanguages() {
		return languages;
	}

	public boolean isDebugMode() {
		return debugMode;
	}
 public JSONObject getColorJson(){
	 return colorJson;
 }
}
