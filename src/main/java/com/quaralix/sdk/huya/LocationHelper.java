package com.quaralix.sdk.huya;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the newest last-known location of the enabled providers. It never requests updates.
 */
public final class LocationHelper {
    public final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Null when no provider has a location. Without a location permission the platform throws
     * SecurityException, which the caller's CachedValue turns into null.
     */
    public final Location getLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
