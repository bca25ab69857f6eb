/*
 * Takes a device snapshot when constructed: the newest known location, device id, model, OS
 * versions, screen pixels, country, language, timezone, carrier and MCC/MNC codes. toJson adds
 * network details read at call time (manufacturer, WAP flag, cell id, network type, proxy
 * settings, tdudid) and serializes everything through JsonBuilder into one JSON object string. The
 * public fields can be read or overwritten between construction and toJson.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.util.List;

import org.apache.http.HttpHost;

import com.welritix.android.common.NetworkProfile;

public class DeviceInfo {
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_MOBILE_MODEL = "mobileModel";
    private static final String KEY_OS_SDK_VERSION = "osSdkVersion";
    private static final String KEY_LNG = "lng";
    private static final String KEY_LAT = "lat";
    private static final String KEY_PIXEL = "pixel";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_TIMEZONE = "timezone";
    private static final String KEY_OS_VERSION = "osVersion";
    private static final String KEY_SIM_OPERATOR = "simOperator";
    private static final String KEY_NETWORK_OPERATOR = "networkOperator";
    private static final String KEY_MANUFACTURE = "manufacture";
    private static final String KEY_WAP = "wap";
    private static final String KEY_CID = "cid";
    private static final String KEY_NETWORK_TYPE = "networkType";
    private static final String KEY_CARRIER = "carrier";
    private static final String KEY_APN_NAME = "apnName";
    private static final String KEY_APN_OPERATOR = "apnOperator";
    private static final String KEY_APN_PROXY = "apnProxy";
    private static final String KEY_TDUDID = "tdudid";
    
    /**
     * The constructor always replaces these fields, except latitude and longitude, which stay 0.0
     * when no location is found. The timezone default of 8 never survives construction.
     */
    public String deviceId = "";
    public String mobileModel = "";
    public int osSdkVersion = 0;
    public double longitude = 0.0;
    public double latitude = 0.0;
    public String pixel = "";
    public String country = "";
    public String carrier = "";
    public String language = "";
    public int timezone = 8;
    public String osVersion = "";
    public String simOperator = "";
    public String networkOperator = "";
    
    public DeviceInfo() {
        Location location = null;
        List<Location> locations = LocationUtil.getLocations(WelriTixGA.getContext());
        // Keeps the location with the largest getTime(); on a tie the earlier one wins. For times
        // 100, 300, 300 the second entry is kept, and an empty list leaves location null.
        for (Location lo : locations) {
            if (null == location) {
                location = lo;
            } else {
                if (lo.getTime() > location.getTime()) {
                    location = lo;
                }
            }
        }
        
        if (null != location) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
        
        this.deviceId = DeviceUtil.getDeviceId(WelriTixGA.getContext());
        this.mobileModel = PhoneUtil.getMobileModel();
        this.osSdkVersion = PhoneUtil.getOsSdkVersion();
        this.pixel = PhoneUtil.getPixel(WelriTixGA.getContext());
        this.country = PhoneUtil.getCountry();
        this.carrier = NetworkProfile.getNetworkCarrierDisplayName(WelriTixGA.getContext());
        this.language = PhoneUtil.getLanguage();
        this.timezone = PhoneUtil.getTimezone();
        this.osVersion = PhoneUtil.getOsVersion();
        this.networkOperator = NetworkProfile.getNetworkMccMnc(WelriTixGA.getContext());
        this.simOperator = NetworkProfile.getSimMccMnc(WelriTixGA.getContext());
    }
    
    /**
     * The carrier key is looked up again here rather than taken from the carrier field, so it
     * reflects the network at call time, like the other live values below.
     */
    public String toJson() {
        Context context = WelriTixGA.getContext();
        // The proxy may be null, in which case apnName and apnOperator are sent as empty strings.
        HttpHost proxy = NetworkProfile.getProxy();
        JsonBuilder builder = new JsonBuilder(KEY_DEVICE_ID, deviceId);
        builder.put(KEY_MOBILE_MODEL, mobileModel)
               .put(KEY_OS_SDK_VERSION, osSdkVersion)
               .put(KEY_PIXEL, pixel)
               .put(KEY_COUNTRY, country)
               .put(KEY_LANGUAGE, language)
               .put(KEY_TIMEZONE, timezone)
               .put(KEY_OS_VERSION, osVersion)
               .put(KEY_NETWORK_OPERATOR, networkOperator)
               .put(KEY_SIM_OPERATOR, simOperator)
               .put(KEY_LAT, latitude)
               .put(KEY_LNG, longitude)
               .put(KEY_MANUFACTURE, Build.MANUFACTURER)
               .put(KEY_WAP, NetworkProfile.isWap(context))
               .put(KEY_CID, PhoneUtil.getCellId(context))
               .put(KEY_CARRIER, NetworkProfile.getNetworkCarrierDisplayName(context))
               .put(KEY_NETWORK_TYPE, NetworkProfile.getNetworkType(context))
               .put(KEY_APN_NAME, null == proxy ? "" : proxy.getSchemeName())
               .put(KEY_APN_OPERATOR, null == proxy ? "" : proxy.getSchemeName())
               .put(KEY_APN_PROXY, NetworkProfile.hasNetworkProxy())
               .put(KEY_TDUDID, IdUtil.getTdudid(context));
        return builder.toJson();
    }
}
