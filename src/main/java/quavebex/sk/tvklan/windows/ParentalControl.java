package quavebex.sk.tvklan.windows;

import android.content.Context;

import quavebex.sk.tvklan.ParentalControlDialog;
import quavebex.sk.tvklan.TvActivity;

public class ParentalControl {
  private Context context;

  public ParentalControl(Context context) {
    this.context = context;
  }

  /**
   * Stores the channel step direction and asks for the PIN. toAdultPosition false makes
   * passParentalControl step up or down.
   */
  public void parentalControl(boolean isUp) {
    ((TvActivity) context).toAdultPosition = false;
    ((TvActivity) context).isUp = isUp;
    new ParentalControlDialog(context, ((TvActivity) context).PIN, false).show();
  }

  /**
   * Stores the target position. toAdultPosition true makes passParentalControl jump to it.
   */
  public void parentalControl(int position) {
    ((TvActivity) context).toAdultPosition = true;
    ((TvActivity) context).adultPosition = position;
    new ParentalControlDialog(context, ((TvActivity) context).PIN, false).show();
  }

  /**
   * Sets playAdult before changing channel. Repeats whichever request the most recent
   * parentalControl call stored.
   */
  public void passParentalControl() {
    ((TvActivity) context).playAdult = true;

    if (!((TvActivity) context).toAdultPosition) {
      if (((TvActivity) context).isUp) {
        ((TvActivity) context).changeChannel(true);
      } else {
        ((TvActivity) context).changeChannel(false);
      }
    } else {
      ((TvActivity) context).changeChannel(((TvActivity) context).adultPosition);
    }
  }
}
