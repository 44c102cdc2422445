/*
 * Drives a TV archive browser: a genre list and a paged grid of archive entries, which can be
 * opened one level deeper into a series and then into a season, with a detail panel for the
 * highlighted cell. Requests go out through ArchiveNetworking, and replies come back to genres,
 * archiveMain, archiveSeries and archiveSeason, which parse the JSON into lists and either build a
 * new grid adapter or notify the existing one. archiveSelection names the level in view, and each
 * level keeps its own list plus total and received counts, which the scroll listener uses to fetch
 * the next page as the cursor nears the end. A null gridAdapter marks a level or group change, so
 * the next reply installs fresh content. Search, a Popular shortcut and a fade-animated close
 * confirmation move focus explicitly for focus-based navigation.
 */
package quavebex.sk.tvklan;

import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quavebex.sk.tvklan.logic.ArchiveArrayAdapter;
import quavebex.sk.tvklan.logic.ArchiveGenreArrayAdapter;
import quavebex.sk.tvklan.logic.ArchiveItem;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.Genre;
import quavebex.sk.tvklan.networking.ArchiveNetworking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveFragment extends Fragment {

    /**
     * Root of the inflated layout; archiveMain looks up the no-items text through it each time a
     * reply arrives, so it must be set before any archive request is issued.
     */
    private View view;
    private RelativeLayout archiveBackgroundRelativeLayout;
    private RelativeLayout mainFrameRelativeLayout;
    private RelativeLayout titleRelativeLayout;
    private RelativeLayout genresRelativeLayout;
    private ListView genresListView;
    private GridView archiveGridView;
    private RelativeLayout relationDescRelativeLayout;
    private RelativeLayout searchRelativeLayout;
    private RelativeLayout popularRelativeLayout;
    private TextView notAvailableTextView;
    private ProgressBar startProgressBar;
    private ProgressBar contentProgressBar;

    private TextView seriesTitleTextView;
    private TextView itemTitleTextView;
    private ImageView star1ImageView;
    private ImageView star2ImageView;
    private ImageView star3ImageView;
    private ImageView star4ImageView;
    private ImageView star5ImageView;
    private RelativeLayout programmeRelativeLayout;
    private TextView channelNameTextView;
    private TextView programmeDateTextView;
    private TextView programmeTimeTextView;
    private TextView descriptionTextView;

    private RelativeLayout searchTabRelativeLayout;
    private EditText searchEditText;
    private RelativeLayout searchButtonRelativeLayout;
    private RelativeLayout cancelButtonRelativeLayout;
    private View searchButtonView;
    private View cancelButtonView;

    private RelativeLayout closeTabRelativeLayout;
    private Button yesCloseButton;
    private Button noCloseButton;

    private View searchView;
    private View popularView;

    private RelativeLayout parentRelativeLayout;

    /**
     * Both fades are shared by every transition in this class; each caller replaces the listener
     * before starting, so only the listener set most recently runs.
     */
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    /**
     * True between the start and end of any fade started here, as set by the animation listeners.
     */
    private boolean animRun;

    /**
     * Server start and stop strings are parsed with inputFormat, and the two output formats then
     * render the resulting Date in the device's default time zone, so the shown times follow local
     * time rather than the server's offset.
     */
    private SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Values for the type argument of setSelectedGroup, which picks the highlighted entry; search
     * and popular are also passed as the key and so are sent as the genre of the request.
     */
    public static final String CATEGORY_NONE = "none";
    public static final String CATEGORY_SEARCH = "search";
    public static final String CATEGORY_POPULAR = "popular";

    /**
     * Levels of archiveSelection; the scroll, selection and click listeners each branch on it, and
     * each level pages its own list with its own counters.
     */
    private static final int ARCHIVE_MAIN = 0;
    private static final int ARCHIVE_SERIES = 1;
    private static final int ARCHIVE_SEASON = 2;

    private ArchiveGenreArrayAdapter genreArrayAdapter;
    /**
     * Null means the next reply for the current level builds a new adapter and sets it on the
     * grid; it is nulled whenever the group or level changes, and grid clicks do nothing while it
     * is null.
     */
    private ArchiveArrayAdapter gridAdapter = null;


    /**
     * Paging state of the main level: totalCount is the server's total_count from the latest page,
     * and currentCount is the number of entries received so far, which is also the offset of the
     * next request.
     */
    private ArrayList<ArchiveItem> items = new ArrayList<>();
    private int totalCount = 0;
    private int currentCount = 0;
    /**
     * Key sent with every main-level request: the id of a clicked genre, or the category string
     * for Popular and search.
     */
    private String genre = CATEGORY_POPULAR;
    /**
     * The scroll listener requests nothing while this is true; each of the three set...ToGrid
     * methods clears it once a page has been added.
     */
    public boolean isDownloadingItems = false;

    /**
     * Starts at the main level; item clicks move it down, Back entries move it up, and clearSeries
     * and clearSeason reset it to the main level.
     */
    private int archiveSelection = ARCHIVE_MAIN;

    /**
     * Same meaning as totalCount and currentCount, for the series and season lists; the received
     * counts exclude the synthetic Back entry at index 0.
     */
    private int seriesTotalCount = 0;
    private int seriesCurrentCount = 0;
    private int seasonTotalCount = 0;
    private int seasonCurrentCount = 0;
    /**
     * currentPosition is the index in items of the opened series, used to fetch further series
     * pages and to restore the cursor on Back; currentPositionSeries is the same for the opened
     * season in seriesItems, where index 0 is Back.
     */
    private int currentPosition;
    private int currentPositionSeries;
    /**
     * Title of the opened series; it is shown as the heading at the series level and copied onto
     * every parsed series entry.
     */
    private String seriesTitle;
    private int currentSeason = 0;

    private ArrayList<ArchiveItem> seriesItems = new ArrayList<>();
    private ArrayList<ArchiveItem> seasonItems = new ArrayList<>();

    /**
     * Last submitted search text; onScroll passes it with every later main-level page request.
     */
    private String searchString;

    /**
     * Resets animRun, which a fade listener may have left true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(animRun)
            animRun = false;
    }

    /**
     * Looks up every view once into fields so later listeners and network callbacks can use them,
     * then fades the whole layout in. The callbacks depend on these fields, so the requests in
     * onActivityCreated must follow this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_archive, container, false);

        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_animation);
        // These durations replace those set in the animation resources, so every fade here lasts
        // 300 ms.
        fadeInAnim.setDuration(300);
        fadeOutAnim.setDuration(300);

        genresListView = (ListView) view.findViewById(R.id.genres_listView);
        archiveGridView = (GridView) view.findViewById(R.id.relation_gridView);

        archiveBackgroundRelativeLayout = (RelativeLayout) view.findViewById(R.id.archive_background_relativeLayout);
        titleRelativeLayout = (RelativeLayout) view.findViewById(R.id.title_relativeLayout);
        genresRelativeLayout = (RelativeLayout) view.findViewById(R.id.genres_relativeLayout);
        mainFrameRelativeLayout = (RelativeLayout) view.findViewById(R.id.main_frame_relativeLayout);
        relationDescRelativeLayout = (RelativeLayout) view.findViewById(R.id.relation_description_relativeLayout);

        notAvailableTextView = (TextView) view.findViewById(R.id.not_available_textView);
        startProgressBar = (ProgressBar) view.findViewById(R.id.archive_start_progressBar);
        // MULTIPLY tints the spinner's indeterminate drawable with the focus color; the content
        // spinner below gets the same tint.
        startProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.color_focus), PorterDuff.Mode.MULTIPLY);
        contentProgressBar = (ProgressBar) view.findViewById(R.id.archive_content_progressBar);
        contentProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_focus), PorterDuff.Mode.MULTIPLY);

        searchRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_relativeLayout);
        popularRelativeLayout = (RelativeLayout) view.findViewById(R.id.popular_relativeLayout);

        searchView = view.findViewById(R.id.focusable_search_view);
        popularView = view.findViewById(R.id.focusable_popular_view);

        seriesTitleTextView = (TextView) view.findViewById(R.id.season_title_textView);
        itemTitleTextView = (TextView) view.findViewById(R.id.item_title_textView);

        star1ImageView = (ImageView) view.findViewById(R.id.star1_imageView);
        star2ImageView = (ImageView) view.findViewById(R.id.star2_imageView);
        star3ImageView = (ImageView) view.findViewById(R.id.star3_imageView);
        star4ImageView = (ImageView) view.findViewById(R.id.star4_imageView);
        star5ImageView = (ImageView) view.findViewById(R.id.star5_imageView);

        programmeRelativeLayout = (RelativeLayout) view.findViewById(R.id.programme_relativeLayout);
        channelNameTextView = (TextView) view.findViewById(R.id.channel_name_textView);
        programmeDateTextView = (TextView) view.findViewById(R.id.programme_date_textView);
        programmeTimeTextView = (TextView) view.findViewById(R.id.programme_time_textView);
        descriptionTextView = (TextView) view.findViewById(R.id.description_textView);

        searchTabRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_tab_relativeLayout);
        searchEditText = (EditText) view.findViewById(R.id.search_editText);
        searchButtonRelativeLayout = (RelativeLayout) view.findViewById(R.id.search_button_relativeLayout);
        cancelButtonRelativeLayout = (RelativeLayout) view.findViewById(R.id.cancel_button_relativeLayout);
        searchButtonView = view.findViewById(R.id.search_focus_view);
        cancelButtonView = view.findViewById(R.id.cancel_focus_view);

        closeTabRelativeLayout = (RelativeLayout) view.findViewById(R.id.close_tab_relativeLayout);
        yesCloseButton = (Button) view.findViewById(R.id.yes_close_button);
        noCloseButton = (Button) view.findViewById(R.id.no_close_button);

        parentRelativeLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);

        // This listener lasts only until closeArchive, which sets its own listener on the same
        // fadeInAnim object.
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

        parentRelativeLayout.startAnimation(fadeInAnim);

        return view;
    }

    /**
     * Attaches all listeners and issues the first requests. The initial setSelectedGroup call only
     * resets the main counters and highlights Popular; it requests nothing, and genreArrayAdapter
     * is still null here, so the genre list stays empty until setGenresToList runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setSelectedGroup(CATEGORY_POPULAR, CATEGORY_POPULAR, true, null);

        // The four focus listeners below recolor a layout while it holds focus, giving the visible
        // cursor for Search and Popular.
        searchRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    searchRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                } else {
                    searchRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_background));
                }
            }
        });

        searchRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchTab();
            }
        });

        popularRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    popularRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                } else {
                    popularRelativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_background));
                }
            }
        });

        popularRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not initial, so the main list and adapter are dropped and offset 0 of Popular is
                // requested with no search text.
                setSelectedGroup(CATEGORY_POPULAR, CATEGORY_POPULAR, false, null);

                // Deeper levels are cleared afterwards so archiveSelection returns to main;
                // setSelectedGroup has already nulled the adapter, so the main reply installs a
                // fresh grid.
                switch (archiveSelection) {
                    case ARCHIVE_MAIN:
                        break;

                    case ARCHIVE_SERIES:
                        clearSeries();
                        break;

                    case ARCHIVE_SEASON:
                        clearSeries();
                        clearSeason();
                        break;
                }
            }
        });

        // The local genre shadows the field; setSelectedGroup copies the clicked genre's id into
        // the field as the new key, and CATEGORY_NONE removes both the Search and Popular
        // highlights.
        genresListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Genre genre = genreArrayAdapter.getItem(position);
                if(genre != null)
                    setSelectedGroup(CATEGORY_NONE, genre.getId(), false, null);

                switch (archiveSelection) {
                    case ARCHIVE_MAIN:
                        break;

                    case ARCHIVE_SERIES:
                        clearSeries();
                        break;

                    case ARCHIVE_SEASON:
                        clearSeries();
                        clearSeason();
                        break;
                }
            }
        });

        archiveGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Fires on every scroll, including layout changes. A page is requested when the first
            // visible index reaches the loaded count minus Constants.ARCHIVE_LAST_COUNT, for
            // example index 40 minus that constant with 40 cells loaded.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                switch (archiveSelection) {
                    case ARCHIVE_MAIN:
                        if(!isDownloadingItems && firstVisibleItem >= (totalItemCount - Constants.ARCHIVE_LAST_COUNT)) {
                            // Right after a group reset both counts are 0, so no request is made
                            // until the first page has set totalCount; once received equals total,
                            // paging stops.
                            if(currentCount < totalCount)
                                ArchiveNetworking.getArchiveMainFromApi(ArchiveFragment.this, currentCount, genre, searchString);
                        }
                        break;

                    case ARCHIVE_SERIES:
                        if(!isDownloadingItems && firstVisibleItem >= (totalItemCount - Constants.ARCHIVE_LAST_COUNT)) {
                            // The series is addressed through the main list at currentPosition,
                            // and the offset counts only server entries, not Back.
                            if(seriesCurrentCount < seriesTotalCount)
                                ArchiveNetworking.getArchiveSeriesFromApi(ArchiveFragment.this, items.get(currentPosition).getId(), seriesCurrentCount);
                        }
                        break;

                    case ARCHIVE_SEASON:
                        if(!isDownloadingItems && firstVisibleItem >= (totalItemCount - Constants.ARCHIVE_LAST_COUNT)) {
                            // Season entries in seriesItems carry the parent series id, set in
                            // setArchiveItemsSeriesToGrid, so this request pairs that id with the
                            // season number.
                            if(seasonCurrentCount < seasonTotalCount)
                                ArchiveNetworking.getArchiveSeasonFromApi(ArchiveFragment.this, seriesItems.get(currentPositionSeries).getId(), seriesItems.get(currentPositionSeries).getSeasonNumber(), seasonCurrentCount);
                        }
                        break;
                }
            }
        });

        archiveGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Fills the detail panel for the cell under the cursor, choosing by level and by entry
            // kind what the title, stars and programme panel show.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(gridAdapter != null) {
                    ArchiveItem archiveItem = gridAdapter.getItem(position);
                    Date start;
                    Date stop;

                    switch (archiveSelection) {
                        case ARCHIVE_MAIN:
                            // The main level has no series heading, so any heading left from a
                            // series view is cleared.
                            seriesTitleTextView.setText("");

                            if(archiveItem != null) {
                                // Series entries get a title and stars only; the programme panel
                                // stays hidden until a single programme is selected.
                                if (archiveItem.isSeries()) {
                                    itemTitleTextView.setText(archiveItem.getTitle());
                                    setStar(archiveItem.getScore());
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);

                                } else {
                                    itemTitleTextView.setText(archiveItem.getTitle());
                                    setStar(archiveItem.getScore());

                                    programmeRelativeLayout.setVisibility(View.VISIBLE);

                                    channelNameTextView.setText(archiveItem.getChannel());
                                    try {
                                        // Parsing follows the inputFormat pattern with a numeric
                                        // zone offset such as +0100. On a ParseException, or with
                                        // either time missing, the date and time views keep their
                                        // previous text.
                                        if(archiveItem.getStart() != null && archiveItem.getStop() != null) {
                                            start = inputFormat.parse(archiveItem.getStart());
                                            stop = inputFormat.parse(archiveItem.getStop());
                                            programmeDateTextView.setText(dateFormat.format(start));

                                            // For example, a start at 20:15 and a stop at 21:00 in
                                            // local time give "20:15 - 21:00".
                                            String timeText = timeFormat.format(start) + " - " + timeFormat.format(stop);
                                            programmeTimeTextView.setText(timeText);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    descriptionTextView.setText(archiveItem.getDescription());
                                }
                            }
                            break;

                        case ARCHIVE_SERIES:
                            // The heading shows the opened series at this level, for Back, seasons
                            // and episodes alike.
                            seriesTitleTextView.setText(seriesTitle);

                            if(archiveItem != null) {
                                // Back is a synthetic entry recognized only by its title; it gets
                                // no stars or programme panel.
                                if("Back".equals(archiveItem.getTitle())) {
                                    itemTitleTextView.setText(archiveItem.getTitle());
                                    star1ImageView.setVisibility(View.INVISIBLE);
                                    star2ImageView.setVisibility(View.INVISIBLE);
                                    star3ImageView.setVisibility(View.INVISIBLE);
                                    star4ImageView.setVisibility(View.INVISIBLE);
                                    star5ImageView.setVisibility(View.INVISIBLE);
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);

                                } else if(archiveItem.isSeason()) {
                                    // Series entries all carry the series title, so a season is
                                    // named from its number, for example season 2 gives "2. "
                                    // followed by the season text resource.
                                    String seasonTitle = archiveItem.getSeasonNumber() + ". " + getActivity().getResources().getString(R.string.text_archive_season);
                                    itemTitleTextView.setText(seasonTitle);
                                    setStar(archiveItem.getScore());
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);

                                } else {
                                    itemTitleTextView.setText(archiveItem.getTitle());
                                    setStar(archiveItem.getScore());

                                    programmeRelativeLayout.setVisibility(View.VISIBLE);

                                    channelNameTextView.setText(archiveItem.getChannel());
                                    try {
                                        if(archiveItem.getStart() != null && archiveItem.getStop() != null) {
                                            start = inputFormat.parse(archiveItem.getStart());
                                            stop = inputFormat.parse(archiveItem.getStop());
                                            programmeDateTextView.setText(dateFormat.format(start));

                                            String timeText = timeFormat.format(start) + " - " + timeFormat.format(stop);
                                            programmeTimeTextView.setText(timeText);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    descriptionTextView.setText(archiveItem.getDescription());
                                }
                            }

                            break;

                        // The series heading is not touched here, so it keeps the title set at the
                        // series level.
                        case ARCHIVE_SEASON:
                            if(archiveItem != null) {
                                if("Back".equals(archiveItem.getTitle())) {
                                    itemTitleTextView.setText(archiveItem.getTitle());
                                    star1ImageView.setVisibility(View.INVISIBLE);
                                    star2ImageView.setVisibility(View.INVISIBLE);
                                    star3ImageView.setVisibility(View.INVISIBLE);
                                    star4ImageView.setVisibility(View.INVISIBLE);
                                    star5ImageView.setVisibility(View.INVISIBLE);
                                    programmeRelativeLayout.setVisibility(View.INVISIBLE);

                                } else {
                                    itemTitleTextView.setText(archiveItem.getTitle());
                                    setStar(archiveItem.getScore());

                                    programmeRelativeLayout.setVisibility(View.VISIBLE);

                                    channelNameTextView.setText(archiveItem.getChannel());
                                    try {
                                        if(archiveItem.getStart() != null && archiveItem.getStop() != null) {
                                            start = inputFormat.parse(archiveItem.getStart());
                                            stop = inputFormat.parse(archiveItem.getStop());
                                            programmeDateTextView.setText(dateFormat.format(start));

                                            String timeText = timeFormat.format(start) + " - " + timeFormat.format(stop);
                                            programmeTimeTextView.setText(timeText);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    descriptionTextView.setText(archiveItem.getDescription());
                                }
                            }
                            break;
                    }
                }
            }

            // Clears the title and hides the stars and programme panel; the description and series
            // heading keep their text.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                itemTitleTextView.setText("");
                star1ImageView.setVisibility(View.INVISIBLE);
                star2ImageView.setVisibility(View.INVISIBLE);
                star3ImageView.setVisibility(View.INVISIBLE);
                star4ImageView.setVisibility(View.INVISIBLE);
                star5ImageView.setVisibility(View.INVISIBLE);
                programmeRelativeLayout.setVisibility(View.INVISIBLE);
            }
        });

        archiveGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clicking moves between levels or plays an entry; the nested lists and counters are
            // kept or dropped so that Back restores the level above where it was.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // While a series or season loads there is no adapter, and the click does nothing.
                ArchiveItem archiveItem = gridAdapter == null ? null : gridAdapter.getItem(position);

                switch (archiveSelection) {
                    case ARCHIVE_MAIN:
                        if(archiveItem != null) {
                            if (archiveItem.isSeries()) {
                                // Opening a series records its title and main-list index, nulls
                                // the adapter so the first series page builds a new grid, and
                                // requests offset 0.
                                seriesTitle = archiveItem.getTitle();
                                archiveSelection = ARCHIVE_SERIES;
                                currentPosition = position;
                                gridAdapter = null;
                                contentProgressBar.setVisibility(View.VISIBLE);
                                ArchiveNetworking.getArchiveSeriesFromApi(ArchiveFragment.this, archiveItem.getId(), 0);
                            } else {
                                playArchiveContent(archiveItem);
                            }
                        }
                        break;

                    case ARCHIVE_SERIES:
                        if(archiveItem != null) {
                            if("Back".equals(archiveItem.getTitle())) { //Back button.
                                archiveSelection = ARCHIVE_MAIN;
                                // Back to main rebuilds the adapter over the retained items list,
                                // so main paging continues from currentCount; the series list and
                                // counters are discarded, so reopening any series starts at offset
                                // 0 with a new Back entry.
                                gridAdapter = new ArchiveArrayAdapter(getActivity(), items);
                                archiveGridView.setAdapter(gridAdapter);
                                archiveGridView.setSelection(currentPosition);
                                seriesItems = new ArrayList<>();
                                seriesTotalCount = 0;
                                seriesCurrentCount = 0;

                            } else if(archiveItem.isSeason()) {
                                archiveSelection = ARCHIVE_SEASON;
                                // This index counts Back at 0, matching seriesItems.
                                currentPositionSeries = position;
                                gridAdapter = null;
                                contentProgressBar.setVisibility(View.VISIBLE);
                                // For a season entry getId returns the parent series id assigned
                                // when the series page was parsed.
                                ArchiveNetworking.getArchiveSeasonFromApi(ArchiveFragment.this, archiveItem.getId(), archiveItem.getSeasonNumber(), 0);

                            } else {
                                playArchiveContent(archiveItem);
                            }
                        }
                        break;

                    case ARCHIVE_SEASON:
                        if(archiveItem != null) {
                            if("Back".equals(archiveItem.getTitle())) { //Back button.
                                archiveSelection = ARCHIVE_SERIES;
                                // Back to the series level reuses seriesItems and its counters,
                                // and only the season list is discarded.
                                gridAdapter = new ArchiveArrayAdapter(getActivity(), seriesItems);
                                archiveGridView.setAdapter(gridAdapter);
                                archiveGridView.setSelection(currentPositionSeries);
                                seasonItems = new ArrayList<>();
                                seasonTotalCount = 0;
                                seasonCurrentCount = 0;

                            } else {
                                playArchiveContent(archiveItem);
                            }
                        }
                        break;
                }
            }
        });

        // The search and cancel buttons show focus through a separate marker view colored pink,
        // rather than by recoloring the button itself.
        searchButtonRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    searchButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_pink));
                } else {
                    searchButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                }
            }
        });

        cancelButtonRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    cancelButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_pink));
                } else {
                    cancelButtonView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                }
            }
        });

        searchButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchArchive();
            }
        });

        cancelButtonRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSearchTab();
            }
        });

        // The genre request and the first main page go out together; genre is "popular" from the
        // initial setSelectedGroup call, and the replies arrive through genres and archiveMain.
        ArchiveNetworking.getGenresFromApi(this);
        ArchiveNetworking.getArchiveMainFromApi(this, 0, genre, null);
    }

    /**
     * Only this reply reveals the browser panels, through showArchive; a null reply leaves the
     * start screen and shows the not-available text. A parse failure after showArchive leaves the
     * genre list empty but the browser visible.
     */
    public void genres(JSONObject response) {

        if(response != null) {
            showArchive();

            try {
                setGenresToList(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            notAvailableTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the main grid to a group: key becomes the genre sent with requests and type picks
     * the highlight. When not initial, the main list and adapter are dropped, the spinner shows
     * and offset 0 is requested. Series and season state is left to the caller to clear.
     */
    public void setSelectedGroup(String type, String key, boolean isInitial, String searchText) {

        genre = key;
        totalCount = 0;
        currentCount = 0;

        // The initial call skips the reset and request because onActivityCreated issues the first
        // request itself.
        if(!isInitial) {
            items = new ArrayList<>();
            gridAdapter = null;
            contentProgressBar.setVisibility(View.VISIBLE);

            // Popular sends no search text. A genre click passes null as searchText, and a search
            // passes the entered text.
            if(CATEGORY_POPULAR.equals(type)) {
                ArchiveNetworking.getArchiveMainFromApi(ArchiveFragment.this, currentCount, genre, null);

            } else {
                ArchiveNetworking.getArchiveMainFromApi(ArchiveFragment.this, currentCount, genre, searchText);
            }
        }

        // A switch on a String throws NullPointerException for a null type; every call in this
        // class passes one of the constants. Search and Popular reassign the genre adapter to the
        // list, while a genre click leaves the list as it is.
        switch (type) {
            case CATEGORY_SEARCH:
                searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                popularView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                genresListView.setAdapter(genreArrayAdapter);
                break;

            case CATEGORY_POPULAR:
                popularView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_focus));
                searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                genresListView.setAdapter(genreArrayAdapter);
                break;

            case CATEGORY_NONE:
                popularView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                searchView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_invisible));
                break;


        }
    }

    /**
     * Builds one Genre per entry of the genres array and installs a new adapter each time.
     * getJSONArray throws JSONException if the key is missing or not an array. The local list
     * shadows the field items, so the main grid list is untouched.
     */
    public void setGenresToList(JSONObject jsonObject) throws JSONException {
        JSONArray itemsArray = jsonObject.getJSONArray("genres");
        JSONObject genreJsonObject;
        ArrayList<Genre> items = new ArrayList<>();

        for (int i = 0; i < itemsArray.length(); i++) {
            genreJsonObject = itemsArray.getJSONObject(i);
            items.add(new Genre(genreJsonObject));
        }

        genreArrayAdapter = new ArchiveGenreArrayAdapter(getActivity(), items);
        genresListView.setAdapter(genreArrayAdapter);
    }

    /**
     * A null response hides the progress bar and shows the no-items text; a later reply hides it.
     */
    public void archiveMain(JSONObject response) {

        // The no-items text is hidden for any non-null reply, even one whose items array is empty.
        if(response != null) {
            contentProgressBar.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.no_archive_items_textView).setVisibility(View.INVISIBLE);

            try {
                setArchiveItemsToGrid(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            contentProgressBar.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.no_archive_items_textView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends one main-level page. total_count is overwritten on every page while currentCount
     * accumulates: with a total of 95 and pages of 30, counts run 30, 60, 90, then a fourth page
     * of 5 reaches 95 and onScroll stops requesting.
     */
    public void setArchiveItemsToGrid(JSONObject jsonObject) throws JSONException {
        JSONArray itemsArray = jsonObject.getJSONArray("items");
        JSONObject jObject;

        totalCount = jsonObject.getInt("total_count");
        currentCount += itemsArray.length();

        for (int i = 0; i < itemsArray.length(); i++) {
            jObject = itemsArray.getJSONObject(i);
            ArchiveItem item = new ArchiveItem(jObject);
            items.add(item);
        }

        // The first page after a reset builds the adapter and gives the grid focus; later pages
        // are appended to the same list passed to the adapter, which is then only notified, so
        // setSelectedGroup must replace the list and null the adapter together.
        if(gridAdapter == null) {
            gridAdapter = new ArchiveArrayAdapter(getActivity(), items);
            archiveGridView.setAdapter(gridAdapter);
            archiveGridView.requestFocus();
        } else {
            gridAdapter.notifyDataSetChanged();
        }

        isDownloadingItems = false;
    }

    /**
     * Maps a score to five star images in whole-point bands, each one a half star apart. For
     * example 6.5 falls in the 6.0 band: three full, one half, one empty. From 9.0 up all five are
     * full, and anything below 1.0, including zero or a negative value, shows a single half star.
     */
    public void setStar(double score) {
        star1ImageView.setVisibility(View.VISIBLE);
        star2ImageView.setVisibility(View.VISIBLE);
        star3ImageView.setVisibility(View.VISIBLE);
        star4ImageView.setVisibility(View.VISIBLE);
        star5ImageView.setVisibility(View.VISIBLE);

        if(score >= 9.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_full);

        } else if(score >= 8.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_half);

        } else if(score >= 7.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);

        } else if(score >= 6.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);

        } else if(score >= 5.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);

        } else if(score >= 4.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);

        } else if(score >= 3.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);

        } else if(score >= 2.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);

        } else if(score >= 1.0) {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_full);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);

        } else {
            star1ImageView.setImageResource(R.drawable.ic_archive_star_half);
            star2ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star3ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star4ImageView.setImageResource(R.drawable.ic_archive_star_empty);
            star5ImageView.setImageResource(R.drawable.ic_archive_star_empty);
        }
    }

    /**
     * Only a non-null reply is handled; it hides the spinner and adds the series page.
     */
    public void archiveSeries(JSONObject response) {

        if(response != null) {
            contentProgressBar.setVisibility(View.INVISIBLE);

            try {
                setArchiveItemsSeriesToGrid(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one series page. The entries come from the series opened at currentPosition in the
     * main list.
     */
    public void setArchiveItemsSeriesToGrid(JSONObject jsonObject) throws JSONException {
        JSONArray itemsArray = jsonObject.getJSONArray("items");
        JSONObject jObject;

        seriesTotalCount = jsonObject.getInt("total_count");
        seriesCurrentCount += itemsArray.length();
        // The parent series id is read before the loop so that every season entry can be given it.
        long id = items.get(currentPosition).getId();

        // Back is inserted only into an empty list, so it stays at index 0 across pages: after a
        // first page of 10 entries, seriesItems holds 11 while seriesCurrentCount is 10.
        if(seriesItems.size() == 0)
            seriesItems.add(new ArchiveItem("Back"));

        for (int i = 0; i < itemsArray.length(); i++) {
            jObject = itemsArray.getJSONObject(i);
            ArchiveItem item = new ArchiveItem(jObject);
            // Every entry's title is overwritten with the series title, which is why the selection
            // listener names seasons by their number instead.
            item.setTitle(seriesTitle);
            if(item.isSeason())
                item.setId(id);
            seriesItems.add(item);
        }

        if(gridAdapter == null) {
            gridAdapter = new ArchiveArrayAdapter(getActivity(), seriesItems);
            archiveGridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }

        isDownloadingItems = false;
    }

    public void archiveSeason(JSONObject response) {

        if(response != null) {
            contentProgressBar.setVisibility(View.INVISIBLE);

            try {
                setArchiveItemsSeasonsToGrid(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one season page in the same way as the series pages, but entries keep their parsed
     * titles and ids.
     */
    public void setArchiveItemsSeasonsToGrid(JSONObject jsonObject) throws JSONException {
        JSONArray itemsArray = jsonObject.getJSONArray("items");
        JSONObject jObject;

        seasonTotalCount = jsonObject.getInt("total_count");
        seasonCurrentCount += itemsArray.length();

        if(seasonItems.size() == 0)
            seasonItems.add(new ArchiveItem("Back"));

        for (int i = 0; i < itemsArray.length(); i++) {
            jObject = itemsArray.getJSONObject(i);
            ArchiveItem item = new ArchiveItem(jObject);
            seasonItems.add(item);
        }

        if(gridAdapter == null) {
            gridAdapter = new ArchiveArrayAdapter(getActivity(), seasonItems);
            archiveGridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.notifyDataSetChanged();
        }

        isDownloadingItems = false;
    }

    /**
     * Resets only the series list and counters and the level; the adapter is left alone, so each
     * caller runs setSelectedGroup first, which nulls it.
     */
    public void clearSeries() {
        // Clearing always returns to the main grid, even from a season.
        archiveSelection = ARCHIVE_MAIN;
        seriesItems = new ArrayList<>();
        seriesTotalCount = 0;
        seriesCurrentCount = 0;
    }

    /**
     * Like clearSeries, this also returns the level to main, so the two can be called in either
     * order.
     */
    public void clearSeason() {
        archiveSelection = ARCHIVE_MAIN;
        seasonItems = new ArrayList<>();
        seasonTotalCount = 0;
        seasonCurrentCount = 0;
    }

    /**
     * Hands the entry to the host activity, which must be a TvActivity, or the cast throws
     * ClassCastException.
     */
    public void playArchiveContent(ArchiveItem archiveItem) {
        ((TvActivity) getActivity()).playArchiveContent(archiveItem);
    }

    /**
     * Focus is requested on the cancel button and then on the text field, so it ends on the field,
     * and the soft keyboard is shown for it.
     */
    public void showSearchTab() {
        searchTabRelativeLayout.setVisibility(View.VISIBLE);
        cancelButtonRelativeLayout.requestFocus();

        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, 0);
    }

    /**
     * Hides the tab, empties the field and returns focus to the Search entry.
     */
    public void closeSearchTab() {
        searchTabRelativeLayout.setVisibility(View.INVISIBLE);
        searchEditText.setText("");
        searchRelativeLayout.requestFocus();
    }

    /**
     * The text is read into searchString before closeSearchTab empties the field, and the stored
     * copy is reused by onScroll for later pages. Empty text is submitted as is.
     */
    public void searchArchive() {
        searchString = searchEditText.getText().toString();
        setSelectedGroup(CATEGORY_SEARCH, CATEGORY_SEARCH, false, searchString);
        closeSearchTab();
    }

    /**
     * Replaces the start screen with the browser panels and puts focus on Popular.
     */
    public void showArchive() {
        archiveBackgroundRelativeLayout.setVisibility(View.INVISIBLE);

        // GONE, unlike the INVISIBLE panels, removes the start spinner from layout so it takes no
        // space.
        startProgressBar.setVisibility(View.GONE);
        titleRelativeLayout.setVisibility(View.VISIBLE);
        genresRelativeLayout.setVisibility(View.VISIBLE);
        mainFrameRelativeLayout.setVisibility(View.VISIBLE);
        relationDescRelativeLayout.setVisibility(View.VISIBLE);
        searchRelativeLayout.setVisibility(View.VISIBLE);
        popularRelativeLayout.setVisibility(View.VISIBLE);
        popularRelativeLayout.requestFocus();
    }

    /**
     * One listener serves both confirmation buttons and dispatches on the clicked view's id;
     * closeArchive attaches it.
     */
    private View.OnClickListener closeArchiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.yes_close_button:
                    // Yes fades out the whole layout and, at the end, calls the activity's
                    // closeArchive, which is TvActivity's method, not this fragment's.
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animRun = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((TvActivity) getActivity()).closeArchive();
                            animRun = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    parentRelativeLayout.startAnimation(fadeOutAnim);
                    break;

                case R.id.no_close_button:
                    // No fades out only the confirmation box, hides it when the fade ends and then
                    // restores focus.
                    fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animRun = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            closeTabRelativeLayout.setVisibility(View.INVISIBLE);
                            // Focus returns to the search field if the search tab is still open,
                            // otherwise to Popular.
                            if(searchTabRelativeLayout.getVisibility() == View.VISIBLE) {
                                searchEditText.requestFocus();
                            } else {
                                popularRelativeLayout.requestFocus();
                            }
                            animRun = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    closeTabRelativeLayout.startAnimation(fadeOutAnim);
                    break;
            }
        }
    };

    /**
     * Shows the close confirmation by fading it in; it is made visible only when the fade ends,
     * and focus then goes to the No button, so the default choice keeps the archive open. This
     * replaces the fade-in listener set in onCreateView.
     */
    public void closeArchive() {
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeTabRelativeLayout.setVisibility(View.VISIBLE);
                noCloseButton.requestFocus();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        closeTabRelativeLayout.startAnimation(fadeInAnim);
        // The same listener object is attached on every call, so calling closeArchive again only
        // reattaches it.
        yesCloseButton.setOnClickListener(closeArchiveClickListener);
        noCloseButton.setOnClickListener(closeArchiveClickListener);
    }
}
