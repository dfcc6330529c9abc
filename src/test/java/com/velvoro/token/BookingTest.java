/*
 * Drives the customer side end to end. Two owners publish shops and a customer signs in near the
 * first one. Each test then books, lists and deletes appointments through the screens while
 * checking slots, tokens, toasts and the call and route intents. Several tests hold the server
 * back with slowServer to show that a screen opens before its data arrives. Each test then
 * releases it with answer.
 */
package com.velvoro.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.velvoro.token.activity.ApptmtActivity;
import com.velvoro.token.activity.DispToken;
import com.velvoro.token.activity.ListActivity;
import com.velvoro.token.activity.SListActivity;
import com.velvoro.token.activity.SearchShop;
import com.velvoro.token.activity.ShopActivity;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test starts from the fresh app and empty backend that AppTest prepares. Then
 * twoShopsAndACustomer adds its own data.
 */
public class BookingTest extends AppTest {
    /**
     * The screen opened right after the customer signs in. Its map markers lead to the booking
     * screen.
     */
    private SearchShop searchShop;
    // Days of this month, the month ApptmtActivity opens on, that are not today.
    private String monday;
    /**
     * Both dates are day-of-month numbers as text, matching the date spinner's items.
     */
    private String sunday;

    /**
     * The device position, 52.521 and 13.401, lies just beside Cuts at 52.52 and 13.40.
     */
    @Before
    public void twoShopsAndACustomer() throws Exception {
        publishShop("5553001", "Cuts", "Barber", 52.52, 13.40);
        publishShop("5553002", "Bakery Blum", "Bakery", 52.53, 13.42);
        setDeviceLocation(52.521, 13.401);
        searchShop = next(login("5553100", true));
        monday = notToday(Calendar.MONDAY);
        sunday = notToday(Calendar.SUNDAY);
    }

    /**
     * Finds the first given weekday of this month and moves one week on if that is today. For
     * example, if the 1st is a Wednesday, the first Monday is the 6th. On the 6th itself it gives
     * "13". The first match is at most the 7th, so the result stays inside the month.
     */
    private static String notToday(int weekDay) {
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        day.set(Calendar.DAY_OF_MONTH, 1);
        while (day.get(Calendar.DAY_OF_WEEK) != weekDay)
            day.add(Calendar.DAY_OF_MONTH, 1);
        int date = day.get(Calendar.DAY_OF_MONTH);
        return Integer.toString(date == today ? date + 7 : date);
    }

    /**
     * Calls the map's stored info-window listener with the marker at that index, as a tap would,
     * then opens the activity it started. Index 0 leads to Cuts, as
     * tokenShowsTheBookingAndDeletesIt checks.
     */
    private ApptmtActivity bookingFor(int marker) throws Exception {
        map(searchShop).onInfoWindowClick.onInfoWindowClick(map(searchShop).markers.get(marker));
        return next(searchShop);
    }

