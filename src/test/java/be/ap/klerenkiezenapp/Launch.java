/*
 * Runs MainActivity once under Robolectric as a launch rather than a check: it asserts nothing,
 * prints the felt temperature, the latest toast and the drawable each clothing picture shows, then
 * writes the drawn screen to target/screen.png. A GPS fix is fed in through
 * MainActivityTest.simulateLocation before the activity is created, with 0, 0 when lat or lon is
 * not set.
 */
package be.ap.klerenkiezenapp;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** Starts the app with Robolectric as the phone, set by -Dweather.url, -Dlat, -Dlon and -Dpermission=denied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        if (!"denied".equals(System.getProperty("permission"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        MainActivityTest.simulateLocation(Double.parseDouble(System.getProperty("lat", "0")), Double.parseDouble(System.getProperty("lon", "0")));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // A permission request is left only when the location was not granted; answering it with a
        // denial, as the dialog would, brings the activity's toast.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) { // the system's dialog denies it
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        }
        controller.start().resume().visible();
        // Waits up to 50 tenths of a second, five seconds, for the felt temperature to appear,
        // idling the main looper each round so the weather task's result can reach the views; when
        // a permission request was made the loop is skipped.
        for (int tenths = 0; request == null && tenths < 50 && activity.textview.getText().length() == 0; tenths++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        System.out.println("Felt temperature: " + activity.textview.getText() + "\nToast: " + ShadowToast.getTextOfLatestToast());
        for (ImageView picture : MainActivityTest.pictures(activity)) {
            System.out.println(activity.getResources().getResourceEntryName(picture.getId()) + ": " + (picture.getDrawable() == null
                    ? "none" : activity.getResources().getResourceEntryName(MainActivityTest.shown(picture))));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which it has after visible(); the
        // NATIVE graphics mode lets draw paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The target folder must already exist, else FileOutputStream throws FileNotFoundException
        // after everything has been printed.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
