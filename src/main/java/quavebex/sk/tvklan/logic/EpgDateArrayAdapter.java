/*
 * Supplies the day column of the guide. Each row shows one date string exactly as given, with a
 * marker on the selected position and a hover tint on the hovered one. Both positions start at 0,
 * so the first row is selected and hovered until the setters change them. getSelectedDate returns
 * the position, not the date text.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.data.Colors;

import java.util.ArrayList;

public class EpgDateArrayAdapter extends ArrayAdapter<String> {

	private Context context;
	private int selectedDate;
	private int hoverDate;
	
	public EpgDateArrayAdapter(Context context, ArrayList<String> dates) {
		super(context, 0, dates);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_epg_date, parent, false);
		}
		
		// Like the other guide adapters, the marker is switched by visibility and the hover by
		// alpha, alpha_30 or 0. Both are set on every bind, so a recycled row is fully reset.
		View view = convertView.findViewById(R.id.focus_view);
		view.setBackgroundColor(Colors.epgBgHover);
		
		TextView textView = (TextView) convertView.findViewById(R.id.date_textView);
		textView.setTextColor(Colors.epgTextDark);
		
		if (position == selectedDate) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
		
		// The text is shown without formatting, so any formatting must already be in the list.
		textView.setText(getItem(position));
		
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.epg_date_layout);
		layout.setBackgroundColor(Colors.epgBgHover);
		
		if (position == hoverDate) {
			layout.getBackground().setAlpha(Colors.alpha_30);
		} else {
			layout.getBackground().setAlpha(0);
		}
		
		return convertView;
	}

	public void setSelectedDate(int selectedDate) {
		this.selectedDate = selectedDate;
	}
	
	public int getSelectedDate() {
		return this.selectedDate;
	}

	public void setHoverDate(int hoverDate) {
		this.hoverDate = hoverDate;
	}
}
