/*
 * Immutable value for one settings menu row: an icon resource id, a category title and a
 * description, read by SettingsMenuArrayAdapter.
 */
package quavebex.sk.tvklan.logic;

public class SettingsMenuItem {
	
	private int imageResource ;
	private String category ;
	private String categoryDesc ;
	
	public SettingsMenuItem(int imageResource, String category, String categoryDesc) {
		this.imageResource = imageResource;
		this.category = category;
		this.categoryDesc = categoryDesc;
	}
	
	public int getImageResource() {
		return imageResource;
	}
	
	public String getCategory() {
		return category;
	}

	public String getCategoryDesc() {
		return categoryDesc;
	}
	
}
