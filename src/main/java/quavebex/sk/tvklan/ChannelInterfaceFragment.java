/*
 * Draws the channel overlay above the video, in two layers inside one fragment view: a mosaic grid
 * of channels and a three-column guide of dates, channels and programmes. Moving over a mosaic
 * tile shows that channel's coming programmes, which come from the activity's actualEpgs map; the
 * activity fills that map and calls actualEpg() when a reply arrives. The guide loads one channel
 * and one day at a time through ChannelNetworking.getEpg. The activity passes each reply to epg(),
 * which caches it in epgLists so that returning to the same channel and day needs no new request.
 * Selections are plain list indices into activity.channelList and dayStarts, so both lists must
 * stay in step while the fragment is open.
 */
package quavebex.sk.tvklan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import quavebex.sk.tvklan.logic.Channel;
import quavebex.sk.tvklan.logic.ChannelEpg;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.Epg;
import quavebex.sk.tvklan.logic.EpgChannelArrayAdapter;
import quavebex.sk.tvklan.logic.EpgDataArrayAdapter;
import quavebex.sk.tvklan.logic.EpgDateArrayAdapter;
import quavebex.sk.tvklan.logic.EpgList;
import quavebex.sk.tvklan.logic.EpgMosaicBaseAdapter;
import quavebex.sk.tvklan.logic.MosaicArrayAdapter;
import quavebex.sk.tvklan.networking.ArchiveNetworking;
import quavebex.sk.tvklan.networking.ChannelNetworking;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel interface over the picture: the mosaic of channels with the hovered channel's coming
 * programmes, and the EPG guide (INFO in the mosaic) with dates, channels and programmes.
 */
public class ChannelInterfaceFragment extends Fragment {

