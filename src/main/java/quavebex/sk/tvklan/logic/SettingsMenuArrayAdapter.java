/*
 * Adapts SettingsMenuItem objects to item_settings_menu rows with an icon, a category title and a
 * description. One category index, stored through the setter, decides which row shows its focus
 * view; every other row hides it.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.data.Colors;

import java.util.ArrayList;

public class SettingsMenuArrayAdapter extends ArrayAdapter<SettingsMenuItem> {
	
	private Context context ;
	/**
	 * Starts at 0, so the first row shows focus until setSelectedCategory is called.
	 */
	private int selectedCategory ;

	public SettingsMenuArrayAdapter(Context context, ArrayList<SettingsMenuItem> objects) {
		super(context, 0, objects);
		this.context = context;
	}
	
	/**
	 * The hover background is applied only when Colors.settingsBgHover is non-zero, so a zero
	 * value leaves the layout's own background on the focus view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_settings_menu, parent, false);
		}

		// find UI elements
		ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon_imageView);
		TextView categoryTextView = (TextView) convertView.findViewById(R.id.category_textView);
		TextView categoryDescTextView = (TextView) convertView.findViewById(R.id.category_description_textView);
		View focusView = convertView.findViewById(R.id.focus_view);
		
		// set layout color
		if(Colors.settingsBgHover != 0)
			focusView.setBackgroundColor(Colors.settingsBgHover);
		categoryTextView.setTextColor(Colors.settingsTextDark);
		categoryDescTextView.setTextColor(Colors.settingsTextDark);

		SettingsMenuItem item = getItem(position);
		
		// fill category data
		iconImageView.setImageResource(item.getImageResource());
		categoryTextView.setText(item.getCategory());
		categoryDescTextView.setText(item.getCategoryDesc());
		
		// INVISIBLE rather than GONE keeps the focus view's space, so rows stay the same height
		// whether or not they are selected.
		if(selectedCategory == position){
			focusView.setVisibility(View.VISIBLE);
		}else {
			focusView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	// @return selected category
	public int getSelectedCategory() {
		return selectedCategory;
	}
	
	/**
	 * Only stores the index; rows show the change when getView next runs for them.
	 */
	public void setSelectedCategory(int selectedCategory) {
		this.selectedCategory = selectedCategory;
	}
}
