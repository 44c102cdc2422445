/*
 * Runs a D-pad driven settings screen with a left menu of three categories (set-top box, parental
 * control, account) and three panels on the right, of which one is shown at a time. onCreate reads
 * the stored settings and builds the menu items, and onCreateView fills the widgets from those
 * values and attaches shared listeners that branch on the view id. Switching category fades the
 * old panel out while the new one fades in, and the animRun flag makes clicks and keys be ignored
 * until the fade ends. Login results and registration polling come back through public methods
 * that may reschedule pingRegistration on the handler until the server confirms or a retry limit
 * is reached.
 */
package quavebex.sk.tvklan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import quavebex.sk.tvklan.data.Account;
import quavebex.sk.tvklan.data.Colors;
import quavebex.sk.tvklan.data.RegistrationPingResponse;
import quavebex.sk.tvklan.data.RegistrationResponse;
import quavebex.sk.tvklan.dialog.SignInDialog;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.PackageInfoAdapter;
import quavebex.sk.tvklan.logic.SettingsMenuArrayAdapter;
import quavebex.sk.tvklan.logic.SettingsMenuItem;
import quavebex.sk.tvklan.module.limit.LimitFragment;
import quavebex.sk.tvklan.networking.Networking;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed widgets, the preference values being edited and the login or registration state
 * for as long as the fragment lives; every listener below is a field so that one instance serves
 * many views.
 */
public class SettingsFragment extends Fragment {
    /**
     * Upper bound on registration polls when the username is an email address; at one poll every
     * 1000 ms this allows about one minute of waiting, not counting network time.
     */
    public final static int COUNTER_LIMIT_MAIL = 60;
    /**
     * Upper bound on registration polls when the username is a phone number; at one poll every
     * 5000 ms, 12 polls also cover about one minute.
     */
    public final static int COUNTER_LIMIT_SMS = 12;

