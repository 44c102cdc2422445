/*
 * Lists the programmes that follow the first entry in a short mosaic list. Each row shows one
 * entry's start time, title and description. The list is held by reference, and setEpgs replaces
 * it, so getCount and getView read whatever list is current when they run. At most five rows are
 * shown.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.data.Colors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EpgMosaicBaseAdapter extends BaseAdapter {

	private Context context;
	private List<ChannelEpg> epgs;
	
	/**
	 * One pair of formatters per adapter, using the default locale. Start times are parsed with
	 * their offset and printed as HH:mm in the device's time zone.
	 */
	private SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
	private SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	
	public EpgMosaicBaseAdapter(Context context, List<ChannelEpg> epgs) {
		super();
		this.context = context;
		this.epgs = epgs;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked to read it. A single
		// entry also gives zero rows, since 1 - 1 = 0.
		if (epgs == null || epgs.isEmpty())
			return 0;
		
		// Rows read index position+1, so there is a row for each entry after the first, at most 5.
		// For example, with 3 entries rows 0 and 1 show entries 1 and 2.
		if (epgs.size() <= 5)
			return epgs.size() - 1;
		else
			return 5;
	}

	@Override
	public Object getItem(int position) {
		// No +1 shift here, unlike getView, so getItem(0) returns the first entry, which no row
		// displays.
		return epgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_epg_mosaic, parent, false);
		}
		
		TextView time = (TextView) convertView.findViewById(R.id.time_textView);
		TextView name = (TextView) convertView.findViewById(R.id.relation_name_textView);
		TextView desc = (TextView) convertView.findViewById(R.id.relation_desc_textView);
		
		time.setTextColor(Colors.mosaicTextHL);
		name.setTextColor(Colors.mosaicTextHL);
		desc.setTextColor(Colors.mosaicTextHL);
		
		// rows show the entries after the first one
		position++;
		
		try {
			// Rows past the end of the list are left as they were. With getCount capped at size -
			// 1, this only happens if the list shrank after the count was read.
			if (position < epgs.size()) {
				Date date = inputFormat.parse(epgs.get(position).getStartTime());
				time.setText(outputFormat.format(date));
				name.setText(epgs.get(position).getTitle());
				String descr = epgs.get(position).getDescription();
				
				// Java null and the literal text "null" clear the recycled description.
				if (descr != null && !descr.equals("null"))
					desc.setText(epgs.get(position).getDescription());
				else
					desc.setText("");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public void setEpgs(List<ChannelEpg> epgs) {
		this.epgs = epgs;
	}

}
