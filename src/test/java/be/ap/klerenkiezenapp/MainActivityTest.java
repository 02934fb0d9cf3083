/*
 * Checks MainActivity under Robolectric against a local HTTP server that plays the weather
 * service. Before each test the server starts on a free loopback port, weather.url points at it,
 * and AsyncTask work runs on the thread that starts it. Each test sets the answer, and for one
 * test the status, then builds the activity through dress, which idles the main looper so the
 * weather is in. The tests cover the permission request and its toast, the query sent, the felt
 * temperature, the drawables chosen per temperature band, the umbrella and sunglasses, and that a
 * failed answer leaves the screen empty.
 */
package be.ap.klerenkiezenapp;

import static android.content.pm.PackageManager.*;
import static be.ap.klerenkiezenapp.R.drawable.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.*;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Seconds since the epoch, fixed when the class loads, so every answer shares one dt and sun
     * times placed around it.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private HttpServer server;
    /**
     * Written on the server's thread and read by the test thread, hence volatile; it stays null
     * until a request arrives.
     */
    private volatile String query;
    private int status = 200;
    private String answer;

    @Before
    public void serveTheWeather() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build weather.url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getQuery();
            // answer.length() counts chars, which equals the byte count only because every answer
            // here is ASCII.
            exchange.sendResponseHeaders(status, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("weather.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/weather");
        // The weather request runs where it is sent, so its answer is in once the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopTheWeather() {
        server.stop(0);
    }

    private static String weather(double temperature, double wind, String description, boolean day) {
        // By day the sun rose an hour ago and sets in an hour; by night it rose two hours ago and
        // set an hour ago, so NOW lies after sunset.
        long sunrise = NOW - (day ? 3600 : 7200), sunset = NOW + (day ? 3600 : -3600);
        return "{\"name\":\"Antwerpen\",\"dt\":" + NOW + ",\"weather\":[{\"description\":\"" + description + "\"}],"
                + "\"main\":{\"temp\":" + temperature + ",\"humidity\":80,\"pressure\":1012},\"wind\":{\"speed\":" + wind
                + "},\"sys\":{\"sunrise\":" + sunrise + ",\"sunset\":" + sunset + "}}";
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        simulateLocation(51.2194, 4.4025);
    }

    static void simulateLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /**
     * setup() creates, starts, resumes and shows the activity; only after the idle below has the
     * answer reached the views.
     */
    private MainActivity dress(String answer) {
        this.answer = answer;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The order matches the columns of the bands table and is the order Launch prints.
     */
    static ImageView[] pictures(MainActivity activity) {
        return new ImageView[]{activity.HoofdImg, activity.SjaalImg, activity.BodyImg, activity.BenenImg, activity.SokkenImg,
                activity.SchoenenImg, activity.HandschoenImg, activity.BodyOndergoedImg, activity.BenenOndergoedImg, activity.BrilImg, activity.ParapluImg};
    }

    /**
     * 0 means no picture, so the tables can write 0 for an empty slot; otherwise it is the
     * drawable's resource id.
     */
    static int shown(ImageView picture) {
        return picture.getDrawable() == null ? 0 : shadowOf(picture.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingBindsAndSizesEveryPictureAndAsksForTheLocation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertSame(activity.findViewById(R.id.textview), activity.textview);
        // Every picture is expected to be a square one seventh of the display height.
        int size = activity.getWindowManager().getDefaultDisplay().getHeight() / 7;
        for (ImageView picture : pictures(activity)) {
            assertEquals(size, picture.getLayoutParams().height);
            assertEquals(size, picture.getLayoutParams().width);
        }
        // With no permission granted the activity asks with request code 1; once granted, a new
        // activity asks nothing.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grantLocation();
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).create().get()).getLastRequestedPermission());
    }

    @Test
    public void onlyAGrantedLocationRequestShowsNoToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PERMISSION_GRANTED}); // granted, then denied, then cancelled
        assertEquals(0, ShadowToast.shownToastCount());
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PERMISSION_DENIED});
        assertEquals("Need your location!", ShadowToast.getTextOfLatestToast());
        // An empty result, as when the dialog is cancelled, also counts as not granted and shows
        // the toast again, so the count reaches 2.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void asksTheWeatherOnlyAtTheLastLocation() {
        // Without a granted permission and a fix, no request reaches the server.
        dress(weather(5, 5, "overcast clouds", true));
        assertNull(query);

        grantLocation();
        MainActivity activity = dress(weather(5, 5, "overcast clouds", true));
        assertEquals("lat=51.2194&lon=4.4025&units=metric", query);
        // From 5 °C and wind speed 5 the test expects about 1.3, to within 0.05, so wind lowers
        // the felt temperature.
        assertEquals(1.3, Double.parseDouble(activity.textview.getText().toString()), 0.05);
    }

    @Test
    public void eachFeltTemperatureBandSetsItsOwnPictures() {
        grantLocation();
        // Without wind the felt temperature is the temperature.
        int[][] bands = {
                // temperature, then hoofd, sjaal, body, benen, sokken, schoenen, handschoenen, onderbody, onderbenen, bril, paraplu
                {-12, muts10, sjaal, winterjas, jeans, wintersokkenwol, winterschoennormaal, handschoen10, thermischbody, thermischbenen, 0, 0},
                {-6, muts, sjaal, winterjas, jeans, wintersokkenwol, winterschoennormaal, handschoenenleder, 0, 0, 0, 0},
                {0, muts, sjaal, winterjas, jeans, wintersokkenormaal, winterschoennormaal, handschoenennormaal, 0, 0, 0, 0},
                {12, 0, 0, nikepull, jeansgaten, sokkengewoon, nikesneak, 0, 0, 0, 0, 0},
                {18, 0, 0, nikesweater, broekhm16, enkelsokken16, sneakershm16, 0, 0, 0, 0, 0},
                {25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        };
        // Each row gets a fresh activity from a fresh answer: band[0] is the temperature and
        // band[i + 1] the drawable expected on pictures[i]. For example, at -6 °C the gloves slot
        // expects handschoenenleder and both underwear slots expect nothing.
        for (int[] band : bands) {
            ImageView[] pictures = pictures(dress(weather(band[0], 0, "overcast clouds", true)));
            for (int i = 0; i < pictures.length; i++) {
                assertEquals("at " + band[0] + " °C, picture " + i, band[i + 1], shown(pictures[i]));
            }
        }
    }

    @Test
    public void rainBringsTheUmbrellaAndSunOrLightCloudsTheSunglasses() {
        grantLocation();

        MainActivity rain = dress(weather(0, 0, "light rain", true));
        assertEquals(paraplu, shown(rain.ParapluImg));
        assertEquals(muts, shown(rain.HoofdImg));
        assertEquals(0, shown(rain.BrilImg));
        // Few clouds after sunset still expects sunglasses, clear sky by day expects them too, and
        // clear sky after sunset expects none.
        assertEquals(zonnenbril, shown(dress(weather(25, 0, "few clouds", false)).BrilImg));
        assertEquals(zonnenbril, shown(dress(weather(25, 0, "clear sky", true)).BrilImg));
        assertEquals(0, shown(dress(weather(25, 0, "clear sky", false)).BrilImg));
    }

    @Test
    public void aRefusedOrGarbledAnswerChangesNothing() {
        grantLocation();
        // Only the first answer is refused; status returns to 200 after the first dress, so the
        // garbled and field-less answers arrive with a success code.
        status = 500;
        // Refused, then garbled, then without the weather.
        for (String answer : new String[]{weather(-40, 0, "light rain", true), "not the weather", "{\"name\":\"Antwerpen\"}"}) {
            MainActivity activity = dress(answer);
            status = 200;
            // Even the -40 °C rain answer writes nothing to the text view or the pictures once it
            // is refused.
            assertEquals("", activity.textview.getText().toString());
            for (ImageView picture : pictures(activity)) {
                assertNull(picture.getDrawable());
            }
        }
    }
}
