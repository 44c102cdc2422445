/*
 * Fetches channel lists and programme-guide data from the server API. Each method builds a
 * JSONObject with a function name and the device description, sends it through TvActivity's
 * request handler on an AsyncTask background thread, and hands the reply to a TvActivity callback
 * on the UI thread. The channel-list task is kept in a static field; the other tasks are not
 * stored. getEPG differs from the rest: it reads the activity's loaded channel list and only logs
 * the reply, delivering nothing back.
 */
package quavebex.sk.tvklan.networking;

import android.os.AsyncTask;
import android.util.Log;

import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.logic.Channel;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.Device;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNetworking {
    /**
     * Holds the most recently started channel-list task; each getChannelsMaxim call overwrites it,
     * so an earlier task is no longer reachable through this field.
     */
    public static AsyncTask<Void, Void, JSONObject> getChannelsTask;
    /**
     * asynchronous task for getting channels
     */
    public static void getChannelsMaxim(final TvActivity activity, final String type) {
        // type is both sent to the server and handed back unchanged to channelsMaxim, so the
        // callback can tell which list the reply belongs to.
        getChannelsTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_CHANNEL_LIST);
                    // Asks for at most 500 channels starting at offset 0, and no later page is
                    // requested here, so a longer list is not fetched past the first 500.
                    data.put(Constants.JSON_LIMIT, 500);
                    data.put(Constants.JSON_OFFSET, 0);
                    data.put(Constants.JSON_TYPE, type);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return activity.getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(final JSONObject result) {
                activity.channelsMaxim(result, type);
            }
        }.execute();
    }

    /**
     * Requests the guide for one channel between start and end; start and positionChannelList are
     * echoed back to activity.epg together with the reply.
     */
    public static void getEpg(final TvActivity activity, final String channelId, final String start, final String end, final int positionChannelList, final boolean isPageChange) {
        AsyncTask<Void, Void, JSONObject> getEpgTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_CHANNEL_EPG);
                    data.put(Constants.JSON_CHANNEL_ID, channelId);
                    data.put(Constants.JSON_FROM, start);
                    data.put(Constants.JSON_TO, end);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return activity.getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                activity.epg(result, start, positionChannelList);
            }
        }.execute();
    }

    /**
     * Requests guide data for every channel in the activity's loaded list in one call, then logs
     * each returned channel's count and epg array; nothing is passed back to the activity.
     */
    public static void getEPG(final TvActivity activity, final String start, final String end) {
        AsyncTask<Void, Void, Void> getEpgTaskMaxim = new AsyncTask<Void, Void, Void>() {
            // A field because the task's result type is Void and the reply is only used inside
            // doInBackground.
            JSONObject epg = null;
            @Override
            protected Void doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, "Epg");
                    JSONArray channels = new JSONArray();
                    // An empty channel list still sends the request, with an empty channels array.
                    for (Channel c : activity.channelList.channelList) {
                        channels.put(c.getContentId());
                    }
                    data.put(Constants.JSON_CHANNELS, channels);
                    data.put(Constants.JSON_FROM, start);
                    data.put(Constants.JSON_TO, end);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));

                    // The reply is read as an object keyed by each channel's content id. A channel
                    // entry without count makes getInt throw JSONException, which the outer catch
                    // handles, ending the logging for all later channels.
                    epg = activity.getRequestHandler().handleRequest(data);
                    for (Channel c : activity.channelList.channelList) {
                        if (epg.has(c.getContentId())) {
                            JSONObject channel = epg.getJSONObject(c.getContentId());
                            Log.i("EpgCount", String.valueOf(channel.getInt("count")));
                            if (channel.has("epg")) {
                                Log.i(c.getContentId(), channel.getJSONArray("epg").toString());
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Requests the current programme data for the given channels, with the next setting taken from
     * Constants.EPG_NEXT and descriptions per Constants.PROGRAMME_DESC. channelIds, isRefresh and
     * isChange go back unchanged to activity.actualEpg with the reply.
     */
    public static void getActualEpg(final TvActivity activity, final List<String> channelIds, final boolean isRefresh, final boolean isChange) {
        AsyncTask<Void, Void, JSONObject> getActualEpgMaxim = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_ACTUAL_EPG);
                    JSONArray channels = new JSONArray();
                    for (String s : channelIds) {
                        channels.put(s);
                    }
                    data.put(Constants.JSON_CHANNELS, channels);
                    data.put(Constants.JSON_NEXT, Constants.EPG_NEXT);
                    data.put(Constants.JSON_PROGRAMME_DESC, Constants.PROGRAMME_DESC);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return activity.getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                activity.actualEpg(result, channelIds, isRefresh, isChange);
            }
        }.execute();
    }
}
