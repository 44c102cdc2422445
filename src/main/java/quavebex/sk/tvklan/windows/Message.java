/*
 * Slides a message banner up into view and back down, using animations owned by the activity.
 * showMessage sets the icon and text and flags the message as shown once the slide-up ends.
 * hideMessage clears the flag at once and hides the banner when the slide-down ends.
 */
package quavebex.sk.tvklan.windows;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.logic.Constants;

public class Message {
  private Context context;
  private View messageInclude;

  public Message(Context context) {
    this.context = context;
    this.messageInclude = ((TvActivity) context).findViewById(R.id.message_include);
  }

  /**
   * Each call replaces the listener on the activity's shared moveUpAnim, so the latest call
   * decides what happens at its start and end.
   */
  public void showMessage(int icon, String text) {
    ((TvActivity) context).moveUpAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        messageInclude.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        ((TvActivity) context).isMessageShow = true;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    ImageView iconImageView = ((ImageView) ((TvActivity) context).findViewById(R.id.message_imageView));

    // Only the info icon sets an image. Any other value leaves the image view as it was.
    if (icon == Constants.MESSAGE_ICON_INFO) {
      iconImageView.setImageResource(R.drawable.ic_info_white);
    }

    TextView textView = (TextView) ((TvActivity) context).findViewById(R.id.message_textView);
    textView.setText(text);
    messageInclude.startAnimation(((TvActivity) context).moveUpAnim);
  }

  /**
   * The flag drops before the animation starts, so the activity treats the message as gone while
   * it is still sliding down.
   */
  public void hideMessage() {
    ((TvActivity) context).isMessageShow = false;

    ((TvActivity) context).moveDownAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        messageInclude.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    messageInclude.startAnimation(((TvActivity) context).moveDownAnim);
  }
}
