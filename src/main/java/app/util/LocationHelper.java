/*
 * Reads a last known position from the network and GPS location providers when the constructor is
 * told location is enabled, and turns it into a SignatureLocationDTO. The constructor gets the
 * LocationManager and, if enabled, checkProviders queries each enabled provider, registering this
 * listener for updates and storing that provider's last fix. getSignatureLocation prefers the GPS
 * fix over the network fix, falls back to "n/a" values, and returns null when location is
 * disabled. release removes the registered updates, and the listener callbacks do nothing.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import validatedid.android.DTOs.SignatureLocationDTO;

public class LocationHelper implements LocationListener {

    /**
     * Last fix read from the GPS provider; it stays null until checkProviders reads one, or when
     * the provider has none.
     */
    private Location gpsLocation;
    private Location networkLocation;

    private LocationManager locationManager;

    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    /**
     * Set only in the constructor; when false, no provider is queried and getSignatureLocation
     * returns null.
     */
    private boolean locationEnabled = false;
    private Activity activity;


    /**
     * Any exception while getting the location service or checking providers is swallowed, leaving
     * the fixes null so getSignatureLocation reports "n/a".
     */
    public LocationHelper(Activity activity, boolean locationEnabled) {
        this.activity = activity;
        this.locationEnabled = locationEnabled;
        try {
            locationManager =
                    (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

            if (locationEnabled)
                checkProviders();

        } catch (Exception e) {

        }
    }

    private Location requestLastKnownLocation(String provider) {
        // On API 23 and later the request is made only when neither fine nor coarse permission is
        // granted; the request is asynchronous, so the calls below still run at once and may throw
        // a SecurityException, which checkProviders catches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        }
        // Registers this object for updates every 60 s or 10 m, until release. The callbacks are
        // empty, so only the last known fix read below is ever kept.
        locationManager.requestLocationUpdates(
                provider,
                60000,
                10, this
        );
        // Null when the provider has no cached fix.
        return locationManager.getLastKnownLocation(provider);
    }

    /**
     * GPS is checked first, so a GPS fix wins even when a network fix also exists.
     */
    private Location getBestLastLocation() {
        if (gpsLocation != null) return gpsLocation;
        if (networkLocation != null) return networkLocation;
        return null;
    }

    private void checkProviders() {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        networkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off, both fixes stay null and getSignatureLocation reports "n/a".
        if (!gpsEnabled && !networkEnabled) {
            // no provider is enabled
            return;
        } else {

            // Each provider is read in its own try, so a failure on the network provider still
            // lets the GPS provider be read.
            if (networkEnabled) {
                try {
                    networkLocation = requestLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }catch(Exception e){

                }
            }
            if (gpsEnabled) {
                try {
                    gpsLocation = requestLastKnownLocation(LocationManager.GPS_PROVIDER);

                }catch(Exception e){

                }
            }
        }
    }

    public SignatureLocationDTO getSignatureLocation() {
        if (locationEnabled) {
            Location bestLastLocation = getBestLastLocation();
            SignatureLocationDTO sigLocation = null;
            if (bestLastLocation != null) {
                // Coordinates become strings through String.valueOf, so 41.38 and 2.17 become
                // "41.38" and "2.17", with the provider name as the third field.
                sigLocation = new SignatureLocationDTO(String.valueOf(bestLastLocation.getLatitude()), String.valueOf(bestLastLocation.getLongitude()), bestLastLocation.getProvider());
            } else {
                sigLocation = new SignatureLocationDTO("n/a", "n/a", "n/a");
            }
            return sigLocation;
        }else{
            return null;
        }
    }
    /**
     * Stops the updates registered while the providers were checked.
     */
    public void release() {
        locationManager.removeUpdates(this);
    }

    /**
     * These four callbacks exist so this object satisfies LocationListener and can be passed to
     * requestLocationUpdates.
     */
    public void onLocationChanged(Location location) {}
    public void onProviderDisabled(String provider) {}
    public void onProviderEnabled(String provider) {}
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
