/*
 * Lets the user pick a date and a time slot at one shop and book it on the server. onCreate reads
 * the shop id and name from the launching Intent, defaults the year, month and date spinners to
 * today, and starts a slot fetch. getShopData posts the shop and date in the background, and its
 * onPostExecute replaces slotList and calls showSlots to rebuild the slot spinner. Choosing
 * another month or date repeats that fetch. The book button starts saveBooking, which posts the
 * chosen date and slot and either closes the screen or re-enables the button.
 */
package com.velvoro.token.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.util.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptmtActivity extends AppCompatActivity {
    /**
     * These static lists are shared by every instance; prepDateData replaces the first three on
     * each onCreate, and every finished slot fetch replaces slotList.
     */
    public static ArrayList<String> yearList = new ArrayList<>();
    public static ArrayList<String> monthList = new ArrayList<>();
    public static ArrayList<String> dateList = new ArrayList<>();
    public static ArrayList<String> slotList = new ArrayList<>();

	String sShopName ;
	int sShopId;
	int sYear ;
	/**
	 * sMonth is 1-based (1 to 12) and sDate is the day number (1 to 31), both as sent to the
	 * server.
	 */
	int sMonth ;
	int sDate ;

	/**
	 * Start text of the chosen slot; it stays null until the slot spinner reports a selection.
	 */
	String sSlot = null;
	/**
	 * While true, month and date selections only record their value and fetch nothing; the date
	 * spinner's first callback clears it.
	 */
	boolean inCreate = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apptmt);
 		Intent intent = getIntent();
		// A missing extra leaves the shop id as -1, and that value is still posted to the server.
		sShopId = intent.getIntExtra("shopId", -1);
		sShopName = intent.getStringExtra("shopName");

		// Show shop name
		TextView sh = findViewById(R.id.dname);
		sh.setText(sShopName);

		// Set current date as default
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		sYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March gives 2 and becomes 3 here.
		sMonth = c.get(Calendar.MONTH) + 1;
		sDate = c.get(Calendar.DAY_OF_MONTH);

		// Must run before the adapters below are built, since they wrap the list objects this call
		// creates.
		prepDateData();

		// Populate inital Year Data
		Spinner spinner = findViewById(R.id.dyear);
		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(ApptmtActivity.this, android.R.layout.simple_spinner_item, yearList);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(yearAdapter);
		// The year is chosen by matching its text, for example "2020", in yearList.
		spinner.setSelection(yearAdapter.getPosition(Integer.toString(sYear)));

		// The year listener records nothing, so sYear always stays the year read at start.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Populate inital data for Month
		spinner = findViewById(R.id.dmonth);
		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(ApptmtActivity.this, android.R.layout.simple_spinner_item, monthList);
		monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(monthAdapter);
		// monthList holds January to December at positions 0 to 11, so month 3 selects "Mar" at
		// position 2.
		spinner.setSelection(sMonth - 1);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Picking "Mar" at position 2 stores month 3.
				sMonth = position + 1;
				if (!inCreate){
					setSlotData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Populate inital data for Date
		spinner = findViewById(R.id.ddate);
		ArrayAdapter<String> dateAdapter = new ArrayAdapter<String>(ApptmtActivity.this, android.R.layout.simple_spinner_item, dateList);
		dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dateAdapter);
		// Day 15 matches the text "15", which sits at position 14.
		spinner.setSelection(dateAdapter.getPosition(Integer.toString(sDate)));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Every month offers all 31 days, so position 14 gives day 15 whatever the month.
				sDate = position + 1;
				if (!inCreate){
					setSlotData();
				}
				// Cleared only after the guard, so the first date callback skips the fetch and
				// later ones trigger it.
				inCreate = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Button bookButton = findViewById(R.id.sbutton);
		bookButton.setOnClickListener(mBookSlot);
		// The slots of the date shown at the start; later dates fetch theirs when chosen.
		setSlotData();
    }

    //populate slot data
	public void setSlotData(){
		// Fetched off the main thread; getShopData's onPostExecute then calls showSlots.
		new getShopData().execute();
	}

	// Shows the fetched slots to choose from.
	private void showSlots(){
		// The spinner is still rebuilt when the list is empty, so slots from an earlier date
		// disappear.
		if (slotList.isEmpty()){
			Toast.makeText(getApplicationContext(), "No slots available for this date. Please select another date", Toast.LENGTH_LONG).show();
		}
		Spinner spinner = findViewById(R.id.dopenhr);
		// The adapter wraps the slotList object of this moment; the next fetch assigns a new list
		// and showSlots builds a new adapter.
		ArrayAdapter<String> slotAdapter = new ArrayAdapter<String>(ApptmtActivity.this, android.R.layout.simple_spinner_item, slotList);
		slotAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(slotAdapter);
		spinner.setSelection(0);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				Spinner spinner = findViewById(R.id.dopenhr);
		    	// sSlot is overwritten on each selection and is the value saveBooking posts as
		    	// slotTime.
		    	sSlot = spinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
    
    // Books the chosen slot
    private View.OnClickListener mBookSlot = new View.OnClickListener() {
	    public void onClick(View v) {
    	    
			// Nothing is sent when the current date has no slots.
			if (slotList.isEmpty()){
				Toast.makeText(getApplicationContext(), "No slots available for this date. Please select a diffferent date!", Toast.LENGTH_LONG).show();
				return;
			}
    	    
    	    Button bookButton = findViewById(R.id.sbutton);
    	    // Kept disabled while the request runs so a second tap can't book twice; only
    	    // saveBooking's failure path turns it back on.
    	    bookButton.setEnabled(false);

    	    // Booked off the main thread; saveBooking's onPostExecute tells the result.
    	    new saveBooking().execute();
	    }
    };

	/**
	 * Each call builds new list objects rather than editing the old ones.
	 */
	private void prepDateData(){
		// Prepare the fixed lists of years, months and dates
		yearList = new ArrayList<>(Arrays.asList("2020"));
		monthList = new ArrayList<>(Arrays.asList("Jan", "Feb",	"Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"));
		dateList = new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10","11", "12", "13", "14", "15", "16","17", "18",
				"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"));

	}

	/**
	 * Posts the booking as JSON and reports true only when the server answers HTTP 200 with a body
	 * whose result object holds the string "ok".
	 */
	public class saveBooking extends AsyncTask<Void,Void,Boolean> {

		saveBooking(){
	    }

	    @Override
		protected Boolean doInBackground(Void... args) {
			// Making HTTP request
			StringBuilder sb = new StringBuilder();
    		HttpURLConnection conn = null;
			String serverUrl = "https://" + Common.get_API_SRVR_ADDR() + "/saveUserBooking.php";
			String line;
			Log.i("velvoro", serverUrl);
	        try {
		       URL url = new URL(serverUrl);
			   conn = (HttpURLConnection) url.openConnection();
			   conn.setDoOutput(true);
			   conn.setRequestMethod("POST");
			   conn.setUseCaches(false);
			   // Timeouts in milliseconds: 40 seconds to connect and 100 seconds to read.
			   conn.setConnectTimeout(40000);
			   conn.setReadTimeout(100000);
			   conn.setRequestProperty("Content-Type","application/json");
			   conn.connect();
			   JSONObject cred = new JSONObject();
			   cred.put("user", Common.appPreference.getownName());
			   cred.put("shopId", sShopId);
			   cred.put("sYear", Integer.toString(sYear));
			   // Values below 10 go as two-character strings, so month 3 becomes "03", while 10 to
			   // 12 go as JSON numbers; sDate follows the same rule.
			   if (sMonth < 10){
			   		cred.put("sMonth", "0" + sMonth);
			   } else {
				   cred.put("sMonth", sMonth);
			   }
			   if (sDate < 10){
				   cred.put("sDate", "0" + sDate);
			   } else {
				   cred.put("sDate", sDate);
			   }
			   cred.put("slotTime", sSlot);
			   // Sending data to server
			   OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
			   osw.write(cred.toString());
			   osw.close();

			   // Any status other than 200 ends in false without reading the body.
			   if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				  System.out.println(conn.getResponseMessage());
				  return false;
			   }
			   // Buffer the result into a string
			   BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream()), "utf-8"));
			   sb = new StringBuilder();
			   while ((line = br.readLine()) != null) {
				  sb.append(line+"\n");
			   }
			   br.close();
			   System.out.println("getlocations:" + sb.toString());
			   JSONObject jResponse = new JSONObject(sb.toString());
			   // A missing result object or result string throws, and the catch below turns that
			   // into false.
			   String resultString = jResponse.getJSONObject("result").getString("result");
			   return resultString.contentEquals("ok");

		   } catch (Exception e2) {
			   e2.printStackTrace();
			   // The connection is closed here only when an exception occurred.
			   if (conn != null)
				   conn.disconnect();
		   }
		   return false;
        }

		@Override
		protected void onPostExecute(Boolean booked) {
			// On success the screen closes; on failure it stays open with the button usable again.
			if (booked) {
				Toast.makeText(getApplicationContext(), "Appointment booked", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(getApplicationContext(), "Appointment booking failed", Toast.LENGTH_LONG).show();
				findViewById(R.id.sbutton).setEnabled(true);
			}
		}
	}


	/**
	 * Posts the user, shop and date, reads the start time of each slot in the answer, and hands
	 * the collected list to showSlots.
	 */
	public class getShopData extends AsyncTask<Void,Void,Boolean> {
		// Filled here, off the main thread, and made slotList by onPostExecute.
		private final ArrayList<String> slots = new ArrayList<>();

		getShopData(){
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// Making HTTP request
			StringBuilder sb = new StringBuilder();
			HttpURLConnection conn = null;
			String serverUrl = "https://" + Common.get_API_SRVR_ADDR() + "/getShopDetailsCustomer.php";
			String line;
			Log.i("velvoro", serverUrl);
			try {
				URL url = new URL(serverUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setUseCaches(false);
				conn.setConnectTimeout(40000);
				conn.setReadTimeout(100000);
				conn.setRequestProperty("Content-Type","application/json");
				conn.connect();
				JSONObject cred = new JSONObject();
				cred.put("user", Common.appPreference.getownName());
				cred.put("shopName", Common.appPreference.getShopName());
				cred.put("shopId", sShopId);
				// Unlike saveBooking, the year, month and date go as plain numbers without leading
				// zeros.
				cred.put("sYear", sYear);
				cred.put("sMonth", sMonth);
				cred.put("sDate", sDate);

				// Sending data to server
				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
				osw.write(cred.toString());
				osw.close();

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					System.out.println(conn.getResponseMessage());
					return false;
				}

				// Buffer the result into a string
				BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream()), "utf-8"));
				sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					sb.append(line+"\n");
				}
				br.close();
				System.out.println("getlocations:"  + sb.toString());
 				JSONObject jResponse = new JSONObject(sb.toString());
				JSONArray subResults = jResponse.getJSONArray("result");
				JSONObject jslots = null;
				// Each pass overwrites jslots, so only the last entry of the result array is used.
				for (int i =0; i < subResults.length(); i++){
					jslots = subResults.getJSONObject(i);
				}
				// An empty result array leaves jslots null, and the exception raised here is
				// caught below, giving false.
				JSONArray dailySlots = jslots.getJSONArray("slots");
				Integer  len = dailySlots.length();
				// A day without slots returns false with nothing collected.
				if (len <=0){
					System.out.println("No Slots available"  + sb.toString());
					return false;
				}
				for (int j = 0; j < dailySlots.length(); j++) {
					try {
						JSONObject slotData = dailySlots.getJSONObject(j);
						// Pulling items from the array
						String srTime = slotData.getString("start");
						slots.add(srTime);
					} catch (JSONException e) {
						Log.i("velvoro", "JSONException");
						e.printStackTrace();
						// A malformed entry stops the loop; the start times gathered before it
						// stay in slots.
						return false;
					}
				}
				return true;
			} catch (Exception e2) {
				e2.printStackTrace();
				if (conn != null)
					conn.disconnect();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The returned flag is not checked: whatever slots holds becomes slotList, so any
			// failure before collecting shows as an empty list and the no-slots message.
			slotList = slots;
			showSlots();
		}
	}


}
