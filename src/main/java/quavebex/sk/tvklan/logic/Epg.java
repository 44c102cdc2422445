/*
 * Pairs one date string with the raw JSON array of programme entries for that day. getEpgList
 * rebuilds a new list of ChannelEpg objects from the array on every call, so after
 * setEpgJsonArray, later calls reflect the new array.
 */
package quavebex.sk.tvklan.logic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Epg {

	private String date;
	private JSONArray epgJsonArray;
	
	public Epg(String date, JSONArray jsonArray) {
		this.date = date;
		this.epgJsonArray = jsonArray;
	}
	
	public String getDate() {
		return this.date;
	}
	
	public JSONArray getEpgJsonArray() {
		return epgJsonArray;
	}
	
	public ArrayList<ChannelEpg> getEpgList() throws JSONException {
		ArrayList<ChannelEpg> list = new ArrayList<ChannelEpg>();
		
		for (int i = 0; i < this.epgJsonArray.length(); i++) {
			list.add(new ChannelEpg(epgJsonArray.getJSONObject(i)));
		}
		
		return list;
	}
	
	public void setEpgJsonArray(JSONArray epgJsonArray) {
		this.epgJsonArray = epgJsonArray;
	}
}
