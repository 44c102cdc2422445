/*
 * Keeps Epg days in the order added and finds one by exact date-string match. With duplicate dates
 * the first one added is returned, and an unknown date returns null.
 */
package quavebex.sk.tvklan.logic;

import java.util.ArrayList;

public class EpgList {

	private ArrayList<Epg> epgs;

	public EpgList() {
		epgs = new ArrayList<Epg>();
	}

	public void add(Epg epg) {
		this.epgs.add(epg);
	}

	public Epg getEpg(String date) {
		for (int i = 0; i < epgs.size(); i++) {
			if (date.equals(epgs.get(i).getDate())) {
				return epgs.get(i);
			}
		}

		return null;
	}
}