    /**
     * The slot choices sit in the spinner with id dopenhr. They are joined by single spaces, so an
     * empty spinner gives "".
     */
    private static String slots(ApptmtActivity booking) {
        Spinner spinner = booking.findViewById(R.id.dopenhr);
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++)
            slots.append(spinner.getItemAtPosition(i)).append(' ');
        return slots.toString().trim();
    }

    /**
     * Always books Cuts on this month's chosen Monday and fails the test unless the booking is
     * confirmed and the screen closes.
     */
    private void book(String slot) throws Exception {
        ApptmtActivity booking = bookingFor(0);
        select(booking, R.id.ddate, monday);
        select(booking, R.id.dopenhr, slot);
        click(booking, R.id.sbutton);
        assertEquals("Appointment booked", toast());
        assertTrue(booking.isFinishing());
    }

    /**
     * Idles first, so rows posted by a finished load are laid out before anyone counts them.
     */
    private static ListView rows(ListActivity list) {
        idle();
        return list.findViewById(R.id.apptmtDesc);
    }

    private static String rowText(ListView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Always long-presses the first row. The item argument selects which entry of the popup menu
     * is then clicked.
     */
    private void longPress(ListActivity list, int item) {
        ListView rows = rows(list);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    /**
     * Presses the positive button of the newest dialog, the delete confirmation in both callers.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void shopListOpensBookingAndShopSettings() throws Exception {
        // The list opens at once and shows the shops when the slow server answers.
        CountDownLatch server = slowServer();
        // Starts while the server is held, so the list must be empty until answer lets the reply
        // through.
        SListActivity shops = start(SListActivity.class, null);
        ListView rows = shops.findViewById(R.id.shopDesc);
        assertEquals(0, rows.getCount());
        answer(server, () -> rows.getCount() > 0);
        assertEquals(2, rows.getCount());
        // Row 1 is the second shop published, Bakery Blum.
        assertEquals("Bakery", rowText(rows, 1, R.id.dtype));
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        ApptmtActivity booking = next(shops);
        assertEquals("Bakery Blum", text(booking, R.id.dname));

        click(shops, R.id.shop_manage);
        assertTrue(next(shops) instanceof ShopActivity);
    }

    @Test
    public void bookingOffersTheShopsFreeSlots() throws Exception {
        // It opens on today's slots: the shop works every day but Sunday.
        ApptmtActivity booking = bookingFor(0);
        // The shop is closed on Sundays, so a Sunday test run sees no slots for today.
        boolean sundayToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        // Opening 9:00 to 12:00 at two customers an hour gives half-hour slots 09:00, 09:30,
        // 10:00, 10:30, 11:00 and 11:30. The 10:00 to 10:30 break removes 10:00.
        assertEquals(sundayToday ? "" : "09:00 09:30 10:30 11:00 11:30", slots(booking));

        // The date changes at once, and the slow server's answer follows.
        CountDownLatch server = slowServer();
        ShadowToast.reset();
        select(booking, R.id.ddate, sunday);
        // No toast yet shows that the date change returned before the held server answered.
        assertNull(toast());
        answer(server, () -> toast() != null);
        assertEquals("No slots available for this date. Please select another date", toast());
        click(booking, R.id.sbutton);
        assertEquals("No slots available for this date. Please select a diffferent date!", toast());
        assertFalse(booking.isFinishing());

        select(booking, R.id.ddate, monday);
        assertEquals("09:00 09:30 10:30 11:00 11:30", slots(booking));
        select(booking, R.id.dopenhr, "09:30");
        // A second booking screen picks the same Monday slot before the first one submits. Only
        // the first submit may win.
        ApptmtActivity sameSlot = bookingFor(0);
        select(sameSlot, R.id.ddate, monday);
        select(sameSlot, R.id.dopenhr, "09:30");
        click(booking, R.id.sbutton);
        assertEquals("Appointment booked", toast());
        click(sameSlot, R.id.sbutton);
        assertEquals("Appointment booking failed", toast());
        // A failed booking keeps the screen open so the customer can pick again.
        assertFalse(sameSlot.isFinishing());

        booking = bookingFor(0);
        select(booking, R.id.ddate, monday);
        // The slot booked at 09:30 no longer appears for that Monday.
        assertEquals("09:00 10:30 11:00 11:30", slots(booking));
    }

    @Test
    public void myBookingsListCallsRoutesAndDeletes() throws Exception {
        book("09:30");
        book("11:00");
        // The list opens at once and shows the bookings when the slow server answers.
        CountDownLatch server = slowServer();
        ListActivity list = start(ListActivity.class, null);
        ListView rows = rows(list);
        assertEquals(0, rows.getCount());
        answer(server, () -> rows.getCount() > 0);
        assertEquals(2, rows.getCount());
        // Tokens count up per booking on the shop's day: 09:30 got 1 and 11:00 got 2.
        assertEquals("1 2", rowText(rows, 0, R.id.tokenNumber) + " " + rowText(rows, 1, R.id.tokenNumber));

        rows.performItemClick(rows.getChildAt(1), 1, 0);
        DispToken token = next(list);
        assertEquals("11:00", text(token, R.id.dateTime).split(" ")[1]);

        longPress(list, R.id.call);
        // The call goes to Cuts's owner number, the one used to publish it.
        assertEquals("tel:5553001", shadowOf(list).getNextStartedActivity().getDataString());
        longPress(list, R.id.route);
        // The route uses the shop's stored position written as doubles, so 13.40 appears as 13.4.
        assertEquals("http://maps.google.com/maps?daddr=52.52,13.4", shadowOf(list).getNextStartedActivity().getDataString());
        longPress(list, R.id.delete);
        confirm();
        // Deleting from the list closes it. A freshly opened list then shows the one remaining
        // booking.
        assertTrue(list.isFinishing());
        assertEquals(1, rows(start(ListActivity.class, null)).getCount());
    }

    @Test
    public void southernShopIsMarkedBookedAndRouted() throws Exception {
        publishShop("5553003", "Harbour Cuts", "Barber", -33.87, 151.21);
        // After this long press at the new shop's position, marker 0 is that shop, as the route
        // below proves. The negative coordinates keep their signs in the URL.
        map(searchShop).onMapLongClick.onMapLongClick(new LatLng(-33.87, 151.21));
        idle();
        book("10:30");
        ListActivity list = start(ListActivity.class, null);
        longPress(list, R.id.route);
        String route = "http://maps.google.com/maps?daddr=-33.87,151.21";
        assertEquals(route, shadowOf(list).getNextStartedActivity().getDataString());
        rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
        DispToken token = next(list);
        click(token, R.id.routebutton);
        // The token screen's route button builds the same URL as the list menu.
        assertEquals(route, shadowOf(token).getNextStartedActivity().getDataString());
    }

    @Test
    public void tokenShowsTheBookingAndDeletesIt() throws Exception {
        book("10:30");
        ListActivity list = start(ListActivity.class, null);
        ListView rows = rows(list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        DispToken token = next(list);
        // The date shows a two-digit day, so a Monday of "6" gives an ending of "-06 10:30".
        assertTrue(text(token, R.id.dateTime).endsWith(String.format("-%02d 10:30", Integer.parseInt(monday))));
        assertEquals("Cuts", text(token, R.id.shopName));
        assertEquals("1", text(token, R.id.tokenNumber));
        click(token, R.id.sbutton);
        // This button only closes the token screen and leaves the booking in place, so the row is
        // still there below.
        assertTrue(token.isFinishing());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Peeking keeps the intent in the queue for next. The copy is then used to hand the token
        // screen's result back to the list.
        Intent shown = shadowOf(list).peekNextStartedActivity();
        token = next(list);

        click(token, R.id.callbutton);
        assertEquals(Intent.ACTION_CALL, shadowOf(token).getNextStartedActivity().getAction());
        click(token, R.id.routebutton);
        assertEquals(Intent.ACTION_VIEW, shadowOf(token).getNextStartedActivity().getAction());
        click(token, R.id.deletebutton);
        confirm();
        assertEquals("Deleted Appointment", toast());
        assertTrue(token.isFinishing());
        // Delivering the canceled result is expected to make the list reload, and it then shows no
        // bookings.
        shadowOf(list).receiveResult(shown, DispToken.RESULT_CANCELED, null);
        assertEquals(0, rows(list).getCount());
    }
}
