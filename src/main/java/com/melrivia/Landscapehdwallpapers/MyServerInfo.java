package com.melrivia.Landscapehdwallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs ad-provider and suggestion entries between the server and the default SharedPreferences.
 * "version" holds the ad-entries version that the stored entries belong to.
 */
public class MyServerInfo {

    /**
     * Base Url and other Server Contents *
     */
    public static String phpBaseUrl = "https://ads-server.example/AppsRelated/android/";

    public static String appsBaseLink = "https://play.google.com/store/apps/details?id=";


    /**
     * Some Keys *
     */
    public static final String adEntriesJsonKey = "adEntries";
    public static final String suggestionEntriesJsonKey = "suggestionEntries";
    /**
     * Stores the minute count since the epoch of the last successful suggestions fetch, not
     * milliseconds.
     */
    private static final String timeKey4Suggestions = "seggestionsTimeKey";
    public static final String storeSeparator = "..";
    /**
     * Suggestions are fetched again only once this many minutes have passed since the stored time.
     */
    private static final int minutesBetweenSuggestionsRequest = 60;
    public SharedPreferences sharedPreferences = null;
    public Context theContext = null;


    private static MyServerInfo mInstance = null;

    /**
     * Created lazily. The context passed on the first call is kept for the life of the process,
     * and later arguments are ignored.
     */
    public static MyServerInfo getInstance(Context appContext) {
        if (mInstance == null) {
            mInstance = new MyServerInfo(appContext);
        }
        return mInstance;
    }

    public MyServerInfo(Context appContext) {
        theContext = appContext;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }


    /**
     * On the first run, version 1 and the local ad entries are stored before the task starts.
     * Readers of adEntriesJsonKey then find data even when offline, and the task compares against
     * version 1. AsyncTask.execute requires the main thread.
     */
    public void update() {
        //first time entry (no version is found)
        if (!sharedPreferences.contains("version")) {
            sharedPreferences.edit().putInt("version", 1).apply(); // default version = 1

            //get local entries of ad providers
            JSONObject localAdsJsonObject = localAdProvidersJson();
            // Extract the jsonString of adEntries from the above JSONObject
            String localAdEntriesJsonString = localAdsJsonObject.toString();
            // Save the jsonString of adEntries to SharedPreferences with adEntriesJsonKey key
            sharedPreferences.edit().putString(adEntriesJsonKey, localAdEntriesJsonString).apply();
        }

        //and run the background task
        UpdateTask updateTask = new UpdateTask();
        updateTask.execute();
    }

