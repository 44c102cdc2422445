/*
 * Lists the available streams in item_quality rows, showing each stream's quality label. Two
 * indexes drive the styling: hoverItem sets the hovered row's colors, and selectedStream, fixed
 * when the adapter is built, shows an indicator view on the chosen row.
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

public class StreamQualityAdapter extends ArrayAdapter<Stream>{

	private Context context ;
	/**
	 * Set once in the constructor; no method changes it later.
	 */
	private int selectedStream ;
	/**
	 * Defaults to 0, so the first row is drawn as hovered until the caller changes it.
	 */
	public int hoverItem ;
	
	public StreamQualityAdapter(Context context, ArrayList<Stream> objects, int selectedStream) {
		super(context, 0, objects);
		this.context = context;
		this.selectedStream = selectedStream;
	}

	/**
	 * getItem is used without a null check, so every position must hold a Stream.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false);
		}

		Stream stream = getItem(position);
		TextView qualityTextView = (TextView) convertView.findViewById(R.id.quality_textView);
		// fill text field
		qualityTextView.setText(stream.getQuality());
		// set focus when hovering
		if(position == hoverItem){
			// Background color, alpha and text color are set in both branches, so a recycled row
			// never keeps a previous row's hover styling; alpha is applied after the color so it
			// affects the newly set background.
			qualityTextView.setBackgroundColor(Colors.liveTvBgHover); // change the background color
			qualityTextView.getBackground().setAlpha(Colors.alpha_75);
			qualityTextView.setTextColor(Colors.liveTvTextHover);
		}else{
			qualityTextView.setBackgroundColor(Colors.liveTvBgDark); // change the background color
			qualityTextView.getBackground().setAlpha(Colors.alpha_75);
			qualityTextView.setTextColor(Colors.liveTvTextDark);
		}

		// show indicator of selected stream
		View qualityView = convertView.findViewById(R.id.quality_view);
		qualityView.setBackgroundColor(Colors.liveTvBgHL);
		// The indicator shows the chosen stream independently of hover, so one row can be hovered
		// while another stays marked as selected.
		if(position == selectedStream)
			qualityView.setVisibility(View.VISIBLE);
		else
			qualityView.setVisibility(View.INVISIBLE);

		return convertView ;
	}



}
