package quavebex.sk.tvklan.logic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An archive browser entry: a programme, a series or a season ("type"). Programmes carry their
 * channel name and times; series and seasons have none, so getStart and getStop return null.
 */
public class ArchiveItem {

	private long id;
	private String type;
	private String title;
	private String description;
	private String channel;
	private String start;
	private String stop;
	private String image;
	private double score;
	private int seasonNumber;

	public ArchiveItem(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getLong("id");
		type = jsonObject.optString("type");
		title = jsonObject.optString("title");
		description = jsonObject.optString("description");
		channel = jsonObject.optString("channel");
		start = jsonObject.optString("start", null);
		stop = jsonObject.optString("stop", null);
		image = jsonObject.optString("image", null);
		score = jsonObject.optDouble("score", 0);
		seasonNumber = jsonObject.optInt("season");
	}

	/**
	 * A synthetic row with only a title, such as "Back".
	 */
	public ArchiveItem(String title) {
		this.title = title;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getChannel() {
		return channel;
	}

	public String getStart() {
		return start;
	}

	public String getStop() {
		return stop;
	}

	public String getImage() {
		return image;
	}

	public double getScore() {
		return score;
	}

	public int getSeasonNumber() {
		return seasonNumber;
	}

	public boolean isSeries() {
		return "series".equals(type);
	}

	public boolean isSeason() {
		return "season".equals(type);
	}
}
