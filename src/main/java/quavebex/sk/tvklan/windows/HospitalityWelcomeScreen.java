/*
 * Shows a full-screen welcome page with the guest name and a horizontally scrolling language
 * picker, and closes it to switch the activity into TV mode. setHospitalityMode must run first: it
 * looks up the views, fills the texts and builds the language row. The key listener,
 * setLanguageToScreen and the setLanguage runnable then read that row through the shared fields
 * languageSelected, languageCount and the two colors. D-pad left and right move the selection one
 * item and restyle the old and new items. Center fades the screen out through the activity's
 * animation listener, while a click on a language item calls hideHospitalityMode directly.
 */
package quavebex.sk.tvklan.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.Language;

import com.nostra13.universalimageloader.core.ImageLoader;

public class HospitalityWelcomeScreen implements View.OnClickListener {
  private Context context;
  private HorizontalScrollView languageScrollView;
  private LinearLayout languageLayout;
  private TextView welcomeTitleTextView;
  private TextView roomTextTextView;
  private TextView welcomeTextTextView;
  /**
   * Dark color for body text and unselected language names; color2 is the accent from settings,
   * used for the guest name, the divider lines and the selected language.
   */
  private int color1;
  private int color2;
  /**
   * Number of languages in settings. languageSelected is an index into that list, not a child
   * index of languageLayout, which is offset by one leading blank item.
   */
  private int languageCount;
  private int languageSelected;
  public ImageView rightLanguageArrowImageView;
  public ImageView leftLanguageArrowImageView;
  /**
   * Root of the welcome layout inside the activity; it is shown and hidden here and faded out as a
   * whole on confirm.
   */
  public View hospitalityInclude;

  public HospitalityWelcomeScreen(Context context) {
    this.context = context;
    // The cast requires the context to be a TvActivity; every method here reaches the activity's
    // fields the same way.
    this.hospitalityInclude = ((TvActivity) context).findViewById(R.id.hospitality_welcome_include);
  }

