/*
 * Plays an archived programme as an HLS stream in a fullscreen, remote-driven screen, using a JSON
 * item passed in the launch intent. onCreate parses the stream address and four timestamps from
 * that JSON and builds a CustomPlayer through HlsRendererBuilder. On the first READY state the
 * player seeks to the programme start, and a one-second Timer then shows the position as
 * wall-clock time counted from fromPlayDate. The flags isControls, isExit and isDescription decide
 * how keys and Back act: they switch between the auto-hiding controls overlay, the exit dialog and
 * the expanded description. onPause saves the position and releases the player. After that, only
 * onAudioCapabilitiesChanged calls preparePlayer again, and it rebuilds whenever exoPlayer is
 * null.
 */
package quavebex.sk.tvklan;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.player.CustomPlayer;
import quavebex.sk.tvklan.player.HlsRendererBuilder;
import quavebex.sk.tvklan.runnable.ClearRewindingCountRunnable;
import quavebex.sk.tvklan.runnable.CloseLanguageTextRunnable;
import quavebex.sk.tvklan.runnable.HidingControlsRunnable;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchivePlayerActivity extends Activity implements SurfaceHolder.Callback, CustomPlayer.Listener, CustomPlayer.CaptionListener, CustomPlayer.Id3MetadataListener, AudioCapabilitiesReceiver.Listener {

    /**
     * Parses the intent's timestamps; the trailing Z takes a numeric zone offset such as +0100,
     * and a string that does not match throws ParseException, which ends the activity in onCreate.
     * Both formats are used only on the UI thread, since the timer task hops there before
     * formatting.
     */
    private SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * Renders wall-clock times in the device's default zone for the current, start and end labels.
     */
    private SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Null whenever no progress ticking should happen. It is cancelled and nulled before every
     * stop, seek and release, and onStateChanged creates one only when it is null, so at most one
     * runs.
     */
    private Timer progressTimer = null;
    public HidingControlsRunnable hidingControls;
    public CloseLanguageTextRunnable closeLanguageText;
    public ClearRewindingCountRunnable clearRewindingCount;
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread. Each repost of hidingControls is preceded by removeCallbacks, which
     * restarts the timeout instead of stacking copies.
     */
    private Handler handler = new Handler();

    private CustomPlayer exoPlayer;
    /**
     * True after a new player is built or after onError; preparePlayer calls prepare only when
     * this is set and then clears it.
     */
    private boolean playerNeedsPrepare;
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    private Uri contentUri;
    /**
     * Wall-clock time of stream position 0; adding the player position in ms to it gives the clock
     * time shown in currentTimeTextView.
     */
    private Date fromPlayDate;

    private AspectRatioFrameLayout videoFrame;
    public SurfaceView surfaceView;
    public FrameLayout tvFrame;
    private ProgressBar progressBar;
    private RelativeLayout controlsRelativeLayout;
    private RelativeLayout informationRelativeLayout;

    private TextView descriptionTextView;
    private TextView currentTimeTextView;
    public TextView selectedAudioTrackTextView;


    private ImageView rewindImageView;
    private ImageView playPauseImageView;
    private ImageView forwardImageView;
    private ImageView stopImageView;
    private ImageView infoImageView;
    private ImageView languageImageView;

    private RelativeLayout exitRelativeLayout, yesButtonRelativeLayout, noButtonRelativeLayout;

    /**
     * Overlay state. showControls does not set this, so every caller sets it first; hideControls
     * clears it.
     */
    private boolean isControls = false;
    /**
     * isPaused and playingVideo are normally opposite. The media key acts only when they agree on
     * a state, while the play/pause click looks at playingVideo alone.
     */
    private boolean isPaused = false;
    private boolean playingVideo = false;
    private boolean firstStartPlay = true;
    private boolean isExit = false;
    private boolean isDescription = false;
    /**
     * Position in ms that the next first READY state seeks to: the programme offset at launch, and
     * the saved position after onPause.
     */
    private long fromStart = 0;

    /**
     * Index into the player's audio tracks. It is set to the preferred track on the first READY
     * and cycled by changeLanguage; it stays 0 if no track matches.
     */
    private int selectedAudioTrack = 0;
    /**
     * Counts seek presses in a burst. Each press removes the pending clearRewindingCount before
     * counting and reposts it one second later, so that runnable runs only once presses stop for a
     * second.
     */
    public int rewindingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_archive_player);
        // Stops the screen from dimming or locking while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Keep the system bars hidden (immersive fullscreen)
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A visibility of 0 means the system cleared the flags, for example after the user
                // revealed the bars, so the same value is applied again at once.
                if (visibility == 0) {
                    decorView.setSystemUiVisibility(5894);
                }
            }
        });

        getWindow().getDecorView().setSystemUiVisibility(5894);

        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.surfaceFrame);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        // The surface callbacks below attach the surface to the player and detach it, so the
        // surface can appear before or after the player exists.
        surfaceView.getHolder().addCallback(this);

        tvFrame = (FrameLayout) findViewById(R.id.surfaceHolder);

        setImages();

        hidingControls = new HidingControlsRunnable(this);
        closeLanguageText = new CloseLanguageTextRunnable(this);
        clearRewindingCount = new ClearRewindingCountRunnable(this);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        controlsRelativeLayout = (RelativeLayout) findViewById(R.id.player_controls_relativeLayout);
        informationRelativeLayout = (RelativeLayout) findViewById(R.id.information_relativeLayout);
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        descriptionTextView = (TextView) findViewById(R.id.description_textView);

        titleTextView.setText(getIntent().getStringExtra(Constants.INTENT_ARCHIVE_TITLE));
        descriptionTextView.setText(getIntent().getStringExtra(Constants.INTENT_ARCHIVE_DESCRIPTION));

        selectedAudioTrackTextView = (TextView) findViewById(R.id.audio_track_selected);

        try {
            // preparePlayer is reached only when the JSON and all four dates parse. On either
            // exception no player is built and the activity finishes.
            JSONObject itemObject = new JSONObject(getIntent().getStringExtra(Constants.INTENT_ARCHIVE_JSON));
            // Only spaces are percent-encoded before parsing, because Uri.parse encodes nothing
            // itself; other characters pass through unchanged.
            contentUri = Uri.parse(itemObject.getString(Constants.JSON_STREAM).replace(" ", "%20"));

            currentTimeTextView = (TextView) findViewById(R.id.current_play_textView);
            TextView toPlayTextView = (TextView) findViewById(R.id.to_play_textView);
            TextView totalTimeTextView = (TextView) findViewById(R.id.total_time_textView);

            String fromPlayString = itemObject.getString(Constants.JSON_FROM_PLAY);
            String toPlayString = itemObject.getString(Constants.JSON_TO_PLAY);
            String fromEpgString = itemObject.getString(Constants.JSON_FROM_EPG);
            String toEpgString = itemObject.getString(Constants.JSON_TO_EPG);

            fromPlayDate = inputFormat.parse(fromPlayString);
            Date toPlayDate = inputFormat.parse(toPlayString);
            Date fromEpgDate = inputFormat.parse(fromEpgString);
            Date toEpgDate = inputFormat.parse(toEpgString);

            currentTimeTextView.setText(outputFormat.format(fromPlayDate));
            toPlayTextView.setText(outputFormat.format(toPlayDate));

            // The total shown uses the EPG bounds, not the play bounds. Example: 21:00:00 to
            // 22:35:30 gives 5730000 ms, which is 5730 s, so seconds are 30, minutes 95 % 60 = 35
            // and hours 1, shown as [01:35:30].
            long duration = toEpgDate.getTime() - fromEpgDate.getTime();

            String seconds = String.valueOf((duration / 1000) % 60);
            String minutes = String.valueOf(((duration / 1000) / 60) % 60);
            String hours = String.valueOf(((duration / 1000) / 60) / 60);

            if (seconds.length() == 1) {
                seconds = "0" + seconds;
            }

            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }

            // Each part is padded only from one digit to two, so a duration of 100 hours or more
            // shows three hour digits.
            if (hours.length() == 1) {
                hours = "0" + hours;
            }

            totalTimeTextView.setText("[" + hours + ":" + minutes + ":" + seconds + "]");
            // Offset in ms from the start of the stream to the start of the programme. If play
            // starts at 20:55:00 and the programme at 21:00:00, this is 300000. It is sought to
            // on the first READY state; onPause puts the position there for the rebuilt player.
            fromStart = fromEpgDate.getTime() - fromPlayDate.getTime();

            // The surface may not exist yet at this point; surfaceCreated hands it to the player
            // again once it does.
            preparePlayer();

        } catch (JSONException | ParseException e) {
            // finish() only schedules the close, so the rest of onCreate still runs with exoPlayer
            // left null; every player call below and in the key handlers checks for null.
            e.printStackTrace();
            finish();
        }

        exitRelativeLayout = (RelativeLayout) findViewById(R.id.exit_relativeLayout);
        yesButtonRelativeLayout = (RelativeLayout) findViewById(R.id.yes_button_relativeLayout);
        noButtonRelativeLayout = (RelativeLayout) findViewById(R.id.no_button_relativeLayout);

        // A D-pad screen has no hover state, so focus is shown by switching each dialog button
        // between the focus and white background colours.
        yesButtonRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            yesButtonRelativeLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.color_focus));
                        } else {
                            yesButtonRelativeLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_background));
                        }
                    }
                }
        );

        noButtonRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            noButtonRelativeLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.color_focus));
                        } else {
                            noButtonRelativeLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.color_white_background));
                        }
                    }
                }
        );

        yesButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming exit finishes the activity; onPause then releases the player.
                finish();
            }
        });

        noButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeExitTab();
            }
        });

        // The controls start visible with the play/pause button focused, and hide after the usual
        // timeout unless a key restarts it.
        isControls = true;
        showControls();
        handler.removeCallbacks(hidingControls);
        handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && !isControls && !isExit) {
                isControls = true;
                showControls();
                handler.removeCallbacks(hidingControls);
                handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);
                return true;

            } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) && isControls && !isExit) {
                handler.removeCallbacks(hidingControls);
                handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);
                // Returns false without calling super, so views' own key listeners never see these
                // arrow presses.
                return false;

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && exoPlayer != null) {
                handler.removeCallbacks(hidingControls);
                handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);

                // Resuming prepares the stopped player again; its next READY restarts the progress
                // timer but does not seek, because firstStartPlay is already false.
                if (isPaused && !playingVideo) {
                    exoPlayer.prepare();
                    playingVideo = true;
                    isPaused = false;
                    playPauseImageView.setImageResource(R.drawable.ic_pause_blue);
                    showControls();
                    return true;

                } else if (!isPaused && playingVideo) {
                    // The timer is cancelled before stop so no tick updates the labels while
                    // stopped.
                    if (progressTimer != null) {
                        progressTimer.cancel();
                        progressTimer.purge();
                        progressTimer = null;
                    }
                    exoPlayer.stop();
                    playingVideo = false;
                    isPaused = true;
                    playPauseImageView.setImageResource(R.drawable.ic_play_arrow_blue);
                    showControls();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (exoPlayer != null) {
            // Needed when the surface appears after preparePlayer, or reappears after the window
            // returns.
            exoPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (exoPlayer != null) {
            // Detaches the surface from the player, waiting until it is done, before the surface
            // is torn down.
            exoPlayer.blockingClearSurface();
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY) {
            if (firstStartPlay) {
                // Prefer an AAC audio track when several are available
                if (exoPlayer.getTrackCount(CustomPlayer.TYPE_AUDIO) > 1) {
                    for (int i = 0; i < exoPlayer.getTrackCount(CustomPlayer.TYPE_AUDIO); i++) {
                        if (exoPlayer.getTrackFormat(CustomPlayer.TYPE_AUDIO, i).mimeType.contains(Constants.AUDIO_TRACK_MIME_TYPE_MP4A)) {
                            exoPlayer.setSelectedTrack(CustomPlayer.TYPE_AUDIO, i);
                            selectedAudioTrack = i;
                            break;
                        }
                    }
                }
                // Seeking here, rather than before prepare, waits until the duration and tracks
                // are known.
                exoPlayer.seekTo(fromStart);
                firstStartPlay = false;
            }

            playingVideo = true;

            progressBar.setMax((int) exoPlayer.getDuration());

            if (progressTimer == null) {
                progressTimer = new Timer();
                // Ticks at once and then every 1000 ms on the Timer's own thread, which is why the
                // task posts its work to the UI thread.
                progressTimer.schedule(new ProgressTimerTask(), 0, 1000);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Nothing is shown to the user; the player is only marked for a fresh prepare the next
        // time preparePlayer runs.
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Example: 1920 x 1080 with square pixels gives 1.777…; a height of 0 falls back to 1
        // instead of dividing by zero.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        videoFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public void onCues(List<Cue> cues) {
    }

    @Override
    public void onId3Metadata(Map<String, Object> metadata) {
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities newAudioCapabilities) {
        // The first call finds audioCapabilities still null, so equals is false and the player is
        // always rebuilt once.
        boolean audioCapabilitiesChanged = !newAudioCapabilities.equals(audioCapabilities);
        // A rebuild happens when the player was released (for example by onPause) or the
        // capabilities changed; otherwise the existing player is only taken out of the background
        // state.
        if (exoPlayer == null || audioCapabilitiesChanged) {
            audioCapabilities = newAudioCapabilities;
            releasePlayer(false);
            preparePlayer();
        } else exoPlayer.setBackgrounded(false);
    }

    private HlsRendererBuilder createRendererBuilder() {
        // Util.getUserAgent combines the app's package details with the given label for the stream
        // requests.
        String userAgent = Util.getUserAgent(this, "Exo playerTest");
        return new HlsRendererBuilder(this, userAgent, contentUri.toString());
    }

    /**
     * Builds the player only when none exists, and attaches the listeners before prepare so the
     * first READY reaches onStateChanged. It then clears the black background left by
     * releasePlayer, hands over the current surface and starts playing as soon as the player is
     * ready.
     */
    private void preparePlayer() {
        if (exoPlayer == null) {
            CustomPlayer.RendererBuilder rendererBuilder = createRendererBuilder();
            exoPlayer = new CustomPlayer(rendererBuilder);
            exoPlayer.addListener(this);
            exoPlayer.setCaptionListener(this);
            exoPlayer.setMetadataListener(this);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            exoPlayer.prepare();
            playerNeedsPrepare = false;
        }

        surfaceView.setBackground(null);
        exoPlayer.setBackgrounded(false);
        exoPlayer.setSurface(surfaceView.getHolder().getSurface());
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Paints the frame and surface black so nothing stale shows, then releases and drops the
     * player, so later calls see null. Only onPause passes true to cycle the holder's pixel
     * format; capability rebuilds leave the surface as it is.
     */
    public void releasePlayer(boolean resetSurface) {
        if (exoPlayer != null) {
            videoFrame.setBackgroundColor(Color.BLACK);
            surfaceView.setBackgroundColor(Color.BLACK);

            if (resetSurface) {
                SurfaceHolder holder = surfaceView.getHolder();
                holder.setFormat(PixelFormat.TRANSPARENT);
                holder.setFormat(PixelFormat.OPAQUE);
            }

            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; its callback is what rebuilds the player after onPause
        // released it.
        audioCapabilitiesReceiver.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioCapabilitiesReceiver.unregister();
        // The position is saved only if the first READY already ran; otherwise fromStart keeps the
        // programme offset. Setting firstStartPlay makes the rebuilt player seek to fromStart on
        // its first READY.
        if (exoPlayer != null && !firstStartPlay) {
            fromStart = exoPlayer.getCurrentPosition();
            firstStartPlay = true;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
        releasePlayer(true);
    }

    /**
     * Finds the six control icons and attaches their listeners. On a remote there is no hover, so
     * each focus listener swaps a blue icon in for a white one, and play/pause also picks the play
     * or pause shape from isPaused.
     */
    public void setImages() {
        rewindImageView = (ImageView) findViewById(R.id.rewind_imageView);
        playPauseImageView = (ImageView) findViewById(R.id.play_pause_imageView);
        forwardImageView = (ImageView) findViewById(R.id.forward_imageView);
        stopImageView = (ImageView) findViewById(R.id.stop_imageView);
        infoImageView = (ImageView) findViewById(R.id.info_imageView);
        languageImageView = (ImageView) findViewById(R.id.language_imageView);

        rewindImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            rewindImageView.setImageResource(R.drawable.ic_fast_rewind_blue);
                        } else {
                            rewindImageView.setImageResource(R.drawable.ic_fast_rewind_white);
                        }
                    }
                }
        );

        playPauseImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            if (isPaused) {
                                playPauseImageView.setImageResource(R.drawable.ic_play_arrow_blue);
                            } else {
                                playPauseImageView.setImageResource(R.drawable.ic_pause_blue);
                            }
                        } else {
                            if (isPaused) {
                                playPauseImageView.setImageResource(R.drawable.ic_play_arrow_white);
                            } else {
                                playPauseImageView.setImageResource(R.drawable.ic_pause_white);
                            }
                        }
                    }
                }
        );

        forwardImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            forwardImageView.setImageResource(R.drawable.ic_fast_forward_blue);
                        } else {
                            forwardImageView.setImageResource(R.drawable.ic_fast_forward_white);
                        }
                    }
                }
        );

        stopImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            stopImageView.setImageResource(R.drawable.ic_stop_blue);
                        } else {
                            stopImageView.setImageResource(R.drawable.ic_stop_white);
                        }
                    }
                }
        );

        infoImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            infoImageView.setImageResource(R.drawable.ic_info_blue);
                        } else {
                            infoImageView.setImageResource(R.drawable.ic_info_white);
                        }
                    }
                }
        );

        playPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on play/pause restarts the hide timeout, even when there is no player.
                handler.removeCallbacks(hidingControls);
                handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);

                if (exoPlayer != null) {
                    // Pausing stops the player instead of only clearing play-when-ready; playing
                    // again prepares it anew.
                    if (playingVideo) {
                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer.purge();
                            progressTimer = null;
                        }
                        exoPlayer.stop();
                        playingVideo = false;
                        playPauseImageView.setImageResource(R.drawable.ic_play_arrow_blue);
                        isPaused = true;
                    } else {
                        exoPlayer.prepare();
                        playingVideo = true;
                        playPauseImageView.setImageResource(R.drawable.ic_pause_blue);
                        isPaused = false;
                    }
                }
            }
        });

        languageImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            languageImageView.setImageResource(R.drawable.ic_language_icon_blue);
                        } else {
                            languageImageView.setImageResource(R.drawable.ic_language_icon_white);
                        }
                    }
                }
        );

        rewindImageView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only DPAD_CENTER seeks, and only it is consumed; BACK and the rest go on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Seeking keys go through onKey rather than a click listener so that each
                    // key-down, including auto-repeats while held, counts as a press and grows the
                    // seek step.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && exoPlayer != null) {
                        handler.removeCallbacks(hidingControls);
                        // Removing the pending clearRewindingCount keeps the burst count growing;
                        // rewinding posts it again.
                        handler.removeCallbacks(clearRewindingCount);
                        rewinding(false);
                    }
                }
                return keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
            }
        });

        forwardImageView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Same as the rewind key, with the seek direction forward.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && exoPlayer != null) {
                        handler.removeCallbacks(hidingControls);
                        handler.removeCallbacks(clearRewindingCount);
                        rewinding(true);
                    }
                }
                return keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
            }
        });

        stopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitTab();
            }
        });

        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button toggles the expanded description.
                if (isDescription) {
                    hideDescription();
                } else {
                    showDescription();
                }
            }
        });

        languageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(hidingControls);
                handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);
                // Restarting the timeout first keeps the overlay up while the user cycles tracks.
                changeLanguage();
            }
        });
    }

    /**
     * Moves focus to play/pause so D-pad navigation always starts there. When paused it sets the
     * blue play icon to match the focus it is about to get.
     */
    public void showControls() {
        if (isPaused) {
            playPauseImageView.setImageResource(R.drawable.ic_play_arrow_blue);
        }

        controlsRelativeLayout.setVisibility(View.VISIBLE);
        playPauseImageView.requestFocus();
    }

    public void hideControls() {
        // INVISIBLE rather than GONE keeps the layout size unchanged while the overlay is hidden.
        controlsRelativeLayout.setVisibility(View.INVISIBLE);
        isControls = false;
    }

    /**
     * Seeks one step back or forward, and the step grows with presses in a burst: presses 1–3 move
     * one ARCHIVE_REWIND_MS, 4–7 two, 8–11 three, 12–15 four, 16–19 five and 20 onwards six.
     * Example: the fifth quick press moves twice the base step. Callers make sure exoPlayer is not
     * null.
     */
    public void rewinding(boolean rewindingForward) {
        long duration = exoPlayer.getDuration();
        long currentPosition = exoPlayer.getCurrentPosition();

        rewindingCount++;

        // Seek step grows the longer the key is held
        int multiplier = 0;

        if (rewindingCount >= 4 && rewindingCount < 8) {
            multiplier = 2;
        } else if (rewindingCount >= 8 && rewindingCount < 12) {
            multiplier = 3;
        } else if (rewindingCount >= 12 && rewindingCount < 16) {
            multiplier = 4;
        } else if (rewindingCount >= 16 && rewindingCount < 20) {
            multiplier = 5;
        } else if (rewindingCount >= 20) {
            multiplier = 6;
        } else {
            multiplier = 1;
        }

        // Stopping the timer keeps its ticks from overwriting the labels set below; onStateChanged
        // starts a new one on the next READY.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        if (!rewindingForward) {
            // Within one step of the start, the seek is clamped to 0 and the progress and time
            // labels are left for the timer to update.
            if (currentPosition - Constants.ARCHIVE_REWIND_MS * multiplier < 0) {
                exoPlayer.seekTo(0);
            } else {
                exoPlayer.seekTo(currentPosition - Constants.ARCHIVE_REWIND_MS * multiplier);

                // A backward seek moves the main progress, a forward seek the secondary one; the
                // next timer tick sets both to the real position.
                progressBar.setProgress((int) (currentPosition - Constants.ARCHIVE_REWIND_MS * multiplier));

                Date resultDate = new Date(fromPlayDate.getTime() + (currentPosition - Constants.ARCHIVE_REWIND_MS * multiplier));
                currentTimeTextView.setText(outputFormat.format(resultDate));
            }
        } else {
            // Within one step of the end, the seek lands at duration - 1 rather than on or past
            // the end.
            if (currentPosition + Constants.ARCHIVE_REWIND_MS * multiplier > duration) {
                exoPlayer.seekTo(duration - 1);
            } else {
                exoPlayer.seekTo(currentPosition + Constants.ARCHIVE_REWIND_MS * multiplier);

                progressBar.setSecondaryProgress((int) (currentPosition + Constants.ARCHIVE_REWIND_MS * multiplier));

                Date resultDate = new Date(fromPlayDate.getTime() + (currentPosition + Constants.ARCHIVE_REWIND_MS * multiplier));
                currentTimeTextView.setText(outputFormat.format(resultDate));
            }
        }

        // Repeated presses keep the hide timeout restarting, because the key listeners removed
        // hidingControls before this repost.
        handler.postDelayed(clearRewindingCount, 1000);
        handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);
    }

    @Override
    public void onBackPressed() {
        if (isDescription) {
            hideDescription();
        } else if (isExit) {
            closeExitTab();
        } else if (isControls) {
            hideControls();
        } else {
            showExitTab();
        }
    }

    public void showExitTab() {
        isExit = true;
        exitRelativeLayout.setVisibility(View.VISIBLE);
        // Focus starts on No, so a DPAD_CENTER press right after opening closes the dialog instead
        // of finishing.
        noButtonRelativeLayout.requestFocus();
    }

    public void closeExitTab() {
        isExit = false;
        // Focus is not moved, so it stays where the framework puts it after the dialog hides.
        exitRelativeLayout.setVisibility(View.INVISIBLE);
    }

    public void showDescription() {
        // The overlay stays up while the description is expanded; hideDescription starts the hide
        // timeout again.
        isDescription = true;
        handler.removeCallbacks(hidingControls);
        ResizeAnimation a = new ResizeAnimation(informationRelativeLayout, getResources().getDimensionPixelOffset(R.dimen.height_archive_info_default), getResources().getDimensionPixelOffset(R.dimen.height_archive_info));
        informationRelativeLayout.startAnimation(a);

        // Six lines fit the taller animated height; hideDescription goes back to one line.
        descriptionTextView.setLines(6);
    }

    public void hideDescription() {
        isDescription = false;
        ResizeAnimation a = new ResizeAnimation(informationRelativeLayout, getResources().getDimensionPixelOffset(R.dimen.height_archive_info), getResources().getDimensionPixelOffset(R.dimen.height_archive_info_default));
        informationRelativeLayout.startAnimation(a);

        descriptionTextView.setLines(1);
        handler.postDelayed(hidingControls, Constants.ARCHIVE_CONTROLS_TIMEOUT);
    }

    /**
     * Cycles to the next audio track and wraps past the last one. Example: with 3 tracks and index
     * 2 selected, it goes to 0 and shows "1/3". With one track it changes nothing and shows "1/1".
     * Each press reposts closeLanguageText 3000 ms later, replacing any pending one.
     */
    public void changeLanguage() {
        if (exoPlayer == null)
            return;
        int trackCount = exoPlayer.getTrackCount(CustomPlayer.TYPE_AUDIO);
        String selectedAudio;
        if (trackCount == 1) {
            selectedAudio = "1/1";
        } else {
            if ((selectedAudioTrack + 1) < trackCount) {
                selectedAudioTrack++;
            } else {
                selectedAudioTrack = 0;
            }
            exoPlayer.setSelectedTrack(CustomPlayer.TYPE_AUDIO, selectedAudioTrack);

            selectedAudio = (selectedAudioTrack + 1) + "/" + trackCount;
        }

        selectedAudioTrackTextView.setText(selectedAudio);
        selectedAudioTrackTextView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(closeLanguageText);
        handler.postDelayed(closeLanguageText, 3000);
    }

    /**
     * Runs on the Timer thread, so all player and view access is posted to the UI thread. Example:
     * position 754000 ms with fromPlayDate at 20:55:00 shows 21:07:34.
     */
    private class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // A tick queued before onPause released the player is dropped.
                                  if (exoPlayer == null)
                                      return;
                                  // The int cast holds positions up to about 24 days in ms, which
                                  // is far beyond one programme.
                                  progressBar.setProgress((int) exoPlayer.getCurrentPosition());
                                  progressBar.setSecondaryProgress((int) exoPlayer.getCurrentPosition());

                                  Date resultDate = new Date(fromPlayDate.getTime() + exoPlayer.getCurrentPosition());
                                  currentTimeTextView.setText(outputFormat.format(resultDate));
                              }
                          }
            );
        }
    }

    /**
     * Animates a layout's height by writing its layout params on each frame. Example: from 100 to
     * 300 px, the height at interpolated time 0.5 is 200.
     */
    public class ResizeAnimation extends Animation {
        private RelativeLayout mView;
        private int mToHeight;
        private int mFromHeight;

        ResizeAnimation(RelativeLayout v, int fromHeight, int toHeight) {
            mToHeight = toHeight;
            mFromHeight = fromHeight;
            mView = v;
            // Each resize, whether it expands or collapses, takes 500 ms.
            setDuration(500);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float height =
                    (mToHeight - mFromHeight) * interpolatedTime + mFromHeight;
            mView.getLayoutParams().height = (int) height;
            // requestLayout applies the new height, since changing the params object alone does
            // not trigger a layout pass.
            mView.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework the animated view's bounds change, so the parent lays it out
            // again on every frame.
            return true;
        }
    }
}
