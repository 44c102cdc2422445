/*
 * Shared literal values the rest of the app keys on: preference keys, intent extra names, JSON
 * field names, server function names, fixed request values, timing and count limits, date formats
 * and small integer codes. There is no behavior here, so members only connect through the text or
 * number they hold. Changing a string value changes what is written or looked up under that key
 * everywhere it is used. The four date formatters are single instances created once when the class
 * loads and shared by every caller.
 */
package quavebex.sk.tvklan.logic;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

	public static final String SHARED_PREFERENCES = "preferences";
	public static final String PASSWORD = "YOUR_PASSWORD";
	public static final String LOGIN = "#register";
	/**
	 * Package-private. Device.getDevice writes it as the "service" field of the device JSON.
	 */
	static final String SERVICE = "OTT";
	
	public static final String AUDIO_TRACK_MIME_TYPE_MP4A = "mp4a";
	
	/**
	 * Extra names for passing one archive item between screens: its JSON content, its title and
	 * its description, each under its own key.
	 */
	public static final String INTENT_ARCHIVE_JSON = "ArchiveContent";
	public static final String INTENT_ARCHIVE_TITLE = "ArchiveItemTitle";
	public static final String INTENT_ARCHIVE_DESCRIPTION = "ArchiveItemDesc";
	
	/**
	 * Field names used when building or reading JSON. The literal "type" matches the key
	 * Device.getDevice writes directly without using this constant.
	 */
	public static final String JSON_TYPE = "type";
	public static final String JSON_DEVICE = "device";
	public static final String JSON_MAC_ADDRESS = "mac_address";
	public static final String JSON_VOUCHER = "voucher";
	public static final String JSON_USERNAME = "username";
	public static final String JSON_SORT = "sort";
	public static final String JSON_LIMIT = "limit";
	public static final String JSON_OFFSET = "offset";
	public static final String JSON_SEARCH_FULLTEXT = "search_fulltext";
	public static final String JSON_PROGRAMME_DESC = "programme_desc";
	public static final String JSON_FROM_EPG = "from_epg";
	public static final String JSON_TO_EPG = "to_epg";
	public static final String JSON_NEXT = "next";
	public static final String JSON_FROM = "from";
	public static final String JSON_TO = "to";
	public static final String JSON_FROM_PLAY = "from_play";
	public static final String JSON_TO_PLAY = "to_play";
	public static final String JSON_CHANNEL_ID = "channel_id";
	public static final String JSON_STREAM = "stream";
	public static final String JSON_GENRE = "genre";
	public static final String JSON_SERIES = "series";
	public static final String JSON_SEASON = "season";
	public static final String JSON_CHANNELS = "channels";
	public static final String JSON_FUNCTION = "function";
	
	/**
	 * Each FUNCTION_ value is a distinct string, and its exact text, including case, is what gets
	 * sent, so spelling matters.
	 */
	public static final String FUNCTION_REGISTER = "Register";
	public static final String FUNCTION_GET_MY_ACCOUNT_INFO = "MwGetMyAccountInfo";
	public static final String FUNCTION_UNREGISTER_DEVICE = "MwUnregisterDevice";
	public static final String FUNCTION_CHANNEL_LIST = "ChannelList";
	public static final String FUNCTION_CHANNEL_EPG = "ChannelEpg";
	public static final String FUNCTION_ACTUAL_EPG = "ActualEpg";
	public static final String FUNCTION_GET_PING_DEVICE = "MwGetPingDevice";
	public static final String FUNCTION_GET_CONTENT_ARCHIVE = "GetContentArchive";
	public static final String FUNCTION_GET_ARCHIVE_MAIN = "ArchiveBrowserMain";
	public static final String FUNCTION_GET_GENRES = "ArchiveBrowserGenres";
	public static final String FUNCTION_GET_ARCHIVE_SERIES = "ArchiveBrowserSeries";
	public static final String FUNCTION_GET_ARCHIVE_SEASON = "ArchiveBrowserSeason";
	public static final String FUNCTION_GET_SETTINGS = "MwGetSettings";
	public static final String FUNCTION_GET_VOUCHER = "MwGetVoucher";

	
	/**
	 * The only two values defined here for a "type" field.
	 */
	public static final String TYPE_TV = "tv";
	public static final String TYPE_RADIO = "radio";	
	
	public static final String PROGRAMME_DESC = "all";
	
	public static final String NOTIFY_SERVER_INIT = "INIT";
	public static final String NOTIFY_SERVER_MSG = "MSG";
	public static final String TAG_NOTIFY_SERVER_FRAGMENT = "NotifyServer";
	public static final int MESSAGE_ICON_INFO = 0;
	
	/**
	 * Prefix text including the colon, so a plain "rtp" without the colon does not equal it.
	 */
	public static final String PLAY_START_STRING = "rtp:";	
	
	/**
	 * PREF_LOGIN holds "username", the same text as JSON_USERNAME, but the two constants name keys
	 * in different places and do not depend on each other.
	 */
	public static final String PREF_PASSWORD = "password"; 
	public static final String PREF_LOGIN = "username";
	public static final String PREF_API_IP = "apiIp";
	public static final String PREF_CHANNEL_ID = "channelId";
	public static final String PREF_PLAY_TV = "tvPlay";
	public static final String PREF_FIRST_START = "firstStart";
	public static final String PREF_REGISTERED = "registered";
	public static final String PREF_MAXIM_REG = "maximReg";
	public static final String PREF_HAS_LOGIN = "hasLogin";
	public static final String PREF_DEFAULT_STREAM_QUALITY = "defaultQuality";
	public static final String PREF_PARENTAL_CONTROL_PIN = "parentalControlPIN";
	public static final String PREF_ACTIVE_PARENTAL_CONTROL = "isActiveLock";
	
	/**
	 * The text of MODE_TV is "telco", not "tv", so compare against the constant and not its name.
	 */
	public static final String MODE_TV = "telco";
	public static final String MODE_HOSPITALITY = "hospitality";
	
	/**
	 * Taken as milliseconds, 5000 and 10000 are 5 and 10 seconds; the second is a long, the first
	 * an int.
	 */
	public static final int ARCHIVE_CONTROLS_TIMEOUT = 5000;
	public static final long ARCHIVE_REWIND_MS = 10000;
	public static final int ARCHIVE_ITEM_COUNT = 24;
	public static final int ARCHIVE_LAST_COUNT = 18;
	
	public static final String DEFAULT_IP_ADDRESS = "ott.example:180";
	
	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" followed by a numeric offset such as +0100. Locale.ENGLISH
	 * fixes the language of any month or day names.
	 */
	public static final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
	public static final SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	/**
	 * dayFormat prints the full English weekday name, and dateFormat prints a two-digit day, a
	 * short English month name and a four-digit year.
	 */
	public static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
	
	public static final int EPG_FRONT = 14;
	public static final int EPG_BACK = 21;
	public static final int EPG_NEXT = 5;
	/**
	 * Each CODE_ value is a distinct int from 0 to 17, with 13 not assigned, so a switch over them
	 * never has two labels with the same value.
	 */
	public static final int CODE_SETTINGS = 0;
	public static final int CODE_VOUCHER = 1;
	public static final int CODE_ARCHIVE = 2;
	public static final int CODE_MENU_CLOSE = 3;
	public static final int CODE_LEFT_MENU_CLOSE = 4;
	public static final int CODE_INFO_CLOSE = 5;
	public static final int CODE_QUALITY_CLOSE = 6;
	public static final int CODE_LANGUAGE_CLOSE = 7;
	public static final int CODE_HOSPITALITY_CLOSE = 8;
	public static final int CODE_ARROW_LEFT = 9;
	public static final int CODE_ARROW_RIGHT = 10;
	public static final int CODE_MENU_OPEN = 11;
	public static final int CODE_LEFT_MENU_OPEN = 12;
	public static final int CODE_QUALITY_LANG_OPEN = 14;
	public static final int CODE_ARROW_LEFT_IN = 15;
	public static final int CODE_ARROW_RIGHT_IN = 16;
	public static final int CODE_MENU_TV_CLOSE = 17;
}
