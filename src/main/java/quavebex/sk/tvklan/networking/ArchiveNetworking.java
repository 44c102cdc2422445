package quavebex.sk.tvklan.networking;

import android.content.Intent;
import android.os.AsyncTask;

import quavebex.sk.tvklan.ArchiveFragment;
import quavebex.sk.tvklan.ArchivePlayerActivity;
import quavebex.sk.tvklan.NotifyServerFragment;
import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.logic.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveNetworking {

    public static void getGenresFromApi(final ArchiveFragment fragment) {
        AsyncTask<Void, Void, JSONObject> getGenresTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put("function", "ArchiveBrowserGenres");
                    data.put("device", Device.getDevice(fragment.getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return ((TvActivity) fragment.getActivity()).getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                fragment.genres(result);
            }
        }.execute();
    }

    public static void getArchiveMainFromApi(final ArchiveFragment fragment, final int offset, final String genreID, final String searchFor) {
        fragment.isDownloadingItems = true;
        final String[] channels = ((TvActivity) fragment.getActivity()).getChannelsContentId();
        AsyncTask<Void, Void, JSONObject> getMainTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put("function", "ArchiveBrowserMain");
                    JSONArray channelsIds = new JSONArray();
                    for (String s: channels) {
                        channelsIds.put(s);
                    }
                    data.put("channels", channelsIds);
                    data.put("limit", 24);
                    data.put("offset", offset);
                    if ("search".equals(genreID)) {
                        data.put("search_fulltext", searchFor);
                    } else if (!"popular".equals(genreID)) {
                        data.put("genre", genreID);
                    }
                    data.put("device", Device.getDevice(fragment.getActivity()));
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

    public static void getArchiveSeriesFromApi(final ArchiveFragment fragment, final long series, final int offset) {
        fragment.isDownloadingItems = true;
        final String[] channels = ((TvActivity) fragment.getActivity()).getChannelsContentId();
        AsyncTask<Void, Void, JSONObject> getSeriesTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put("function", "ArchiveBrowserSeries");
                    data.put("series", series);
                    data.put("limit", 24);
                    data.put("offset", offset);
                    data.put("sort", "episode_desc");
                    JSONArray channelsIds = new JSONArray();
                    for (String s: channels) {
                        channelsIds.put(s);
                    }
                    data.put("channels", channelsIds);
                    data.put("device", Device.getDevice(fragment.getActivity()));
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

    public static void getArchiveSeasonFromApi(final ArchiveFragment fragment, final long series, final int season, final int offset) {
        fragment.isDownloadingItems = true;
        final String[] channels = ((TvActivity) fragment.getActivity()).getChannelsContentId();

        AsyncTask<Void, Void, JSONObject> getSeasonTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {

                JSONObject data = new JSONObject();
                try {
                    data.put("function", "ArchiveBrowserSeason");
                    data.put("series", series);
                    data.put("season", season);
                    data.put("limit", 24);
                    data.put("offset", offset);
                    data.put("sort", "episode_desc");
                    JSONArray channelsIds = new JSONArray();
                    for (String s: channels) {
                        channelsIds.put(s);
                    }
                    data.put("channels", channelsIds);

                    data.put("device", Device.getDevice(fragment.getActivity()));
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

    public static void getContentArchiveFromApi(final TvActivity activity, final String channelId, final String startTime, final String stopTime, final String archiveItemTitle, final String archiveItemDesc) {
        AsyncTask<Void, Void, Void> getArchiveTask = new AsyncTask<Void, Void, Void>() {
            JSONObject jo;
            @Override
            protected Void doInBackground(Void... params) {
                JSONObject data = new JSONObject();
                try {
                    data.put("function", "GetContentArchive");
                    data.put("channel_id", channelId);
                    data.put("from", startTime);
                    data.put("to", stopTime);
                    data.put("device", Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jo = activity.getRequestHandler().handleRequest(data);
                return null;
            }

            @Override
            protected void onPostExecute(Void params) {
                super.onPostExecute(params);
                if (jo != null) {
                    ((NotifyServerFragment) activity.getFragmentManager().findFragmentByTag("NotifyServer")).setInArchive(true);
                    Intent intent = new Intent(activity.getBaseContext(), ArchivePlayerActivity.class);
                    intent.putExtra("ArchiveContent", jo.toString());
                    intent.putExtra("ArchiveItemTitle", archiveItemTitle);
                    intent.putExtra("ArchiveItemDesc", archiveItemDesc);
                    activity.startActivity(intent);
                }
            }
        }.execute();
    }
}
