package quavebex.sk.tvklan.windows;

import android.view.View;
import android.widget.ListView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.TvActivity;

/**
 * The left menu of the player screen with its quality/language list and the channel info panel.
 */
public class SubMenu {
  public View leftMenuInclude;
  public View channelInfoInclude;
  public ListView qualityListView;

  public SubMenu(TvActivity activity) {
    leftMenuInclude = activity.findViewById(R.id.left_menu_include);
    channelInfoInclude = activity.findViewById(R.id.channel_info_include);
    qualityListView = (ListView) activity.findViewById(R.id.quality_listView);
  }
}
