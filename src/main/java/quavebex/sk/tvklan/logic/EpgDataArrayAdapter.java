/*
 * Supplies the programme rows for one channel and day. Each row shows the start time as HH:mm, the
 * title, a selection marker and an archive icon, and the whole row gets a hover tint. Selection
 * and hover are row positions set from outside. Hover starts at -1, so no row is tinted at first,
 * while selection starts at 0, so the first row is marked.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.data.Colors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class EpgDataArrayAdapter extends ArrayAdapter<ChannelEpg> {

	private Context context;
	private int selectedRelation;
	private int hoverRelation;
	
	public EpgDataArrayAdapter(Context context, ArrayList<ChannelEpg> channelEpgList) {
		super(context, 0, channelEpgList);
		this.context = context;
		// -1 matches no row position, so no row is tinted until setHoverRelation is called.
		this.hoverRelation = -1; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_epg_data, parent, false);
		}
		
		ChannelEpg relation = getItem(position);
		
		// New formatters on every bind, using the device's default locale. Parsing turns the
		// offset into an instant, and output prints it in the device's default time zone, so a
		// start of 20:00 at +0100 shows as 19:00 on a device set to UTC.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		
		TextView textView = (TextView) convertView.findViewById(R.id.time_textView);
		textView.setTextColor(Colors.epgTextDark);
		
		// For a null item, the time, title, marker and archive icon are not touched, so a recycled
		// row keeps whatever it showed before; only the hover tint below is still updated.
		if (relation != null) {
			try {
				Date date = inputFormat.parse(relation.getStartTime());
				textView.setText(outputFormat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			textView = (TextView) convertView.findViewById(R.id.name_textView);
			textView.setTextColor(Colors.epgTextDark);
			textView.setText(relation.getTitle());
			
			View view = convertView.findViewById(R.id.focus_view);
			view.setBackgroundColor(Colors.epgBgHover);
			
			if (position == selectedRelation) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			
			ImageView imageView = (ImageView) convertView.findViewById(R.id.archive_imageView);
			
			if (relation.isArchived()) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
		}
		
		// The hover tint is applied whether or not the item is null: alpha_30 on the hovered row
		// and 0 elsewhere.
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.epg_data_item_layout);
		layout.setBackgroundColor(Colors.epgBgHover);
		
		if (position == hoverRelation) {
			layout.getBackground().setAlpha(Colors.alpha_30);
		} else {
			layout.getBackground().setAlpha(0);
		}
		
		return convertView;
	}

	public void setSelectedRelation(int selectedRelation) {
		this.selectedRelation = selectedRelation;
	}

	public void setHoverRelation(int hoverRelation) {
		this.hoverRelation = hoverRelation;
	}
}