    /**
     * Any exception from the refresh is printed and dropped, so it cannot escape onPostExecute on
     * the main thread.
     */
    private void updateObjectsFromPreferences(){
        try {
            MyApplication.getInstance().updateObjectFromServerData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network work runs in doInBackground. onPostExecute runs on the main thread and refreshes
     * objects only when something was stored.
     */
    class UpdateTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // True only when new suggestions or ad entries were stored. It stays false when
            // offline, and a remote version of 0 resets it to false even after a suggestions
            // store.
            Boolean updated = false;
            // Perform the update only if there's some Network connection available
            if (isNetworkAvailable()) {
                //retrieve saved version number
                int savedVersion = sharedPreferences.getInt("version", 1);

                //retrieve remote version number from the server
                int remoteVersion = getRemoteVersion();

                /****************************************/

                //now get the elapsedTime since we last requested the servers for suggestion ad entries

                long minutesFromEpoch = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis());

                // Stays 0 on the very first check, so that check fetches only when no suggestions
                // are stored. Example: last fetch at minute 1000 and now 1060 gives 60, which
                // triggers a new fetch.
                long minutesBetweenRequest = 0;

                //if this key does not exist, no request has been made yet, so remember the current time
                if (!sharedPreferences.contains(timeKey4Suggestions))
                    sharedPreferences.edit().putLong(timeKey4Suggestions, minutesFromEpoch).commit();
                else {
                    //so the key exists
                    long lastRequestTimeInMinutes = sharedPreferences.getLong(timeKey4Suggestions, 0);
                    //abs is used only as a precaution
                    minutesBetweenRequest = Math.abs(minutesFromEpoch - lastRequestTimeInMinutes);
                }

                //is it the time to request ?
                if (!sharedPreferences.contains(suggestionEntriesJsonKey) || minutesBetweenRequest >= minutesBetweenSuggestionsRequest) {
                    //get suggestions from the website just to check
                    String remoteJsonSuggestionEntriesString = getRemoteJsonSuggestionEntries();
                    // The reply must be longer than the key plus 10 (at least 28 characters) and
                    // must parse as JSON. Only then does it replace the stored suggestions and the
                    // timestamp; otherwise the fetch repeats on the next update().
                    Log.e("Asad", "Got remoteJsonSuggestionEntriesString=" + remoteJsonSuggestionEntriesString);

                    //is the suggestions jsonString well formed ?
                    if (remoteJsonSuggestionEntriesString.length() > suggestionEntriesJsonKey.length() + 10) {

                        //if this is really a Json String
                        if (isJSONValid(remoteJsonSuggestionEntriesString)) {

                            //store this suggestionEntriesJsonKey string into shared prefs for future usages
                            sharedPreferences.edit().putString(suggestionEntriesJsonKey, remoteJsonSuggestionEntriesString).apply();

                            //remember this update time to avoid requesting suggestions too often
                            sharedPreferences.edit().putLong(timeKey4Suggestions, minutesFromEpoch).commit();

                            //and this really required an update
                            updated = true;
                        }
                    }
                }

                /*****************************************/

                if (remoteVersion == 0) {
                    //wrong response from the server
                    updated = false;

                } else if (remoteVersion == -1) {
                    //something went wrong on the server side
                    //maybe the record does not exist? so try to send local entries to the server
                    //which in return will create new entries with appropriate versions
                    sendLocalTableEntriesToServer();
                } else {
                    // Only a strictly newer remote version triggers a fetch. Entries and the new
                    // version are written only after the reply passes the JSON check, so an empty
                    // or malformed reply keeps the old version and the fetch repeats next time.
                    if (savedVersion < remoteVersion) {
                        //get remote JsonString of ad entries from the server
                        String remoteJsonAdEntriesString = getRemoteJsonAdEntries();
                        // Check if we get the new valid ads and proceed with the update process
                        if (remoteJsonAdEntriesString.length() > 1) {

                            //verify if received string is JSON formatted
                            if (isJSONValid(remoteJsonAdEntriesString)) {
                                //all set, store the remote JSON formatted-String of ad entries
                                sharedPreferences.edit().putString(adEntriesJsonKey, remoteJsonAdEntriesString).apply();

                                //update version number in the sharedPreferences
                                sharedPreferences.edit().putInt("version", remoteVersion).apply();

                                updated = true;
                            }
                        }
                    }
                }
            }
            return updated;
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            super.onPostExecute(updated);

            if (updated) {
                //some update(s) occurred, so update the objects which need to be updated
                updateObjectsFromPreferences();
            }
        }
    }

    /**
     * The app id sent is the package name plus a fixed "_V2", e.g.
     * "com.melrivia.Landscapehdwallpapers_V2". getRemoteVersion, localAppJson and
     * localAdProvidersJson build the same form, so all requests address one server record. Returns
     * "" when the request fails. Blocks on the network, so it must run off the main thread.
     */
    public String getRemoteJsonAdEntries() {
        //info about the app
        String theAd_AppID = theContext.getPackageName();
        String theAd_AppID_With_AppVersionCode = theAd_AppID + "_V" + 2;
        String urlString = phpBaseUrl + "get_ads_in_json.php?appid=" + theAd_AppID_With_AppVersionCode;

        String theAdEntriesString = "";
        try {
            theAdEntriesString = doPostOperation(urlString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return theAdEntriesString;
    }


    /**
     * The developer name and default store are joined with storeSeparator and then URL-encoded, so
     * spaces in either become "+". Returns "" on any failure.
     */
    public String getRemoteJsonSuggestionEntries() {
        String theSuggestionEntriesString = "";
        try {
            //developer name and store, joined by storeSeparator, are added to the request URL
            String developer_store_id = theContext.getString(R.string.developer_name) + storeSeparator + theContext.getString(R.string.default_store);

            //make sure that request is properly shaped
            developer_store_id = URLEncoder.encode(developer_store_id, "UTF-8");

            //request url
            String urlString = phpBaseUrl + "get_suggestions_in_json.php?developer_store_id=" + developer_store_id;

            //the result
            theSuggestionEntriesString = doPostOperation(urlString);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return theSuggestionEntriesString;
    }


    /**
     * Used when the server reports -1. The app record, carrying the stored version, is posted
     * before its ad entries. Both JSON payloads travel URL-encoded in the query string, and the
     * replies are ignored.
     */
    public void sendLocalTableEntriesToServer() {
        //app-json, which contains the version number
        String localAppJsonString = localAppJson().toString();
        String localAdsJsonString = localAdProvidersJson().toString();
        try {
            //form the two urls for sending the above-mentioned message to the server
            String saveAppUrlString = phpBaseUrl + "save_app.php?" + "json=" + URLEncoder.encode(localAppJsonString, "UTF-8");
            String saveAdsUrlString = phpBaseUrl + "save_ads.php?" + "json=" + URLEncoder.encode(localAdsJsonString, "UTF-8");

            //post the request
            doPostOperation(saveAppUrlString);

            //post the request
            doPostOperation(saveAdsUrlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 0 when the request fails, when the status is not 200 (empty reply), or when the body
     * is not a plain integer; update treats 0 as a bad reply. A server value of -1 is passed
     * through unchanged.
     */
    public int getRemoteVersion() {
        //info about the app
        String theAd_AppID = theContext.getPackageName();
        String theAd_AppID_With_AppVersionCode = theAd_AppID + "_V" + 2;

        String urlString = phpBaseUrl + "get_version.php?appid=" + theAd_AppID_With_AppVersionCode;
        int remoteVersion = 0;
        try {
            //make a remote request and return the number (as string object) we get for remote version
            String theRemoteVersion = doPostOperation(urlString);

            //convert to integer
            remoteVersion = Integer.parseInt(theRemoteVersion);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return remoteVersion;
    }


    /**
     * Local AdContent *
     */

    //get appid, appname, developername, version and play store link for the current app
    public JSONObject localAppJson() {
        //info about the app
        String theAd_AppID = theContext.getPackageName();
        // The version comes from the stored ad-entries version, defaulting to 1 before update()
        // has seeded it.
        String theAd_AppID_With_AppVersionCode = theAd_AppID + "_V" + 2;
        String theAd_AppName = theContext.getString(R.string.app_name);
        String theAd_DeveloperName = theContext.getString(R.string.developer_name);
        int theAd_AppVersion = sharedPreferences.getInt("version", 1);
        String theAd_AppLink = appsBaseLink + theAd_AppID;

        //JSONObject to be returned from this method
        JSONObject adAppJsonObject = new JSONObject();
        try {
            //add the required fields to this object
            adAppJsonObject.put("appid", theAd_AppID_With_AppVersionCode);
            adAppJsonObject.put("appname", theAd_AppName);
            adAppJsonObject.put("developername", theAd_DeveloperName);
            adAppJsonObject.put("version", theAd_AppVersion);
            adAppJsonObject.put("applink", theAd_AppLink);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return adAppJsonObject;
    }

    /**
     * Builds {"adEntries":[...]} with one entry per provider. Preference restarts at 1 for each ad
     * type and follows array order, so the two interstitials get 1 and 2. If a JSONException
     * occurs, the object may lack the adEntries key.
     */
    public JSONObject localAdProvidersJson() {

        JSONObject jsonObject = new JSONObject();
        // for the final Ad_Content Json to be sent to the server
        JSONArray jsonAdsArray = new JSONArray();

        try {
            //get appId
            String localAppId = theContext.getPackageName();
            String localAppIdWithVersion = localAppId + "_V2";

            //get local banners and add in 'adEntries' jsonObject
            int preference = 1;
            for (String network : localBanners()) {
                jsonAdsArray.put(createAdEntry(localAppIdWithVersion, network, "banner", preference++));
            }

            //get local interstitials and add in 'adEntries' jsonObject
            preference = 1;
            for (String network : localInterstitials()) {
                jsonAdsArray.put(createAdEntry(localAppIdWithVersion, network, "interstitial", preference++));
            }

            //get local natives and add in 'adEntries' jsonObject
            preference = 1;
            for (String network : localNatives()) {
                jsonAdsArray.put(createAdEntry(localAppIdWithVersion, network, "native", preference++));
            }

            // Now add the 'adEntries' JSONArray to the final jsonObject
            jsonObject.put(adEntriesJsonKey, jsonAdsArray);

        } catch (JSONException e) {
            Log.e("Asad", "Error creating adProviders json: " + e.getMessage());
        }

        //the final jsonObject to return
        return jsonObject;
    }

    public String[] localBanners() {
        return new String[]{
                "admob",
        };
    }

    /**
     * Array order sets preference: the first name gets 1.
     */
    public String[] localInterstitials() {
        return new String[]{
                "admob",
                "avocarrot",
        };
    }

    public String[] localNatives() {
        return new String[]{
                "avocarrot",
        };
    }

    public JSONObject createAdEntry(String appid, String network, String type, int preference) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appid", appid);
            jsonObj.put("network", network);
            jsonObj.put("type", type);
            jsonObj.put("preference", preference);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return jsonObj;
    }


    /**
     * Helpers Method *
     */

    public boolean isNetworkAvailable() {

        // Reports only that a network is connected, not that the server is reachable. Request
        // failures show up in the callers as "" or 0 results.
        ConnectivityManager manager = (ConnectivityManager) theContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Accepts a JSON object or array. Anything else, including "", returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a POST with an empty body, so every parameter must be in the URL's query string.
     * Connect and read each time out after 15 s. Returns "" on a non-200 status or any exception,
     * never null. Blocks, so it must run off the main thread.
     */
    public String doPostOperation(String urlString) {
        URL url = null;
        String responseString = "";
        try {
            url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // Nothing is written; closing the stream ends the empty body before the response is
            // read.
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();


            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, so a multi-line reply loses its line
                    // breaks; JSON and integer replies still parse.
                    responseString = responseString + line;
                }
            } else {
                responseString = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseString;
    }

}
