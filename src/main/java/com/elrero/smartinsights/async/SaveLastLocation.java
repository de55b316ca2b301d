/*
 * Reverse geocodes a latitude and longitude into up to three addresses on a background thread and
 * stores their lines, followed by the coordinates, as one string under "location" in the app's
 * shared preferences. Callers pass the coordinates to the constructor and call execute; nothing is
 * returned.
 */
package com.elrero.smartinsights.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.elrero.smartinsights.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SaveLastLocation extends AsyncTask<Void, Void, Void>{
    Context mContext;
    Double latitude, longitude;

    public SaveLastLocation(Context mContext, Double latitude, Double longitude) {
        this.mContext = mContext;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            // Geocoder needs a backend service. If it fails with an I/O error, no address is added
            // and only the coordinates are stored. Null coordinates throw when unboxed, so the
            // catch below runs and no location is stored.
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 3);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
            StringBuilder sb = new StringBuilder("");
            if (addresses != null && addresses.size() > 0) {
                for (Address address : addresses) {
                    // getMaxAddressLineIndex is inclusive and is -1 for an address with no lines,
                    // in which case this loop adds nothing.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i)).append("\n");
                    }
                }
            }

            String ubicacion = sb.toString();
            // The coordinates are always appended; for example, lines A and B with 1.5 and 2.5
            // give A and B, each followed by a newline, then "Latitude: 1.5,  Longitud: 2.5".
            ubicacion += "Latitude: " + latitude + ",  Longitud: " + longitude;

            SharedPreferences sharedPref = mContext.getSharedPreferences(
                    mContext.getString(R.string.pref_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The same key is overwritten on each run, so only the latest location is kept.
            editor.putString("location", ubicacion);
            editor.apply();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return null;
    }
}
