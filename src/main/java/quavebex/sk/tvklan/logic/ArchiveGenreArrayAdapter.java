/*
 * Shows each Genre as a single text row, inflating the row layout only when no recycled view is
 * supplied and setting the title in the dark archive colour.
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

/**
 * Genre titles of the archive browser.
 */
public class ArchiveGenreArrayAdapter extends ArrayAdapter<Genre> {

	private Context context;

	public ArchiveGenreArrayAdapter(Context context, ArrayList<Genre> genres) {
		super(context, 0, genres);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is used only for layout params; the row is not attached to it, since the list
		// does that itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_archive_genre, parent, false);
		}

		TextView titleTextView = (TextView) convertView.findViewById(R.id.genre_title_textView);
		titleTextView.setTextColor(Colors.archiveTextDark);
		Genre genre = getItem(position);
		if (genre != null) {
			titleTextView.setText(genre.getTitle());
		}

		return convertView;
	}
}
