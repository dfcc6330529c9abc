/*
 * Lists shops fetched from the server and lets the user pick one to book. onCreate empties the
 * shared SearchShop.shopList, starts getShopList, and binds a ShopAdapter over that list. The task
 * posts the stored user name, position and shop type, then hands the parsed shops to the adapter
 * on the main thread. Tapping a row opens ApptmtActivity with that shop's id and name, and the
 * manage button opens ShopActivity.
 */
package com.velvoro.token.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.adapter.ShopAdapter;
import com.velvoro.token.data.Shop;
import com.velvoro.token.util.Common;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SListActivity extends AppCompatActivity {

    /**
     * Assigned at the end of onCreate. getShopList's onPostExecute can run only after onCreate
     * returns, so the adapter is set before any shops are added.
     */
    ShopAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listshops);
        // Emptied so shops from an earlier visit do not remain; the click handler reads rows from
        // this list by position.
        SearchShop.shopList.clear();
        new getShopList().execute();

        final ListView lv = findViewById(R.id.shopDesc);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                int n=parent.getPositionForView(view);
                Toast.makeText(SListActivity.this.getApplicationContext(),""+n, Toast.LENGTH_SHORT).show();
                // Looked up by position in the shared list, so this relies on that list matching
                // the rows on screen.
                final Shop  activeItem = SearchShop.shopList.get(position);
                try {

                    Intent i = new Intent(getApplicationContext(), ApptmtActivity.class);
                    // Only the shop id and display name are passed on.
                    i.putExtra("shopId", activeItem.getShopId());
                    i.putExtra("shopName", activeItem.getName());
                    startActivity(i);
                }
                catch (Exception ex){}
            }
        });
        Button manageButton = findViewById(R.id.shop_manage);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), ShopActivity.class);
                startActivity(i);
            }
        });

        adapter = new ShopAdapter(this, R.layout.shoprow, SearchShop.shopList);
        lv.setAdapter(adapter);
    }
    /**
     * Downloads shops on a worker thread and adds them to adapter. The result is true when every
     * entry parsed, and false on any network, status or JSON failure.
     */
    public class getShopList extends AsyncTask<Void, Void, Boolean> {
        // Filled here, off the main thread, and shown by onPostExecute.
        private final ArrayList<Shop> shops = new ArrayList<>();

        getShopList() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int resp;
            final StringBuilder sb = new StringBuilder();
            HttpURLConnection connection = null;
            String url = "https://"+Common.get_API_SRVR_ADDR()+"/getShopLocations.php";
            Log.i("velvoro",url);

            try {
                URL obj = new URL(url);
                connection = (HttpURLConnection) obj
                        .openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                // Timeouts are in milliseconds: 40 s to connect and 100 s to read.
                connection.setConnectTimeout(40000);
                connection.setReadTimeout(100000);
                connection.setRequestProperty("Content-Type",
                        "application/json");
                connection.connect();

                JSONObject jsonParam = new JSONObject();
                // All four request fields come from stored preferences rather than a fresh
                // location reading.
                jsonParam.put("user", Common.appPreference.getownName());
                jsonParam.put("userLat", Common.appPreference.getLat());
                jsonParam.put("userLong", Common.appPreference.getLong());
                jsonParam.put("shopType", Common.appPreference.getShopType());

                OutputStreamWriter os = new OutputStreamWriter(
                        connection.getOutputStream());
                os.write(jsonParam.toString());
                os.close();
                resp = connection.getResponseCode();
                if (resp != HttpURLConnection.HTTP_OK) {
                    System.out.println(connection.getResponseMessage());
                    return false;
                }


                BufferedReader br = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                br.close();
                System.out.println("getlocations:" + sb.toString());
                JSONObject response = new JSONObject(sb.toString());
                JSONArray results = response.getJSONArray("result");

                int jsonArrayCount = results.length();
                // No shops is only logged. The task still returns true, giving an empty list and
                // no toast.
                if (jsonArrayCount <= 0) {
                    System.out.println("No locations available" + sb.toString());
                }
                int i;
                for (i = 0; i < jsonArrayCount; i++) {
                    // One bad entry ends the whole load with false; shops parsed before it are
                    // still shown along with the failure toast.
                    try {
                        JSONObject jsonObj = results
                                .getJSONObject(i);
                        Shop shop = new Shop();
                        shop.setShopId(jsonObj.getInt("shopId"));
                        shop.setShopType(jsonObj.getString("shopType"));
                        shop.setName(jsonObj.getString("shopName"));
                        shop.setShopNumber(
                                jsonObj.getString("shopNumber")
                        );

                        String shopLat = jsonObj.getString("shopLat");
                        String shopLong = jsonObj.getString("shopLong");

                        Log.i("asttecsperson", shop.getName() );
                        // Non-numeric coordinates become 0.0; for example, "12.97" and "x" give
                        // LatLng(12.97, 0.0).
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
                        shop.setLatLng(new LatLng(shLat, shLong));
                        shops.add(shop);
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
                // Reached on every return path, so the connection is released whether or not the
                // load succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Shops are added even on failure, so a partial list may appear along with the toast.
            adapter.addAll(shops);
            if (!result)
                Toast.makeText(getApplicationContext(), "Could not load the shops", Toast.LENGTH_LONG).show();
        }
    }
}
