/*
 * Handles device registration, settings, voucher, login, logout and account calls to the server
 * API. Each method builds a JSONObject naming a server function, runs it on an AsyncTask, and
 * hands the outcome back on the UI thread to TvActivity or SettingsFragment. register creates its
 * own RequestHandler from activity.apiIp and two hashed keys, while every other call uses the
 * activity's existing handler. login, syncCallbackPing and getMyAccountInfo turn the raw reply
 * into RegistrationResponse, RegistrationPingResponse or Account objects in the background, so
 * those callbacks receive plain data. A getSetting reply that is not a 416 is applied and then
 * followed by getMyAccountInfo.
 */
package quavebex.sk.tvklan.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.SettingsFragment;
import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.data.Account;
import quavebex.sk.tvklan.data.RegistrationPingResponse;
import quavebex.sk.tvklan.data.RegistrationResponse;
import quavebex.sk.tvklan.io.RequestHandler;
import quavebex.sk.tvklan.io.SHA_256;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.logic.Device;
import quavebex.sk.tvklan.logic.Utils;
import quavebex.sk.tvklan.module.limit.LimitFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Networking {
    /**
     * The last started registration task; each register call replaces it.
     */
    public static AsyncTask<Void, Void, JSONObject> registerTask;
    /**
     * Assigned by getSetting, so it holds the last started settings task; each call replaces the
     * previous one.
     */
    public static AsyncTask<Void, Void, JSONObject> maximRegisterTask;

    /**
     * Registers this device using its device id as the username. The RequestHandler is created on
     * the calling thread just for this call, with one hashed key as the id query parameter of its
     * URL and another hashed key as its second argument, and the reply goes unchanged to
     * activity.register.
     */
    public static void register(final TvActivity activity) {
        final String secretKey = SHA_256.getHashString("<REGISTER_ID_SECRET>");
        String extraKey = SHA_256.getHashString("<REGISTER_EXTRA_SECRET>");
        final RequestHandler requestHandler = new RequestHandler("http://"+activity.apiIp+"/api.php?id=" + secretKey, extraKey);
        registerTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_REGISTER);
                    data.put(Constants.JSON_USERNAME, Device.getDeviceId(activity));
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return requestHandler.handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                activity.register(result);
            }
        }.execute();
    }

    /**
     * Loads the settings for this device; isFirstLoading is not sent but passed on to
     * activity.settings with the reply.
     */
    public static void getSetting(final TvActivity activity, final boolean isFirstLoading) {
        maximRegisterTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_SETTINGS);
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Only Ethernet and Wi-Fi add a MAC address, each read from its own interface
                    // name, eth0 or wlan0; any other network type, or no active network, sends the
                    // request without that key.
                    if (null != cm.getActiveNetworkInfo() && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
                        data.put(Constants.JSON_MAC_ADDRESS, Utils.getMACAddress("eth0"));
                    } else if (null != cm.getActiveNetworkInfo() && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        data.put(Constants.JSON_MAC_ADDRESS, Utils.getMACAddress("wlan0"));
                    }
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return activity.getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Three outcomes: code 416 shows the no-channel background and puts LimitFragment
                // in MODE_GET_SETTINGS into dialogLayout; any other reply, including one without a
                // code, since optInt then gives 0, is applied as settings before account info is
                // fetched; a null reply shows the no-channels state and tab.
                if (result != null) {
                    if (result.optInt("code") == 416) {
                        activity.backgroundImageView.setBackgroundResource(R.drawable.background_no_channel);
                        activity.backgroundImageView.setVisibility(View.VISIBLE);
                        activity.channelsProgressBar.setVisibility(View.INVISIBLE);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.dialogLayout, LimitFragment.newInstance(LimitFragment.MODE_GET_SETTINGS)).commit();
                    } else {
                        activity.settings(result, isFirstLoading);
                        // Passing null for the fragment makes getMyAccountInfo deliver its Account
                        // to activity.setAccount.
                        getMyAccountInfo(activity, null);
                    }
                } else {
                    activity.channelsProgressBar.setVisibility(View.INVISIBLE);
                    activity.findViewById(R.id.no_channel_textView).setVisibility(View.VISIBLE);
                    activity.backgroundImageView.setVisibility(View.VISIBLE);
                    activity.backgroundImageView.setBackgroundResource(R.drawable.background_no_channel);
                    activity.showNoChannelsTab();
                }
            }
        }.execute();
    }

    /**
     * Uses the same Ethernet or Wi-Fi MAC selection as getSetting and passes the reply unchanged
     * to activity.pingDevice.
     */
    public static void getPingDevice(final TvActivity activity) {
        AsyncTask<Void, Void, JSONObject> getPingDeviceTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_PING_DEVICE);
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != cm.getActiveNetworkInfo() && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
                        data.put(Constants.JSON_MAC_ADDRESS, Utils.getMACAddress("eth0"));
                    } else if (null != cm.getActiveNetworkInfo() && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        data.put(Constants.JSON_MAC_ADDRESS, Utils.getMACAddress("wlan0"));
                    }
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return activity.getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                activity.pingDevice(result);
            }
        }.execute();
    }

    /**
     * Redeems a voucher code; unlike getSetting, the MAC address key here carries
     * Device.getDeviceId rather than a network interface address.
     */
    public static void getVoucher(final TvActivity activity, final String voucher) {
        AsyncTask<Void, Void, JSONObject> getVoucherTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_VOUCHER);
                    data.put(Constants.JSON_VOUCHER, voucher);
                    data.put(Constants.JSON_MAC_ADDRESS, Device.getDeviceId(activity));
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return activity.getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                activity.voucher(result);
            }
        }.execute();
    }

    /**
     * Logs in with a username and password; the password is wrapped in fixed strings on both sides
     * and hashed with SHA_256, sent with password_hash set to true, and the reply is turned into a
     * RegistrationResponse for fragment.handleLoginResponse.
     */
    public static void login(final SettingsFragment fragment, final String username, final String password) {
        AsyncTask<Void, Void, RegistrationResponse> registrationTask = new AsyncTask<Void, Void, RegistrationResponse>() {
            @Override
            protected RegistrationResponse doInBackground(Void... params) {
                // The host activity is looked up on the background thread; if the fragment has no
                // activity, the task returns null and handleLoginResponse receives null.
                WeakReference<TvActivity> activity = new WeakReference<>((TvActivity) fragment.getActivity());
                if (activity.get() == null)
                    return null;
                String pass = SHA_256.getHashString("<PASSWORD_SALT_PREFIX>" + password + "<PASSWORD_SALT_SUFFIX>");
                JSONObject jr = null;
                try {
                    JSONObject data = new JSONObject();
                    data.put(Constants.JSON_FUNCTION, "MwLogOnCustomer");
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.get()));
                    JSONObject loginCredentials = new JSONObject();
                    loginCredentials.put(Constants.JSON_USERNAME, username);
                    loginCredentials.put("password", pass);
                    loginCredentials.put("password_hash", true);
                    data.put("login", loginCredentials);
                    jr = activity.get().getRequestHandler().handleRequest(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RegistrationResponse registrationResponse = null;
                if (jr != null) {
                    registrationResponse = new RegistrationResponse();
                    registrationResponse.code = jr.optInt("code");
                    // Maps the reply code: 200 keeps status and ping, 401 and 406 both use the
                    // username_does_not_exist string, 500 keeps status, and 601 keeps status and
                    // skip_registration and takes ping from data only when registration is not
                    // skipped. Any other code leaves message and ping unset, and a null reply
                    // yields a null response.
                    switch (registrationResponse.code) {

                        case 200:
                            registrationResponse.message = jr.optString("status");
                            registrationResponse.ping = jr.optJSONObject("ping");
                            break;

                        case 406:
                        case 401:
                            registrationResponse.message = activity.get().getString(R.string.username_does_not_exist);
                            break;

                        case 500:
                            registrationResponse.message = jr.optString("status");
                            break;

                        case 601:
                            registrationResponse.message = jr.optString("status");
                            registrationResponse.skipRegistration = jr.optJSONObject("data").optBoolean("skip_registration");
                            if (!registrationResponse.skipRegistration) {
                                registrationResponse.ping = jr.optJSONObject("data").optJSONObject("ping");
                            }
                            break;

                        default:
                            break;

                    }
                }
                return registrationResponse;
            }

            @Override
            protected void onPostExecute(RegistrationResponse result) {
                fragment.handleLoginResponse(result);
            }
        }.execute();
    }

    /**
     * Sends the ping object received from login back to the server and reports only its code and
     * status to fragment.handlePingResponse. Null is delivered when the fragment has no activity
     * or no reply arrives.
     */
    public static void syncCallbackPing(final SettingsFragment fragment, final JSONObject ping) {
        AsyncTask<Void, Void, RegistrationPingResponse> pingTask = new AsyncTask<Void, Void, RegistrationPingResponse>() {
            @Override
            protected RegistrationPingResponse doInBackground(Void... params) {
                WeakReference<TvActivity> activity = new WeakReference<>((TvActivity) fragment.getActivity());
                if (activity.get() == null)
                    return null;

                JSONObject jr = null;
                try {
                    JSONObject data = new JSONObject();
                    data.put(Constants.JSON_FUNCTION, "MwSyncCallbackPing");
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.get()));
                    data.put("data", ping);
                    data.put(Constants.JSON_MAC_ADDRESS, "");

                    jr = activity.get().getRequestHandler().handleRequest(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RegistrationPingResponse pingResponse = null;
                if (jr != null) {
                    pingResponse = new RegistrationPingResponse();
                    // A reply without a code reads as 0 through optInt, which no real status code
                    // matches.
                    pingResponse.code = jr.optInt("code");
                    pingResponse.status = jr.optString("status");
                }
                return pingResponse;
            }

            @Override
            protected void onPostExecute(RegistrationPingResponse result) {
                fragment.handlePingResponse(result);
            }
        }.execute();
    }

    /**
     * Unregisters this device and passes the raw reply unchanged to activity.logout.
     */
    public static void logout(final TvActivity activity) {
        AsyncTask<Void, Void, JSONObject> logoutTask = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject data = new JSONObject();

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_UNREGISTER_DEVICE);
                    data.put(Constants.JSON_DEVICE, Device.getDevice(activity.getBaseContext()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return activity.getRequestHandler().handleRequest(data);
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                activity.logout(result);
            }
        }.execute();
    }

    /**
     * Loads account data and channel packages. Pass a TvActivity to have the result go to
     * activity.setAccount, or null together with a SettingsFragment to have it go to
     * fragment.setAccountAndShow; a non-null activity always takes precedence.
     */
    public static void getMyAccountInfo(final TvActivity activity, final SettingsFragment fragment) {
        AsyncTask<Void, Void, Account> infoTask = new AsyncTask<Void, Void, Account>() {
            @Override
            protected Account doInBackground(Void... params) {
                JSONObject data = new JSONObject();
                JSONObject jr = null;

                try {
                    data.put(Constants.JSON_FUNCTION, Constants.FUNCTION_GET_MY_ACCOUNT_INFO);
                    // With no activity, the fragment's host activity is used; if that is also
                    // gone, no device key is added, no request is sent and jr stays null.
                    if (activity == null) {
                        if (fragment.getActivity() != null) {
                            data.put(Constants.JSON_DEVICE, Device.getDevice(fragment.getActivity()));
                        }
                    } else {
                        data.put(Constants.JSON_DEVICE, Device.getDevice(activity));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (activity == null) {
                    if (fragment.getActivity() != null) {
                        jr = ((TvActivity) fragment.getActivity()).getRequestHandler().handleRequest(data);
                    }
                } else {
                    jr = activity.getRequestHandler().handleRequest(data);
                }

                Account account = new Account();
                if (jr != null) {
                    try {
                        // Takes the first element of the data array; a missing data array or
                        // account_data object throws JSONException, which falls through to the
                        // anonymous fallback below. Single fields use opt getters, so missing ones
                        // become 0, an empty string or false.
                        JSONObject customerDataObject = jr.getJSONArray("data").getJSONObject(0).getJSONObject("account_data");
                        account.guestId = customerDataObject.optInt("guest_id");
                        account.name = customerDataObject.optString("name");
                        account.identifier = customerDataObject.optString("identifier");
                        account.phone = customerDataObject.optString("phone");
                        account.email = customerDataObject.optString("email");
                        account.country = customerDataObject.optString("country");
                        account.city = customerDataObject.optString("city");
                        account.address = customerDataObject.optString("address");
                        account.birthDate = customerDataObject.optString("birth_date");
                        account.anonymous = customerDataObject.optBoolean("anonymous");
                        account.language = customerDataObject.optString("language");
                        account.localityId = customerDataObject.optInt("locality_id");


                        // packages is optional: without it the account gets an empty list instead
                        // of null.
                        JSONArray packagesArray = jr.getJSONArray("data").getJSONObject(0).optJSONArray("packages");
                        ArrayList<quavebex.sk.tvklan.data.Package> packageList = new ArrayList<>();
                        if (packagesArray != null) {
                            for (int i = 0; i < packagesArray.length(); i++) {
                                JSONObject packageObject = packagesArray.getJSONObject(i);
                                quavebex.sk.tvklan.data.Package packageDb = new quavebex.sk.tvklan.data.Package();

                                packageDb.id = packageObject.optInt("channels_package_id");
                                packageDb.name = packageObject.optString("channels_package");
                                packageDb.validFrom = packageObject.optString("valid_from");
                                packageDb.validFromTime = packageObject.optString("valid_time_from");
                                packageDb.validTo = packageObject.optString("valid_to");
                                packageDb.validToTime = packageObject.optString("valid_time_to");

                                packageList.add(packageDb);
                            }
                        }
                        account.packages = packageList;

                        return account;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when there is no reply or the reply lacks the expected shape; the
                // callback then receives a fresh Account with only anonymous set to true instead
                // of null.
                Account accountDb = new Account();
                accountDb.anonymous = true;
                return accountDb;
            }

            @Override
            protected void onPostExecute(Account result) {
                // Routes by the same rule as the request: a null activity means the fragment is
                // the receiver.
                if (activity == null) {
                    fragment.setAccountAndShow(result);
                } else {
                    activity.setAccount(result);
                }
            }
        }.execute();
    }
}
