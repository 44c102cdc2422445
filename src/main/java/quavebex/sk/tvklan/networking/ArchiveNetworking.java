/*
 * Builds archive requests for the server API and runs each one on an AsyncTask, handing the reply
 * back to the ArchiveFragment or TvActivity that asked for it. Every method assembles a JSONObject
 * naming a server function plus the device description, sends it in doInBackground through the
 * TvActivity's request handler, and delivers the result in onPostExecute on the UI thread. The
 * three paged list methods set the fragment's isDownloadingItems flag to true before starting; the
 * code here never sets it back. Channel ids are read on the calling thread and captured, so the
 * background work only touches that array.
 */
package quavebex.sk.tvklan.networking;

import android.content.Intent;
import android.os.AsyncTask;

import quavebex.sk.tvklan.ArchiveFragment;
import quavebex.sk.tvklan.ArchivePlayerActivity;
import quavebex.sk.tvklan.NotifyServerFragment;
import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveNetworking {

    /**
     * Requests the genre list and passes whatever handleRequest returns, without a null check, to
     * fragment.genres on the UI thread.
     */
    public static void getGenresFromApi(final ArchiveFragment fragment) {
        AsyncTask<Void, Void, JSONObject> getGenresTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_GENRES);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(fragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The cast assumes the fragment is hosted by a TvActivity, and getActivity is read
                // on the background thread when the request is sent.
                return ((TvActivity) fragment.getActivity()).getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                fragment.genres(result);
            }
        }.execute();
    }

    /**
     * Fetches one page of archive items limited to the user's channels, with offset selecting
     * where the page starts and Constants.ARCHIVE_ITEM_COUNT its size, while genreID picks the
     * filter.
     */
    public static void getArchiveMainFromApi(final ArchiveFragment fragment, final int offset, final String genreID, final String searchFor) {
        // Set on the calling thread before the task is queued, so the flag is already true when
        // this method returns.
        fragment.isDownloadingItems = true;
        // Read here on the calling thread and captured for doInBackground, which then needs no
        // access to the activity's channel state.
        final String[] channels = ((TvActivity) fragment.getActivity()).getChannelsContentId();
        AsyncTask<Void, Void, JSONObject> getMainTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_ARCHIVE_MAIN);
                    JSONArray channelsIds = new JSONArray();
                    for (String s: channels) {
                        channelsIds.put(s);
                    }
                    data.put(Constants.JSON_CHANNELS, channelsIds);
                    data.put(Constants.JSON_LIMIT, Constants.ARCHIVE_ITEM_COUNT);
                    data.put(Constants.JSON_OFFSET, offset);
                    // Three cases: CATEGORY_SEARCH sends the search text and no genre,
                    // CATEGORY_POPULAR sends neither, and any other value is sent as the genre id.
                    // Calling equals on the constants means a null genreID does not throw here.
                    if (ArchiveFragment.CATEGORY_SEARCH.equals(genreID)) {
                        data.put(Constants.JSON_SEARCH_FULLTEXT, searchFor);
                    } else if (!ArchiveFragment.CATEGORY_POPULAR.equals(genreID)) {
                        data.put(Constants.JSON_GENRE, genreID);
                    }
                    data.put(Constants.JSON_DEVICE, Device.getDevice(fragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ((TvActivity) fragment.getActivity()).getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                fragment.archiveMain(result);
            }
        }.execute();
    }

    /**
     * Pages through the episodes of one series, sorted with the fixed episode_desc value and
     * limited to the user's channels; the reply goes to fragment.archiveSeries.
     */
    public static void getArchiveSeriesFromApi(final ArchiveFragment fragment, final long series, final int offset) {
        fragment.isDownloadingItems = true;
        final String[] channels = ((TvActivity) fragment.getActivity()).getChannelsContentId();
        AsyncTask<Void, Void, JSONObject> getSeriesTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_ARCHIVE_SERIES);
                    data.put(Constants.JSON_SERIES, series);
                    data.put(Constants.JSON_LIMIT, Constants.ARCHIVE_ITEM_COUNT);
                    data.put(Constants.JSON_OFFSET, offset);
                    data.put(Constants.JSON_SORT, "episode_desc");
                    JSONArray channelsIds = new JSONArray();
                    for (String s: channels) {
                        channelsIds.put(s);
                    }
                    data.put(Constants.JSON_CHANNELS, channelsIds);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(fragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ((TvActivity) fragment.getActivity()).getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                fragment.archiveSeries(result);
            }
        }.execute();
    }

    /**
     * Same request as the series listing with the season number added, so the server can narrow
     * the listing to that season; the reply goes to fragment.archiveSeason.
     */
    public static void getArchiveSeasonFromApi(final ArchiveFragment fragment, final long series, final int season, final int offset) {
        fragment.isDownloadingItems = true;
        final String[] channels = ((TvActivity) fragment.getActivity()).getChannelsContentId();

        AsyncTask<Void, Void, JSONObject> getSeasonTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_ARCHIVE_SEASON);
                    data.put(Constants.JSON_SERIES, series);
                    data.put(Constants.JSON_SEASON, season);
                    data.put(Constants.JSON_LIMIT, Constants.ARCHIVE_ITEM_COUNT);
                    data.put(Constants.JSON_OFFSET, offset);
                    data.put(Constants.JSON_SORT, "episode_desc");
                    JSONArray channelsIds = new JSONArray();
                    for (String s: channels) {
                        channelsIds.put(s);
                    }
                    data.put(Constants.JSON_CHANNELS, channelsIds);

                    data.put(Constants.JSON_DEVICE, Device.getDevice(fragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ((TvActivity) fragment.getActivity()).getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                fragment.archiveSeason(result);
            }
        }.execute();
    }

    /**
     * Asks for the archive content of one channel between startTime and stopTime and, when a reply
     * arrives, opens ArchivePlayerActivity with it. The title and description are never sent to
     * the server; they only ride along in the intent.
     */
    public static void getContentArchiveFromApi(final TvActivity activity, final String channelId, final String startTime, final String stopTime, final String archiveItemTitle, final String archiveItemDesc) {
        AsyncTask<Void, Void, Void> getArchiveTask = new AsyncTask<Void, Void, Void>() {
            // Kept in a field because the task's result type is Void; doInBackground writes it and
            // onPostExecute reads it after the background work has finished.
            JSONObject jo;
            @Override
            protected Void doInBackground(Void... params) {
                JSONObject data = new JSONObject();
                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_CONTENT_ARCHIVE);
                    data.put(Constants.JSON_CHANNEL_ID, channelId);
                    data.put(Constants.JSON_FROM, startTime);
                    data.put(Constants.JSON_TO, stopTime);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jo = activity.getRequestHandler().handleRequest(data);
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                super.onPostExecute(params);
                // Only a non-null reply marks the NotifyServerFragment as being in the archive and
                // starts the player; a null reply does nothing visible. The tag lookup assumes
                // that fragment has been added to the activity.
                if (jo != null) {
                    ((NotifyServerFragment) activity.getFragmentManager().findFragmentByTag(Constants.TAG_NOTIFY_SERVER_FRAGMENT)).setInArchive(true);
                    Intent intent = new Intent(activity.getBaseContext(), ArchivePlayerActivity.class);
                    // The whole reply travels as a JSON string, because an Intent extra cannot
                    // carry a JSONObject directly, so the player has to parse it again.
                    intent.putExtra(Constants.INTENT_ARCHIVE_JSON, jo.toString());
                    intent.putExtra(Constants.INTENT_ARCHIVE_TITLE, archiveItemTitle);
                    intent.putExtra(Constants.INTENT_ARCHIVE_DESCRIPTION, archiveItemDesc);
                    activity.startActivity(intent);
                }
            }
        }.execute();
    }
}
