/*
 * Shows audio track names in a list, reusing the quality item layout. The hovered row gets hover
 * colors and every other row gets dark colors, both at alpha_75. A marker view is visible only on
 * the row at audioSelected, which is fixed when the adapter is built.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.data.Colors;

import java.util.ArrayList;

public class LanguageArrayAdapter extends ArrayAdapter<String> {

	private Context context;
	/**
	 * Public field with no setter, written directly by callers. It starts at 0, so the first row
	 * is hovered until it changes, and a new value shows only when rows are redrawn.
	 */
	public int hoverItem;
	private int audioSelected;
	
	public LanguageArrayAdapter(Context context, ArrayList<String> audioTracks, int audioSelected) {
		super(context, 0, audioTracks);
		
		this.context = context;
		this.audioSelected = audioSelected;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false);
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.quality_textView);
		textView.setText(getItem(position));
		
		if (position == this.hoverItem) {
			textView.setBackgroundColor(Colors.liveTvBgHover);
			textView.getBackground().setAlpha(Colors.alpha_75);
			textView.setTextColor(Colors.liveTvTextHover);
		} else {
			textView.setBackgroundColor(Colors.liveTvBgDark);
			textView.getBackground().setAlpha(Colors.alpha_75);
			textView.setTextColor(Colors.liveTvTextDark);
		}

		View view = convertView.findViewById(R.id.quality_view);
		view.setBackgroundColor(Colors.liveTvBgHL);
		
		// Because audioSelected never changes after construction, a value of -1 or one past the
		// list end means no row shows the marker.
		if (position == this.audioSelected) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
}
