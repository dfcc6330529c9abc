package com.velvoro.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.velvoro.token.activity.LoginActivity;
import com.velvoro.token.activity.ShopActivity;
import com.velvoro.token.util.AppPreference;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app from LoginActivity against the stand-in servers that stubs/servers starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void freshApp() {
        app = RuntimeEnvironment.getApplication();
        // A new process: no AppPreference yet; and a backend with no users, shops or bookings (its
        // state file, as stubs/servers names it, is gone).
        ReflectionHelpers.setStaticField(AppPreference.class, "instance", null);
        new File("target/backend.json").delete();
        // Background tasks run where they are started, so each step is done when its call returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Opens the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void select(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
        idle();
    }

    protected static GoogleMap map(Activity activity) {
        return ReflectionHelpers.getField(activity, "mMap");
    }

    protected void setDeviceLocation(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** From here on each server call waits, on a thread of its own, for the returned latch (5 s at
     *  most), as on a slow network. */
    protected static CountDownLatch slowServer() {
        CountDownLatch answer = new CountDownLatch(1);
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                answer.await(5, TimeUnit.SECONDS);
                task.run();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }).start());
        return answer;
    }

    /** Lets the slow server answer, waits (5 s at most) until the screen shows it, and makes later
     *  calls run where they start again. */
    protected static void answer(CountDownLatch server, BooleanSupplier shown) throws InterruptedException {
        server.countDown();
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Back asks "Really Exit?", and Yes closes the activity. */
    protected static void backAsksBeforeExit(Activity activity) {
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Really Exit?", shadowOf(exit).getTitle());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Signs in from the login screen, first creating the user if asked. */
    protected static LoginActivity login(String user, boolean create) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.user, user);
        click(login, create ? R.id.user_create : R.id.user_sign_in_button);
        return login;
    }

    /** Signs in as the owner (first creating the user if asked), then opens Shop settings from the login menu. */
    protected static ShopActivity shopSettings(String owner, boolean create) throws Exception {
        LoginActivity login = login(owner, create);
        next(login);
        shadowOf(login).clickMenuItem(R.id.organisation_name);
        return next(login);
    }

    /** Publishes a shop that opens 9:00 to 12:00 with a break 10:00 to 10:30, every day but Sunday,
     * taking two customers an hour. */
    protected static ShopActivity publishShop(String owner, String name, String type, double lat, double lng)
            throws Exception {
        ShopActivity shop = shopSettings(owner, true);
        type(shop, R.id.dname, name);
        type(shop, R.id.dtype, type);
        type(shop, R.id.dlat, Double.toString(lat));
        type(shop, R.id.dlong, Double.toString(lng));
        type(shop, R.id.cperhour, "2");
        select(shop, R.id.dopenhr, "9");
        select(shop, R.id.dopenmin, "00");
        select(shop, R.id.dclosehr, "12");
        select(shop, R.id.dclosemin, "00");
        select(shop, R.id.bstarthr, "10");
        select(shop, R.id.bstartmin, "00");
        select(shop, R.id.bendhr, "10");
        select(shop, R.id.bendmin, "30");
        for (int day : new int[] {R.id.checkbox_monday, R.id.checkbox_tuesday, R.id.checkbox_wednesday,
                R.id.checkbox_thursday, R.id.checkbox_friday, R.id.checkbox_saturday, R.id.checkbox_sunday})
            ((CheckBox) shop.findViewById(day)).setChecked(day != R.id.checkbox_sunday);
        click(shop, R.id.sbutton);
        return shop;
    }
}
