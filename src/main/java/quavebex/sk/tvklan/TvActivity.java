/*
 * Runs the box's single screen, and every other class drives it through public fields and callback
 * methods named after the request that replies. Start-up reads preferences and adds the
 * notify-server fragment. It then registers the device, or asks for settings if already
 * registered. settings() applies colours and mode and then loads channels. channelsMaxim()
 * restores the last channel. playChannel() builds a CustomPlayer for the chosen stream, with a
 * parental PIN check placed in front by changeChannel(). Key and Back handling follow a fixed
 * priority: animations, the welcome screen, messages, fragments, panels and menus, then channel
 * zapping while only the picture shows.
 */
package quavebex.sk.tvklan;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.google.android.exoplayer.AspectRatioFrameLayout;

import quavebex.sk.tvklan.data.Account;
import quavebex.sk.tvklan.data.ChannelList;
import quavebex.sk.tvklan.data.Colors;
import quavebex.sk.tvklan.io.RequestHandler;
import quavebex.sk.tvklan.io.SHA_256;
import quavebex.sk.tvklan.listeners.TvActivityAnimationListener;
import quavebex.sk.tvklan.listeners.TvActivityOnClickListener;
import quavebex.sk.tvklan.listeners.TvActivityOnFocusChangeListener;
import quavebex.sk.tvklan.logic.ArchiveItem;
import quavebex.sk.tvklan.logic.Channel;
import quavebex.sk.tvklan.logic.ChannelEpg;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.LanguageArrayAdapter;
import quavebex.sk.tvklan.logic.SettingsData;
import quavebex.sk.tvklan.logic.Stream;
import quavebex.sk.tvklan.logic.StreamQualityAdapter;
import quavebex.sk.tvklan.networking.ArchiveNetworking;
import quavebex.sk.tvklan.networking.ChannelNetworking;
import quavebex.sk.tvklan.networking.Networking;
import quavebex.sk.tvklan.player.CustomPlayer;
import quavebex.sk.tvklan.player.HlsRendererBuilder;
import quavebex.sk.tvklan.windows.HospitalityWelcomeScreen;
import quavebex.sk.tvklan.windows.Message;
import quavebex.sk.tvklan.windows.ParentalControl;
import quavebex.sk.tvklan.windows.SubMenu;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The box's only screen: live TV and radio with the menus, and the host of every fragment and
 * window. The listeners, windows and networking classes reach its public members directly.
 */
public class TvActivity extends FragmentActivity implements CustomPlayer.Listener {

    /**
     * apiIp is the host part of every API URL; mode starts as TV until settings() reads the
     * server's mode.
     */
    public String apiIp, mode = Constants.MODE_TV, PIN;
    public SettingsData settingsData;
    public ChannelList channelList = new ChannelList();
    /**
     * animRun blocks keys and clicks while a menu animation runs. isNoChannels, isFirstStart and
     * isHospWelcomeScreen each keep MENU or zapping shut while their screen is up. playAdult stays
     * true only while adult channels are watched after a correct PIN.
     */
    public boolean animRun, isTv, registered, isAnonymous = true, isFirstStart, isNoChannels, isLeftMenu,
            isIpMenu, isVoucherMenu, isArchive, isMessageShow, isHospWelcomeScreen, isNewChannelList,
            playAdult, toAdultPosition, isUp;
    /**
     * animationCode records which open or close the shared animationListener is running for;
     * defaultStreamQuality is the quality mark preferred when a channel starts.
     */
    public int animationCode = -1, adultPosition, defaultStreamQuality;

    public Animation fadeInAnim, fadeOutAnim, fadeInHospAnim, fadeOutHospAnim, moveUpAnim, moveDownAnim;
    public TvActivityAnimationListener animationListener;
    public Handler handler = new Handler();
    public DisplayImageOptions options;
    public ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

    public View menuInclude, hospitalityMenuInclude;
    public RelativeLayout liveTvRelativeLayout, radioRelativeLayout, archiveRelativeLayout, voucherRelativeLayout,
            changeIpRelativeLayout, streamQualityRelativeLayout, languageMenuRelativeLayout,
            channelInfoMenuRelativeLayout;
    public ImageView backgroundImageView;
    public ProgressBar channelsProgressBar;

    public SubMenu subMenu;
    public HospitalityWelcomeScreen hospitalityWelcomeScreen;
    public Message message;
    public ParentalControl parentalControl;

    /**
     * ActualEpg data by channel content id: the running programme first, then the coming ones.
     */
    public HashMap<String, List<ChannelEpg>> actualEpgs = new HashMap<>();

