/*
 * Picks clothing images for the weather at the device's location. onCreate sizes the image views,
 * asks for location permission and builds a Google Play Services client. onStart and onResume
 * connect that client, and onConnected reads the last known location and starts
 * Function.placeIdTask with the latitude and longitude. The task's callback turns wind and
 * temperature into a felt temperature in Celsius. It then sets umbrella, clothing and sunglasses
 * images from that value and from the weather description.
 */
package be.ap.klerenkiezenapp;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Date;

import static java.lang.Math.pow;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient googleApiClient;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int PERMISSION_ACCESS_FINE_LOCATION = 1;
    private RequestQueue requestQueue;
    /**
     * Stay 0.0 until onConnected gets a location fix, and are only sent to the weather task after
     * that.
     */
    double lat;
    double lon;
    String name;
    String version;
    //display text view for showing data
    TextView textview;

    ImageView ParapluImg;
    ImageView HoofdImg;
    ImageView BrilImg;
    ImageView SjaalImg;
    ImageView BodyImg;
    ImageView BenenImg;
    ImageView SokkenImg;
    ImageView SchoenenImg;
    ImageView HandschoenImg;
    ImageView BodyOndergoedImg;
    ImageView BenenOndergoedImg;

    Double Wind;
    Double Temperatuur;
    String Description;

    /**
     * Holds Fahrenheit during the wind-chill step and Celsius after the conversion back, which is
     * what the range checks and the text view use.
     */
    double gevoelsTemp;

    /**
     * Keywords matched case-insensitively as substrings of the weather description, so "light
     * rain" matches "rain".
     */
    String Regen="rain";
    String Zon="clear";
    String Sneeuw="snow";
    String Scattered="scattered";
    String FewClouds="few clouds";

    double latitude = 37.8267;
    double longitude = -122.423;

    @Override
    protected void onStart() {
        super.onStart();
        // The client is built in onCreate, which runs before onStart, so the check only matters if
        // construction failed.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        googleApiClient.disconnect();
        // Each reconnect fires onConnected again, so every resume fetches the location and weather
        // anew.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the connect in onStart, so the client is only connected while the activity is
        // visible.
        googleApiClient.disconnect();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        textview=findViewById(R.id.textview);

        ///////////////
        ParapluImg=findViewById(R.id.paraplu);
        ///////////////
        HoofdImg=findViewById(R.id.hoofd);
        BrilImg=findViewById(R.id.bril);
        SjaalImg=findViewById(R.id.sjaal);
        BodyImg=findViewById(R.id.body);
        BenenImg=findViewById(R.id.benen);
        SokkenImg=findViewById(R.id.sokken);
        SchoenenImg=findViewById(R.id.schoenen);
        HandschoenImg=findViewById(R.id.handschoenen);
        BodyOndergoedImg=findViewById(R.id.onderbody);
        BenenOndergoedImg=findViewById(R.id.onderbenen);
        ///////////////////
        //SETTING THE SIZES OF THE IMAGES WITH PROGRAM INSTEAD OF XML/PHY PIXELS
        int scrHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Integer division, e.g. a 1920-pixel display gives 274-pixel images. The layout
        // parameters are changed before the first layout pass, so they take effect without an
        // extra request.
        int ImgSize = scrHeight/7;
        //HEIGHT
        HandschoenImg.getLayoutParams().height=ImgSize;
        /////
        ParapluImg.getLayoutParams().height=ImgSize;
        /////
        HoofdImg.getLayoutParams().height=ImgSize;
        BrilImg.getLayoutParams().height=ImgSize;
        SjaalImg.getLayoutParams().height=ImgSize;
        BodyImg.getLayoutParams().height=ImgSize;
        BenenImg.getLayoutParams().height=ImgSize;
        SokkenImg.getLayoutParams().height=ImgSize;
        SchoenenImg.getLayoutParams().height=ImgSize;
        HandschoenImg.getLayoutParams().height=ImgSize;
        BodyOndergoedImg.getLayoutParams().height=ImgSize;
        BenenOndergoedImg.getLayoutParams().height=ImgSize;
        //WIDTH
        HandschoenImg.getLayoutParams().width=ImgSize;
        /////
        ParapluImg.getLayoutParams().width=ImgSize;
        /////
        HoofdImg.getLayoutParams().width=ImgSize;
        BrilImg.getLayoutParams().width=ImgSize;
        SjaalImg.getLayoutParams().width=ImgSize;
        BodyImg.getLayoutParams().width=ImgSize;
        BenenImg.getLayoutParams().width=ImgSize;
        SokkenImg.getLayoutParams().width=ImgSize;
        SchoenenImg.getLayoutParams().width=ImgSize;
        HandschoenImg.getLayoutParams().width=ImgSize;
        BodyOndergoedImg.getLayoutParams().width=ImgSize;
        BenenOndergoedImg.getLayoutParams().width=ImgSize;
        //////////////////////////////////////////
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives asynchronously in onRequestPermissionsResult; the client below is
            // built either way, and onConnected checks the permission again before it reads the
            // location.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
        }

        googleApiClient = new GoogleApiClient.Builder(this, this, this).addApi(LocationServices.API).build();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(MainActivity.class.getSimpleName(), "Connected to Google Play Services!");
        // Starting from null lets a missing permission and a missing fix both reach the same early
        // return below.
        Location lastLocation = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            // getLastLocation returns null when the fused provider has no known fix yet.
            if (lastLocation != null) {
                lat = lastLocation.getLatitude();
                lon = lastLocation.getLongitude();
            }

        }

        // Without permission or a last fix there is no place to dress for; onResume connects again.
        if (lastLocation == null) {
            return;
        }
        // The callback runs once the task has weather data for lat and lon; every image choice
        // below happens inside it.
        Function.placeIdTask asyncTask =new Function.placeIdTask(new Function.AsyncResponse() {

            @Override
            public void processFinish(Double weather_wind,String weather_city, String weather_description, Double weather_temperature, String weather_humidity, String weather_pressure, String weather_updatedOn, Long sunrise, Long sunset) {
                Wind=weather_wind;
                Temperatuur=weather_temperature;
                Description=weather_description;

                long currentTime = new Date().getTime();

                if(currentTime >= sunrise && currentTime < sunset) {
                    // Dag
                } else {
                    // Nacht
                }

                //hier berekenen we de gevoelstemperatuur uit wind en temperatuur (windchill)
                Double windMph = weather_wind * 2.23694;
                // The factor 2.23694 on the line above turns metres per second into miles per
                // hour, and 1.8 x + 32 turns Celsius into Fahrenheit; e.g. 10 °C gives 50 °F, the
                // upper limit for the formula.
                Double tempFahrenheit = weather_temperature * 1.8 + 32;
                // Wind-chill formula in Fahrenheit and mph, for at most 50 °F and at least 3 mph; else
                // the temperature itself. For 5 m/s and 5 °C: 11.18 mph and 41 °F give about 34.4 °F,
                // which converts back to about 1.3 °C.
                gevoelsTemp = windMph < 3 || tempFahrenheit > 50 ? tempFahrenheit : 35.74 + 0.6215 * tempFahrenheit
                        - 35.75 * pow(windMph, 0.16)
                        + 0.4275 * tempFahrenheit * pow(windMph, 0.16);
                // When the formula is skipped this only undoes the conversion, e.g. 20 °C becomes
                // 68 °F and then 20 °C again.
                gevoelsTemp = (gevoelsTemp -32)/1.8;

                if(weather_description.toLowerCase().contains(Regen.toLowerCase()) ) {
                    ParapluImg.setImageResource(R.drawable.paraplu);
                }

                // The five ranges below do not overlap: up to -10, above -10 up to -5, above -5
                // below 10, 10 to below 16, and 16 to below 21. Images are only set, never
                // cleared, so above 21, and in views a range does not touch, each view keeps what
                // it showed before.
                if(gevoelsTemp < 10 && gevoelsTemp >-5) {
                    HoofdImg.setImageResource(R.drawable.muts);
                    SjaalImg.setImageResource(R.drawable.sjaal);
                    BodyImg.setImageResource(R.drawable.winterjas);
                    BenenImg.setImageResource(R.drawable.jeans);
                    SokkenImg.setImageResource(R.drawable.wintersokkenormaal);
                    SchoenenImg.setImageResource(R.drawable.winterschoennormaal);
                    HandschoenImg.setImageResource(R.drawable.handschoenennormaal);
                }

                if(gevoelsTemp <= -5 && gevoelsTemp >-10) {
                    HoofdImg.setImageResource(R.drawable.muts);
                    SjaalImg.setImageResource(R.drawable.sjaal);
                    BodyImg.setImageResource(R.drawable.winterjas);
                    BenenImg.setImageResource(R.drawable.jeans);
                    SokkenImg.setImageResource(R.drawable.wintersokkenwol);
                    SchoenenImg.setImageResource(R.drawable.winterschoennormaal);
                    HandschoenImg.setImageResource(R.drawable.handschoenenleder);
                }
                // Only the coldest range also sets the thermal underwear images.
                if(gevoelsTemp <= -10) {
                    HoofdImg.setImageResource(R.drawable.muts10);
                    SjaalImg.setImageResource(R.drawable.sjaal);
                    BodyImg.setImageResource(R.drawable.winterjas);
                    BenenImg.setImageResource(R.drawable.jeans);
                    SokkenImg.setImageResource(R.drawable.wintersokkenwol);
                    SchoenenImg.setImageResource(R.drawable.winterschoennormaal);
                    HandschoenImg.setImageResource(R.drawable.handschoen10);
                    BodyOndergoedImg.setImageResource(R.drawable.thermischbody);
                    BenenOndergoedImg.setImageResource(R.drawable.thermischbenen);
                }
                if(gevoelsTemp >=10 && gevoelsTemp <16 ) {
                    BodyImg.setImageResource(R.drawable.nikepull);
                    BenenImg.setImageResource(R.drawable.jeansgaten);
                    SokkenImg.setImageResource(R.drawable.sokkengewoon);
                    SchoenenImg.setImageResource(R.drawable.nikesneak);
                }
                if(gevoelsTemp >=16 && gevoelsTemp <21 ) {
                    BodyImg.setImageResource(R.drawable.nikesweater);
                    BenenImg.setImageResource(R.drawable.broekhm16);
                    SokkenImg.setImageResource(R.drawable.enkelsokken16);
                    SchoenenImg.setImageResource(R.drawable.sneakershm16);
                }
                // Seconds since the epoch, used as the time of day for the sunglasses check
                // against sunrise and sunset.
                long epoch  = System.currentTimeMillis()/1000;
                // Sunglasses show for scattered or few clouds at any hour, or for clear weather
                // strictly between sunrise and sunset.
                if(weather_description.toLowerCase().contains(Scattered.toLowerCase()) || weather_description.toLowerCase().contains(FewClouds.toLowerCase()) || ( weather_description.toLowerCase().contains(Zon.toLowerCase()) && epoch < sunset && epoch >sunrise) ) {
                    BrilImg.setImageResource(R.drawable.zonnenbril);
                }

                // Shows the raw Celsius value with every digit Double.toString produces, e.g. 1.3
                // °C prints as a long decimal.
                textview.setText(Double.toString(gevoelsTemp));
            }
        });
        // The task gets latitude first and longitude second, both as decimal strings.
        asyncTask.execute(Double.toString(lat), Double.toString(lon));
    }
    @Override
    public void onConnectionSuspended(int i) { }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged; the next onStart or onResume tries to connect again.
        Log.i(MainActivity.class.getSimpleName(), "Can't connect to Google Play Services!");
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case PERMISSION_ACCESS_FINE_LOCATION:
                // An empty result array, as when the request is cancelled, counts as a refusal,
                // and the user only gets a short toast.
                if (grantResults.length <=0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(this, "Need your location!", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
}
