/*
 * Looks up the user's city on a background thread: it takes the newest cached fix among enabled
 * providers, reverse-geocodes it with a Chinese locale and stores the locality in MyApplication;
 * no fresh fix is requested.
 */
package com.torverex.amihui.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.torverex.amihui.common.MyApplication;

import java.util.List;
import java.util.Locale;

/**
 * Finds the user's city: the last known location, turned into a locality by the Geocoder, is kept
 * in MyApplication.
 */
public class LBSLocationUtils {
	private static final String TAG = "LBSLocationUtils";

	public void initLocation(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					Location location = null;
					// getProviders(true) lists only enabled providers; the loop keeps the fix with
					// the latest timestamp.
					for (String provider : lm.getProviders(true)) {
						Location last = lm.getLastKnownLocation(provider);
						if (last != null && (location == null || last.getTime() > location.getTime())) {
							location = last;
						}
					}
					// With no cached fix on any provider, the stored city stays as it was.
					if (location == null) {
						return;
					}
					List<Address> addresses = new Geocoder(context, Locale.CHINA)
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
						MyApplication._instance.setLocalCity(addresses.get(0).getLocality());
					}
				} catch (Exception e) {
					// Failures such as a missing location permission or a geocoder I/O error are
					// only logged at debug level.
					Log.d(TAG, "定位失败 " + e);
				}
			}
		}).start();
	}
}
