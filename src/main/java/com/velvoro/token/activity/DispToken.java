/*
 * Shows one booked appointment, taken from SearchShop.apptmtList at the index passed in the
 * Intent, and offers actions on it. The done button closes the screen, the call button dials the
 * shop, and the route button opens driving directions to the shop's coordinates. The delete button
 * asks for confirmation, then runs delApptmt in the background, which posts the appointment id to
 * the server and closes this screen on success. The appointment object is read once in onCreate
 * and used by every button handler.
 */
package com.velvoro.token.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.data.Apptmt;
import com.velvoro.token.util.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DispToken extends AppCompatActivity {
	Apptmt apptmtItem = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disptoken);
		Intent intent = getIntent();
		// Without a "position" extra the first appointment in the list is shown.
		int position = intent.getIntExtra("position", 0);
		// The index must be valid for SearchShop.apptmtList at this moment, or get throws and
		// onCreate fails.
		apptmtItem = SearchShop.apptmtList.get(position);
		TextView tv = findViewById(R.id.dateTime);
		tv.setText(apptmtItem.getSlotDate() + " " + apptmtItem.getSlotTime());
		tv = findViewById(R.id.shopName);
		tv.setText(apptmtItem.getShopName());
		tv = findViewById(R.id.tokenNumber);
		tv.setText(apptmtItem.getTokenNumber());
 		//Done Appointment
		Button donebutton = findViewById(R.id.sbutton);
	    donebutton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	    });

		//Call Shop
		Button calbutton = findViewById(R.id.callbutton);
		calbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = apptmtItem.getShopNr();
				Toast.makeText(DispToken.this, "Calling " + number, Toast.LENGTH_LONG).show();
		  	  	// ACTION_CALL dials at once without opening the dialer first; it needs the call
		  	  	// permission.
		  	  	Intent pIntent = new Intent(Intent.ACTION_CALL);
				pIntent.setData(Uri.parse("tel:"+number));
		  	  	try {
		  	  		pIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  	  		// A SecurityException, thrown when the permission is missing, is swallowed, so
		  	  		// the toast shows but no call starts.
		  	  		startActivity(pIntent);
	  	  		} catch (java.lang.SecurityException sec) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		//Route Shop
		Button routbutton = findViewById(R.id.routebutton);
		routbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					String routeUrl = null;
					// A latitude of exactly 0 counts as no location, so such a shop gets the
					// message instead of a route.
					if (apptmtItem.getShopLat() != 0) {
						routeUrl = "http://maps.google.com/maps?daddr=" + apptmtItem.getShopLat() + "," + apptmtItem.getShopLong();
					}
					if (routeUrl == null) {
						Toast.makeText(DispToken.this, "The shop has no location", Toast.LENGTH_LONG).show();
						return;
					}
					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(routeUrl));
					// The Intent names the Google Maps activity directly, so it opens only in that
					// app.
					mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					startActivity(mapIntent);
			}
		});

		//Delete Appointment
		Button delbutton = findViewById(R.id.deletebutton);
		delbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(DispToken.this);
				try {
					// The dialog can't be dismissed by tapping outside; the user must choose Yes
					// or No.
					alert.setMessage("Do you really want to delete this token?")
						    .setCancelable(false)
						    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						      public void onClick(final DialogInterface dialog, int id) {
								// Deleted off the main thread; delApptmt tells the result and closes this token.
								new delApptmt(DispToken.this, apptmtItem.getApptmtId()).execute();
								dialog.cancel();
								}
						    })
						    .setNegativeButton("No", new DialogInterface.OnClickListener() {
						      public void onClick(final DialogInterface dialog, int id) {
						           dialog.cancel();
							       }
							});
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				} catch (Exception e) {
				}
        	}
		});
    }

	// Deletes an appointment
	public static class delApptmt extends AsyncTask<Void,Void,Boolean> {
		/**
		 * The activity is kept so onPostExecute can show toasts and close that screen.
		 */
		Activity activity;
		Integer apptmtId;
 		delApptmt(Activity from, Integer appId){
			activity = from;
			apptmtId = appId;
	    }

		@Override
		protected Boolean doInBackground(Void... args) {
			// Making HTTP request
			StringBuilder sb = new StringBuilder();
    		HttpURLConnection conn = null;
			String serverUrl = "https://" + Common.get_API_SRVR_ADDR() + "/deleteApptmt.php";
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
			  	// Only the user and the appointment id are sent.
			  	cred.put("apptmtId", apptmtId);

				// Sending data to server
				OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
				osw.write(cred.toString());
				osw.close();

 				// Any status other than 200 counts as failure and the body is not read.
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
				// Validates that the response carries a result array
 				new JSONObject(sb.toString()).getJSONArray("result");
				// The array's contents are not checked; a 200 answer with a parsable result array
				// counts as deleted.
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e2) {
				e2.printStackTrace();
				if (conn != null)
					conn.disconnect();
		   }
		   return false;
        }

		@Override
		protected void onPostExecute(Boolean deleted) {
			// Success closes the token screen; failure leaves it open so the user can try again.
			if (deleted) {
				Toast.makeText(activity.getApplicationContext(), "Deleted Appointment", Toast.LENGTH_SHORT).show();
				activity.finish();
			} else
				Toast.makeText(activity.getApplicationContext(), "The appointment could not be deleted", Toast.LENGTH_LONG).show();
		}
	}
}