    private TvActivity activity;
    private View mosaicLayout, epgLayout;
    private GridView mosaicGridView;
    private MosaicArrayAdapter mosaicAdapter;
    private EpgMosaicBaseAdapter epgMosaicAdapter;
    private TextView channelNameTextView, descriptionTextView;
    private ListView dateListView, channelListView, dataListView;
    private EpgDateArrayAdapter dateAdapter;
    private EpgChannelArrayAdapter channelAdapter;
    private EpgDataArrayAdapter dataAdapter;
    private ArrayList<String> dayStarts = new ArrayList<>();
    /**
     * Programmes already loaded, per channel position and then per day start.
     */
    private HashMap<Integer, EpgList> epgLists = new HashMap<>();
    /**
     * The one list backing dataAdapter. It is cleared and refilled in place rather than replaced,
     * because the adapter was built on this instance in showEpg.
     */
    private ArrayList<ChannelEpg> shownEpgs = new ArrayList<>();
    /**
     * Indices into the channel list (hoverChannel, epgChannel) and into dayStarts (epgDate);
     * epgDate equal to Constants.EPG_BACK means today.
     */
    private int hoverChannel, epgChannel, epgDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channel_interface, container, false);
        activity = (TvActivity) getActivity();
        mosaicLayout = v.findViewById(R.id.mosaic_relativeLayout);
        epgLayout = v.findViewById(R.id.epg_relativeLayout);
        channelNameTextView = (TextView) v.findViewById(R.id.mosaic_channel_textView);
        descriptionTextView = (TextView) v.findViewById(R.id.epg_description_textView);

        // The mosaic adapter gets the activity's live channel list, not a copy, so its positions
        // match the positions passed to changeChannel.
        mosaicAdapter = new MosaicArrayAdapter(activity, activity.channelList.channelList);
        mosaicGridView = (GridView) v.findViewById(R.id.mosaic_gridView);
        mosaicGridView.setAdapter(mosaicAdapter);
        mosaicGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The hover index is stored in this fragment and in the adapter, so the tile can
                // draw its highlight and actualEpg() can read the channel.
                hoverChannel = position;
                mosaicAdapter.hoverItem = position;
                mosaicAdapter.notifyDataSetChanged();
                actualEpg();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mosaicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment removes itself before switching, so the picture is uncovered if
                // playback starts or the parental PIN prompt appears.
                close();
                activity.changeChannel(position);
            }
        });
        // Starts with no programmes; actualEpg() supplies them later, once the reply is in
        // actualEpgs.
        epgMosaicAdapter = new EpgMosaicBaseAdapter(activity, null);
        ((ListView) v.findViewById(R.id.epg_mosaic_listView)).setAdapter(epgMosaicAdapter);

        dateListView = (ListView) v.findViewById(R.id.epg_date_listView);
        channelListView = (ListView) v.findViewById(R.id.epg_channel_listView);
        dataListView = (ListView) v.findViewById(R.id.epg_data_listView);
        // All three guide lists share one selected listener and one click listener, and those
        // listeners tell the lists apart by comparing the parent view.
        dateListView.setOnItemSelectedListener(epgSelectedListener);
        channelListView.setOnItemSelectedListener(epgSelectedListener);
        dataListView.setOnItemSelectedListener(epgSelectedListener);
        dateListView.setOnItemClickListener(epgClickListener);
        channelListView.setOnItemClickListener(epgClickListener);
        dataListView.setOnItemClickListener(epgClickListener);

        // Opens on the channel now playing; setSelection can fire onItemSelected, which runs
        // actualEpg with the data already cached.
        hoverChannel = activity.channelList.channel;
        mosaicGridView.requestFocus();
        mosaicGridView.setSelection(hoverChannel);
        // Requests the running and coming programmes for every channel at once; the reply reaches
        // this fragment through TvActivity.actualEpg, which calls actualEpg() here.
        ChannelNetworking.getActualEpg(activity, Arrays.asList(activity.getChannelsContentId()), false, false);
        return v;
    }

    /**
     * Shows the hovered channel's coming programmes from the activity's ActualEpg data.
     */
    public void actualEpg() {
        // Guards against a hover index left over from a longer list: after the channel list is
        // cleared, any index fails the check and nothing is drawn.
        if (hoverChannel >= activity.channelList.count()) {
            return;
        }
        Channel channel = activity.channelList.channelList.get(hoverChannel);
        channelNameTextView.setText(channel.getName());
        // May pass null when no ActualEpg reply has arrived for this channel yet; the adapter then
        // has nothing to list until the next call.
        epgMosaicAdapter.setEpgs(activity.actualEpgs.get(channel.getContentId()));
        epgMosaicAdapter.notifyDataSetChanged();
    }

    /**
     * Keys the focused lists leave to the activity: INFO opens the guide from the mosaic.
     */
    public boolean onKeyDown(int keyCode) {
        // INFO is taken only while the mosaic shows; inside the guide the method returns false, so
        // the activity goes on with its own key handling.
        if (keyCode == KeyEvent.KEYCODE_INFO && mosaicLayout.getVisibility() == View.VISIBLE) {
            showEpg();
            return true;
        }
        return false;
    }

    /**
     * Builds the day list as midnight-to-midnight days from EPG_BACK days ago through EPG_FRONT
     * days ahead, inclusive. For example, a back count of 2 and a front count of 3 gives six days,
     * and index 2 is today. The display labels and dayStarts are filled in the same loop, so index
     * i in one list is the same day as index i in the other.
     */
    private void showEpg() {
        ArrayList<String> dates = new ArrayList<>();
        dayStarts.clear();
        Calendar day = Calendar.getInstance();
        // Clearing every field below the day makes each entry an exact midnight, so the formatted
        // start strings match the keys stored in epgLists.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -Constants.EPG_BACK);
        for (int i = -Constants.EPG_BACK; i <= Constants.EPG_FRONT; i++) {
            dates.add(Constants.dayFormat.format(day.getTime()) + " " + Constants.dateFormat.format(day.getTime()));
            dayStarts.add(Constants.inputFormat.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Today's index, because the loop began EPG_BACK days back.
        epgDate = Constants.EPG_BACK;
        epgChannel = activity.channelList.channel;

        dateAdapter = new EpgDateArrayAdapter(activity, dates);
        dateAdapter.setSelectedDate(epgDate);
        dateAdapter.setHoverDate(epgDate);
        dateListView.setAdapter(dateAdapter);
        dateListView.setSelection(epgDate);
        channelAdapter = new EpgChannelArrayAdapter(activity, activity.channelList.channelList);
        channelAdapter.setSelectedChannel(epgChannel);
        channelAdapter.setHoverChannel(epgChannel);
        channelListView.setAdapter(channelAdapter);
        channelListView.setSelection(epgChannel);
        // dataAdapter is created here on every opening, so loadEpg and showProgrammes must not run
        // before showEpg has run once.
        dataAdapter = new EpgDataArrayAdapter(activity, shownEpgs);
        dataListView.setAdapter(dataAdapter);

        mosaicLayout.setVisibility(View.INVISIBLE);
        epgLayout.setVisibility(View.VISIBLE);
        // Focus starts on the channel column, because OK there loads programmes for the chosen
        // channel.
        channelListView.requestFocus();
        loadEpg();
    }

    /**
     * Empties the programme list first so stale rows never show under a new date or channel. A
     * cached day is shown at once; otherwise the progress bar appears and a request is sent, whose
     * reply comes back through epg().
     */
    private void loadEpg() {
        shownEpgs.clear();
        dataAdapter.notifyDataSetChanged();
        descriptionTextView.setText("");
        EpgList epgList = epgLists.get(epgChannel);
        Epg epg = epgList == null ? null : epgList.getEpg(dayStarts.get(epgDate));
        if (epg != null) {
            showProgrammes(epg);
            return;
        }
        getView().findViewById(R.id.epg_progressBar).setVisibility(View.VISIBLE);
        // The request window runs from this day's start to the next day's start. The last day in
        // the list has no next entry, so its own start is passed as both ends.
        String end = epgDate + 1 < dayStarts.size() ? dayStarts.get(epgDate + 1) : dayStarts.get(epgDate);
        ChannelNetworking.getEpg(activity, activity.channelList.channelList.get(epgChannel).getContentId(),
                dayStarts.get(epgDate), end, epgChannel, false);
    }

    /**
     * The ChannelEpg reply for one channel and day, handed on by the activity.
     */
    public void epg(JSONObject result, String start, int positionChannelList) {
        // The reply can arrive after the fragment was removed; with no view there are no lists to
        // update.
        if (getView() == null) {
            return;
        }
        // A missing reply or missing data array is cached as an empty day, so the progress bar
        // still hides and that day is not requested again.
        JSONArray data = result == null ? null : result.optJSONArray("data");
        if (data == null) {
            data = new JSONArray();
        }
        Epg epg = new Epg(start, data);
        if (!epgLists.containsKey(positionChannelList)) {
            epgLists.put(positionChannelList, new EpgList());
        }
        epgLists.get(positionChannelList).add(epg);
        // Every reply is cached, but it is shown only if it still matches the current channel and
        // date. A reply for a choice the user has already left does not overwrite the newer view.
        if (positionChannelList == epgChannel && start.equals(dayStarts.get(epgDate))) {
            getView().findViewById(R.id.epg_progressBar).setVisibility(View.INVISIBLE);
            showProgrammes(epg);
        }
    }

    /**
     * Marks as running the last programme whose start is at or before now. For example, with
     * starts at 06:00, 08:00 and 10:00 and the time at 09:00, running ends as 1. If every start is
     * in the future it stays 0, and any entry whose time fails to parse is skipped.
     */
    private void showProgrammes(Epg epg) {
        shownEpgs.clear();
        try {
            shownEpgs.addAll(epg.getEpgList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int running = 0;
        long now = new Date().getTime();
        for (int i = 0; i < shownEpgs.size(); i++) {
            try {
                if (Constants.inputFormat.parse(shownEpgs.get(i).getStartTime()).getTime() <= now) {
                    running = i;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Only today's list gets a running mark; any other day passes -1, but the cursor is still
        // placed at index running.
        dataAdapter.setSelectedRelation(epgDate == Constants.EPG_BACK ? running : -1);
        dataAdapter.notifyDataSetChanged();
        dataListView.setSelection(running);
    }

    private AdapterView.OnItemSelectedListener epgSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == dateListView) {
                dateAdapter.setHoverDate(position);
                dateAdapter.notifyDataSetChanged();
            } else if (parent == channelListView) {
                channelAdapter.setHoverChannel(position);
                channelAdapter.notifyDataSetChanged();
            } else if (position < shownEpgs.size()) {
                dataAdapter.setHoverRelation(position);
                dataAdapter.notifyDataSetChanged();
                String description = shownEpgs.get(position).getDescription();
                // Both a null and the literal text "null" are shown as an empty description.
                descriptionTextView.setText(description == null || "null".equals(description) ? "" : description);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * OK on a date or a channel loads its programmes. OK on an archived programme plays it from the
     * archive; on the running one it plays the channel live.
     */
    private AdapterView.OnItemClickListener epgClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a date or a channel only changes the selection and reloads, and the return
            // keeps the code from reaching the programme branch below.
            if (parent == dateListView) {
                epgDate = position;
                dateAdapter.setSelectedDate(position);
                loadEpg();
                return;
            } else if (parent == channelListView) {
                epgChannel = position;
                channelAdapter.setSelectedChannel(position);
                loadEpg();
                return;
            }
            ChannelEpg programme = shownEpgs.get(position);
            try {
                long now = new Date().getTime();
                // Running means the start is at or before now and the stop is after now. A
                // programme that is neither running nor archived, such as a future one, does
                // nothing on OK, and so does one whose times fail to parse.
                boolean running = Constants.inputFormat.parse(programme.getStartTime()).getTime() <= now
                        && Constants.inputFormat.parse(programme.getStopTime()).getTime() > now;
                if (running) {
                    close();
                    // Plays the guide's chosen channel, which may differ from the channel now
                    // playing, through the activity's PIN check.
                    activity.changeChannel(epgChannel);
                } else if (programme.isArchived()) {
                    ArchiveNetworking.getContentArchiveFromApi(activity, activity.channelList.channelList.get(epgChannel).getContentId(),
                            programme.getStartTime(), programme.getStopTime(), programme.getTitle(), programme.getDescription());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Back leaves the guide for the mosaic, and the mosaic for the picture.
     */
    public void back() {
        // The guide and the mosaic live in one fragment, so Back from the guide only swaps
        // visibility. The cached programmes and the chosen channel and date stay until showEpg
        // rebuilds them.
        if (epgLayout.getVisibility() == View.VISIBLE) {
            epgLayout.setVisibility(View.INVISIBLE);
            mosaicLayout.setVisibility(View.VISIBLE);
            mosaicGridView.requestFocus();
        } else {
            close();
        }
    }

    private void close() {
        // Clears the activity's isNewChannelList flag before the fragment removes itself.
        activity.isNewChannelList = false;
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
