/*
 * Tests the shop settings screen: saving a shop and loading it back from the server on a device
 * with nothing stored, the order of checks on the save button, and choosing a location on the
 * FixLoc map. Results are read from text fields, spinners and checkboxes of ShopActivity.
 */
package com.velvoro.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.velvoro.token.activity.FixLoc;
import com.velvoro.token.activity.LoginActivity;
import com.velvoro.token.activity.ShopActivity;
import com.velvoro.token.util.AppPreference;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ShopTest extends AppTest {

    /**
     * Returns the text of the spinner's selected item; a spinner with nothing selected throws
     * here.
     */
    private static String selected(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
    }

    @Test
    public void shopIsSavedOnTheServerAndLoadedBack() throws Exception {
        ShopActivity shop = publishShop("5551000", "Cuts", "Barber", 52.52, 13.4);
        assertEquals("Shop saved successfully", toast());
        assertTrue(shop.isFinishing());

        // The owner signs in on another phone: nothing is stored there, all comes from the server.
        app.getSharedPreferences("velvoro", Context.MODE_PRIVATE).edit().clear().commit();
        // Nulls the cached AppPreference instance by reflection, so the next use cannot reuse one
        // holding the values just cleared.
        ReflectionHelpers.setStaticField(AppPreference.class, "instance", null);
        // The screen opens at once and shows the shop when the slow server answers.
        LoginActivity login = login("5551000", false);
        // Sign-in is completed first, so the menu below is used by a signed-in owner.
        next(login);
        CountDownLatch server = slowServer();
        shadowOf(login).clickMenuItem(R.id.organisation_name);
        ShopActivity loading = next(login);
        assertEquals("", text(loading, R.id.dname));
        answer(server, () -> !text(loading, R.id.dname).isEmpty());
        shop = loading;
        assertEquals("Cuts", text(shop, R.id.dname));
        assertEquals("Barber", text(shop, R.id.dtype));
        assertEquals("52.52", text(shop, R.id.dlat));
        assertEquals("13.4", text(shop, R.id.dlong));
        // The open, close, break start and break end hour:minute pairs are joined into one string,
        // so a failure shows all eight spinners at once.
        assertEquals("9:00 12:00 10:00 10:30", selected(shop, R.id.dopenhr) + ":" + selected(shop, R.id.dopenmin) + " "
                + selected(shop, R.id.dclosehr) + ":" + selected(shop, R.id.dclosemin) + " "
                + selected(shop, R.id.bstarthr) + ":" + selected(shop, R.id.bstartmin) + " "
                + selected(shop, R.id.bendhr) + ":" + selected(shop, R.id.bendmin));
        assertTrue(((CheckBox) shop.findViewById(R.id.checkbox_monday)).isChecked());
        assertFalse(((CheckBox) shop.findViewById(R.id.checkbox_sunday)).isChecked());
        Spinner hours = shop.findViewById(R.id.dclosehr);
        // The hour spinners run from 0 to 23.
        assertEquals("0 23", hours.getItemAtPosition(0) + " " + hours.getItemAtPosition(hours.getCount() - 1));
    }

    @Test
    public void saveRefusesMissingFieldsAndGetLocationFillsIt() throws Exception {
        setDeviceLocation(48.14, 11.58);
        ShopActivity shop = shopSettings("5551001", true);

        // Each missing field gives its own toast and stops the save; fields are filled one at a
        // time to reach the next check: name, location, customers per hour.
        type(shop, R.id.dname, "");
        click(shop, R.id.sbutton);
        assertEquals("Shop Name cannot be empty", toast());

        type(shop, R.id.dname, "Cuts");
        type(shop, R.id.dlat, "");
        click(shop, R.id.sbutton);
        assertEquals("Please set location using Fix Location or Select from Map", toast());

        // Get Location copies the device position set at the start of this test.
        click(shop, R.id.bgetloc);
        assertEquals("48.14", text(shop, R.id.dlat));
        assertEquals("11.58", text(shop, R.id.dlong));
        type(shop, R.id.cperhour, "");
        click(shop, R.id.sbutton);
        assertEquals("Please set Number of Customers visiting per Hour", toast());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void fixLocChoosesTheShopLocation() throws Exception {
        ShopActivity shop = shopSettings("5551002", true);
        click(shop, R.id.bfixloc);
        FixLoc fixLoc = next(shop);
        GoogleMap map = map(fixLoc);
        // No device position: the camera stays; nothing chosen: Fix asks for a point.
        assertNull(map.camera);
        click(fixLoc, R.id.fix);
        assertEquals("Please select a location on the map!", toast());
        assertFalse(fixLoc.isFinishing());

        // A tap places one marker at the point and reports it; the later long press replaces the
        // choice, so 48.2, 11.6 is what gets fixed.
        map.onMapClick.onMapClick(new LatLng(48.1, 11.5));
        assertEquals("Selected Latitude: 48.1 and Longitude: 11.5", toast());
        assertEquals(1, map.markers.size());
        assertEquals(48.1, map.markers.get(0).options.position.latitude, 0);
        map.onMapLongClick.onMapLongClick(new LatLng(48.2, 11.6));
        click(fixLoc, R.id.fix);
        assertEquals("Fixed Lat: 48.2 Long: 11.6", toast());
        assertTrue(fixLoc.isFinishing());
        // Feeds FixLoc's result back; the shop fields take the fixed point even though the result
        // code is RESULT_CANCELED.
        shadowOf(shop).receiveResult(fixLoc.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("48.2", text(shop, R.id.dlat));
        assertEquals("11.6", text(shop, R.id.dlong));

        // A FixLoc started on its own also asks before exiting on back.
        backAsksBeforeExit(start(FixLoc.class, null));
    }
}