  public void setHospitalityMode() {
    ((TvActivity) context).channelsProgressBar.setVisibility(View.INVISIBLE);
    this.hospitalityInclude.setVisibility(View.VISIBLE);

    ImageView backgroundImageView = (ImageView) ((TvActivity) context).findViewById(R.id.background_imageView);
    ImageView logoImageView = (ImageView) ((TvActivity) context).findViewById(R.id.hospitality_logo_imageView);

    // Background and logo come from settings URLs and load asynchronously through the activity's
    // shared image options and listener.
    ImageLoader.getInstance().displayImage(((TvActivity) context).settingsData.getBackgroundImage(), backgroundImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
    ImageLoader.getInstance().displayImage(((TvActivity) context).settingsData.getLogoDark(), logoImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);

    welcomeTitleTextView = (TextView) ((TvActivity) context).findViewById(R.id.welcome_text_textView);
    TextView guestTextView = (TextView) ((TvActivity) context).findViewById(R.id.hospitality_guest_textView);
    roomTextTextView = (TextView) ((TvActivity) context).findViewById(R.id.hospitality_room_text_textView);
    welcomeTextTextView = (TextView) ((TvActivity) context).findViewById(R.id.hospitality_welcome_text_textView);
    leftLanguageArrowImageView = (ImageView) ((TvActivity) context).findViewById(R.id.left_language_arrow_imageView);
    rightLanguageArrowImageView = (ImageView) ((TvActivity) context).findViewById(R.id.right_language_arrow_imageView);
    View startLineView = ((TvActivity) context).findViewById(R.id.hospitality_start_line_view);
    View endLineView = ((TvActivity) context).findViewById(R.id.hospitality_end_line_view);

    // Only color2 is parsed from settings, so a malformed color string there makes
    // Color.parseColor throw IllegalArgumentException.
    color1 = Color.parseColor("#212121");
    color2 = Color.parseColor(((TvActivity) context).settingsData.getColor2());
    guestTextView.setTextColor(color2);
    roomTextTextView.setTextColor(color1);
    welcomeTextTextView.setTextColor(color1);
    startLineView.setBackgroundColor(color2);
    endLineView.setBackgroundColor(color2);
    Drawable left = context.getDrawable(R.drawable.ic_keyboard_arrow_left);
    Drawable right = context.getDrawable(R.drawable.ic_keyboard_arrow_right);

    if (left != null && right != null) {
      left.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
      right.setColorFilter(new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_IN));
    }

    // The selection starts at the settings default; the three texts come from getDefaultLanguage
    // and stay unset when it returns null.
    languageSelected = ((TvActivity) context).settingsData.getDefaultLanguagePosition();
    languageCount = ((TvActivity) context).settingsData.getLanguages().size();
    Language defaultLanguage = ((TvActivity) context).settingsData.getDefaultLanguage();
    guestTextView.setText(((TvActivity) context).settingsData.getGuest());

    if (defaultLanguage != null) {
      welcomeTitleTextView.setText(defaultLanguage.getWelcomeTitle());
      roomTextTextView.setText(defaultLanguage.getRoomText());
      welcomeTextTextView.setText(defaultLanguage.getWelcomeText());
    }

    languageScrollView = (HorizontalScrollView) ((TvActivity) context).findViewById(R.id.language_horizontalScrollView);
    languageLayout = (LinearLayout) ((TvActivity) context).findViewById(R.id.language_linearLayout);
    // The row takes focus so that the key listener attached below receives the D-pad events.
    languageLayout.requestFocus();

    // Empty item before the languages; language i sits at child index i + 1
    RelativeLayout blank = (RelativeLayout) View.inflate(context, R.layout.item_hospitaliy_language, null);
    languageLayout.addView(blank);

    // The default language gets the active icon and the accent color, and every other language
    // gets the inactive icon and the dark color; both the icon and the name forward clicks to
    // onClick.
    for (int i = 0; i < languageCount; i++) {
      Language language = ((TvActivity) context).settingsData.getLanguages().get(i);

      RelativeLayout languageView = (RelativeLayout) View.inflate(context, R.layout.item_hospitaliy_language, null);
      ImageView iconImageView = (ImageView) languageView.findViewById(R.id.language_icon_imageView);
      TextView textView = (TextView) languageView.findViewById(R.id.language_textView);
      iconImageView.setOnClickListener(this);
      textView.setOnClickListener(this);

      if (languageSelected == i) {
        ImageLoader.getInstance().displayImage(language.getIconActive(), iconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
        textView.setTextColor(color2);
      } else {
        ImageLoader.getInstance().displayImage(language.getIconInactive(), iconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
        textView.setTextColor(color1);
      }

      textView.setText(language.getName());
      languageLayout.addView(languageView);
    }

    // Trailing blank item, so the row holds languageCount + 2 children: blank, the languages in
    // settings order, blank.
    blank = (RelativeLayout) View.inflate(context, R.layout.item_hospitaliy_language, null);
    languageLayout.addView(blank);

    languageLayout.setOnKeyListener(languageKeyListener);

    ((TvActivity) context).handler.postDelayed(setLanguage, 10);

    // The arrows show which way the selection can still move: only right at the first language,
    // only left at the last, both in between. With a single language the first branch wins and
    // only the right arrow shows.
    if (languageSelected == 0) {
      rightLanguageArrowImageView.setVisibility(View.VISIBLE);
    } else if (languageSelected == languageCount - 1) {
      leftLanguageArrowImageView.setVisibility(View.VISIBLE);
    } else {
      rightLanguageArrowImageView.setVisibility(View.VISIBLE);
      leftLanguageArrowImageView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Applies languageSelected after a one-step move, where left is true when the index just
   * decreased. It rewrites the three texts, animates the arrows, marks the new item active and the
   * item just left inactive, so it depends on the move having been exactly one position.
   */
  private void setLanguageToScreen(boolean left) {
    Language language = ((TvActivity) context).settingsData.getLanguage(languageSelected);
    welcomeTitleTextView.setText(language.getWelcomeTitle());
    roomTextTextView.setText(language.getRoomText());
    welcomeTextTextView.setText(language.getWelcomeText());

    // At either end the arrow pointing past it fades out, and animationCode tells the activity's
    // listener which arrow finished. In between, the right arrow is checked first, so at most one
    // hidden arrow fades back in per step.
    if (languageSelected == 0) {
      ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
      ((TvActivity) context).animationCode = Constants.CODE_ARROW_LEFT;
      leftLanguageArrowImageView.startAnimation(((TvActivity) context).fadeOutAnim);
    } else if (languageSelected == languageCount - 1) {
      ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
      ((TvActivity) context).animationCode = Constants.CODE_ARROW_RIGHT;
      rightLanguageArrowImageView.startAnimation(((TvActivity) context).fadeOutAnim);
    } else {
      ((TvActivity) context).fadeInAnim.setAnimationListener(((TvActivity) context).animationListener);

      if (rightLanguageArrowImageView.getVisibility() == View.INVISIBLE) {
        ((TvActivity) context).animationCode = Constants.CODE_ARROW_RIGHT_IN;
        rightLanguageArrowImageView.startAnimation(((TvActivity) context).fadeInAnim);
      } else if (leftLanguageArrowImageView.getVisibility() == View.INVISIBLE) {
        ((TvActivity) context).animationCode = Constants.CODE_ARROW_LEFT_IN;
        leftLanguageArrowImageView.startAnimation(((TvActivity) context).fadeInAnim);
      }
    }


    // The child index is one higher than the language index because of the leading blank item.
    RelativeLayout selectedLanguageView = (RelativeLayout) languageLayout.getChildAt(languageSelected + 1);
    ImageView iconImageView = (ImageView) selectedLanguageView.findViewById(R.id.language_icon_imageView);
    ImageLoader.getInstance().displayImage(language.getIconActive(), iconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
    TextView textView = (TextView) selectedLanguageView.findViewById(R.id.language_textView);
    textView.setTextColor(color2);

    RelativeLayout languageView;
    Language unselectedLanguage;

    // The item just left sits one position further in the direction the selection came from.
    // Example: moving left from 2 to 1 highlights child 2 and dims language 2 at child 3; moving
    // right from 1 to 2 highlights child 3 and dims language 1 at child 2.
    if (left) {
      languageView = (RelativeLayout) languageLayout.getChildAt(languageSelected + 2);
      unselectedLanguage = ((TvActivity) context).settingsData.getLanguage(languageSelected + 1);
    } else {
      languageView = (RelativeLayout) languageLayout.getChildAt(languageSelected);
      unselectedLanguage = ((TvActivity) context).settingsData.getLanguage(languageSelected - 1);
    }

    ImageView unselectedIconImageView = (ImageView) languageView.findViewById(R.id.language_icon_imageView);
    ImageLoader.getInstance().displayImage(unselectedLanguage.getIconInactive(), unselectedIconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
    TextView unselectedTextView = (TextView) languageView.findViewById(R.id.language_textView);
    unselectedTextView.setTextColor(color1);
  }

  /**
   * Acts only on key-down events; key-up events and keys other than left, right and center return
   * false and pass on.
   */
  private View.OnKeyListener languageKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        // Each step scrolls by one item width, the same unit setLanguage uses for the starting
        // position.
        int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.hospitality_lan_width);

        switch (keyCode) {
          case KeyEvent.KEYCODE_DPAD_LEFT:
            if (languageSelected > 0) {
              languageScrollView.smoothScrollBy(-itemWidth, 0);
              languageSelected--;
              setLanguageToScreen(true);
            }

            // The key is consumed even at the first language, so pressing left there does nothing
            // instead of moving focus elsewhere.
            return true;
          case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (languageSelected < languageCount - 1) {
              languageScrollView.smoothScrollBy(itemWidth, 0);
              languageSelected++;
              setLanguageToScreen(false);
            }

            return true;
          // Confirming starts the fade-out of the whole welcome screen; code 8 hides it and loads
          // the channels when the fade ends.
          case KeyEvent.KEYCODE_DPAD_CENTER:
            // Clearing focus stops further D-pad keys from reaching this listener while the
            // fade-out runs.
            languageLayout.clearFocus();
            ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
            ((TvActivity) context).animationCode = Constants.CODE_HOSPITALITY_CLOSE;
            hospitalityInclude.startAnimation(((TvActivity) context).fadeOutAnim);
            return true;
        }
      }

      return false;
    }
  };

  /**
   * Sets the starting scroll for the default language. For example, index 2 scrolls instantly by 2
   * * itemWidth, and from there the key listener moves in steps of itemWidth. setHospitalityMode
   * posts it to the handler with a 10 ms delay instead of running it inline.
   */
  private Runnable setLanguage = new Runnable() {
    @Override
    public void run() {
      int itemWidth = context.getResources().getDimensionPixelOffset(R.dimen.hospitality_lan_width);
      languageScrollView.scrollBy(languageSelected * itemWidth, 0);
    }
  };

  /**
   * Closes the screen at once, without animation: it restores the progress bar, hides the layout,
   * requests the channels and switches the activity mode to TV.
   */
  public void hideHospitalityMode() {
    ((TvActivity) context).channelsProgressBar.setVisibility(View.VISIBLE);
    hospitalityInclude.setVisibility(View.INVISIBLE);

    ((TvActivity) context).getChannels();
    ((TvActivity) context).mode = Constants.MODE_TV;
  }

  @Override
  public void onClick(View v) {
    // A click on any language icon or name closes the screen directly, whichever language it
    // belongs to, without changing the selection first.
    hideHospitalityMode();
  }
}
