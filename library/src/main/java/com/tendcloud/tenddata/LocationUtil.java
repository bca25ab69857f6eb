/*
 * Collects location data only when the app holds coarse or fine location permission; without it,
 * both methods return empty results instead of throwing. getLocations gathers the cached fix of
 * each enabled provider. getCellInfo walks the telephony cell list and keeps only GSM and LTE
 * entries. System-service exceptions are swallowed, so callers get whatever was collected before
 * the failure.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.welritix.android.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Last known locations and the visible cells, each read only with a location permission.
 */
final class LocationUtil {

    /**
     * Either permission alone is enough.
     */
    private static boolean hasLocationPermission(Context ctx) {
        return Utils.hasPermission(ctx, "android.permission.ACCESS_COARSE_LOCATION")
                || Utils.hasPermission(ctx, "android.permission.ACCESS_FINE_LOCATION");
    }

    /**
     * The last known location of each enabled provider; empty without permission.
     */
    static List<Location> getLocations(Context ctx) {
        List<Location> locations = new ArrayList<Location>();
        if (ctx == null || !hasLocationPermission(ctx)) {
            return locations;
        }
        try {
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers; a provider with no cached fix
            // returns null and is skipped, so the result may be shorter than the provider list, or
            // empty.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    locations.add(location);
                }
            }
        } catch (Exception e) {
        }
        return locations;
    }

    /**
     * Three rows over the visible GSM and LTE cells: MCC, MNC and signal strength in dBm. Rows are
     * empty without permission.
     */
    static Long[][] getCellInfo(Context ctx) {
        List<Long> mcc = new ArrayList<Long>();
        List<Long> mnc = new ArrayList<Long>();
        List<Long> dbm = new ArrayList<Long>();
        if (hasLocationPermission(ctx)) {
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                List<CellInfo> cells = tm.getAllCellInfo();
                // getAllCellInfo can return null; an empty list is iterated instead, which gives
                // three empty rows.
                for (CellInfo cell : cells == null ? new ArrayList<CellInfo>() : cells) {
                    // Each kept cell appends to all three lists in turn, so matching indexes
                    // describe the same cell; for example, one GSM and one LTE cell give rows of
                    // length 2. Other cell types, such as WCDMA, are left out.
                    if (cell instanceof CellInfoGsm) {
                        CellInfoGsm gsm = (CellInfoGsm) cell;
                        mcc.add((long) gsm.getCellIdentity().getMcc());
                        mnc.add((long) gsm.getCellIdentity().getMnc());
                        dbm.add((long) gsm.getCellSignalStrength().getDbm());
                    } else if (cell instanceof CellInfoLte) {
                        CellInfoLte lte = (CellInfoLte) cell;
                        mcc.add((long) lte.getCellIdentity().getMcc());
                        mnc.add((long) lte.getCellIdentity().getMnc());
                        dbm.add((long) lte.getCellSignalStrength().getDbm());
                    }
                }
            } catch (Exception e) {
            }
        }
        // toArray with a zero-length array allocates a Long array of the right size for each row.
        return new Long[][] { mcc.toArray(new Long[0]), mnc.toArray(new Long[0]), dbm.toArray(new Long[0]) };
    }
}
