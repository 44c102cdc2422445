/*
 * Fills item_package_detail rows, one per Package, with the package name and its valid-from and
 * valid-to text, all drawn in the settings text color.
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
import quavebex.sk.tvklan.data.Package;

import java.util.ArrayList;

public class PackageInfoAdapter extends ArrayAdapter<Package> {
	
	private Context context;

	public PackageInfoAdapter(Context context, ArrayList<Package> objects) {
		super(context, 0, objects);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_package_detail, parent, false);
		}

		Package tvPackage = getItem(position);
		
		// A null item skips the binding step, so the row keeps whatever views it was inflated or
		// recycled with.
		if(tvPackage != null){
			TextView nameTextView = (TextView) convertView.findViewById(R.id.package_name_textView);
			nameTextView.setText(tvPackage.name);
			nameTextView.setTextColor(Colors.settingsTextDark);
			
			TextView dateFromTextView = (TextView) convertView.findViewById(R.id.package_valid_from_textView);
			dateFromTextView.setText(tvPackage.validFromString());
			dateFromTextView.setTextColor(Colors.settingsTextDark);

			TextView dateToTextView = (TextView) convertView.findViewById(R.id.package_valid_to_textView);
			dateToTextView.setText(tvPackage.validToString());
			dateToTextView.setTextColor(Colors.settingsTextDark);
		}
		
		return convertView;
	}
}
