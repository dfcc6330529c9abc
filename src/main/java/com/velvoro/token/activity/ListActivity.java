/*
 * Shows the signed-in user's booked appointments in a list and lets the user act on each one.
 * onCreate empties the shared SearchShop.apptmtList, starts getApptmtList, and binds an
 * ApptmtAdapter over that same list. The task downloads bookings for the stored user name in the
 * background and hands them to the adapter on the main thread. A tap opens DispToken for the row's
 * position; when it returns under request code 1049, the list is cleared and fetched again. A long
 * press offers call, route and delete actions, each reading the appointment from
 * SearchShop.apptmtList by position.
 */
package com.velvoro.token.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.adapter.ApptmtAdapter;
import com.velvoro.token.data.Apptmt;
import com.velvoro.token.util.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity {

    /**
     * Shared by onActivityResult, which clears it, and by getApptmtList.onPostExecute, which
     * refills it.
     */
    ApptmtAdapter apptmtAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Emptied first so rows left from an earlier visit are not shown beside the new download;
        // the adapter is built over this same list.
        SearchShop.apptmtList.clear();
        // The task starts before the adapter exists. This works because onPostExecute is queued to
        // the main thread and cannot run until onCreate has returned and apptmtAdapter is set.
        new getApptmtList().execute();
        final ListView lv = findViewById(R.id.apptmtDesc);
        apptmtAdapter = new ApptmtAdapter(this, R.layout.apptmtrow, SearchShop.apptmtList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row index found from the clicked view is only shown in a short toast; the
                // position argument is what goes to DispToken.
                int n=parent.getPositionForView(view);
                Toast.makeText(ListActivity.this.getApplicationContext(),""+n, Toast.LENGTH_SHORT).show();
                try {

                    Intent i = new Intent(getApplicationContext(),  DispToken.class);
                    // Only the row index is passed, not the appointment itself.
                    i.putExtra("position", position);
                    // Request code 1049 is matched in onActivityResult to reload the list when
                    // DispToken closes.
                    startActivityForResult(i,1049);
                }
                catch (Exception ex){}
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                PopupMenu popupMenu = new PopupMenu(ListActivity.this, view);
                popupMenu.getMenuInflater().inflate(R.menu.apptmt_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Read by position from the shared list, so this relies on that list
                        // holding the rows in the order the adapter shows them.
                        final Apptmt activeItem = SearchShop.apptmtList.get(position);

                        int i = item.getItemId();
                        if (i == R.id.call) {

                            String call = activeItem.getShopNr();
                            Toast.makeText(ListActivity.this, "Calling " + call, Toast.LENGTH_LONG).show();
                            // ACTION_CALL dials at once and needs the CALL_PHONE permission, which
                            // LoginActivity requests. Without the grant, startActivity throws
                            // SecurityException, which is caught below with no message.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + call));
                            try {
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                ListActivity.this.startActivity(intent);

                            } catch (SecurityException e1) {

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        if (i == R.id.route) {
                            String map = null;
                            // A latitude of 0 is taken to mean no location. getApptmtList stores
                            // 0.0 when the server value is not a number, so such shops get the
                            // toast below instead of a route.
                            if (activeItem.getShopLat() != 0)
                                map = "http://maps.google.com/maps?daddr=" + activeItem.getShopLat() + "," + activeItem.getShopLong();
                            if (map == null) {
                                Toast.makeText(ListActivity.this, "The shop has no location", Toast.LENGTH_LONG).show();
                                return true;
                            }
                            // Builds a directions request to the shop's coordinates; for example,
                            // latitude 12.97 and longitude 77.59 give the destination 12.97,77.59.
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));
                            // The intent goes straight to the maps app's activity rather than
                            // being offered to any viewer; startActivity throws
                            // ActivityNotFoundException if that activity is absent.
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            ListActivity.this.startActivity(intent);
                        }
                        if (i == R.id.delete) {
                            try {

                                // setCancelable(false) stops Back or an outside tap from closing
                                // the dialog, so the user must answer Yes or No.
                                new AlertDialog.Builder(ListActivity.this)
                                        .setMessage("Do you really want to delete this token?")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Deleted off the main thread; delApptmt tells the result and closes this list.
                                                        new DispToken.delApptmt(ListActivity.this, activeItem.getApptmtId()).execute();
                                                        dialog.cancel();

                                                    }
                                                })
                                        .setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }

                                                }).show();
                            } catch (Exception e) {

                            }
                        }


                        // Every menu item counts as handled, including the route case that found
                        // no location.
                        return true;
                    }
                });

                popupMenu.show();
                // Returning true consumes the long press, so the normal click listener does not
                // also open DispToken.
                return true;
            }
        });


        lv.setAdapter(apptmtAdapter);


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any result under 1049 triggers a reload, whether DispToken finished normally or was
        // backed out of, because resultCode is not checked.
        if (requestCode == 1049) {
            // Clearing the adapter first keeps the refetched rows from being appended to the old
            // ones.
            apptmtAdapter.clear();
            new getApptmtList().execute();
        }
    }
    /**
     * Downloads the user's bookings on a worker thread and adds them to apptmtAdapter. The result
     * is true when every entry parsed, and false on any network, status or JSON failure.
     */
    public class getApptmtList extends AsyncTask<Void, Void, Boolean> {
        // Filled here, off the main thread, and shown by onPostExecute.
        private final ArrayList<Apptmt> apptmts = new ArrayList<>();

        getApptmtList() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int resp;
            final StringBuilder sb = new StringBuilder();
            HttpURLConnection connection = null;
            String url = "https://"+Common.get_API_SRVR_ADDR()+"/getUserBookings.php";
            Log.i("velvoro",url);

            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj
                        .openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                // Timeouts are in milliseconds: 40 s to connect and 100 s to wait for the reply.
                connection.setConnectTimeout(40000);
                connection.setReadTimeout(100000);
                connection.setRequestProperty("Content-Type",
                        "application/json");
                connection.connect();

                JSONObject jsonParam = new JSONObject();
                // The only request field is the own name stored in Common.appPreference.
                jsonParam.put("user", Common.appPreference.getownName());

                OutputStreamWriter os = new OutputStreamWriter(
                        connection.getOutputStream());
                os.write(jsonParam.toString());
                os.close();
                resp = connection.getResponseCode();
                // Any status other than 200 ends the load with false, so onPostExecute shows the
                // error toast over an empty list.
                if (resp != HttpURLConnection.HTTP_OK) {
                    System.out.println(connection.getResponseMessage());
                    return false;
                }


                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are rejoined with newlines, so the text given to JSONObject matches
                    // the body apart from line endings.
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("getlocations:" + sb.toString());
                JSONObject response = new JSONObject(sb.toString());
                // The body must be an object whose result member is an array; anything else throws
                // JSONException and the load returns false.
                JSONArray results = response.getJSONArray("result");

                int jsonArrayCount = results.length();
                // An empty array is only logged. The method still returns true, so the list stays
                // empty and no toast appears.
                if (jsonArrayCount <= 0) {
                    System.out.println("No locations available" + sb.toString());
                }
                int i;
                for (i = 0; i < jsonArrayCount; i++) {
                    // A missing or wrong-typed field in any entry stops the whole loop with false.
                    // Entries parsed before it stay in apptmts and are still shown: if the third
                    // of five entries lacks slotDate, two rows appear along with the error toast.
                    try {
                        JSONObject jsonObj = results
                                .getJSONObject(i);


                        Apptmt mAptmt = new Apptmt(
                                jsonObj.getInt("apptmtId"),
                                jsonObj.getString("shopType"),
                                jsonObj.getString("shopName"),
                                jsonObj.getString("userPhone")
                        );
                        mAptmt.setSlotTime(jsonObj.getString("slotTime"));
                        mAptmt.setSlotDate(jsonObj.getString("slotDate"));
                        mAptmt.setTokenNumber(jsonObj.getString("tokenNumber"));
                        Log.i("asttecsperson", mAptmt.getShopName() );

                        String shopLat = jsonObj.getString("shopLat");
                        String shopLong = jsonObj.getString("shopLong");
                        // Coordinates arrive as strings. Anything Double.parseDouble rejects, such
                        // as a non-numeric value, becomes 0.0, which the route action treats as no
                        // location; "12.97" becomes 12.97.
                        Double shLat = 0.0;
                        Double shLong = 0.0;
                        if (shopLat==null) {
                            shLat = 0.0;
                        }
                        else{
                            try{
                                shLat = Double.parseDouble(shopLat);
                            }
                            catch (Exception ex){
                                shLat = 0.0;
                            }
                        }
                        if (shopLong==null) {
                            shLong = 0.0;
                        }
                        else{
                            try{
                                shLong = Double.parseDouble(shopLong);
                            }
                            catch (Exception ex){
                                shLong = 0.0;
                            }
                        }

                        mAptmt.setShopLat(shLat);
                        mAptmt.setShopLong(shLong);

                        apptmts.add(mAptmt);
                    } catch (JSONException e) {
                        Log.i("velvoro","JSONException");
                        e.printStackTrace();
                        return false;
                    }
                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every exit path, including the early returns, so the connection is
                // released whether or not the load succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Entries are added even when result is false, so a partial list can appear beside the
            // failure toast.
            apptmtAdapter.addAll(apptmts);
            if (!result)
                Toast.makeText(getApplicationContext(), "Could not load the appointments", Toast.LENGTH_LONG).show();
        }
    }
}