    private RequestHandler requestHandler;
    private CustomPlayer player;
    private SurfaceView surfaceView;
    /**
     * Index into the current channel's stream list, kept so the quality list opens with the
     * playing stream marked.
     */
    private int selectedStream;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv);

        preferences = getPreferences(Context.MODE_PRIVATE);
        apiIp = preferences.getString(Constants.PREF_API_IP, Constants.DEFAULT_IP_ADDRESS);
        PIN = preferences.getString(Constants.PREF_PARENTAL_CONTROL_PIN, "0000");
        isTv = preferences.getBoolean(Constants.PREF_PLAY_TV, true);
        registered = preferences.getBoolean(Constants.PREF_REGISTERED, false);
        // The preferred quality mark defaults to 5 when none is stored.
        defaultStreamQuality = preferences.getInt(Constants.PREF_DEFAULT_STREAM_QUALITY, 5);
        isFirstStart = preferences.getBoolean(Constants.PREF_FIRST_START, true);

        // The image loader is a process-wide singleton, so it is set up only the first time this
        // activity is created.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
        // The hospitality menu gets its own Animation objects, because hospitalityMenuListener
        // tells its fades apart from the others by object identity.
        fadeInHospAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_animation);
        fadeOutHospAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_animation);
        moveUpAnim = AnimationUtils.loadAnimation(this, R.anim.move_up_animation);
        moveDownAnim = AnimationUtils.loadAnimation(this, R.anim.move_down_animation);
        animationListener = new TvActivityAnimationListener(this);
        fadeInHospAnim.setAnimationListener(hospitalityMenuListener);
        fadeOutHospAnim.setAnimationListener(hospitalityMenuListener);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        backgroundImageView = (ImageView) findViewById(R.id.background_imageView);
        channelsProgressBar = (ProgressBar) findViewById(R.id.channels_progressBar);
        menuInclude = findViewById(R.id.menu_include);
        hospitalityMenuInclude = findViewById(R.id.hospitality_menu_include);
        liveTvRelativeLayout = (RelativeLayout) findViewById(R.id.live_tv_relativeLayout);
        radioRelativeLayout = (RelativeLayout) findViewById(R.id.live_radio_relativeLayout);
        archiveRelativeLayout = (RelativeLayout) findViewById(R.id.archive_relativeLayout);
        voucherRelativeLayout = (RelativeLayout) findViewById(R.id.voucher_relativeLayout);
        changeIpRelativeLayout = (RelativeLayout) findViewById(R.id.settings_relativeLayout);
        streamQualityRelativeLayout = (RelativeLayout) findViewById(R.id.stream_quality_relativeLayout);
        languageMenuRelativeLayout = (RelativeLayout) findViewById(R.id.language_menu_relativeLayout);
        channelInfoMenuRelativeLayout = (RelativeLayout) findViewById(R.id.channel_info_menu_relativeLayout);

        hospitalityWelcomeScreen = new HospitalityWelcomeScreen(this);
        message = new Message(this);
        parentalControl = new ParentalControl(this);
        subMenu = new SubMenu(this);

        TvActivityOnClickListener clickListener = new TvActivityOnClickListener(this);
        TvActivityOnFocusChangeListener focusChangeListener = new TvActivityOnFocusChangeListener(this);
        // The main menu entries and start-screen buttons share the click and focus listeners built
        // on this activity.
        for (View view : new View[]{liveTvRelativeLayout, radioRelativeLayout, archiveRelativeLayout,
                voucherRelativeLayout, changeIpRelativeLayout, findViewById(R.id.app_textView),
                findViewById(R.id.refresh_channels_button), findViewById(R.id.voucher_no_channels_button),
                findViewById(R.id.button)}) {
            view.setOnClickListener(clickListener);
            view.setOnFocusChangeListener(focusChangeListener);
        }
        // The left-menu entries and the no-channels payment button are handled in
        // leftMenuClickListener below, while focus changes still go to the shared focus listener.
        for (View view : new View[]{streamQualityRelativeLayout, languageMenuRelativeLayout, channelInfoMenuRelativeLayout}) {
            view.setOnClickListener(leftMenuClickListener);
            view.setOnFocusChangeListener(focusChangeListener);
        }
        findViewById(R.id.payment_no_channels_button).setOnClickListener(leftMenuClickListener);
        subMenu.qualityListView.setOnItemClickListener(qualityItemClickListener);
        subMenu.qualityListView.setOnItemSelectedListener(qualityItemSelectedListener);

        if (isFirstStart) {
            findViewById(R.id.start_include).setVisibility(View.VISIBLE);
            findViewById(R.id.button).requestFocus();
        }

        // Only one notify fragment is added, even when the activity is recreated. Executing the
        // transaction at once makes findFragmentByTag return it by the time settings() needs it.
        if (getFragmentManager().findFragmentByTag(Constants.TAG_NOTIFY_SERVER_FRAGMENT) == null) {
            getFragmentManager().beginTransaction().add(new NotifyServerFragment(), Constants.TAG_NOTIFY_SERVER_FRAGMENT).commit();
            getFragmentManager().executePendingTransactions();
        }

        // An unregistered box first registers, and register() then asks for settings. A registered
        // box asks for settings directly, with isFirstLoading true.
        if (!registered) {
            Networking.register(this);
        } else {
            Networking.getSetting(this, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotifyServerFragment notifyServerFragment = (NotifyServerFragment) getFragmentManager().findFragmentByTag(Constants.TAG_NOTIFY_SERVER_FRAGMENT);
        if (notifyServerFragment != null) {
            // Back in front, the notify fragment shows the newest message that waited during the
            // archive.
            notifyServerFragment.setInArchive(false);
        }
        // Back from the archive player: live TV plays again.
        if (player == null && channelList.hasChannels()) {
            playChannel(channelList.channel);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer(false);
    }

    @Override
    protected void onDestroy() {
        releasePlayer(false);
        super.onDestroy();
    }

    /**
     * One handler for the whole life of the login: the customer's once logged in, else the device's.
     */
    public RequestHandler getRequestHandler() {
        // Built once and reused until clearRequestHandler() drops it. If the shared customer store
        // has a login flag, its credentials are used; otherwise the device's own, which register()
        // stored. The login is URL-encoded into the id parameter, and the password goes through
        // SHA_256.getHashString before it reaches the handler.
        if (requestHandler == null) {
            SharedPreferences customer = getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences store = customer.getBoolean(Constants.PREF_HAS_LOGIN, false) ? customer : preferences;
            String login = store.getString(Constants.PREF_LOGIN, "");
            String password = store.getString(Constants.PREF_PASSWORD, "");
            requestHandler = new RequestHandler("http://" + apiIp + "/api.php?id=" + Uri.encode(login), SHA_256.getHashString(password));
        }
        return requestHandler;
    }

    /**
     * Must be called whenever the API address or the credentials change, so the next
     * getRequestHandler() builds a handler from the new values.
     */
    public void clearRequestHandler() {
        requestHandler = null;
    }

    public void register(JSONObject result) {
        // A failed registration shows the no-channels screen instead of loading settings.
        JSONObject data = result == null ? null : result.optJSONObject("data");
        if (data == null) {
            noChannels();
            return;
        }
        registered = true;
        preferences.edit()
                .putString(Constants.PREF_LOGIN, data.optString("username"))
                .putString(Constants.PREF_PASSWORD, data.optString("password"))
                .putBoolean(Constants.PREF_REGISTERED, true)
                .apply();
        // The handler built before registration may hold empty credentials; dropping it makes the
        // settings request use the new ones.
        clearRequestHandler();
        Networking.getSetting(this, true);
    }

    /**
     * Applies the server settings and then chooses the start path. Any JSON or argument error
     * falls back to plain TV mode with default settings, and channels still load because the
     * welcome branch needs hospitality mode.
     */
    public void settings(JSONObject result, boolean isFirstLoading) {
        try {
            JSONObject data = result.getJSONObject("data");
            settingsData = new SettingsData(data);
            JSONObject colors = settingsData.getColorJson();
            // A missing colour section becomes an empty object through colorSection, so every
            // setter receives a non-null object.
            Colors.setMainMenuColors(colorSection(colors, "main_menu"));
            Colors.setLiveTvColors(colorSection(colors, "live_tv"));
            Colors.setMosaicColors(colorSection(colors, "mosaic"));
            Colors.setVoucherColors(colorSection(colors, "voucher"));
            Colors.setArchiveColors(colorSection(colors, "archive"));
            Colors.setSettingsColors(colorSection(colors, "settings"));
            Colors.setEpgColors(colorSection(colors, "epg"));
            Colors.setWelcomeColors(colorSection(colors, "welcome"));
            mode = settingsData.getMode();
            ((TextView) findViewById(R.id.hospitality_menu_guest_textView)).setText(settingsData.getGuest());
            ((NotifyServerFragment) getFragmentManager().findFragmentByTag(Constants.TAG_NOTIFY_SERVER_FRAGMENT)).connect(data.optJSONObject("notify_server"));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            settingsData = new SettingsData(Constants.MODE_TV);
            mode = Constants.MODE_TV;
        }

        // Only on the first load in hospitality mode with the welcome screen turned on; reloads
        // such as the one after logout go straight to channels.
        if (isFirstLoading && Constants.MODE_HOSPITALITY.equals(mode) && settingsData.welcomeScreen) {
            // The welcome screen is the hotel guest's start screen, in place of the first-start one
            // (whose flag would keep MENU shut).
            findViewById(R.id.start_include).setVisibility(View.INVISIBLE);
            isFirstStart = false;
            isHospWelcomeScreen = true;
            hospitalityWelcomeScreen.setHospitalityMode();
        } else {
            getChannels();
        }
    }

    private JSONObject colorSection(JSONObject colors, String name) {
        JSONObject section = colors.optJSONObject(name);
        return section == null ? new JSONObject() : section;
    }

    public void setAccount(Account account) {
        isAnonymous = account.anonymous;
    }

    public void getChannels() {
        channelsProgressBar.setVisibility(View.VISIBLE);
        // The list type follows the stored TV or radio preference; the reply comes back through
        // channelsMaxim.
        ChannelNetworking.getChannelsMaxim(this, isTv ? Constants.TYPE_TV : Constants.TYPE_RADIO);
    }

    public void channelsMaxim(JSONObject result, String type) {
        // The list is rebuilt from scratch, and entries that fail to parse are skipped instead of
        // ending the load.
        channelList.clearChannelList();
        JSONArray data = result == null ? null : result.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    channelList.channelList.add(new Channel(data.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty or failed reply leaves no channels, and noChannels() stops playback and opens
        // the no-channels tab.
        if (!channelList.hasChannels()) {
            noChannels();
            return;
        }
        channelsProgressBar.setVisibility(View.INVISIBLE);
        backgroundImageView.setVisibility(View.INVISIBLE);
        findViewById(R.id.no_channel_textView).setVisibility(View.INVISIBLE);
        closeNoChannelsTab();
        // Restores the last played channel by its stored content id; a negative position, as for
        // an unknown or missing id, falls back to the first channel.
        int position = channelList.getChannelPosition(preferences.getString(Constants.PREF_CHANNEL_ID, null));
        changeChannel(Math.max(position, 0));
    }

    /**
     * Stops playback and covers the picture with the no-channel background and the no-channels
     * tab.
     */
    private void noChannels() {
        releasePlayer(false);
        channelsProgressBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.no_channel_textView).setVisibility(View.VISIBLE);
        backgroundImageView.setBackgroundResource(R.drawable.background_no_channel);
        backgroundImageView.setVisibility(View.VISIBLE);
        showNoChannelsTab();
    }

    public void clearChannelList() {
        channelList.clearChannelList();
    }

    /**
     * The ids come in channel-list order, so position i of the array is position i of the list.
     */
    public String[] getChannelsContentId() {
        String[] ids = new String[channelList.count()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = channelList.channelList.get(i).getContentId();
        }
        return ids;
    }

    /**
     * Steps to the next (up) or previous channel, wrapping at the ends.
     */
    public void changeChannel(boolean up) {
        if (!channelList.hasChannels()) {
            return;
        }
        // Adding count before the modulo keeps the sum non-negative, which makes the list wrap at
        // both ends. With 10 channels, going up from 9 gives (9+1+10)%10 = 0, and going down from
        // 0 gives (0-1+10)%10 = 9.
        int position = (channelList.channel + (up ? 1 : -1) + channelList.count()) % channelList.count();
        if (asksForPin(position)) {
            parentalControl.parentalControl(up);
        } else {
            playChannel(position);
        }
    }

    public void changeChannel(int position) {
        // Out-of-range positions are ignored, so callers may pass an index from a list that has
        // since changed.
        if (position < 0 || position >= channelList.count()) {
            return;
        }
        if (asksForPin(position)) {
            parentalControl.parentalControl(position);
        } else {
            playChannel(position);
        }
    }

    /**
     * A PIN is asked only for an adult channel, while adult viewing is not yet unlocked, and while
     * parental control is on; parental control counts as on when no value is stored.
     */
    private boolean asksForPin(int position) {
        return channelList.channelList.get(position).isAdult() && !playAdult
                && preferences.getBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, true);
    }

    private void playChannel(int position) {
        Channel channel = channelList.channelList.get(position);
        channelList.channel = position;
        // playAdult stays true only while the new channel is adult as well. Moving to a non-adult
        // channel clears it, so the next adult channel asks for the PIN again.
        playAdult = channel.isAdult() && playAdult;
        // Saves the channel's content id, which channelsMaxim uses after the next channel load to
        // start on the same channel.
        preferences.edit().putString(Constants.PREF_CHANNEL_ID, channel.getContentId()).apply();
        ArrayList<Stream> streams = channel.getStreams();
        // Picks the first stream whose quality mark equals the preferred one, falling back to
        // index 0.
        selectedStream = 0;
        for (int i = 0; i < streams.size(); i++) {
            if (streams.get(i).getQualityMark() == defaultStreamQuality) {
                selectedStream = i;
                break;
            }
        }
        if (!streams.isEmpty()) {
            playStream(streams.get(selectedStream));
        }
        // An open info panel is refreshed for the new channel; isChange makes actualEpg() redraw
        // it even though it is already visible.
        if (subMenu.channelInfoInclude.getVisibility() == View.VISIBLE) {
            ChannelNetworking.getActualEpg(this, Collections.singletonList(channel.getContentId()), false, true);
        }
    }

    private void playStream(Stream stream) {
        // Only one player exists at a time; the old one is released before the new one takes the
        // surface.
        releasePlayer(false);
        player = new CustomPlayer(new HlsRendererBuilder(this, Util.getUserAgent(this, "TvKlan"), stream.getUrl()));
        player.addListener(this);
        player.prepare();
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
    }

    public void releasePlayer(boolean resetSurface) {
        if (player != null) {
            player.release();
            player = null;
        }
        // Paints the surface black; onStateChanged removes that background once a new stream is
        // ready.
        if (resetSurface) {
            surfaceView.setBackgroundColor(0xFF000000);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY) {
            // Clearing the background once playback is ready lets the video show through the
            // SurfaceView.
            surfaceView.setBackground(null);
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // As in the archive player: a zero height falls back to a ratio of 1.
        ((AspectRatioFrameLayout) findViewById(R.id.surfaceFrame)).setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    /**
     * Stores the ActualEpg reply; the open channel interface shows it, else the channel info panel.
     */
    public void actualEpg(JSONObject result, List<String> channelIds, boolean isRefresh, boolean isChange) {
        // A missing reply leaves the cached programmes as they were.
        JSONObject data = result == null ? null : result.optJSONObject("data");
        if (data == null) {
            return;
        }
        for (String id : channelIds) {
            // Each requested id gets an entry, an empty list if the reply lacks it, so a later
            // lookup is never stale from an earlier reply.
            JSONArray programmes = data.optJSONArray(id);
            ArrayList<ChannelEpg> epgs = new ArrayList<>();
            for (int i = 0; programmes != null && i < programmes.length(); i++) {
                try {
                    epgs.add(new ChannelEpg(programmes.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            actualEpgs.put(id, epgs);
        }
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // An open channel overlay takes the data. Otherwise the info panel is redrawn when the
        // call is a timed refresh, a channel change, or when the panel is not yet showing.
        if (fragment instanceof ChannelInterfaceFragment) {
            ((ChannelInterfaceFragment) fragment).actualEpg();
        } else if (isRefresh || isChange || subMenu.channelInfoInclude.getVisibility() != View.VISIBLE) {
            showChannelInfo();
        }
    }

    private void showChannelInfo() {
        if (!channelList.hasChannels()) {
            return;
        }
        Channel channel = channelList.channelList.get(channelList.channel);
        List<ChannelEpg> epgs = actualEpgs.get(channel.getContentId());
        ((TextView) findViewById(R.id.channel_info_name_textView)).setText(channel.getName());
        // Index 0 is the running programme and index 1 the next; a missing entry blanks its two
        // text views.
        setProgramme(epgs, 0, R.id.actual_time_textView, R.id.actual_title_textView);
        setProgramme(epgs, 1, R.id.next_time_textView, R.id.next_title_textView);
        // At most one refresh stays pending: the old one is removed before a new one is scheduled.
        handler.removeCallbacks(refreshChannelInfo);
        if (epgs != null && !epgs.isEmpty()) {
            try {
                long end = Constants.inputFormat.parse(epgs.get(0).getStopTime()).getTime();
                // The refresh is set for when the running programme ends, and at least 1000 ms
                // away. For example, a stop at 20:30 at 20:10 waits 20 minutes, while a stop
                // already past waits 1 s.
                handler.postDelayed(refreshChannelInfo, Math.max(end - new Date().getTime(), 1000));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (subMenu.channelInfoInclude.getVisibility() != View.VISIBLE) {
            subMenu.channelInfoInclude.setVisibility(View.VISIBLE);
            // The fade runs only when the panel first appears, not on each timed refresh.
            subMenu.channelInfoInclude.startAnimation(fadeInAnim);
        }
    }

    private void setProgramme(List<ChannelEpg> epgs, int index, int timeId, int titleId) {
        String time = "";
        String title = "";
        if (epgs != null && index < epgs.size()) {
            ChannelEpg epg = epgs.get(index);
            title = epg.getTitle();
            try {
                time = Constants.outputFormat.format(Constants.inputFormat.parse(epg.getStartTime())) + " - "
                        + Constants.outputFormat.format(Constants.inputFormat.parse(epg.getStopTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(timeId)).setText(time);
        ((TextView) findViewById(titleId)).setText(title);
    }

    private Runnable refreshChannelInfo = new Runnable() {
        @Override
        public void run() {
            // Fires at the end of the running programme, but only if the panel is still up. The
            // request is marked as a refresh, so the reply redraws the panel and showChannelInfo
            // schedules the next refresh.
            if (subMenu.channelInfoInclude.getVisibility() == View.VISIBLE && channelList.hasChannels()) {
                String id = channelList.channelList.get(channelList.channel).getContentId();
                ChannelNetworking.getActualEpg(TvActivity.this, Collections.singletonList(id), true, false);
            }
        }
    };

    /**
     * Guide replies are forwarded only while the channel overlay is open; otherwise they are
     * dropped.
     */
    public void epg(JSONObject result, String start, int positionChannelList) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ChannelInterfaceFragment) {
            ((ChannelInterfaceFragment) fragment).epg(result, start, positionChannelList);
        }
    }

    public void playArchiveContent(ArchiveItem archiveItem) {
        ArchiveNetworking.getContentArchiveFromApi(this, archiveItem.getChannel(), archiveItem.getStart(),
                archiveItem.getStop(), archiveItem.getTitle(), archiveItem.getDescription());
    }

    public void showArchive() {
        getFragmentManager().beginTransaction().add(R.id.content_frame, new ArchiveFragment()).commit();
    }

    public void closeArchive() {
        removeFragment();
        isArchive = false;
        showMenu();
    }

    public void closeVoucher() {
        removeFragment();
        isVoucherMenu = false;
        if (isNoChannels || !channelList.hasChannels()) {
            showNoChannelsTab();
        } else {
            showMenu();
        }
    }

    public void voucher(JSONObject result) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof VoucherFragment) {
            // Only a reply code of 200 counts as an activated voucher; a null reply or any other
            // code reports a wrong voucher.
            if (result != null && result.optInt("code") == 200) {
                ((VoucherFragment) fragment).voucherActivated();
            } else {
                ((VoucherFragment) fragment).voucherWrong();
            }
        }
    }

    public void voucherActivated() {
        isNoChannels = false;
        // After a voucher, the account and the channel list are both loaded again so the new
        // channels can play.
        Networking.getMyAccountInfo(this, null);
        refreshChannelList(true);
    }

    private void removeFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void openSettings() {
        // Settings use the AndroidX fragment manager and the dialog container, apart from the
        // content_frame fragments, which use the platform manager.
        getSupportFragmentManager().beginTransaction().add(R.id.dialogLayout, new SettingsFragment()).commit();
    }

    private SettingsFragment getSettingsFragment() {
        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.dialogLayout);
        return fragment instanceof SettingsFragment ? (SettingsFragment) fragment : null;
    }

    public void cancelSettings() {
        SettingsFragment settingsFragment = getSettingsFragment();
        if (settingsFragment != null) {
            settingsFragment.closeSettings();
        }
    }

    public void closeSettings() {
        SettingsFragment settingsFragment = getSettingsFragment();
        if (settingsFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(settingsFragment).commit();
        }
        isIpMenu = false;
        showMenu();
    }

    /**
     * The settings have stored a new API address and cleared "registered": register there anew.
     */
    public void saveSettings() {
        // Takes the address the settings stored, drops the old handler and channels, and registers
        // again at the new server. The reply then goes through register() and settings() as on a
        // first start.
        apiIp = preferences.getString(Constants.PREF_API_IP, Constants.DEFAULT_IP_ADDRESS);
        registered = false;
        clearRequestHandler();
        releasePlayer(false);
        channelList.clearChannelList();
        cancelSettings();
        channelsProgressBar.setVisibility(View.VISIBLE);
        Networking.register(this);
    }

    public void saveLockSettings(boolean isActiveLock) {
        // Turning off an active lock first asks for the PIN through a dialog; any other change is
        // stored at once.
        if (!isActiveLock && preferences.getBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, true)) {
            new ParentalControlDialog(this, PIN, true).show();
        } else {
            preferences.edit().putBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, isActiveLock).apply();
            cancelSettings();
        }
    }

    public void turnOffLock() {
        preferences.edit().putBoolean(Constants.PREF_ACTIVE_PARENTAL_CONTROL, false).apply();
        cancelSettings();
    }

    public void refreshChannelList(boolean showProgress) {
        releasePlayer(false);
        channelList.clearChannelList();
        if (showProgress) {
            channelsProgressBar.setVisibility(View.VISIBLE);
        }
        getChannels();
    }

    public void pingDevice(JSONObject result) {
        SettingsFragment settingsFragment = getSettingsFragment();
        if (result != null && settingsFragment != null) {
            try {
                settingsFragment.setPing(result.getJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void logout(JSONObject result) {
        // Clears the customer login, so the next getRequestHandler() falls back to the device's
        // own credentials. Settings are then reloaded with isFirstLoading false, so the welcome
        // screen is skipped and channels load directly.
        getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.PREF_HAS_LOGIN, false)
                .putString(Constants.PREF_LOGIN, null)
                .putString(Constants.PREF_PASSWORD, null)
                .apply();
        clearRequestHandler();
        SettingsFragment settingsFragment = getSettingsFragment();
        if (settingsFragment != null) {
            settingsFragment.logout();
        }
        channelList.clearChannelList();
        Networking.getSetting(this, false);
    }

    public void showNoChannelsTab() {
        isNoChannels = true;
        findViewById(R.id.no_channels_include).setVisibility(View.VISIBLE);
        findViewById(R.id.refresh_channels_button).requestFocus();
    }

    public void closeNoChannelsTab() {
        findViewById(R.id.no_channels_include).setVisibility(View.INVISIBLE);
    }

    public void showMenu() {
        menuInclude.setVisibility(View.VISIBLE);
        fadeInAnim.setAnimationListener(animationListener);
        // The code is set before the animation starts so the shared listener handles the right
        // open when it finishes.
        animationCode = Constants.CODE_MENU_OPEN;
        menuInclude.startAnimation(fadeInAnim);
    }

    public void hideMenu() {
        menuInclude.setVisibility(View.INVISIBLE);
        hospitalityMenuInclude.setVisibility(View.INVISIBLE);
    }

    /**
     * Fades a view out and leaves hiding it, and any follow-up, to animationListener under the
     * given code.
     */
    private void closeWithCode(View view, int code) {
        fadeOutAnim.setAnimationListener(animationListener);
        animationCode = code;
        view.startAnimation(fadeOutAnim);
    }

    /**
     * The hospitality menu's own fades: it shows at the start of a fade-in and hides at the end of
     * a fade-out.
     */
    private Animation.AnimationListener hospitalityMenuListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Identity comparison works because these two Animation objects belong to the
            // hospitality menu alone.
            if (animation == fadeInHospAnim) {
                hospitalityMenuInclude.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == fadeOutHospAnim) {
                hospitalityMenuInclude.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private View.OnClickListener leftMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks during a running animation are ignored, so an open or close is never started
            // on top of another.
            if (animRun) {
                return;
            }
            switch (v.getId()) {
                case R.id.stream_quality_relativeLayout:
                    if (channelList.hasChannels()) {
                        openQualityList(new StreamQualityAdapter(TvActivity.this,
                                channelList.channelList.get(channelList.channel).getStreams(), selectedStream), selectedStream);
                    }
                    break;
                case R.id.language_menu_relativeLayout:
                    if (player != null) {
                        ArrayList<String> tracks = new ArrayList<>();
                        for (int i = 0; i < player.getTrackCount(CustomPlayer.TYPE_AUDIO); i++) {
                            String language = player.getTrackFormat(CustomPlayer.TYPE_AUDIO, i).language;
                            // An audio track with no language tag is listed by its 1-based number,
                            // for example index 0 as "1".
                            tracks.add(language == null ? String.valueOf(i + 1) : language);
                        }
                        int selected = player.getSelectedTrack(CustomPlayer.TYPE_AUDIO);
                        openQualityList(new LanguageArrayAdapter(TvActivity.this, tracks, selected), selected);
                    }
                    break;
                case R.id.channel_info_menu_relativeLayout:
                    closeWithCode(subMenu.leftMenuInclude, Constants.CODE_LEFT_MENU_CLOSE);
                    // Closes the left menu and asks for the running programme; the reply opens the
                    // info panel through actualEpg().
                    requestChannelInfo();
                    break;
                case R.id.payment_no_channels_button:
                    closeNoChannelsTab();
                    getFragmentManager().beginTransaction().add(R.id.content_frame, new PaymentFragment()).commit();
                    break;
                default:
                    break;
            }
        }
    };

    private void openQualityList(android.widget.ListAdapter adapter, int selected) {
        subMenu.qualityListView.setAdapter(adapter);
        subMenu.qualityListView.setSelection(selected);
        subMenu.qualityListView.setVisibility(View.VISIBLE);
        fadeInAnim.setAnimationListener(animationListener);
        animationCode = Constants.CODE_QUALITY_LANG_OPEN;
        subMenu.qualityListView.startAnimation(fadeInAnim);
    }

    private AdapterView.OnItemClickListener qualityItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One list view serves both quality and language, so the adapter type tells which
            // choice was made and which close code to use.
            if (parent.getAdapter() instanceof StreamQualityAdapter) {
                selectedStream = position;
                // Restarts playback on the chosen stream, without changing the stored default
                // quality.
                playStream((Stream) parent.getAdapter().getItem(position));
                closeWithCode(subMenu.qualityListView, Constants.CODE_QUALITY_CLOSE);
            } else {
                if (player != null) {
                    player.setSelectedTrack(CustomPlayer.TYPE_AUDIO, position);
                }
                closeWithCode(subMenu.qualityListView, Constants.CODE_LANGUAGE_CLOSE);
            }
        }
    };

    private AdapterView.OnItemSelectedListener qualityItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof StreamQualityAdapter) {
                ((StreamQualityAdapter) parent.getAdapter()).hoverItem = position;
                ((StreamQualityAdapter) parent.getAdapter()).notifyDataSetChanged();
            } else if (parent.getAdapter() instanceof LanguageArrayAdapter) {
                ((LanguageArrayAdapter) parent.getAdapter()).hoverItem = position;
                ((LanguageArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void requestChannelInfo() {
        if (channelList.hasChannels()) {
            String id = channelList.channelList.get(channelList.channel).getContentId();
            ChannelNetworking.getActualEpg(this, Collections.singletonList(id), false, false);
        }
    }

    /**
     * Covers both fragment managers: content fragments use the platform one, and settings and the
     * device limit screen use the AndroidX one.
     */
    private boolean isFragmentOpen() {
        return getFragmentManager().findFragmentById(R.id.content_frame) != null
                || getSupportFragmentManager().findFragmentById(R.id.dialogLayout) != null;
    }

    /**
     * True while only the picture shows: no menu, panel, fragment or start screen over it.
     */
    private boolean isWatching() {
        return !isFragmentOpen() && !isHospWelcomeScreen && !isNoChannels && !isLeftMenu
                && menuInclude.getVisibility() != View.VISIBLE
                && subMenu.qualityListView.getVisibility() != View.VISIBLE
                && findViewById(R.id.start_include).getVisibility() != View.VISIBLE;
    }

    /**
     * OK hides a shown server message before any focused view takes the key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a message shows, OK is consumed on both key-down and key-up, and the message hides
        // only on key-up. The press therefore never reaches the focused view underneath.
        if (isMessageShow && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                message.hideMessage();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While an animation runs or the welcome screen is up, every key goes to the default
        // handling.
        if (animRun || isHospWelcomeScreen) {
            return super.onKeyDown(keyCode, event);
        }
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // The overlay goes first, so INFO in its mosaic opens the guide instead of toggling the
        // info panel.
        if (fragment instanceof ChannelInterfaceFragment && ((ChannelInterfaceFragment) fragment).onKeyDown(keyCode)) {
            return true;
        }
        // MENU toggles the main menu only with no fragment open, with channels present and after
        // the first-start screen has gone. Opening it closes the side panels first.
        if (keyCode == KeyEvent.KEYCODE_MENU && !isFragmentOpen() && !isNoChannels && !isFirstStart) {
            if (menuInclude.getVisibility() == View.VISIBLE) {
                closeWithCode(menuInclude, Constants.CODE_MENU_CLOSE);
            } else {
                closePanels();
                showMenu();
            }
            return true;
        }
        // Zapping and the panel keys below act only while nothing covers the picture.
        if (!isWatching()) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                changeChannel(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                changeChannel(false);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                subMenu.leftMenuInclude.setVisibility(View.VISIBLE);
                fadeInAnim.setAnimationListener(animationListener);
                animationCode = Constants.CODE_LEFT_MENU_OPEN;
                subMenu.leftMenuInclude.startAnimation(fadeInAnim);
                return true;
            case KeyEvent.KEYCODE_INFO:
                if (subMenu.channelInfoInclude.getVisibility() == View.VISIBLE) {
                    closeWithCode(subMenu.channelInfoInclude, Constants.CODE_INFO_CLOSE);
                } else {
                    requestChannelInfo();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (channelList.hasChannels()) {
                    // OK while watching opens the channel overlay in the content frame.
                    getFragmentManager().beginTransaction().add(R.id.content_frame, new ChannelInterfaceFragment()).commit();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void closePanels() {
        // Hides the panels at once without animation, and clears isLeftMenu so Back and zapping
        // see them as closed.
        isLeftMenu = false;
        subMenu.leftMenuInclude.setVisibility(View.INVISIBLE);
        subMenu.qualityListView.setVisibility(View.INVISIBLE);
        subMenu.channelInfoInclude.setVisibility(View.INVISIBLE);
    }

    /**
     * Back closes the innermost open thing; with nothing open it opens the menu.
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while an animation runs and on the welcome screen. Otherwise the first
        // matching case, in the order below, handles it, and each case closes the innermost open
        // thing.
        if (animRun || isHospWelcomeScreen) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (isMessageShow) {
            message.hideMessage();
        } else if (getSettingsFragment() != null) {
            getSettingsFragment().closeSettings();
        } else if (getSupportFragmentManager().findFragmentById(R.id.dialogLayout) != null) {
            // The device limit screen: BACK does what its close button does.
            findViewById(R.id.closeButton).performClick();
        } else if (fragment instanceof VoucherFragment) {
            ((VoucherFragment) fragment).closeVoucher();
        } else if (fragment instanceof ArchiveFragment) {
            ((ArchiveFragment) fragment).closeArchive();
        } else if (fragment instanceof ChannelInterfaceFragment) {
            ((ChannelInterfaceFragment) fragment).back();
        } else if (fragment instanceof PaymentFragment) {
            // Leaving payment goes back to the no-channels tab, which the payment button had
            // closed.
            removeFragment();
            showNoChannelsTab();
        } else if (subMenu.qualityListView.getVisibility() == View.VISIBLE) {
            closeWithCode(subMenu.qualityListView, subMenu.qualityListView.getAdapter() instanceof StreamQualityAdapter
                    ? Constants.CODE_QUALITY_CLOSE : Constants.CODE_LANGUAGE_CLOSE);
        } else if (isLeftMenu) {
            closeWithCode(subMenu.leftMenuInclude, Constants.CODE_LEFT_MENU_CLOSE);
        } else if (subMenu.channelInfoInclude.getVisibility() == View.VISIBLE) {
            closeWithCode(subMenu.channelInfoInclude, Constants.CODE_INFO_CLOSE);
        } else if (menuInclude.getVisibility() == View.VISIBLE) {
            closeWithCode(menuInclude, Constants.CODE_MENU_CLOSE);
        } else if (!isNoChannels && findViewById(R.id.start_include).getVisibility() != View.VISIBLE) {
            showMenu();
        }
    }
}
