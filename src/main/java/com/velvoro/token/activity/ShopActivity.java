/*
 * Lets a shop owner view and edit the shop's details (name, type, location, customers per hour,
 * opening and break times, and working weekdays), all kept in the app's preference store. On
 * create, a background task posts the owner's name to the server, copies each returned shop record
 * into the store, and then calls showShop, which fills the views from the store whether or not the
 * fetch worked. Saving checks the form, writes each field back to the store, starts a second
 * background task that posts the stored values as JSON, and closes the screen at once, so that
 * task's outcome appears only as a toast. The location fields are filled either from the store's
 * getLat/getLong values or, after the FixLoc screen returns, from the stored shop location.
 */
package com.velvoro.token.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.util.AppPreference;
import com.velvoro.token.util.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends AppCompatActivity {

    /**
     * Store handle used by showShop, the save listener and the location handlers; the background
     * tasks and setWeekDays go through Common.appPreference instead.
     */
    private AppPreference appPreference;
    private String TAG = "velvoro";

    /**
     * Hour choices for every time spinner: 24 unpadded strings, so a stored hour must be written
     * as "9", not "09", for the spinner to find it.
     */
    private ArrayList hrList = new ArrayList<String>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                                                                    "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
                                                                    "21", "22", "23"));


    /**
     * Minute choices: only the two half-hour marks, so any stored minute other than "00" or "30"
     * has no matching entry.
     */
    private ArrayList minList = new ArrayList<String>(Arrays.asList("00", "30"));


    /**
     * Filled at construction rather than in onCreate, so the field is ready before the fetch task
     * can call showShop.
     */
    public ShopActivity() {
        appPreference = AppPreference.getInstance(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        // The shop is loaded off the main thread; its onPostExecute then calls showShop.
        getShopMaster task = new getShopMaster(this);
        // The views stay empty until the task finishes, because showShop is reached only through
        // the task's onPostExecute.
        task.execute();
    }

    /**
     * Shows the owner's shop as stored, and lets it be edited and saved.
     */
    private void showShop() {
        ((EditText ) findViewById(R.id.dname)).setText(appPreference.getShopName());
        ((EditText ) findViewById(R.id.dtype)).setText(appPreference.getShopType());
        ((TextView ) findViewById(R.id.dlat)).setText(Double.valueOf(appPreference.getShopLat()).toString());
        ((TextView ) findViewById(R.id.dlong)).setText(Double.valueOf(appPreference.getShopLong()).toString());
        ((TextView ) findViewById(R.id.cperhour)).setText(appPreference.getShopNrCust());


        // Each time is split across an hour spinner and a minute spinner, restored from separate
        // stored strings.
        setHrSpinner(R.id.dopenhr, appPreference.getOpenHr());
        setMinSpinner(R.id.dopenmin, appPreference.getOpenMin());
        setHrSpinner(R.id.dclosehr, appPreference.getCloseHr());
        setMinSpinner(R.id.dclosemin, appPreference.getCloseMin());

        setHrSpinner(R.id.bstarthr, appPreference.getBStartHr());
        setMinSpinner(R.id.bstartmin, appPreference.getBStartMin());
        setHrSpinner(R.id.bendhr, appPreference.getBEndHr());
        setMinSpinner(R.id.bendmin, appPreference.getBEndMin());


        // The listeners are attached only here, so the buttons do nothing until the fetch task has
        // finished and called showShop.
        setWeekDays();

        ((Button ) findViewById(R.id.sbutton)).setOnClickListener(mSaveShop);
        ((Button ) findViewById(R.id.bgetloc)).setOnClickListener(mGetLocation);
        ((Button ) findViewById(R.id.bfixloc)).setOnClickListener(mFixLocation);
    }

    /**
     * Binds hrList to the spinner and selects the entry equal to value; for example, "9" sits at
     * index 9 and "23" at index 23.
     */
    private void setHrSpinner(int res_id, String value) {

        Spinner spinner = (Spinner) findViewById(res_id);

        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, hrList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // getPosition returns the list index of an equal string, or -1 when value is not in
        // hrList.
        spinner.setSelection(spinnerArrayAdapter.getPosition(value));
    }

    /**
     * Same as setHrSpinner but over minList; for example, "30" gives index 1 and "00" gives index
     * 0.
     */
    private void setMinSpinner(int res_id, String value) {

        Spinner spinner = (Spinner) findViewById(res_id);

        // Application of the Array to the Spinner
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, minList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(spinnerArrayAdapter.getPosition(value));
    }

    /**
     * Each checkbox is ticked from the stored flag for its day, keyed by the English day name that
     * the save listener and both tasks also use.
     */
    private void setWeekDays() {
        ((CheckBox) findViewById(R.id.checkbox_monday)).setChecked(Common.appPreference.getDayWorking("Monday"));
        ((CheckBox) findViewById(R.id.checkbox_tuesday)).setChecked(Common.appPreference.getDayWorking("Tuesday"));
        ((CheckBox) findViewById(R.id.checkbox_wednesday)).setChecked(Common.appPreference.getDayWorking("Wednesday"));
        ((CheckBox) findViewById(R.id.checkbox_thursday)).setChecked(Common.appPreference.getDayWorking("Thursday"));
        ((CheckBox) findViewById(R.id.checkbox_friday)).setChecked(Common.appPreference.getDayWorking("Friday"));
        ((CheckBox) findViewById(R.id.checkbox_saturday)).setChecked(Common.appPreference.getDayWorking("Saturday"));
        ((CheckBox) findViewById(R.id.checkbox_sunday)).setChecked(Common.appPreference.getDayWorking("Sunday"));
    }


    /**
     * Reads every field from the views into the store in screen order, stopping with a toast at
     * the first required field that is empty, then starts the upload and closes the screen.
     */
    private View.OnClickListener mSaveShop = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String dname = ((EditText) findViewById(R.id.dname)).getText().toString();
            if(dname.isEmpty()) {
                Toast.makeText(ShopActivity.this, "Shop Name cannot be empty", Toast.LENGTH_LONG).show();
                return;
            }
            // Values are written as soon as they pass, so an early return further down leaves the
            // name and type already stored while later fields keep their old values.
            appPreference.setShopName(dname);

            String dtype = ((EditText) findViewById(R.id.dtype)).getText().toString();
            appPreference.setShopType(dtype);

            // The latitude text comes from showShop, mGetLocation or onActivityResult, each of
            // which writes a Double's toString form, so it parses back with parseDouble; for
            // example, 12.5 shows as "12.5" and reads back as 12.5.
            String dlat = ((TextView) findViewById(R.id.dlat)).getText().toString();
            if(dlat.isEmpty()) {
                Toast.makeText(ShopActivity.this, "Please set location using Fix Location or Select from Map", Toast.LENGTH_LONG).show();
                return;
            }
            if(!dlat.isEmpty())
                appPreference.setShopLat(Double.parseDouble(dlat));

            String dlng = ((TextView) findViewById(R.id.dlong)).getText().toString();
            if(!dlng.isEmpty())
                appPreference.setShopLong(Double.parseDouble(dlng));

            // Kept as text: the count is stored as the string typed, with no numeric parse.
            String perHour = ((TextView) findViewById(R.id.cperhour)).getText().toString();
            if(perHour.isEmpty()) {
                Toast.makeText(ShopActivity.this, "Please set Number of Customers visiting per Hour", Toast.LENGTH_LONG).show();
                return;
            }
            appPreference.setShopNrCust(perHour);

            // The spinners can only hold entries of hrList or minList, so the stored times are
            // always strings from those two lists.
            Spinner spinner = (Spinner) findViewById(R.id.dopenhr);
            String dopenhr = spinner.getSelectedItem().toString();
            appPreference.setOpenHr(dopenhr);

            spinner = (Spinner) findViewById(R.id.dopenmin);
            String dopenmin = spinner.getSelectedItem().toString();
            appPreference.setOpenMin(dopenmin);

            spinner = (Spinner) findViewById(R.id.dclosehr);
            String dclosehr = spinner.getSelectedItem().toString();
            appPreference.setCloseHr(dclosehr);

            spinner = (Spinner) findViewById(R.id.dclosemin);
            String dclosemin = spinner.getSelectedItem().toString();
            appPreference.setCloseMin(dclosemin);


            spinner = (Spinner) findViewById(R.id.bstarthr);
            String bstarthr = spinner.getSelectedItem().toString();
            appPreference.setBStartHr(bstarthr);

            spinner = (Spinner) findViewById(R.id.bstartmin);
            String bstartmin = spinner.getSelectedItem().toString();
            appPreference.setBStartMin(bstartmin);

            spinner = (Spinner) findViewById(R.id.bendhr);
            String bendhr = spinner.getSelectedItem().toString();
            appPreference.setBEndHr(bendhr);

            spinner = (Spinner) findViewById(R.id.bendmin);
            String bendmin = spinner.getSelectedItem().toString();
            appPreference.setBEndMin(bendmin);


            // Every day is written as true or false, so unticking a box clears a day that was
            // stored as working.
            CheckBox monday = ((CheckBox) findViewById(R.id.checkbox_monday));
            appPreference.setDayWorking("Monday", monday.isChecked());

            CheckBox tuesday = ((CheckBox) findViewById(R.id.checkbox_tuesday));
            appPreference.setDayWorking("Tuesday", tuesday.isChecked());

            CheckBox wednesday = ((CheckBox) findViewById(R.id.checkbox_wednesday));
            appPreference.setDayWorking("Wednesday", wednesday.isChecked());

            CheckBox thursday = ((CheckBox) findViewById(R.id.checkbox_thursday));
            appPreference.setDayWorking("Thursday", thursday.isChecked());

            CheckBox friday = ((CheckBox) findViewById(R.id.checkbox_friday));
            appPreference.setDayWorking("Friday", friday.isChecked());

            CheckBox saturday = ((CheckBox) findViewById(R.id.checkbox_saturday));
            appPreference.setDayWorking("Saturday", saturday.isChecked());

            CheckBox sunday = ((CheckBox) findViewById(R.id.checkbox_sunday));
            appPreference.setDayWorking("Sunday", sunday.isChecked());


            // Saved off the main thread: the screen closes now, and a toast tells the result.
            saveShopMaster task = new saveShopMaster(ShopActivity.this);
            task.execute();


            // Closing does not wait for the upload; the task keeps the context it was given so it
            // can still show its toast.
            finish();
        }
    };


    /**
     * Copies the store's getLat and getLong values into the location fields only; nothing is
     * stored as the shop location until Save passes.
     */
    private View.OnClickListener mGetLocation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Double lat = appPreference.getLat();
                TextView tv = ((TextView) findViewById(R.id.dlat));
                tv.setText(lat.toString());

                Double lng = appPreference.getLong();
                tv = ((TextView) findViewById(R.id.dlong));
                tv.setText(lng.toString());
            } catch (Exception e) {
                // Any failure while reading or showing the values is logged at level 5 and
                // printed, and the fields keep their previous text.
                Common.writeLogToFile(5, TAG, "MeetingActivity:onCreate" + e.getMessage());
                e.printStackTrace();
            }
        }
    };


    /**
     * Opens FixLoc with request code 1049, which onActivityResult matches to refresh the location
     * fields.
     */
    private View.OnClickListener mFixLocation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getApplicationContext(), FixLoc.class);
                startActivityForResult(intent, 1049);
            } catch (Exception e) {
                Common.writeLogToFile(5, TAG, "MeetingActivity:onCreate" + e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the shop location from the store, not from the returned intent, and ignores
     * resultCode, so the fields are refreshed with the stored values even when FixLoc returns
     * without a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1049) {
            try {
                Double lat = appPreference.getShopLat();
                TextView tv = ((TextView) findViewById(R.id.dlat));
                tv.setText(lat.toString());

                Double lng = appPreference.getShopLong();
                tv = ((TextView) findViewById(R.id.dlong));
                tv.setText(lng.toString());
            } catch (Exception e) {
                Common.writeLogToFile(5, TAG, "MeetingActivity:onCreate" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the stored shop to the server in the background and turns the reply into true or
     * false for a toast.
     */
    public static class saveShopMaster extends AsyncTask<Void, Void, Boolean>
    {
        private String TAG = "velvoro";
        /**
         * Only used to show the toast, so any Context will do; the save listener passes the
         * activity.
         */
        private Context mContext = null;

        saveShopMaster(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... notUsed) {
            BufferedReader reader;
            HttpURLConnection conn = null;
            StringBuilder response = new StringBuilder();

            // The host comes from Common at run time; the request path is fixed.
            String serverUrl = "https://" + Common.get_API_SRVR_ADDR() + "/userShop.php";
            Common.writeLogToFile(0, TAG, serverUrl);
            try {
                URL url = new URL(serverUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // Both the connect and the read wait up to 10000 ms, so a silent server fails the
                // save after about ten seconds per phase.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();
                // The body carries 21 keys: the owner name, the five shop fields, eight hour and
                // minute strings, and a boolean for each of the seven days.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user", Common.appPreference.getownName());
                jsonObject.put("shopName", Common.appPreference.getShopName());
                jsonObject.put("shopType", Common.appPreference.getShopType());
                jsonObject.put("shopLat", Common.appPreference.getShopLat());
                jsonObject.put("shopLong", Common.appPreference.getShopLong());
                jsonObject.put("shopCustPerHr", Common.appPreference.getShopNrCust());
                jsonObject.put("startTimeHr", Common.appPreference.getOpenHr());
                jsonObject.put("startTimeMin", Common.appPreference.getOpenMin());
                jsonObject.put("endTimeHr", Common.appPreference.getCloseHr());
                jsonObject.put("endTimeMin", Common.appPreference.getCloseMin());
                jsonObject.put("breakStartTimeHr", Common.appPreference.getBStartHr());
                jsonObject.put("breakStartTimeMin", Common.appPreference.getBStartMin());
                jsonObject.put("breakEndTimeHr", Common.appPreference.getBEndHr());
                jsonObject.put("breakEndTimeMin", Common.appPreference.getBEndMin());
                jsonObject.put("Monday", Common.appPreference.getDayWorking("Monday"));
                jsonObject.put("Tuesday", Common.appPreference.getDayWorking("Tuesday"));
                jsonObject.put("Wednesday", Common.appPreference.getDayWorking("Wednesday"));
                jsonObject.put("Thursday", Common.appPreference.getDayWorking("Thursday"));
                jsonObject.put("Friday", Common.appPreference.getDayWorking("Friday"));
                jsonObject.put("Saturday", Common.appPreference.getDayWorking("Saturday"));
                jsonObject.put("Sunday", Common.appPreference.getDayWorking("Sunday"));

                // Closing the writer sends the body; getResponseCode then waits for the server's
                // reply.
                OutputStreamWriter w = new OutputStreamWriter(conn.getOutputStream());
                w.write(jsonObject.toString());
                w.close();
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                            "utf-8"));
                    String line;
                    // Lines are joined with a newline after each, which the JSON parser treats as
                    // whitespace.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        response.append('\n');
                    }
                    reader.close();
                    System.out.println("" + response.toString());
                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray arr = obj.getJSONArray("result");
                    // Only the first element's "result" string decides:
                    // {"result":[{"result":"0"}]} gives true, {"result":[{"result":"1"}]} gives
                    // false, and an empty array counts as success.
                    if (arr.length() > 0) {
                        JSONObject answer = arr.getJSONObject(0);
                        String resultStr = answer.getString("result");
                        if(resultStr.contentEquals("0"))
                            return true;
                        else
                            return false;
                    } else {
                        return true;
                    }
                } else {
                    // Any status other than 200 counts as failure; the server's reason text is
                    // only printed.
                    String msg = conn.getResponseMessage();
                    System.out.println(msg);
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }catch (Exception e) {
                e.printStackTrace();
                if (conn != null) {
                    conn.disconnect();
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground returns a non-null value on every path, so unboxing result here is
            // always possible.
            if (result)
                Toast.makeText(mContext, "Shop saved successfully", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mContext, "Shop could not be saved", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the owner's shop from the server in the background, overwrites the stored shop
     * fields, then has the activity show them.
     */
    public static class getShopMaster extends AsyncTask<Void, Void, Boolean>
    {
        private String TAG = "velvoro";
        /**
         * A direct reference to the activity, because onPostExecute must call its private
         * showShop.
         */
        private ShopActivity mActivity = null;

        getShopMaster(ShopActivity activity) {
            mActivity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... notUsed) {
            BufferedReader reader;
            HttpURLConnection conn = null;
            StringBuilder response = new StringBuilder();

            // Same request setup as saveShopMaster, but the body carries only the owner's name.
            String serverUrl = "https://" + Common.get_API_SRVR_ADDR() + "/getShopDetailsOwner.php";
            Common.writeLogToFile(0, TAG, serverUrl);
            try {
                URL url = new URL(serverUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.connect();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user", Common.appPreference.getownName());
                OutputStreamWriter w = new OutputStreamWriter(conn.getOutputStream());
                w.write(jsonObject.toString());
                w.close();
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                            "utf-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        response.append('\n');
                    }
                    reader.close();
                    System.out.println("" + response.toString());
                    JSONObject obj = new JSONObject(response.toString());
                    JSONArray arr = obj.getJSONArray("result");
                    // Each record overwrites the same stored fields, so with several records the
                    // last one wins, and an empty array leaves the store unchanged yet still
                    // counts as success.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject shop = arr.getJSONObject(i);
                        Common.appPreference.setShopName(shop.getString("shopName"));
                        Common.appPreference.setShopType(shop.getString("shopType"));
                        // Coordinates are read as strings and then parsed; for example, "12.5" is
                        // stored as 12.5, while text that is not a number throws and ends the loop
                        // early.
                        Common.appPreference.setShopLat(Double.valueOf(shop.getString("shopLat")));
                        Common.appPreference.setShopLong(Double.valueOf(shop.getString("shopLong")));
                        Common.appPreference.setOpenHr(shop.getString("startTimeHr"));
                        Common.appPreference.setOpenMin(shop.getString("startTimeMin"));
                        Common.appPreference.setCloseHr(shop.getString("endTimeHr"));
                        Common.appPreference.setCloseMin(shop.getString("endTimeMin"));
                        Common.appPreference.setBStartHr(shop.getString("breakStartTimeHr"));
                        Common.appPreference.setBStartMin(shop.getString("breakStartTimeMin"));
                        Common.appPreference.setBEndHr(shop.getString("breakEndTimeHr"));
                        Common.appPreference.setBEndMin(shop.getString("breakEndTimeMin"));

                        Common.appPreference.setDayWorking("Monday", shop.getBoolean("Monday"));
                        Common.appPreference.setDayWorking("Tuesday", shop.getBoolean("Tuesday"));
                        Common.appPreference.setDayWorking("Wednesday", shop.getBoolean("Wednesday"));
                        Common.appPreference.setDayWorking("Thursday", shop.getBoolean("Thursday"));
                        Common.appPreference.setDayWorking("Friday", shop.getBoolean("Friday"));
                        Common.appPreference.setDayWorking("Saturday", shop.getBoolean("Saturday"));
                        Common.appPreference.setDayWorking("Sunday", shop.getBoolean("Sunday"));

                    }
                    // Fields written before a failing key stay stored, since the store is updated
                    // key by key inside the loop.
                    return true;
                } else {
                    String msg = conn.getResponseMessage();
                    System.out.println(msg);
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }catch (Exception e) {
                e.printStackTrace();
                if (conn != null) {
                    conn.disconnect();
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs whatever the result, so after a failed fetch the screen shows the values stored
            // from before.
            mActivity.showShop();
        }
    }
}
