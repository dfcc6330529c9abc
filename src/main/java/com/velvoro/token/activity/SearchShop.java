/*
 * Shows shops on a map around a stored position and lets the user book an appointment at one or
 * phone it. onCreate requests the map asynchronously, offers a help tour and starts the Download
 * service. Once onMapReady runs, setLastValidLatLng saves the device's last known position in
 * Common.appPreference, and updateMap clears the map and starts a GetMapData task. That task posts
 * the stored user and position as JSON and parses the reply into its own lists off the main
 * thread; its onPostExecute copies them into the shared shopList and shopNames and calls
 * showShops, which draws markers and builds the search box. Marker tags are shopList indexes, so
 * the marker, info-window and search handlers all read shopList as the last successful fetch left
 * it.
 */
package com.velvoro.token.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.data.Apptmt;
import com.velvoro.token.data.Shop;
import com.velvoro.token.util.Common;
import com.velvoro.token.util.Download;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  SearchShop extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
    /**
     * Set only in onMapReady; updateMap and the search item click both call methods on it.
     */
    private GoogleMap mMap;

    private String TAG = "MonField";

    /**
     * Public and static, so it outlives this activity instance and other classes can reach it;
     * updateMap empties it and only a successful fetch refills it, and marker tags index into it.
     */
    public static ArrayList<Shop> shopList = new ArrayList<Shop>();
    public static ArrayList<Apptmt> apptmtList = new ArrayList<>();
    public static ArrayList<Shop> shopnameList = new ArrayList<Shop>();

    /**
     * Kept parallel to shopList: entry i is the name of shopList entry i, because GetMapData adds
     * a shop and its name together and both are copied in the same order.
     */
    List<String> shopNames = new ArrayList<String>();

    /**
     * Holds the device's last fix, and showShops then overwrites it with the position of the last
     * shop that got a marker.
     */
    private LatLng lastValidLatLng;
    /**
     * Set only by the two search-box listeners, never by a marker click; OnFix refuses to continue
     * while it is null.
     */
    private Shop selectedShop = null;
    // The latest fetch: only its answer is shown.
    private GetMapData fetch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mon_field);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called back later on the main thread, so all map setup waits there.
        mapFragment.getMapAsync(this);

        ImageButton options = findViewById(R.id.options);
        options.setOnClickListener(OnClickOptions);

        Button fix = findViewById(R.id.fix);
        fix.setOnClickListener(OnFix);

        TextView active = findViewById(R.id.active);
        active.setText("Shops");

        // Offer the help tour
        AlertDialog.Builder b = new AlertDialog.Builder(SearchShop.this);
        // Not cancelable, so the dialog closes only through Yes, which opens Help, or No, which
        // does nothing.
        b.setTitle("Tips").setMessage("We have prepared a small FAQ. Shall we take a tour?")
                .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {

                Intent help = new Intent(getApplicationContext(), Help.class);
                startActivity(help);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int id) {


            }
        }).show();

        startService(new Intent(getApplicationContext(), Download.class));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Turns on the map's own location layer, which is separate from the position sent with the
        // fetch.
        mMap.setMyLocationEnabled(true);
        // The position must be stored before updateMap, because GetMapData sends what is in
        // Common.appPreference; with no last known fix the previously stored values go out
        // instead.
        setLastValidLatLng();
        updateMap();

        // Markers only exist after the fetch answers, so no marker or info-window click can arrive
        // before these listeners are set.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);


    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1049 is the request code that onOptionsItemSelected uses to open ShopActivity;
            // whatever resultCode comes back, the position is reread and the shops fetched again,
            // so the map reflects any changes made there.
            case 1049:
                try {
                    setLastValidLatLng();
                    updateMap();

                } catch (Exception e) {
                    Common.writeLogToFile(5, TAG, "MeetingActivity:onCreate" + e.getMessage());

                    e.printStackTrace();
                }
                break;

        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.manageshop:
                Intent newIntent = new Intent(getApplicationContext(), ShopActivity.class);
                // The result returns through onActivityResult under the same code 1049.
                startActivityForResult(newIntent, 1049);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_shop, menu);
        return true;
    }

    private View.OnClickListener OnClickOptions = new View.OnClickListener() {
        public void onClick(View v) {

            // The popup is anchored to the options button that was clicked.
            PopupMenu popup = new PopupMenu(SearchShop.this, v);
            popup.getMenuInflater().inflate(R.menu.options_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    Intent newIntent;
                    switch (item.getItemId()) {
                        case R.id.appointments:


                            newIntent = new Intent(getApplicationContext(), ListActivity.class);
                            startActivity(newIntent);

                            return true;

                        case R.id.shoplist:

                            newIntent = new Intent(getApplicationContext(), SListActivity.class);
                            startActivity(newIntent);

                            return true;

                        case R.id.refresh:

                            // Refresh rereads the device fix, so it replaces any point chosen with
                            // a long press.
                            setLastValidLatLng();
                            updateMap();

                            return true;

                    }
                    // Items with any other id are still reported as handled.
                    return true;
                }
            });

            popup.show();
        }
    };

    private View.OnClickListener OnFix = new View.OnClickListener() {
        public void onClick(View v) {
            //called when fix button is pressed
            if (selectedShop == null) {
                Toast.makeText(SearchShop.this, "Please select a shop!", Toast.LENGTH_LONG).show();

                return;
            }

            // Sends the same shopId and shopName pair that onInfoWindowClick sends.
            Intent newIntent = new Intent(getApplicationContext(), ApptmtActivity.class);
            newIntent.putExtra("shopId", selectedShop.getShopId());
            newIntent.putExtra("shopName", selectedShop.getName());

            startActivity(newIntent);
        }
    };

    private void initSearch() {
        // Called only at the end of showShops, so a fetch with no shops leaves the previous
        // adapter in place.
        ArrayAdapter aa = new ArrayAdapter<String>(SearchShop.this,
                android.R.layout.simple_dropdown_item_1line, shopNames);

        final AutoCompleteTextView textView = findViewById(R.id.shops);

        textView.setAdapter(aa);
        // A threshold of 1 shows suggestions once a single character is typed.
        textView.setThreshold(1);

        // A keyboard highlight sets selectedShop but, unlike the click listener below, does not
        // move the camera.
        textView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                String selection = textView.getText().toString();
                // indexOf turns the highlighted name back into a shopList index; when two shops
                // share a name, the first one is always chosen.
                int pos = shopNames.indexOf(parent.getItemAtPosition(position));
                selectedShop = shopList.get(pos);

                Toast.makeText(SearchShop.this, "Selected shop " + selection, Toast.LENGTH_LONG).show();

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The position is within the filtered dropdown, so map the clicked name back to the shop list
                selectedShop = shopList.get(shopNames.indexOf(parent.getItemAtPosition(position)));

                // Zoom 14 centres on the shop; a shop stored at latitude 0.0 has no marker, yet it
                // can still be picked here and the camera flies to its stored coordinates.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedShop.getLatLng(), 14.0f));

                Toast.makeText(SearchShop.this, "Selected shop " + selectedShop.getName() + "Click 'Fix' to fix appointment", Toast.LENGTH_LONG).show();


            }
        });

    }

    private void updateMap() {
        try {
            // Clearing the markers together with the lists keeps any old tag from pointing into
            // the new shopList.
            mMap.clear();
            shopList.clear();
            shopNames.clear();
            // The fetch runs on a background thread, and its onPostExecute fills shopList and
            // shopNames and calls showShops, so this thread never waits on the network.
            // The map and both lists are cleared first so they hold only the latest response.
            fetch = new GetMapData();
            // An older task that is still running keeps going, but its onPostExecute sees it is no
            // longer fetch and drops its result.
            fetch.execute();
        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "Exception while getMapData");
        }
    }

    /**
     * Shows the fetched shops: their count, a marker each, the camera over them and the search.
     */
    private void showShops() {
        TextView active = findViewById(R.id.active);
        // The count covers every fetched shop, including those that get no marker below.
        active.setText("Active Users: " + String.valueOf(shopList.size()));

        // An empty result stops here, so the camera stays where it was and the search box is not
        // rebuilt.
        if (shopList.size() <= 0) {
            Toast.makeText(this, "Area does not have any shops in this app!", Toast.LENGTH_LONG).show();
            return;
        }

        for (int i = 0; i < shopList.size(); i++) {
            LatLng locLatLng = shopList.get(i).getLatLng();
            // Only shops with a latitude other than 0.0 get a marker. Coordinates that were missing
            // or could not be parsed arrive as 0.0, so those shops are left off the map but stay
            // in the list and the search.
            if (locLatLng.latitude != 0) {
                // decodeFile returns null when the file named after the shop number is missing or
                // unreadable, which selects the default marker in the else branch.
                Bitmap icon = BitmapFactory.decodeFile(Common.PHOTO_LOCATION + "/" + shopList.get(i).getShopNumber() +  ".bmp");
                Marker marker;
                if (icon != null) {
                    marker =  mMap.addMarker(new MarkerOptions()
                                    .position(shopList.get(i).getLatLng())
                                    .title(shopList.get(i).getName())
                                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                                    .snippet(shopList.get(i).getShopType()));
                }
                else
                {
                    marker =  mMap.addMarker(new MarkerOptions()
                                    .position(shopList.get(i).getLatLng())
                                    .title(shopList.get(i).getName())
                                    .snippet(shopList.get(i).getShopType()));
                }

                // The tag i is this shop's shopList index, read back by onInfoWindowClick and
                // onMarkerClick.
                marker.setTag(i);
                // The map keeps one info window open at a time, so after the loop only the last
                // marked shop's window stays visible.
                marker.showInfoWindow();

                lastValidLatLng = shopList.get(i).getLatLng();
            }
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        CameraUpdate cu = null;

        // Counts exactly the shops that received markers, since it uses the same latitude test.
        int validMarkers = 0;

        for (int i = 0; i < shopList.size(); i++) {
            LatLng locLatLng = shopList.get(i).getLatLng();
            if (locLatLng.latitude != 0) {
                builder.include(shopList.get(i).getLatLng());
                validMarkers++;
            }
        }

        // With no shop having coordinates the builder holds no points, and build() would throw, so
        // the camera is left alone.
        if (validMarkers > 0) {
            int size = 1000;
            // The four-argument form fits the bounds into a 1000 by 1000 pixel area with 1 pixel
            // of padding, rather than into the current map size.
            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), size, size, 1);
            mMap.animateCamera(cu);
        }

        // The search box is built last, so it matches the lists that were just drawn.
        initSearch();
    }

    public void setLastValidLatLng() {
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // With empty Criteria any enabled provider qualifies; if none is enabled the provider is
        // null, getLastKnownLocation then throws IllegalArgumentException and the Exception branch
        // leaves location null.
        String bestProvider = lm.getBestProvider(new Criteria(), true);
        Location location = null;

        try {
            location = lm.getLastKnownLocation(bestProvider);
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a fix, the stored preferences and lastValidLatLng keep their earlier values.
        if (location != null) {
            double lat = location.getLatitude();
            Common.appPreference.setLat(lat);
            double lng = location.getLongitude();
            Common.appPreference.setLong(lng);

            lastValidLatLng = new LatLng(lat, lng);
        }
    }

    public class GetMapData extends AsyncTask<Void, Void, Boolean> {
        // Filled here, off the main thread, and handed to shopList and shopNames by onPostExecute.
        private final ArrayList<Shop> shops = new ArrayList<Shop>();
        private final List<String> names = new ArrayList<String>();

        GetMapData() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            // The host comes from Common.get_API_SRVR_ADDR(), and the request goes over HTTPS.
            String apiUrl = "https://" + Common.get_API_SRVR_ADDR() + "/getShopLocations.php";
            Log.i("velvoro", apiUrl);

            try {
                URL url = new URL(apiUrl);

                conn = (HttpURLConnection) url.openConnection();

                // Output must be enabled before getOutputStream can be used to write the JSON
                // body.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // Timeouts are 40 s to connect and 100 s to read.
                conn.setConnectTimeout(40000);
                conn.setReadTimeout(100000);

                conn.setRequestProperty("Content-Type", "application/json");

                conn.connect();

                JSONObject jsonParam = new JSONObject();
                // The body carries user, userLat and userLong; the position is the last device fix
                // or the last long-press point.
                jsonParam.put("user", Common.appPreference.getownName());

                jsonParam.put("userLat", Common.appPreference.getLat());
                jsonParam.put("userLong", Common.appPreference.getLong());

                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(jsonParam.toString());
                osw.close();
                // getResponseCode completes the request and blocks until the status line arrives.
                int status = conn.getResponseCode();

                // Any status other than 200 returns false, and no shops are shown.
                if (status != HttpURLConnection.HTTP_OK) {
                    System.out.println(conn.getResponseMessage());
                    return false;
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String output;
                // Newlines are re-added line by line; the JSON parser ignores them.
                while ((output = br.readLine()) != null) {
                    jsonResults.append(output + "\n");
                }
                br.close();

                System.out.println("getlocations:" + jsonResults.toString());
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                // The reply must be an object with a "result" array; anything else throws
                // JSONException and the task returns false.
                JSONArray reqs = jsonObj.getJSONArray("result");

                // An empty array is only logged; the task still returns true with no shops, so
                // showShops shows its "no shops" toast.
                if (reqs.length() <= 0)
                    System.out.println("No locations available" + jsonResults.toString());

                for (int i = 0; i < reqs.length(); i++) {
                    try {
                        JSONObject req = reqs.getJSONObject(i);
                        Shop ps = new Shop();

                        // getInt and getString throw JSONException when a key is absent, so every
                        // entry needs all six keys.
                        ps.setShopId(req.getInt("shopId"));
                        ps.setName(req.getString("shopName"));
                        ps.setShopType(req.getString("shopType"));
                        ps.setShopNumber( req.getString("shopNumber"));

                        String shopLat = req.getString("shopLat");
                        String shopLong = req.getString("shopLong");

                        Log.i("asttecsperson", ps.getName());

                        // Missing or unparseable coordinates become 0.0, which showShops treats as
                        // having no location.
                        Double lat = 0.0;
                        if (shopLat == null) {
                            lat = 0.0;
                        } else {
                            try {
                                // For example "12.97" becomes 12.97, while text that is not a
                                // number falls through to 0.0.
                                lat = Double.parseDouble(shopLat);
                            } catch (Exception e) {
                                lat = 0.0;
                            }
                        }

                        Double lng = 0.0;
                        if (shopLong == null) {
                            lng = 0.0;
                        } else {
                            try {
                                lng = Double.parseDouble(shopLong);
                            } catch (Exception e) {
                                lng = 0.0;
                            }
                        }

                        ps.setLatLng(new LatLng(lat, lng));

                        // Entries with shopId -1 are left out of both lists together, so the two
                        // lists stay aligned.
                        if(req.getInt("shopId") != -1) {
                            shops.add(ps);
                            names.add(ps.getName());
                        }

                    } catch (JSONException e) {
                        Log.i("velvoro", "JSONException");
                        e.printStackTrace();
                        // A malformed entry ends the whole fetch, and no shops are shown.
                        return false;

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Runs on every return path, including the early returns for a bad status or
                // malformed JSON.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return true;
        }

        /**
         * Runs on the main thread, so the shared lists and the views are only touched here, never
         * from doInBackground.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (this != fetch)
                return;
            if (!result) {
                Toast.makeText(SearchShop.this, "Could not fetch the shops", Toast.LENGTH_LONG).show();
                return;
            }
            // updateMap already emptied both lists, so after addAll they hold only this response.
            shopList.addAll(shops);
            shopNames.addAll(names);
            showShops();
        }
    }

    /**
     * Draws a vector drawable at its intrinsic size into an ARGB_8888 bitmap, which keeps
     * transparency, tints it with color and wraps it as a marker icon.
     */
    private BitmapDescriptor vectorToBitmap(@DrawableRes int id, @ColorInt int color) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), id, null);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        DrawableCompat.setTint(vectorDrawable, color);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private Bitmap textToBitmap(String text) {
        // The custommarker layout becomes the activity's content view; its frame, showing the
        // given text, is read back through the drawing cache.
        setContentView(R.layout.custommarker);
        FrameLayout myFrameLayout = findViewById(R.id.framelayout);
        TextView myTextView = findViewById(R.id.text_view);
        myTextView.setText(text);
        myFrameLayout.setDrawingCacheEnabled(true);
        myFrameLayout.buildDrawingCache();
        Bitmap bm = myFrameLayout.getDrawingCache();
        return bm;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag is the shopList index set in showShops.
        Integer iPos = (Integer) marker.getTag();

        // iPos is the shopList index that showShops stored as the marker's tag.
        Integer shopId = shopList.get(iPos).getShopId();
        String shopName = shopList.get(iPos).getName();

        Intent newIntent = new Intent(getApplicationContext(), ApptmtActivity.class);
        newIntent.putExtra("shopId", shopId);
        newIntent.putExtra("shopName", shopName);

        startActivity(newIntent);

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A plain tap only shows a hint, because fetching is tied to a long press.
        Toast.makeText(this, "Scroll to the area and Long Click to Fetch Shops", Toast.LENGTH_LONG).show();
        return;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        try {
            Toast.makeText(this, "Fetching Shops .....", Toast.LENGTH_LONG).show();

            // The pressed point replaces the stored position, so the fetch is centred there until
            // a refresh or a return from ShopActivity stores the device fix again.
            Common.appPreference.setLat(latLng.latitude);
            Common.appPreference.setLong(latLng.longitude);

            shopList.clear();

            updateMap();
        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "Exception while getMapData");
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Integer iPos = (Integer) marker.getTag();
        String shopNumber = shopList.get(iPos).getShopNumber();

        // ACTION_CALL dials at once and needs call permission; without it startActivity throws
        // SecurityException, which is caught to show the toast.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + shopNumber));

        try {
            callIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(callIntent);
        } catch (SecurityException se) {
            Toast.makeText(this, "Please set permissions to make calls for this app", Toast.LENGTH_LONG).show();
            se.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(this, "Please set permissions to make calls for this app", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Returning false keeps the map's default behaviour, so the camera still centres on the
        // marker and its info window opens.
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // No has a null listener and only closes the dialog; Yes finishes the activity.
            new AlertDialog.Builder(SearchShop.this)
                    .setTitle("Really Exit?")
                    .setMessage("Are you sure you want to exit?")
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "Exception in LocationChanged" + e.getMessage());
        }
    }
}
