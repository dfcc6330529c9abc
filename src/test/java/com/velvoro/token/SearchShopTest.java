/*
 * Tests the SearchShop map screen after a new user signs in with three shops published, two near
 * the device position and one far away. The map is the stub GoogleMap, so the tests read its
 * marker list and last camera update and call its stored listeners directly in place of taps. The
 * helpers turn markers into a title string, find a marker by title and pick an entry from the
 * options popup. Each test starts from the state built in shopsInTwoCities.
 */
package com.velvoro.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velvoro.token.activity.ApptmtActivity;
import com.velvoro.token.activity.Help;
import com.velvoro.token.activity.ListActivity;
import com.velvoro.token.activity.SListActivity;
import com.velvoro.token.activity.SearchShop;
import com.velvoro.token.activity.ShopActivity;
import com.velvoro.token.util.Common;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchShopTest extends AppTest {
    private SearchShop searchShop;
    private GoogleMap map;

    @Before
    public void shopsInTwoCities() throws Exception {
        publishShop("5552001", "Cuts", "Barber", 52.52, 13.40);
        publishShop("5552002", "Bakery Blum", "Bakery", 52.53, 13.42);
        publishShop("5552003", "Munich Cuts", "Barber", 48.14, 11.58);
        setDeviceLocation(52.521, 13.401);
        searchShop = next(login("5552100", true));
        map = map(searchShop);
    }

    /**
     * Joins marker titles, each followed by ";", in the order they were added; an empty map gives
     * "".
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (Marker marker : map.markers)
            titles.append(marker.options.title).append(";");
        return titles.toString();
    }

    /**
     * Returns the first marker with that title, or null when none matches.
     */
    private Marker marker(String title) {
        for (Marker marker : map.markers)
            if (marker.options.title.equals(title))
                return marker;
        return null;
    }

    /**
     * Opens the options popup, clicks every row whose text equals the option, then idles so the
     * work posted by the click runs before the caller checks results.
     */
    private void choose(String option) {
        click(searchShop, R.id.options);
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getAdapter().getItem(i).toString().equals(option))
                list.performItemClick(null, i, 0);
        idle();
    }

    @Test
    public void mapShowsTheShopsAroundTheDevice() {
        // Only the two shops near the device are shown; the one at 48.14, 11.58 is left out.
        assertEquals("Cuts;Bakery Blum;", titles());
        assertEquals("Bakery", marker("Bakery Blum").options.snippet);
        // Here and in the long-press test the count equals the number of markers shown.
        assertEquals("Active Users: 2", text(searchShop, R.id.active));
        // The camera is fitted to bounds of the shown shops, whose northernmost is the bakery at
        // 52.53.
        assertEquals(52.53, map.camera.bounds.northeast.latitude, 0);
        assertEquals(52.521, Common.appPreference.getLat(), 0);
    }

    @Test
    public void searchPicksAShopAndFixBooksIt() throws Exception {
        click(searchShop, R.id.fix);
        assertEquals("Please select a shop!", toast());

        AutoCompleteTextView shops = searchShop.findViewById(R.id.shops);
        shops.requestFocus();
        shops.setText("Bak");
        // The dropdown is held in AutoCompleteTextView's private field mPopup, read by reflection
        // to reach its list.
        ListPopupWindow dropDown = ReflectionHelpers.getField(shops, "mPopup");
        // Filtering runs off the main thread, so this polls up to 100 times at 20 ms, about two
        // seconds, until exactly one match remains.
        for (int i = 0; i < 100 && shops.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        shops.showDropDown();
        ListView offered = dropDown.getListView();
        assertEquals(1, offered.getCount());
        assertEquals("Bakery Blum", offered.getItemAtPosition(0));

        idle();
        offered.performItemClick(offered.getChildAt(0), 0, 0);
        idle();
        // Picking the suggestion moves the camera to the chosen shop's latitude.
        assertEquals(52.53, map.camera.target.latitude, 0);
        click(searchShop, R.id.fix);
        ApptmtActivity booking = next(searchShop);
        assertEquals("Bakery Blum", text(booking, R.id.dname));
        // shopList index 1 is the bakery; the booking intent must carry its id, and the default -1
        // would fail.
        assertEquals(SearchShop.shopList.get(1).getShopId(), booking.getIntent().getIntExtra("shopId", -1));
    }

    @Test
    public void longPressFetchesAroundThePointAndTapExplains() throws Exception {
        // The map is cleared at once and shows the shops when the slow server answers.
        CountDownLatch server = slowServer();
        map.onMapLongClick.onMapLongClick(new LatLng(48.15, 11.57));
        idle();
        assertEquals("", titles());
        answer(server, () -> !titles().isEmpty());
        assertEquals("Munich Cuts;", titles());
        assertEquals("Active Users: 1", text(searchShop, R.id.active));

        // A point with no shops around leaves the map empty and explains with a toast.
        map.onMapLongClick.onMapLongClick(new LatLng(40.4, -3.7));
        idle();
        assertEquals("", titles());
        assertEquals("Area does not have any shops in this app!", toast());

        // A short tap only tells how to fetch; it changes nothing on the map.
        map.onMapClick.onMapClick(new LatLng(40.4, -3.7));
        assertEquals("Scroll to the area and Long Click to Fetch Shops", toast());
    }

    @Test
    public void markerClickCallsAndInfoWindowBooks() throws Exception {
        // Clears earlier toasts so the null check below proves the marker click showed none.
        ShadowToast.reset();
        map.onMarkerClick.onMarkerClick(marker("Bakery Blum"));
        Intent call = shadowOf(searchShop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The shop's id is dialled as its phone number.
        assertEquals("tel:5552002", call.getDataString());
        assertNull(toast());

        map.onInfoWindowClick.onInfoWindowClick(marker("Bakery Blum"));
        ApptmtActivity booking = next(searchShop);
        assertEquals("Bakery Blum", text(booking, R.id.dname));
    }

    @Test
    public void optionsMenuAndDialogs() throws Exception {
        // The Tips dialog is already showing after sign-in; its positive button opens Help.
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(tips).getTitle());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(next(searchShop) instanceof Help);

        choose("Appointments");
        assertTrue(next(searchShop) instanceof ListActivity);
        choose("Shop list");
        assertTrue(next(searchShop) instanceof SListActivity);
        // Refresh uses the new device position, so only the far shop is shown.
        setDeviceLocation(48.14, 11.58);
        choose("Refresh");
        assertEquals("Munich Cuts;", titles());

        // Manage shop, in the action bar: the customer publishes a shop here, and the map shows it on return.
        assertNotNull(searchShop.getActionBar());
        assertTrue(shadowOf(searchShop).clickMenuItem(R.id.manageshop));
        ShopActivity shop = next(searchShop);
        type(shop, R.id.dname, "Pretzels");
        type(shop, R.id.dlat, "48.141");
        type(shop, R.id.dlong, "11.58");
        type(shop, R.id.cperhour, "6");
        click(shop, R.id.sbutton);
        // Returns to SearchShop as if ShopActivity had closed; even with RESULT_CANCELED the shops
        // are fetched again, so the newly published Pretzels appears.
        shadowOf(searchShop).receiveResult(shop.getIntent(), ShopActivity.RESULT_CANCELED, null);
        idle();
        assertEquals("Munich Cuts;Pretzels;", titles());

        backAsksBeforeExit(searchShop);
    }
}
