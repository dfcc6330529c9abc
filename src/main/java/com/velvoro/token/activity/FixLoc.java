/*
 * Lets the user pick a shop location on a Google map and saves it as the shop's latitude and
 * longitude in Common.appPreference. onCreate requests the map asynchronously; onMapReady then
 * centres the camera on the device's last known position and registers this activity for taps. A
 * tap or a long press stores the point in preferences at once, and the Fix button stores it again
 * and closes the screen. Back asks for confirmation before leaving.
 */
package com.velvoro.token.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoro.token.R;
import com.velvoro.token.data.Apptmt;
import com.velvoro.token.data.Shop;
import com.velvoro.token.util.Common;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class FixLoc extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {
	/**
	 * Set in onMapReady before the click listeners are registered, so the click handlers can use
	 * it.
	 */
	private GoogleMap mMap;
	public static ArrayList<Shop> shopList = new ArrayList<>();
	public static ArrayList<Apptmt> apptmtList = new ArrayList<>();
	public static ArrayList<Shop> shopnameList = new ArrayList<Shop>();
	private String TAG = "MonField";
	private LatLng lastValidLatLng;
	List<String> shopNames = new ArrayList<String>();
	private Shop selectedShop = null;

	LatLng selectedLatLng = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixloc);
		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		 // Fix Location button handling
 		Button fixbutton = findViewById(R.id.fix);
 		fixbutton.setOnClickListener(OnFix);
 		TextView at = findViewById(R.id.active);
  		// Counts whatever shopList holds when the screen opens; nothing here fills it.
  		at.setText("Active Users: "+String.valueOf(shopList.size()));
	}//end onCreate

	// Handling events on Fix button
	private View.OnClickListener OnFix = new View.OnClickListener() {
		public void onClick(View v) {
			// Fix works only after the map has been tapped or long-pressed.
			if (selectedLatLng == null) {
				Toast.makeText(FixLoc.this, "Please select a location on the map!", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(FixLoc.this, "Fixed Lat: " + selectedLatLng.latitude + " Long: "
					+ selectedLatLng.longitude, Toast.LENGTH_LONG).show();
			Common.appPreference.setShopLat(selectedLatLng.latitude);
			Common.appPreference.setShopLong(selectedLatLng.longitude);
			finish();
		}
	};

	@Override
	public void onMapClick(LatLng point) {
		selectedLatLng = point;
		Toast.makeText(FixLoc.this, "Selected Latitude: " + selectedLatLng.latitude + " and Longitude: "
				+ selectedLatLng.longitude, Toast.LENGTH_LONG).show();
		// The point is saved as soon as it is tapped, so it stays stored even if the screen is
		// left without pressing Fix.
		Common.appPreference.setShopLat(selectedLatLng.latitude);
		Common.appPreference.setShopLong(selectedLatLng.longitude);
		// Clearing first keeps a single marker on the map.
		mMap.clear();
		mMap.addMarker(new MarkerOptions().position(point).title("New Loc").snippet("New Loc"));
	}


	@Override
	public void onMapLongClick(LatLng point) {
		try{
			// A long press stores the point like a tap but draws no marker.
			selectedLatLng = point;
			Toast.makeText(FixLoc.this, "Selected Latitude: " + selectedLatLng.latitude + " and Longitude: "
					+ selectedLatLng.longitude, Toast.LENGTH_LONG).show();
			Common.appPreference.setShopLat(selectedLatLng.latitude);
			Common.appPreference.setShopLong(selectedLatLng.longitude);
		} catch (Exception e){
			Common.writeLogToFile(5, TAG, "Exception while getMapData");
		}
	}

	/**
	 * Manipulates the map once available.
	 * This callback is triggered when the map is ready to be used.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// Shows the device's own position layer; this needs location permission.
		mMap.setMyLocationEnabled(true);
 		// lastValidLatLng still holds what an earlier setLastValidLatLng stored, so on a first run
 		// it is null and no marker is drawn.
 		updateMap(false, lastValidLatLng, Common.appPreference.getownName());
		mMap.setOnMapClickListener(this);
		mMap.setOnMapLongClickListener(this);
		setLastValidLatLng();
		// With no known position the camera stays where it is.
		if (lastValidLatLng != null) {
			// Zoom level 14 frames the nearby streets around the last known position.
			CameraUpdate location = CameraUpdateFactory.newLatLngZoom(lastValidLatLng, 14);
			mMap.animateCamera(location);
		}
 	}

	public void setLastValidLatLng(){
		Location location = null;
		LocationManager locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Picks the best enabled provider with no requirements set; its last fix may be old or
		// absent.
		String provider = locManager.getBestProvider(new Criteria(), true);
		try {
			location = locManager.getLastKnownLocation( provider );
		} catch (SecurityException se){
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (location != null ){
			double lat = location.getLatitude();
			// The device position goes to setLat and setLong, apart from the shop position set by
			// a tap.
			Common.appPreference.setLat(lat);
			double lng = location.getLongitude();
			Common.appPreference.setLong(lng);
			lastValidLatLng = new LatLng(lat, lng);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// The screen closes only on Yes; No just dismisses the dialog.
			new AlertDialog.Builder(this)
	        .setTitle("Really Exit?")
	        .setMessage("Are you sure you want to exit?")
	        .setNegativeButton(android.R.string.no, null)
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

	    	public void onClick(DialogInterface arg0, int arg1) {
	    		finish();
	        }
	    	}).create().show();
		} catch (Exception e){
			Common.writeLogToFile(5, TAG, "Exception in LocationChanged" + e.getMessage());
		}
 	}

	private void updateMap(boolean autoRemove, LatLng userLatLng, String userName) {
		// When autoRemove is true every earlier marker is removed before the new one is added.
		if (autoRemove)
			mMap.clear();
		// A null position adds nothing.
		if (userLatLng != null)
			mMap.addMarker(new MarkerOptions().position(userLatLng).title(userName));
	}
}
