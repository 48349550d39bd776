package com.ixvafen.passwordbox.business;

import android.os.AsyncTask;

import com.ixvafen.passwordbox.tools.PBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Perform a GET request and parse the result into a JSON object.
 */
@Deprecated
public class KillSwitchWebGetJSONTask extends AsyncTask<String, Integer, JSONObject> {

    /**
     * Results arrive on the UI thread through onPostExecute, and exactly one of these is called
     * per execution.
     */
    public interface Callback {
        public void onSuccess(final JSONObject result);
        public void onFailure();
    }

    private Callback callback;

    public KillSwitchWebGetJSONTask(final Callback callback) {
        this.callback = callback;
    }

    /**
     * Use fetchJson(String url) as the doInBackground method.
     */
    @Override
    protected JSONObject doInBackground(final String... urls) {
        // Execute with exactly one URL. Any other count throws on the background thread instead of
        // reaching a callback.
        if(urls.length != 1) throw new IllegalArgumentException("Only one URL allowed per WebGetJSONTask.");
        return fetchJson(urls[0]);
    }

    /**
     * Calls the onFailure or onSuccess callbacks depending on the retrieval result.
     */
    @Override
    protected void onPostExecute(final JSONObject json) {
        PBLog.d();
        // Delegate to the callbacks
        if(json != null) callback.onSuccess(json);
        else callback.onFailure();
    }

    @Override
    protected void onPreExecute() { }

    /**
     * Do the dirty job: fetch the JSON payload from the URL.
     * @param stringUrl The URL to request.
     * @return A JSON object if the retrieval is successful, null otherwise.
     */
    private static JSONObject fetchJson(final String stringUrl) {

        JSONObject result = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(stringUrl);
            // http and https URLs both give an HttpURLConnection.
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Content-length", "0");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Each limit is 3000 ms, so an unreachable host fails after about 3 s.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);

            connection.connect();

            int status = connection.getResponseCode();
            // Only 200, 201 and 204 produce a result. Every other status leaves result null and
            // leads to onFailure.
            switch (status) {
                case 200:
                case 201:
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) sb.append(line + "\n");
                    } finally {
                        br.close();
                    }

                    result = new JSONObject(sb.toString());
                    break;
                // A 204 yields an empty object rather than null, so it still reaches onSuccess.
                case 204: // No content.
                    result = new JSONObject();
                    break;
            }

        } catch(MalformedURLException mue) { PBLog.e();
        } catch(IOException | JSONException e) { PBLog.e();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return result;
    }
}
