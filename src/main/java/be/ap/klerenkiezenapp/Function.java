/*
 * Fetches the current weather for a latitude and longitude on a background thread and hands the
 * fields the app uses to an AsyncResponse callback on the main thread. placeIdTask.doInBackground
 * builds the URL from the weather.url system property or its default, reads the whole body and
 * parses it as JSON. onPostExecute picks out wind speed, place name, first description,
 * temperature, humidity, pressure, a formatted update time and the sun times. A network,
 * empty-body or parse failure, or a missing field, is logged, and the callback is then not called.
 */
package be.ap.klerenkiezenapp;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Scanner;

/** The weather request, to OpenWeatherMap's current weather API or where "weather.url" points. */
public class Function {

    public interface AsyncResponse {
        void processFinish(Double weather_wind, String weather_city, String weather_description, Double weather_temperature, String weather_humidity, String weather_pressure, String weather_updatedOn, Long sunrise, Long sunset);
    }

    /** execute(lat, lon) hands the answer to processFinish, or logs why there is none. */
    public static class placeIdTask extends AsyncTask<String, Void, JSONObject> {

        private final AsyncResponse delegate;

        public placeIdTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // params must hold at least two strings, latitude then longitude, else an
            // ArrayIndexOutOfBoundsException is thrown here.
            String url = System.getProperty("weather.url", "https://api.openweathermap.org/data/2.5/weather")
                    + "?lat=" + params[0] + "&lon=" + params[1] + "&units=metric";
            try (Scanner answer = new Scanner(new URL(url).openStream(), "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token.
                return new JSONObject(answer.useDelimiter("\\A").next());
            } catch (IOException | JSONException | NoSuchElementException e) {
                Log.e("Function", "No weather from " + url, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                return;
            }
            try {
                JSONObject main = json.getJSONObject("main");
                JSONObject sys = json.getJSONObject("sys");
                // dt is in Unix seconds and is multiplied by 1000 for Date; sunrise and sunset are
                // passed on still in seconds.
                delegate.processFinish(json.getJSONObject("wind").getDouble("speed"), json.getString("name"),
                        json.getJSONArray("weather").getJSONObject(0).getString("description"),
                        main.getDouble("temp"), main.getString("humidity"), main.getString("pressure"),
                        DateFormat.getDateTimeInstance().format(new Date(json.getLong("dt") * 1000)),
                        sys.getLong("sunrise"), sys.getLong("sunset"));
            } catch (JSONException e) {
                Log.e("Function", "Can't read the weather " + json, e);
            }
        }
    }
}
