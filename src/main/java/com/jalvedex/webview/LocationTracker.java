package com.jalvedex.webview;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A process-wide singleton that keeps one best Location and pushes each improvement to the
 * registered ResourceConsumers. Registering a consumer seeds the estimate from every enabled
 * provider's last known fix and requests continuous updates. Unregistering the last consumer
 * removes those updates. pause moves a registered consumer to a paused list, and resume
 * re-registers only consumers found there. Addresses are looked up through the Geocoder for a
 * given fix.
 */
public final class LocationTracker implements LocationListener {
	private static LocationTracker instance = new LocationTracker();

	public static LocationTracker getInstance() {
		return instance;
	}
    private Location bestLocation;
    private ArrayList<ResourceConsumer> listeners;
    private ArrayList<ResourceConsumer> pausedListeners;

    public LocationTracker() {
    	listeners = new ArrayList<ResourceConsumer>(4);
    	pausedListeners = new ArrayList<ResourceConsumer>(4);
	}

    /**
     * A null location is ignored. Otherwise the fix is stored and every listener is notified in
     * list order.
     */
    private void onBestLocationChanged(Location location) {
        if (location != null) {
            bestLocation = location;
            location.getLatitude();
            location.getLongitude();
            for (int i = 0; i < listeners.size(); i++) {
            	ResourceConsumer r = listeners.get(i);
            	r.onBestLocation(location);
            }
        }
    }

    /**
     * Returns "" when the geocoder finds no result or throws IOException. For a result with
     * maximum line index 1 and lines "A" and "B" it returns "A, B". A maximum index of -1 yields
     * "" because the loop never runs.
     */
    public final String getAddress(Location location) {
    	Geocoder geocoder = new Geocoder(SocialManager.getInstance().getApplicationContext(), Locale.getDefault());
        String address = "";
        try {
            List<Address> addList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addList.isEmpty()) {
                return address;
            }

            // joins every address line, the last index included
            int maxAddr = addList.get(0).getMaxAddressLineIndex();
            for (int i = 0; i <= maxAddr; i++) {
                address += addList.get(0).getAddressLine(i);
                if (i != maxAddr)
                    address += ", ";
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Returns "" until some fix has been accepted.
     */
    public final String getCurrentAddress() {
        return bestLocation != null ? this.getAddress(bestLocation) : "";
    }

    public final Location getPosition() {
    	return bestLocation;
    }

    /**
     * Every provider update goes through the same acceptance rules as the seeded fixes.
     */
    public final void onLocationChanged(Location location) {
        this.updateLocation(location);
    }

    /**
     * Tells the user through a toast when a provider is turned off; enabling a provider or a
     * status change does nothing.
     */
    public final void onProviderDisabled(String provider) {
    	ViewUtils.toast(LocalStrings.getString("tip.gps.disabled"), false);
    }

    public final void onProviderEnabled(String provider) {

    }

    public final void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * The consumer is recorded as paused only if it is currently registered and not already
     * paused. It is unregistered in every case.
     */
    public final void pause(ResourceConsumer r) {
    	if (listeners.indexOf(r) != -1 && pausedListeners.indexOf(r) == -1) {
    		pausedListeners.add(r);
    	}
    	unregister(r);
    }

    /**
     * A second registration of the same consumer returns at once. Otherwise resumeMyLocation is
     * called before the seeding, and each enabled provider's last known fix is fed through
     * updateLocation, which ignores null. Updates are then requested with zero minimum time and
     * distance.
     */
    public final synchronized void register(ResourceConsumer r) {
    	if (listeners.indexOf(r) != -1) {
    		return ;
    	}
    	if (pausedListeners.indexOf(r) != -1) {
    		pausedListeners.remove(r);
    	}
    	listeners.add(r);

        LocationManager locationManager = (LocationManager) SocialManager.getInstance()
        						.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        r.resumeMyLocation();
        List<String> providers = locationManager.getProviders(true);
        for (int i = 0; i < providers.size(); i++) {
        	String providerName = providers.get(i);
        	if (locationManager.isProviderEnabled(providerName)) {
        		Location location = locationManager.getLastKnownLocation(providerName);
        		updateLocation(location);
        	}
        	locationManager.requestLocationUpdates(providerName, 0, 0, this);
        }
    }

    /**
     * Consumers that were never paused are not started by resume.
     */
    public final void resume(ResourceConsumer r) {
    	if (pausedListeners.indexOf(r) != -1) {
    		this.register(r);
    	}
    }

    /**
     * Location updates stop only when the listener list becomes empty. Any failure while removing
     * them is swallowed.
     */
    public final synchronized void unregister(ResourceConsumer r) {
    	listeners.remove(r);
    	try {
    		if (listeners.isEmpty()) {
    			LocationManager locationManager = (LocationManager) SocialManager.getInstance()
    							.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    			locationManager.removeUpdates(this);
    		}
    	} catch (Exception e) {}
    }

    /**
     * Both age checks use five minutes, 300000 ms. A best fix of 50 m taken 10 minutes ago,
     * followed by a fix of 80 m taken 1 minute ago, is replaced through the staleness branch. A
     * new fix older than five minutes is accepted only when there is no best fix yet.
     */
    private void updateLocation(Location location) {
        if ((location != null) && (this.bestLocation == null)) {
            this.onBestLocationChanged(location);
        } else if (location != null) {
            long currentTime = new Date().getTime();
            long timeDelta = currentTime - location.getTime();
            long lastDelta = currentTime - this.bestLocation.getTime();
            boolean isNewer = timeDelta <= 1000 * 60 * 5;
            boolean isBestRecent = lastDelta <= 1000 * 60 * 5;
            boolean isAccurate = location.hasAccuracy();

            boolean isMoreAccurate = false;
            if (!this.bestLocation.hasAccuracy() && isAccurate) {
                isMoreAccurate = true;
            } else if (this.bestLocation.hasAccuracy()) {
                isMoreAccurate = isAccurate && (location.getAccuracy() <= bestLocation.getAccuracy());
            }
            // take a recent fix that is at least as accurate, or any recent fix once the current one is stale
            boolean useBetterLocation = isAccurate && isMoreAccurate && isNewer;
            if (useBetterLocation) {
                this.onBestLocationChanged(location);
            } else {
                if (isNewer && !isBestRecent) {
                    this.onBestLocationChanged(location);
                }
            }
        }
    }
}