    /**
     * Created in onCreate on the calling thread's looper; used only to delay pingRegistration, and
     * cleared of that callback in onDestroy.
     */
    private Handler handler;
    /**
     * Activity-private preferences holding the API address, PIN, lock flag and stream quality;
     * login data goes to the separate SHARED_PREFERENCES file instead.
     */
    private SharedPreferences pref;
    private TvActivity tvActivity;
    private SignInDialog signInDialog;
    private SettingsMenuArrayAdapter menuAdapter;
    private View rootView, includeStbView, includeLockView, includeLoginView;
    private ListView menuListView, packageListView;
    private EditText maximIpEditText, currentPaswdEditText, newPaswdEditText, repeatPaswdEditText,
            usernameEditText, passwordEditText;
    private Button downButton, upButton, reloadChannelsButton, setPaswdButton, onOffLockButton, requestCodeButton;
    private Button loginButton, logoutButton;
    private RelativeLayout saveIpRelativeLayout, cancelIpRelativeLayout, saveLockRelativeLayout,
            cancelLockRelativeLayout, parentRelativeLayout, cancelLoginRelativeLayout;
    private Spinner qualitySpinner;
    private ImageView currentPaswdImageView, repeatPaswdImageView;
    private TextView wrongPinTextView, changeSuccesFullTextView, pingCodeTextView;
    private Animation fadeInAnim, fadeOutAnim;
    /**
     * apiIp always carries a port once saved here (":180" is appended when none is typed); PIN is
     * the stored parental PIN; newPIN is non-null only while the new-PIN field holds exactly four
     * characters.
     */
    private String apiIp, PIN, newPIN;
    /**
     * lastSelectedMenuItem is -1 until the first menu row gets the highlight; pingCounter counts
     * "pending" poll replies and counterLimit is the bound picked for the current username type.
     */
    private int defaultQuality, counterLimit, lastSelectedMenuItem = -1, pingCounter;
    /**
     * isActiveLock is changed only in memory by the on/off button and handed to the activity on
     * save; isWrongPin lets the PIN watchers hide the error text once the user edits again;
     * animRun is true while a fade is running.
     */
    private boolean isActiveLock, isWrongPin = false, animRun;
    /**
     * Last account passed to setAccountAndShow; its anonymous flag decides whether focus goes to
     * the username field or to the logout button.
     */
    private Account account;
    /**
     * Registration token from the last 200 login reply, sent back unchanged on every poll.
     */
    private JSONObject ping;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        apiIp = pref.getString(Constants.PREF_API_IP, Constants.DEFAULT_IP_ADDRESS);
        PIN = pref.getString(Constants.PREF_PARENTAL_CONTROL_PIN, "0000");
        isActiveLock = pref.getBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, true);
        // The value is a position in stream_quality_array, the same index
        // qualityItemSelectedListener stores, so it is used as is for the spinner selection.
        defaultQuality = pref.getInt(Constants.PREF_DEFAULT_STREAM_QUALITY, 5);
        // The order of adds fixes the menu positions 0 = set-top box, 1 = parental control, 2 =
        // account, which every position switch in this class relies on.
        ArrayList<SettingsMenuItem> categoryList = new ArrayList<>();
        categoryList.add(createStbItem());
        categoryList.add(createParentalControlItem());
        categoryList.add(createAccountItem());
        menuAdapter = new SettingsMenuArrayAdapter(getActivity(), categoryList);
        // The hosting activity has to be a TvActivity, since this cast and the later calls into it
        // depend on that.
        tvActivity = (TvActivity) getActivity();
        animRun=false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_animation);

        // Both fades are forced to 200 ms; because a category switch starts the fade-in from the
        // fade-out's start callback, the two run side by side and a switch takes about 200 ms.
        fadeInAnim.setDuration(200);
        fadeOutAnim.setDuration(200);

        // Stays empty if the package lookup fails, so the version label is then blank.
        String version = "";
        try {
            version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The platform ANDROID_ID is shown to the user as the device identifier.
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        menuListView = rootView.findViewById(R.id.settings_category_listView);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(menuItemClickListener);
        menuListView.setOnKeyListener(keyListener);
        menuListView.setOnItemSelectedListener(menuItemSelectedListener);

        packageListView = rootView.findViewById(R.id.package_listView);

        includeStbView = rootView.findViewById(R.id.settings_stb_include);
        // The set-top box panel is the one shown when the screen opens; the others are made
        // visible only by a category switch.
        includeStbView.setVisibility(View.VISIBLE);

        // The API address field and its label appear only when the activity has settings data with
        // debug mode on; INVISIBLE keeps their space in the layout, unlike GONE.
        if (((TvActivity) getActivity()).settingsData != null && ((TvActivity) getActivity()).settingsData.isDebugMode()) {
            rootView.findViewById(R.id.maxim_ip_address_editText).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.maxim_ip_address_textView).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.maxim_ip_address_editText).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.maxim_ip_address_textView).setVisibility(View.INVISIBLE);
        }

        includeLockView = rootView.findViewById(R.id.settings_parental_control_include);
        includeLoginView = rootView.findViewById(R.id.settings_login_include);

        TextView deviceIdTextView = rootView.findViewById(R.id.settings_device_id_textView);
        deviceIdTextView.setText(deviceId);
        deviceIdTextView.setTextColor(Colors.settingsTextDark);
        TextView versionTextView = rootView.findViewById(R.id.settings_version_textView);
        versionTextView.setText(version);
        versionTextView.setTextColor(Colors.settingsTextDark);
        maximIpEditText = rootView.findViewById(R.id.maxim_ip_address_editText);
        maximIpEditText.setOnKeyListener(keyListener);
        // the default port is hidden in the edit field
        String displayIp;
        if (apiIp.contains(":180"))
            displayIp = apiIp.substring(0, apiIp.indexOf(":"));
        else
            displayIp = apiIp;
        maximIpEditText.setText(displayIp);

        reloadChannelsButton = rootView.findViewById(R.id.reload_channels_button);
        reloadChannelsButton.setOnClickListener(clickListener);
        reloadChannelsButton.setOnKeyListener(keyListener);
        reloadChannelsButton.setOnFocusChangeListener(focusChangeListener);
        reloadChannelsButton.setTextColor(Colors.settingsTextLight);

        saveIpRelativeLayout = rootView.findViewById(R.id.save_ip_address_settings_relativeLayout);
        saveIpRelativeLayout.setOnClickListener(clickListener);
        saveIpRelativeLayout.setOnFocusChangeListener(focusChangeListener);
        saveLockRelativeLayout = rootView.findViewById(R.id.save_lock_settings_relativeLayout);
        saveLockRelativeLayout.setOnClickListener(clickListener);
        saveLockRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        cancelIpRelativeLayout = rootView.findViewById(R.id.cancel_ip_address_settings_relativeLayout);
        cancelIpRelativeLayout.setOnClickListener(clickListener);
        cancelIpRelativeLayout.setOnFocusChangeListener(focusChangeListener);
        cancelLockRelativeLayout = rootView.findViewById(R.id.cancel_lock_settings_relativeLayout);
        cancelLockRelativeLayout.setOnClickListener(clickListener);
        cancelLockRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        cancelLoginRelativeLayout = rootView.findViewById(R.id.cancel_login_settings_relativeLayout);
        cancelLoginRelativeLayout.setOnClickListener(clickListener);
        cancelLoginRelativeLayout.setOnFocusChangeListener(focusChangeListener);

        // The three PIN fields form a chain: each watcher below moves focus on to the next field
        // once four correct characters are present.
        currentPaswdEditText = rootView.findViewById(R.id.current_paswd_editText);
        currentPaswdEditText.addTextChangedListener(currentPaswdTextWatcher);
        currentPaswdEditText.setOnKeyListener(keyListener);
        newPaswdEditText = rootView.findViewById(R.id.new_paswd_editText);
        newPaswdEditText.addTextChangedListener(newPaswdTextWatcher);
        newPaswdEditText.setOnKeyListener(keyListener);
        repeatPaswdEditText = rootView.findViewById(R.id.repeat_paswd_editText);
        repeatPaswdEditText.addTextChangedListener(repeatPaswdTextWatcher);
        repeatPaswdEditText.setOnKeyListener(keyListener);
        usernameEditText = rootView.findViewById(R.id.username_editText);
        passwordEditText = rootView.findViewById(R.id.password_editText);


        currentPaswdImageView = rootView.findViewById(R.id.current_paswd_imageView);
        repeatPaswdImageView = rootView.findViewById(R.id.repeat_paswd_imageView);

        setPaswdButton = rootView.findViewById(R.id.set_paswd_button);
        setPaswdButton.setOnClickListener(clickListener);
        setPaswdButton.setOnKeyListener(keyListener);
        setPaswdButton.setOnFocusChangeListener(focusChangeListener);

        wrongPinTextView = rootView.findViewById(R.id.wrong_new_pin_text_textView);
        changeSuccesFullTextView = rootView.findViewById(R.id.change_succesfull_text_textView);
        pingCodeTextView = rootView.findViewById(R.id.ping_code_textView);

        onOffLockButton = rootView.findViewById(R.id.on_off_lock_button);
        // The label shows the lock state loaded from preferences; the click branch for this button
        // keeps label and flag in step afterwards.
        if (isActiveLock)
            onOffLockButton.setText(getString(R.string.button_settings_lock_on));
        else
            onOffLockButton.setText(getString(R.string.button_settings_lock_off));
        onOffLockButton.setOnClickListener(clickListener);
        onOffLockButton.setOnKeyListener(keyListener);
        onOffLockButton.setOnFocusChangeListener(focusChangeListener);

        setPaswdButton.setTextColor(Colors.settingsTextLight);
        onOffLockButton.setTextColor(Colors.settingsTextLight);

        requestCodeButton = rootView.findViewById(R.id.identify_button);
        requestCodeButton.setOnClickListener(clickListener);
        requestCodeButton.setOnFocusChangeListener(focusChangeListener);

        loginButton = rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(clickListener);
        loginButton.setOnFocusChangeListener(focusChangeListener);

        logoutButton = rootView.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(clickListener);
        logoutButton.setOnFocusChangeListener(focusChangeListener);

        upButton = rootView.findViewById(R.id.package_up_button);
        upButton.setOnClickListener(clickListener);
        upButton.setOnFocusChangeListener(focusChangeListener);

        downButton = rootView.findViewById(R.id.package_down_button);
        downButton.setOnClickListener(clickListener);
        downButton.setOnFocusChangeListener(focusChangeListener);


        // The spinner entries come from stream_quality_array, and their positions are the values
        // stored as the default quality.
        qualitySpinner = rootView.findViewById(R.id.stream_quality_spinner);
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(tvActivity, R.array.stream_quality_array,
                        android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualitySpinner.setAdapter(adapter);
        qualitySpinner.setSelection(defaultQuality);
        qualitySpinner.setOnItemSelectedListener(qualityItemSelectedListener);
        qualitySpinner.setOnKeyListener(keyListener);
        qualitySpinner.setOnFocusChangeListener(focusChangeListener);

        parentRelativeLayout = rootView.findViewById(R.id.parent_layout);
        // This listener only tracks the opening fade; the first category switch puts a new
        // listener on fadeInAnim, which then also shows the new panel and moves focus.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The entrance fade sets animRun, so input is ignored until it ends, and focus starts in
        // the menu so the D-pad begins there.
        parentRelativeLayout.startAnimation(fadeInAnim);
        menuListView.requestFocus();
        // Runs last because it needs rootView and pingCodeTextView to be set.
        setColors();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the settings ends a pending registration poll.
        handler.removeCallbacks(pingRegistration);
    }


    /**
     * Serves every clickable view and branches on its id; nothing happens while a fade is running,
     * so a click cannot start a second transition mid-animation.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username;
            String password;

            if (animRun)
                return;
            switch (v.getId()) {
                case R.id.save_ip_address_settings_relativeLayout:
                    // The typed text is compared against the stored address, with and without the
                    // implied port.
                    String maximIp = maximIpEditText.getText().toString();
                    // address unchanged: nothing to save
                    if (apiIp.equals(maximIp) || apiIp.startsWith(maximIp + ":180")) {
                        tvActivity.cancelSettings();
                        return;
                    }
                    if (maximIp.contains(":"))
                        apiIp = maximIp;
                    else
                        apiIp = maximIp + ":180";

                    // The new address is stored together with both registration flags set to
                    // false, and only then does the activity's saveSettings run.
                    pref.edit()
                            .putString(Constants.PREF_API_IP, apiIp)
                            .putBoolean(Constants.PREF_REGISTERED, false)
                            .putBoolean(Constants.PREF_MAXIM_REG, false)
                            .apply();

                    tvActivity.saveSettings();
                    break;
                case R.id.cancel_ip_address_settings_relativeLayout:
                    tvActivity.cancelSettings();
                    break;
                case R.id.save_lock_settings_relativeLayout:
                    // The lock state toggled on this screen is handed over here; the toggle itself
                    // writes nothing to preferences.
                    tvActivity.saveLockSettings(isActiveLock);
                    break;
                case R.id.cancel_lock_settings_relativeLayout:
                    tvActivity.cancelSettings();
                    break;
                case R.id.reload_channels_button:
                    tvActivity.refreshChannelList(true);
                    break;
                // Flips only the in-memory flag and the label; the change counts only once the
                // save lock layout is clicked.
                case R.id.on_off_lock_button:
                    if (isActiveLock) {
                        isActiveLock = false;
                        onOffLockButton.setText(getString(R.string.button_settings_lock_off));
                    } else {
                        isActiveLock = true;
                        onOffLockButton.setText(getString(R.string.button_settings_lock_on));
                    }
                    break;
                case R.id.set_paswd_button:
                    // A change needs all three checks: a four-character new PIN (newPIN is
                    // otherwise null), a repeat equal to it and a current entry equal to the
                    // stored PIN.
                    if (newPIN != null && newPIN.equals(repeatPaswdEditText.getText().toString())
                            && PIN.equals(currentPaswdEditText.getText().toString())) {
                        // On success the PIN is stored, the fields are cleared (which also resets
                        // their icons through the watchers) and the activity's copy is updated so
                        // the new PIN applies at once.
                        PIN = newPIN;
                        changeSuccesFullTextView.setVisibility(View.VISIBLE);
                        pref.edit().putString(Constants.PREF_PARENTAL_CONTROL_PIN, PIN).apply();
                        clearEditTexts();
                        tvActivity.PIN = PIN;
                    } else {
                        // The flag lets the new and repeat watchers hide this error as soon as
                        // either field is edited again.
                        isWrongPin = true;
                        wrongPinTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.identify_button:
                    // Asks Networking for the device ping; setPing below is what shows a returned
                    // code when its status is OK.
                    Networking.getPingDevice(tvActivity);
                    break;
                case R.id.login_button:
                    // The dialog created here is kept in signInDialog, which handleLoginResponse,
                    // handlePingResponse and registrationSuccess all call, so those depend on a
                    // login click having happened first.
                    signInDialog = new SignInDialog((TvActivity) getActivity(), getString(R.string.title_sign_in), null);
                    signInDialog.show();
                    // Hides any earlier wrong-credentials message before the new attempt.
                    rootView.findViewById(R.id.logged_in_username_textView).setVisibility(View.INVISIBLE);
                    username = usernameEditText.getText().toString();
                    password = passwordEditText.getText().toString();
                    if (getContext() != null) {
                        // The entered username and password are written to the shared file before
                        // the request is sent, and only while the fragment still has a context.
                        getContext().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                                .edit()
                                .putString(Constants.PREF_LOGIN, username)
                                .putString(Constants.PREF_PASSWORD, password)
                                .apply();
                    }
                    // This fragment is passed as the target of the login request.
                    Networking.login(SettingsFragment.this, username, password);
                    break;
                case R.id.logout_button:
                    Networking.logout(tvActivity);
                    break;
                case R.id.cancel_login_settings_relativeLayout:
                    tvActivity.cancelSettings();
                    break;
                case R.id.package_up_button:
                    // Scrolls the package list up by one row, held at 0; for example a first
                    // visible row of 3 becomes a selection of 2, and 0 stays 0.
                    packageListView.setSelection(Math.max(0, packageListView.getFirstVisiblePosition() - 1));
                    break;
                case R.id.package_down_button:
                    // Scrolls down by one row from the first visible position.
                    packageListView.setSelection(packageListView.getFirstVisiblePosition() + 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switches panels with a cross-fade: the old panel fades out, the new one fades in from the
     * fade-out's start, the old one is hidden at the fade-out's end and the new one gets focus at
     * the fade-in's end. Clicking the category that is already open only moves focus and starts no
     * animation.
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The previous category is read before setSelectedCategory below overwrites it; the
            // animation callbacks need it to know which panel to hide.
            final int selectedPositionLocal = menuAdapter.getSelectedCategory();
            if (animRun)
                return;
            // This listener replaces any earlier one on fadeOutAnim, including the one
            // closeSettings sets, so each switch has callbacks that match its own from and to
            // positions.
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // animRun is set here and cleared only at the end of the fade-in, which covers
                    // the whole switch.
                    animRun = true;
                    if (position == 0)
                        includeStbView.startAnimation(fadeInAnim);
                    else if (position == 1)
                        includeLockView.startAnimation(fadeInAnim);
                    else if (position == 2)
                        includeLoginView.startAnimation(fadeInAnim);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The old panel is hidden only after its fade-out, so it does not vanish
                    // abruptly.
                    if (selectedPositionLocal == 0)
                        includeStbView.setVisibility(View.INVISIBLE);
                    else if (selectedPositionLocal == 1)
                        includeLockView.setVisibility(View.INVISIBLE);
                    else if (selectedPositionLocal == 2)
                        includeLoginView.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // This replaces the entrance listener set in onCreateView, so after the first switch
            // fadeInAnim no longer clears animRun on its own at the start.
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Each panel gets focus on its first control; for the account panel a null or
                    // non-anonymous account sends focus to the logout button, an anonymous one to
                    // the username field.
                    if (position == 0) {
                        includeStbView.setVisibility(View.VISIBLE);
                        reloadChannelsButton.requestFocus();
                    } else if (position == 1) {
                        includeLockView.setVisibility(View.VISIBLE);
                        currentPaswdEditText.requestFocus();
                    } else if (position == 2) {
                        includeLoginView.setVisibility(View.VISIBLE);
                        if (account != null && account.anonymous)
                            usernameEditText.requestFocus();
                        else
                            logoutButton.requestFocus();
                    }
                    animRun = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Example: with panel 0 open and position 1 clicked, the adapter is set to 1, the
            // set-top box panel fades out, the lock panel fades in from the fade-out's start, the
            // set-top box panel is hidden, and focus lands on the current PIN field.
            switch (position) {
                case 0:
                    menuAdapter.setSelectedCategory(position);
                    menuAdapter.notifyDataSetChanged();
                    if (selectedPositionLocal == position)
                        reloadChannelsButton.requestFocus();
                    else if (selectedPositionLocal == 1)
                        includeLockView.startAnimation(fadeOutAnim);
                    else if (selectedPositionLocal == 2)
                        includeLoginView.startAnimation(fadeOutAnim);
                    break;
                case 1:
                    menuAdapter.setSelectedCategory(position);
                    menuAdapter.notifyDataSetChanged();
                    if (selectedPositionLocal == position)
                        currentPaswdEditText.requestFocus();
                    else if (selectedPositionLocal == 0)
                        includeStbView.startAnimation(fadeOutAnim);
                    else if (selectedPositionLocal == 2)
                        includeLoginView.startAnimation(fadeOutAnim);
                    break;
                case 2:
                    menuAdapter.setSelectedCategory(position);
                    menuAdapter.notifyDataSetChanged();
                    if (selectedPositionLocal == position) {
                        if (account != null && account.anonymous)
                            usernameEditText.requestFocus();
                        else
                            logoutButton.requestFocus();
                    } else {
                        if (selectedPositionLocal == 0)
                            includeStbView.startAnimation(fadeOutAnim);
                        else if (selectedPositionLocal == 1)
                            includeLockView.startAnimation(fadeOutAnim);
                        // Account data is requested again only when the account panel is entered
                        // from another category, not when it is clicked again.
                        Networking.getMyAccountInfo(null, SettingsFragment.this);
                    }
                    break;
                default:
                    break;
            }
            // Removes the hover highlight from the clicked row; getChildAt takes an index among
            // the rows currently laid out, which equals the position only while the list is not
            // scrolled.
            menuListView.getChildAt(position).findViewById(R.id.item_menu_layout)
                    .getBackground().setAlpha(0);
        }
    };

    /**
     * Built in onCreate, where getString can already resolve resources because the fragment is
     * attached.
     */
    public SettingsMenuItem createStbItem() {
        String categoryName = getString(R.string.text_settings_category_stb);
        String categoryDesc = getString(R.string.text_settings_category_stb_desc);
        return new SettingsMenuItem(R.drawable.ic_stb_white, categoryName, categoryDesc);
    }

    public SettingsMenuItem createParentalControlItem() {
        String categoryName = getString(R.string.text_settings_category_lock);
        String categoryDesc = getString(R.string.text_settings_category_lock_desc);
        return new SettingsMenuItem(R.drawable.ic_lock_white, categoryName, categoryDesc);
    }

    public SettingsMenuItem createAccountItem() {
        String categoryName = getString(R.string.text_settings_account);
        String categoryDesc = getString(R.string.text_settings_account_desc);
        return new SettingsMenuItem(R.drawable.ic_login, categoryName, categoryDesc);
    }

    /**
     * Moves the D-pad highlight: the newly selected row gets the hover colour at alpha_75 and the
     * previous row's background goes to alpha 0; a missing background on the previous row is
     * logged and skipped.
     */
    private AdapterView.OnItemSelectedListener menuItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // setBackgroundColor sets a new colour background, and setAlpha is then applied to it.
            menuListView.getChildAt(position).findViewById(R.id.item_menu_layout)
                    .setBackgroundColor(Colors.settingsBgHover);
            menuListView.getChildAt(position).findViewById(R.id.item_menu_layout)
                    .getBackground().setAlpha(Colors.alpha_75);
            if (lastSelectedMenuItem != -1) {
                RelativeLayout relativeLayout = menuListView.getChildAt(lastSelectedMenuItem).findViewById(R.id.item_menu_layout);
                try {
                    relativeLayout.getBackground().setAlpha(0);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Remembered so the next selection can clear this row's highlight.
            lastSelectedMenuItem = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Quality changes take effect at once, with no save step: the position is stored and pushed to
     * the activity on each selection.
     */
    private AdapterView.OnItemSelectedListener qualityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            pref.edit().putInt(Constants.PREF_DEFAULT_STREAM_QUALITY, position).apply();
            tvActivity.defaultStreamQuality = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Setting each field to "" runs its watcher, which blanks the icons; newPIN is also reset here
     * directly so a later set-PIN click cannot reuse the old value.
     */
    public void clearEditTexts() {
        currentPaswdEditText.setText("");
        newPaswdEditText.setText("");
        repeatPaswdEditText.setText("");
        newPIN = null;
    }

    /**
     * Fades the whole screen out and closes it through the activity only when the fade ends;
     * animRun blocks input for the length of the fade.
     */
    public void closeSettings() {
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvActivity.closeSettings();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        parentRelativeLayout.startAnimation(fadeOutAnim);
    }

    /**
     * The code is shown only when stb_status is "OK"; a missing key makes getString throw
     * JSONException, which goes to the caller.
     */
    public void setPing(JSONObject jsonObject) throws JSONException {
        if ("OK".equals(jsonObject.getString("stb_status")))
            pingCodeTextView.setText(jsonObject.getString("ping_code"));

    }

    /**
     * Checks the current PIN as it is typed: under four characters the icon is blanked, at exactly
     * four it shows a check and moves to the new-PIN field if it equals the stored PIN, or a cross
     * otherwise; longer text leaves the icon as it was.
     */
    private TextWatcher currentPaswdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            if (value.length() < 4)
                currentPaswdImageView.setImageResource(R.color.color_invisible);
            if (value.length() == 4) {
                // For example, with the stored PIN "0000", typing "0000" shows the check and jumps
                // focus, while "1234" shows the cross and keeps focus here.
                if (PIN.equals(value)) {
                    currentPaswdImageView.setImageResource(R.drawable.ic_check_green);
                    newPaswdEditText.requestFocus();
                } else
                    currentPaswdImageView.setImageResource(R.drawable.ic_wrong_red);
            }
        }
    };

    /**
     * newPIN follows this field: it holds the text only while its length is exactly four and is
     * null otherwise, which is what the set-PIN branch and the repeat watcher test.
     */
    private TextWatcher newPaswdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            if (value.length() == 4) {
                // Focus moves on to the repeat field as soon as the fourth character is typed.
                repeatPaswdEditText.requestFocus();
                newPIN = value;
            }
            else {
                newPIN = null;
                // Editing a new PIN that is not four characters long removes the wrong-PIN message
                // left by a failed attempt.
                if (isWrongPin)
                    wrongPinTextView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * At four characters it compares against newPIN, showing a check and jumping to the set button
     * on a match or a cross otherwise; any other length blanks the icon and hides a pending
     * wrong-PIN message.
     */
    private TextWatcher repeatPaswdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            if (value.length() == 4) {
                if (newPIN != null && newPIN.equals(value)) {
                    repeatPaswdImageView.setImageResource(R.drawable.ic_check_green);
                    setPaswdButton.requestFocus();
                } else
                    repeatPaswdImageView.setImageResource(R.drawable.ic_wrong_red);
            } else {
                repeatPaswdImageView.setImageResource(R.color.color_invisible);
                if (isWrongPin)
                    wrongPinTextView.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Shared D-pad handler. Returning true consumes the key and false lets the view handle it;
     * while a fade is running every key is consumed so focus cannot move mid-transition.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (animRun)
                return true;
            switch (v.getId()) {
                case R.id.settings_category_listView:
                    // key right moves focus into the selected category
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right from the menu enters the category that is open (the adapter's
                        // selected category), not just the highlighted row, and removes that row's
                        // highlight first.
                        View view = menuListView.getChildAt(menuListView.getSelectedItemPosition());
                        if (view != null) {
                            view.findViewById(R.id.item_menu_layout).getBackground().setAlpha(0);
                            int selectedPosition = menuAdapter.getSelectedCategory();
                            switch (selectedPosition) {
                                case 0:
                                    reloadChannelsButton.requestFocus();
                                    return true;
                                case 1:
                                    currentPaswdEditText.requestFocus();
                                    return true;
                                case 2:
                                    if (account != null && account.anonymous)
                                        usernameEditText.requestFocus();
                                    else
                                        logoutButton.requestFocus();
                                    return true;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                case R.id.set_paswd_button:
                    // Any arrow key pressed on the set-PIN button hides the success message from
                    // the last change.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
                        changeSuccesFullTextView.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            // key left moves focus back to the menu, unless the cursor can still move left in a text field
            if (v.getId() == R.id.reload_channels_button
                    || v.getId() == R.id.maxim_ip_address_editText
                    || v.getId() == R.id.current_paswd_editText
                    || v.getId() == R.id.new_paswd_editText
                    || v.getId() == R.id.repeat_paswd_editText
                    || v.getId() == R.id.set_paswd_button
                    || v.getId() == R.id.on_off_lock_button
                    || v.getId() == R.id.stream_quality_spinner
                    || v.getId() == R.id.username_editText
                    || v.getId() == R.id.password_editText
                    || v.getId() == R.id.login_button
                    || v.getId() == R.id.logout_button)
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // In the address and login text fields the left key first moves the cursor;
                    // only with the cursor at the start does it leave for the menu. The PIN fields
                    // have no such case, so left always leaves them.
                    if (maximIpEditText.getSelectionStart() > 0 && v.getId() == R.id.maxim_ip_address_editText)
                        return false;
                    if (usernameEditText.getSelectionStart() > 0 && v.getId() == R.id.username_editText)
                        return false;
                    if (passwordEditText.getSelectionStart() > 0 && v.getId() == R.id.password_editText)
                        return false;
                    // The menu selection is set back to the open category and its row highlighted
                    // again, so menu and panel stay in step.
                    menuListView.requestFocus();
                    menuListView.setSelection(menuAdapter.getSelectedCategory());
                    menuListView.getChildAt(menuListView.getSelectedItemPosition())
                            .findViewById(R.id.item_menu_layout).getBackground().setAlpha(Colors.alpha_75);
                    return true;
                } else
                    return false;
            return false;
        }
    };

    /**
     * Gives each control a focus highlight: hover colour when focused and the light colour when
     * not, both at alpha_75, except the spinner, whose background drops to alpha 0 when it loses
     * focus.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.save_ip_address_settings_relativeLayout:
                    if (hasFocus) {
                        saveIpRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        saveIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        saveIpRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        saveIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.cancel_ip_address_settings_relativeLayout:
                    if (hasFocus) {
                        cancelIpRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        cancelIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        cancelIpRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        cancelIpRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.save_lock_settings_relativeLayout:
                    if (hasFocus) {
                        saveLockRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        saveLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        saveLockRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        saveLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.cancel_lock_settings_relativeLayout:
                    if (hasFocus) {
                        cancelLockRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        cancelLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        cancelLockRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        cancelLockRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.set_paswd_button:
                    if (hasFocus) {
                        setPaswdButton.setBackgroundColor(Colors.settingsBgHover);
                        setPaswdButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        setPaswdButton.setBackgroundColor(Colors.settingsBgLight);
                        setPaswdButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.on_off_lock_button:
                    if (hasFocus) {
                        onOffLockButton.setBackgroundColor(Colors.settingsBgHover);
                        onOffLockButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        onOffLockButton.setBackgroundColor(Colors.settingsBgLight);
                        onOffLockButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.reload_channels_button:
                    if (hasFocus) {
                        reloadChannelsButton.setBackgroundColor(Colors.settingsBgHover);
                        reloadChannelsButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        reloadChannelsButton.setBackgroundColor(Colors.settingsBgLight);
                        reloadChannelsButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.identify_button:
                    if (hasFocus) {
                        requestCodeButton.setBackgroundColor(Colors.settingsBgHover);
                        requestCodeButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        requestCodeButton.setBackgroundColor(Colors.settingsBgLight);
                        requestCodeButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.login_button:
                    if (hasFocus) {
                        loginButton.setBackgroundColor(Colors.settingsBgHover);
                        loginButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        loginButton.setBackgroundColor(Colors.settingsBgLight);
                        loginButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.logout_button:
                    if (hasFocus) {
                        logoutButton.setBackgroundColor(Colors.settingsBgHover);
                        logoutButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        logoutButton.setBackgroundColor(Colors.settingsBgLight);
                        logoutButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.cancel_login_settings_relativeLayout:
                    if (hasFocus) {
                        cancelLoginRelativeLayout.setBackgroundColor(Colors.settingsBgHover);
                        cancelLoginRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        cancelLoginRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
                        cancelLoginRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.package_up_button:
                    if (hasFocus) {
                        upButton.setBackgroundColor(Colors.settingsBgHover);
                        upButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        upButton.setBackgroundColor(Colors.settingsBgLight);
                        upButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.package_down_button:
                    if (hasFocus) {
                        downButton.setBackgroundColor(Colors.settingsBgHover);
                        downButton.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        downButton.setBackgroundColor(Colors.settingsBgLight);
                        downButton.getBackground().setAlpha(Colors.alpha_75);
                    }
                    break;
                case R.id.stream_quality_spinner:
                    if (hasFocus) {
                        qualitySpinner.setBackgroundColor(Colors.settingsBgHover);
                        qualitySpinner.getBackground().setAlpha(Colors.alpha_75);
                    } else {
                        qualitySpinner.setBackgroundColor(Colors.settingsBgLight);
                        qualitySpinner.getBackground().setAlpha(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resets the login form after a successful login and asks for the account data again with this
     * fragment.
     */
    public void loginSuccessfully() {
        rootView.findViewById(R.id.logged_in_username_textView).setVisibility(View.INVISIBLE);
        passwordEditText = rootView.findViewById(R.id.password_editText);
        usernameEditText.setText("");
        passwordEditText.setText("");
        Networking.getMyAccountInfo(null, SettingsFragment.this);
    }

    /**
     * The label that is otherwise hidden is reused to show the wrong-credentials text.
     */
    public void wrongCredentials() {
        TextView loggedInTextView = rootView.findViewById(R.id.logged_in_username_textView);
        loggedInTextView.setText(getString(R.string.text_settings_wrong_credentials));
        loggedInTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Focus is parked on the login button before the account data is requested again with this
     * fragment.
     */
    public void logout() {
        loginButton.requestFocus();
        Networking.getMyAccountInfo(null, this);
    }

    /**
     * Shows the account and keeps it for later focus choices; with null only the progress bar is
     * dealt with. Names and emails equal to the text "null" are handled like missing ones.
     */
    public void setAccountAndShow(Account account) {
        this.account = account;
        TextView nameTextView, emailTextView;
        if (account != null) {
            nameTextView = rootView.findViewById(R.id.name_value_textView);
            emailTextView = rootView.findViewById(R.id.email_value_textView);
            if (account.name == null || "null".equals(account.name))
                nameTextView.setText("");
            else
                nameTextView.setText(account.name);
            // With no email, both the label and the value are removed from the layout with GONE.
            if (account.email == null || "null".equals(account.email)) {
                rootView.findViewById(R.id.email_textView).setVisibility(View.GONE);
                emailTextView.setVisibility(View.GONE);
            } else
                emailTextView.setText(account.email);
            // A signed-in account gets its package list, the account info section and a focus
            // chain built around the logout button; an anonymous one gets the login form and a
            // chain between the login and cancel controls.
            if (!account.anonymous) {
                PackageInfoAdapter packageAdapter = new PackageInfoAdapter(getActivity(), account.packages);
                packageListView.setAdapter(packageAdapter);
                logoutButton.requestFocus();
                rootView.findViewById(R.id.login_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.account_info_relativeLayout).setVisibility(View.VISIBLE);

                cancelLoginRelativeLayout.setNextFocusLeftId(R.id.logout_button);
                cancelLoginRelativeLayout.setNextFocusUpId(R.id.logout_button);
                loginButton.setNextFocusDownId(R.id.logout_button);
                logoutButton.setNextFocusUpId(R.id.logout_button);
            } else {
                rootView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.account_info_relativeLayout).setVisibility(View.GONE);

                cancelLoginRelativeLayout.setNextFocusLeftId(R.id.login_button);
                cancelLoginRelativeLayout.setNextFocusUpId(R.id.login_button);
                loginButton.setNextFocusDownId(R.id.cancel_login_settings_relativeLayout);
                loginButton.setNextFocusRightId(R.id.cancel_login_settings_relativeLayout);
            }
        }
        // The progress bar is hidden at the end in every case, including a null account.
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        if (progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Acts on the login reply code; a null reply is ignored. Code 200 with a ping token means
     * registration still has to be confirmed, and polling is started; 200 without one counts as
     * success at once.
     */
    public void handleLoginResponse(RegistrationResponse response) {
        if (response != null) {
            switch (response.code) {
                case 200:
                    if (response.ping != null) {// registration must be confirmed, poll until it is
                        ping = response.ping;
                        pingCounter = 0;
                        // The poll rate and limit come from the username field as it reads now: an
                        // email address polls every 1000 ms up to 60 times, a global phone number
                        // every 5000 ms up to 12 times, and text that is neither schedules no
                        // poll.
                        if (Patterns.EMAIL_ADDRESS.matcher(usernameEditText.getText().toString()).matches()) {
                            handler.postDelayed(pingRegistration, 1000);
                            counterLimit = COUNTER_LIMIT_MAIL;
                        } else if (PhoneNumberUtils.isGlobalPhoneNumber(usernameEditText.getText().toString())) {
                            handler.postDelayed(pingRegistration, 5000);
                            counterLimit = COUNTER_LIMIT_SMS;
                        }
                    } else
                        registrationSuccess();
                    break;
                case 401:
                    // 401 closes the dialog and shows the wrong-credentials message on the screen;
                    // 406 and other unlisted codes leave the dialog open with an error inside it.
                    signInDialog.dismiss();
                    wrongCredentials();
                    break;
                case 406:
                    signInDialog.registrationError(getString(R.string.text_activate_email));
                    break;
                case 416:
                    // 416 closes the dialog and puts a LimitFragment in login mode into the dialog
                    // container instead.
                    signInDialog.dismiss();
                    tvActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.dialogLayout, LimitFragment.newInstance(LimitFragment.MODE_LOGIN))
                            .commit();
                    break;
                default:
                    signInDialog.registrationError(getString(R.string.error_sign_in));
                    break;
            }
        }
    }

    /**
     * One poll: sends the stored ping token back with this fragment; the reply handler decides
     * whether to schedule the next run.
     */
    private Runnable pingRegistration = new Runnable() {
        @Override
        public void run() {
            Networking.syncCallbackPing(SettingsFragment.this, ping);
        }
    };

    /**
     * Handles one poll reply. It returns at once once the fragment is no longer added, so no views
     * or dialog are touched after that. Code 301 means pending, 200 success and 500 failure; a
     * null reply reports a connection failure.
     */
    public void handlePingResponse(RegistrationPingResponse response) {
        if (!isAdded())
            return;
        if (response != null) {
            if (response.code == 301) {
                // Example with an email username and a limit of 60: the 59th pending reply
                // schedules a 60th poll, and the 60th pending reply reaches the limit and shows
                // the timeout message instead.
                pingCounter++;
                if (pingCounter < counterLimit) {
                    // The same username test as in handleLoginResponse picks the delay, so the
                    // rate does not change during polling.
                    if (Patterns.EMAIL_ADDRESS.matcher(usernameEditText.getText().toString()).matches())
                        handler.postDelayed(pingRegistration, 1000);
                    else if (PhoneNumberUtils.isGlobalPhoneNumber(usernameEditText.getText().toString()))
                        handler.postDelayed(pingRegistration, 5000);
                } else
                    signInDialog.registrationError(getString(R.string.message_ping_timeout));
            } else if (response.code == 200)
                registrationSuccess();
            else if (response.code == 500)
                signInDialog.registrationError(getString(R.string.message_fail_registration));
        } else
            signInDialog.registrationError(getString(R.string.message_fail_connect));
    }

    /**
     * Finishes a login: closes the dialog, tells the user, records that a login exists, clears the
     * activity's pending requests and channel list, reloads the settings from the server and
     * finally resets the form and refreshes the account view.
     */
    public void registrationSuccess() {
        signInDialog.dismiss();
        Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_LONG).show();
        if (getContext() != null) {
            getContext().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(Constants.PREF_HAS_LOGIN, true)
                    .apply();
        }
        ((TvActivity) getActivity()).clearRequestHandler();
        ((TvActivity) getActivity()).channelList.clearChannelList();
        Networking.getSetting((TvActivity) getActivity(), false);
        loginSuccessfully();
    }

    /**
     * Applies the Colors palette to labels and panel backgrounds: dark text for labels, light text
     * on action controls, the second light colour for the title and ping code, and alpha_75 on
     * every background set here.
     */
    public void setColors() {
        ((TextView) rootView.findViewById(R.id.settings_name_textView))
                .setTextColor(Colors.settingsText2Light);
        RelativeLayout topBarRelativeLayout = rootView.findViewById(R.id.settings_top_bar_relativeLayout);
        topBarRelativeLayout.setBackgroundColor(Colors.settingsBgLight);
        topBarRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        RelativeLayout leftMenuRelativeLayout = rootView.findViewById(R.id.settings_left_menu_relativeLayout);
        leftMenuRelativeLayout.setBackgroundColor(Colors.settingsBgDark);
        leftMenuRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        RelativeLayout passwordRelativeLayout = rootView.findViewById(R.id.password_relativeLayout);
        passwordRelativeLayout.setBackgroundColor(Colors.settingsBgDark);
        passwordRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        RelativeLayout lockSettingsRelativeLayout = rootView.findViewById(R.id.lock_settings_relativeLayout);
        lockSettingsRelativeLayout.setBackgroundColor(Colors.settingsBgDark);
        lockSettingsRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        View blackBackgroundView = rootView.findViewById(R.id.black_background_view);
        blackBackgroundView.setBackgroundColor(Colors.settingsBgDark);
        blackBackgroundView.getBackground().setAlpha(Colors.alpha_75);
        RelativeLayout infoRelativeLayout = rootView.findViewById(R.id.info_relativeLayout);
        infoRelativeLayout.setBackgroundColor(Colors.settingsBgDark);
        infoRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        RelativeLayout settingsConnectRelativeLayout = rootView.findViewById(R.id.settings_connect_relativeLayout);
        settingsConnectRelativeLayout.setBackgroundColor(Colors.settingsBgDark);
        settingsConnectRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        RelativeLayout settingsDefaultQualityRelativeLayout = rootView.findViewById(R.id.settings_default_quality_relativeLayout);
        settingsDefaultQualityRelativeLayout.setBackgroundColor(Colors.settingsBgDark);
        settingsDefaultQualityRelativeLayout.getBackground().setAlpha(Colors.alpha_75);
        View blackBackground2View = rootView.findViewById(R.id.black_background2_view);
        blackBackground2View.setBackgroundColor(Colors.settingsBgDark);
        blackBackground2View.getBackground().setAlpha(Colors.alpha_75);

        ((TextView) rootView.findViewById(R.id.save_lock_settings_textView))
                .setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.cancel_lock_settings_textView))
                .setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.save_ip_address_settings_textView))
                .setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.cancel_ip_address_settings_textView))
                .setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.paswd_change_text_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.current_paswd_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.new_paswd_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.repeat_paswd_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.lock_settings_text_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.lock_settings_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.settings_device_id_text_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.settings_version_text_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.reload_channels_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.maxim_ip_address_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.stream_quality_text_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.device_identify_text_textView))
                .setTextColor(Colors.settingsTextDark);
        pingCodeTextView.setTextColor(Colors.settingsText2Light);
        RelativeLayout identifyLayout = rootView.findViewById(R.id.device_identify_layout);
        identifyLayout.setBackgroundColor(Colors.settingsBgDark);
        identifyLayout.getBackground().setAlpha(Colors.alpha_75);
        ((TextView) rootView.findViewById(R.id.login_info_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.username_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.password_textView))
                .setTextColor(Colors.settingsTextDark);
        RelativeLayout loginBGLayout = rootView.findViewById(R.id.account_bg_relativeLayout);
        loginBGLayout.setBackgroundColor(Colors.settingsBgDark);
        loginBGLayout.getBackground().setAlpha(Colors.alpha_75);
        ((TextView) rootView.findViewById(R.id.cancel_login_settings_textView))
                .setTextColor(Colors.settingsTextLight);
        ((TextView) rootView.findViewById(R.id.logged_in_username_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.account_title_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.name_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.name_value_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.country_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.country_value_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.email_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.email_value_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.packages_title_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.package_name_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.package_valid_from_textView))
                .setTextColor(Colors.settingsTextDark);
        ((TextView) rootView.findViewById(R.id.package_valid_to_textView))
                .setTextColor(Colors.settingsTextDark);
    }
}
