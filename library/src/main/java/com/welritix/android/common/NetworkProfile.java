/*
 * Reports whether the device is online and what kind of network it uses, and gathers telephony,
 * cell-tower and Wi-Fi details as strings, booleans or JSON arrays. The telephony getters share
 * one static TelephonyManager that each of them creates through init when it is still null, so
 * callers need no setup step. isNetworkConnected first asks ConnectivityManager and, when that
 * gives no answer, falls back to a socket probe that runs at most once per interval and caches its
 * result in static fields. getNetworkInfo builds one Wi-Fi entry and one cellular entry from the
 * other collectors, several of which return null rather than an empty array when they find nothing
 * or lack a permission.
 */
package com.welritix.android.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.net.Socket;
import java.util.BitSet;
import java.util.List;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkProfile {
    /**
     * Shared TelephonyManager, null until init runs; the telephony getters check it and call init
     * lazily, so it is set by whichever of them runs first.
     */
    static TelephonyManager telManager;
    /**
     * Indexed by the integer code from TelephonyManager.getNetworkType(): code 13 gives "LTE", and
     * index 0, "UNKNOWN", is also the fallback when a lookup fails; codes of 16 or more are turned
     * into their number by getPhoneTypeString.
     */
    private static final String[] NETWORK_TYPES = { "UNKNOWN", "GPRS", "EDGE",
            "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA",
            "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP" };

    /**
     * Only fills telManager from the context's system service; it does not check permissions or
     * API level.
     */
    static void init(Context ctx) {
            telManager = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Result of the latest socket probe, returned unchanged by isNetworkConnected while the
     * interval has not passed; it starts false.
     */
    static boolean lastConnectStatus = false;
    /**
     * Five minutes in milliseconds (300000), compared against SystemClock.elapsedRealtime().
     */
    final static long MIN_TRY_INTERVAL = 5 * 60 * 1000;
    /**
     * Starting at minus the interval makes the first check pass: with elapsedRealtime() at 1000,
     * 1000 - (-300000) = 301000, which is greater than 300000, so the first call always probes.
     */
    static long lastTry = -MIN_TRY_INTERVAL;
    /**
     * With the network-state permission, an active network decides the answer with no probe; with
     * no active network it returns false unless the mobile network's state is UNKNOWN, in which
     * case it falls through to the probe. Without the permission every call goes to the probe.
     */
    public static boolean isNetworkConnected(Context context) {

        boolean tryConnect = true;
        if (Utils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            tryConnect = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
            if (activeNet != null) {
                return activeNet.isConnected();
            }
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // An UNKNOWN mobile state is treated as inconclusive, so the socket probe is used; any
            // other state, or no mobile network info at all, means offline.
            if (mobile != null && mobile.getState().equals(NetworkInfo.State.UNKNOWN)) {
                tryConnect = true;
            } else {
                return false;
            }
        }

        // When the last probe is less than the interval old, no new probe runs and the cached
        // result is returned, so a caller can see a value up to five minutes old.
        if (tryConnect && SystemClock.elapsedRealtime() - lastTry > MIN_TRY_INTERVAL) {
            // The time is recorded before connecting, so a failed or slow probe also starts the
            // throttle window.
            lastTry = SystemClock.elapsedRealtime();
            Socket s = null;
            try {
                // When a system proxy is set, the probe connects to the proxy host and port
                // instead of the fixed host.
                HttpHost proxy = getProxy();
                if (proxy != null) {
                    s = new Socket(proxy.getHostName(), proxy.getPort());
                } else {
                    s = new Socket("www.sdk-probe.example", 80);
                }

                // Success here only means the TCP connection was opened; nothing is sent or read.
                lastConnectStatus = true;
            } catch (Exception e) {
                lastConnectStatus = false;
            } finally {
                // The socket is closed whether or not the connect succeeded; errors from close are
                // ignored and do not change the stored result.
                if (s != null) {
                    try {
                        s.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return lastConnectStatus;

    }

    /**
     * Returns false without the network-state permission or an active network; otherwise it
     * reports isAvailable, which can be true while the network is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {

        if (Utils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
            return activeNet != null && activeNet.isAvailable();
        }
        return false;
    }

    /**
     * Makes no permission check of its own; it reports whether the Wi-Fi radio is switched on, not
     * whether it is connected.
     */
    public static boolean isWifiEnabled(Context context) {

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();

    }

    /**
     * True only when the SIM state is READY; it does not look at whether mobile data is on.
     */
    public static boolean isMobileEnabled(Context context) {
        if (telManager == null) {
            init(context);
        }
        return telManager.getSimState() == TelephonyManager.SIM_STATE_READY;

    }

    public static boolean isWifiConnected(Context context) {
        if (Utils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
            // True only when the active network is Wi-Fi and connected, so it is false when Wi-Fi
            // is connected but another network is active.
            return activeNet != null && ConnectivityManager.TYPE_WIFI == activeNet.getType() && activeNet.isConnected();
        }
        return false;
    }

    public static boolean isMobileConnected(Context context) {

        if (telManager == null) {
            init(context);
        }
        // Compares the mobile data state with DATA_CONNECTED, so connecting, suspended and
        // disconnected states all give false.
        return TelephonyManager.DATA_CONNECTED == telManager.getDataState();
    }

    public static boolean hasNetworkProxy() {
        // Uses the static system default proxy host; a null or empty host means no proxy.
        return !TextUtils.isEmpty(android.net.Proxy.getDefaultHost());
    }

    public static org.apache.http.HttpHost getProxy() {
        if (hasNetworkProxy()) {
            return new HttpHost(android.net.Proxy.getDefaultHost(),
                    android.net.Proxy.getDefaultPort());
        }
        return null;
    }

    /**
     * A WAP connection: a mobile data connection that goes through the default proxy.
     */
    public static boolean isWap(Context context) {
        // Any default proxy counts while Wi-Fi is not the active connected network.
        return hasNetworkProxy() && !isWifiConnected(context);
    }

    /**
     * Wi-Fi, or a mobile network of 3G or faster (UMTS and later in NETWORK_TYPES, but 1xRTT and
     * IDEN).
     */
    public static boolean isFastNetwork(Context context) {
        // A connected Wi-Fi network counts as fast without looking at the mobile network type.
        if (isWifiConnected(context)) {
            return true;
        }
        String type = getPhoneNetworkType(context);
        // Only the listed slow types, plus "UNKNOWN", give false; "HSPA" gives true, "EDGE" false,
        // and a numeric string from an unlisted code counts as fast.
        return !(type.equals(NETWORK_TYPES[0]) || type.equals("GPRS") || type.equals("EDGE")
                || type.equals("CDMA") || type.equals("1xRTT") || type.equals("IDEN"));
    }

    public static String getNetworkType(Context context) {
        // Checked first, so this may trigger the throttled socket probe; "OFFLINE" is returned
        // before any Wi-Fi or mobile check.
        if (!isNetworkConnected(context)) {
            return "OFFLINE";
        }
        if (isWifiConnected(context)) {
            return "WIFI";
        }
        return getPhoneNetworkType(context);
    }

    public static String getPhoneNetworkType(Context context) {
        // Returned when the telephony lookup throws, so callers always get a non-null string.
        String typeString = NETWORK_TYPES[0];
        try {
            if (telManager == null) {
                init(context);
            }
            return getPhoneTypeString(telManager.getNetworkType());
        } catch (Exception e) {

        }
        return typeString;
    }

    private static String getPhoneTypeString(int type) {
        // The bounds check keeps new or negative codes from going past the array; code 20 becomes
        // "20".
        return type >= 0 && type < NETWORK_TYPES.length ? NETWORK_TYPES[type]
                : String.valueOf(type);
    }


    /**
     * Returns the network operator's numeric MCC plus MNC string, or null when the telephony call
     * throws.
     */
    public static String getNetworkMccMnc(Context context) {
        try {
            if (telManager == null) {
                init(context);
            }
            return telManager.getNetworkOperator();
        } catch (Exception e) {

        }
        return null;
    }

    public static String getSimMccMnc(Context context) {
        try {
            if (telManager == null) {
                init(context);
            }
            return telManager.getSimOperator();
        } catch (Exception e) {

        }
        return null;
    }
    
    public static String getNetworkCountryIso(Context context) {
        try {
            if (telManager == null) {
                init(context);
            }
            return telManager.getNetworkCountryIso();
        } catch (Exception e) {

        }
        return null;
    }
    
    public static String getSimCountryIso(Context context) {
        try {
            if (telManager == null) {
                init(context);
            }
            return telManager.getSimCountryIso();
        } catch (Exception e) {

        }
        return null;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static String getSimGid1(Context context) {
        // Needs both the phone-state permission and the API level check; otherwise null. This
        // getter has no try block, so exceptions from the call reach the caller.
        if (Utils.hasPermission(context, "android.permission.READ_PHONE_STATE") && Utils.isApiLevelAbove(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            if (telManager == null) {
                init(context);
            }
            return telManager.getGroupIdLevel1();
        }
        return null;
    }

    public static String getNetworkCarrierDisplayName(Context context) {
        try {
            if (telManager == null) {
                init(context);
            }
            return telManager.getNetworkOperatorName();
        } catch (Exception e) {

        }
        return null;
    }

    public static String getSimCarrierDisplayName(Context context) {
        try {
            if (telManager == null) {
                init(context);
            }
            return telManager.getSimOperatorName();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Each of the two entries is built in its own try block, so a JSONException drops only that
     * entry; the method returns null only when both entries are dropped.
     */
    public static JSONArray getNetworkInfo(Context context) {
        final JSONArray networks = new JSONArray();

        try {
            JSONObject wifi = new JSONObject();
            wifi.put("type", "wifi");
            wifi.put("available", NetworkProfile.isWifiEnabled(context));
            wifi.put("connected", NetworkProfile.isWifiConnected(context));
            
            // The nested collectors may return null, and JSONObject.put with a null value removes
            // the key, so a missing list shows up as an absent key, not as JSON null.
            wifi.put("current", NetworkProfile.getCurrentWifiAp(context));
            wifi.put("scannable", NetworkProfile.getCurrentWifiScannable(context));
            wifi.put("configured", NetworkProfile.getCurrentWifiConfig(context));
            networks.put(wifi);
        } catch (JSONException e) {
            //ignore
        }
        
        try {
            JSONObject cellular = new JSONObject();
            cellular.put("type", "cellular");
            cellular.put("available", NetworkProfile.isMobileEnabled(context));
            cellular.put("connected", NetworkProfile.isMobileConnected(context));
            
            cellular.put("current", NetworkProfile.getCurrentBaseStation(context));
            cellular.put("scannable", NetworkProfile.getScannableBaseStations(context));
            networks.put(cellular);
        } catch (JSONException e) {
            //ignore
        }

        return networks.length() > 0 ? networks : null;
    }


    /**
     * With either location permission, builds a single-element array for the serving cell: general
     * operator fields, then IDs taken from the GSM or CDMA cell location. Any other location type,
     * or a null one, adds nothing and gives null, and any exception also gives null.
     */
    public static JSONArray getCurrentBaseStation(Context context) {
        if (Utils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                || Utils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            try {
                if (telManager == null) {
                    init(context);
                }
                CellLocation cellLocation = telManager.getCellLocation();
                JSONArray baseInfoArray = new JSONArray();
                JSONObject baseObj = new JSONObject();

                baseObj.put("type", NetworkProfile.getPhoneNetworkType(context));
                // The "mcc" key holds the full MCC plus MNC string from getNetworkMccMnc, not the
                // country code alone.
                baseObj.put("mcc", NetworkProfile.getNetworkMccMnc(context));
                baseObj.put("operator", NetworkProfile.getNetworkCarrierDisplayName(context));
                baseObj.put("country", NetworkProfile.getNetworkCountryIso(context));
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation location = (GsmCellLocation) cellLocation;
                    if (location != null) {
                        // GSM values are stored under the CDMA-style key names, LAC as systemId
                        // and CID as networkId, so both cell types share one set of keys.
                        baseObj.put("systemId", location.getLac());
                        baseObj.put("networkId", location.getCid());
                        if (Utils.isApiLevelAbove(Build.VERSION_CODES.GINGERBREAD)) {
                            // PSC is added only when the API level check passes; older devices get
                            // no basestationId for GSM.
                            baseObj.put("basestationId", location.getPsc());
                        }
                        baseInfoArray.put(baseObj);
                    }
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation loc = (CdmaCellLocation) cellLocation;
                    if (null != loc) {
                        baseObj.put("systemId", loc.getSystemId());
                        baseObj.put("networkId", loc.getNetworkId());
                        baseObj.put("basestationId", loc.getBaseStationId());
                        // The CDMA base station latitude and longitude are passed on as the raw
                        // integers the platform returns.
                        baseObj.put("location", getCdmaLocationJson(loc.getBaseStationLatitude(),
                                loc.getBaseStationLongitude()));
                        baseInfoArray.put(baseObj);
                    }
                }
                // An empty array is turned into null so callers see no cell rather than an empty
                // list.
                return baseInfoArray.length() > 0 ? baseInfoArray : null;

            } catch (Exception e) {

            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static JSONArray getScannableBaseStations(Context context) {
        if (Utils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                || Utils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
            try {
                if (telManager == null) {
                    init(context);
                }
                JSONArray ret = new JSONArray();

                if (Utils.isApiLevelAbove(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                    List<CellInfo> cellInfos = telManager.getAllCellInfo();
                    if (cellInfos != null) {
                        for (CellInfo cell : cellInfos) {
                            JSONObject cellInfo = new JSONObject();
                            cellInfo.put("registered", cell.isRegistered());
                            cellInfo.put("ts", cell.getTimeStamp());
                            
                            // -1 marks a field that the cell type did not fill; such fields are
                            // left out of the JSON, so a GSM cell, which sets no baseId, has no
                            // basestationId key.
                            int sysId = -1, netId = -1, baseId = -1, mcc = -1, mnc = -1;
                            CellSignalStrength sig = null;
                            String type = null;
                            // Each known cell type maps its own identifiers onto the shared keys;
                            // for example LTE puts TAC in systemId, PCI in networkId and CI in
                            // basestationId.
                            if (cell instanceof CellInfoGsm) {
                                type = "GSM";
                                final CellInfoGsm gsmCell = (CellInfoGsm) cell;
                                final CellIdentityGsm identity = gsmCell.getCellIdentity();
                                sysId = identity.getLac();
                                netId = identity.getCid();
                                mcc = identity.getMcc();
                                mnc = identity.getMnc();
                                sig = gsmCell.getCellSignalStrength();
                            } else if (cell instanceof CellInfoCdma) {
                                type = "CDMA";
                                final CellInfoCdma cdmaCell = (CellInfoCdma) cell;
                                final CellIdentityCdma identity = cdmaCell.getCellIdentity();
                                sysId = identity.getSystemId();
                                netId = identity.getNetworkId();
                                baseId = identity.getBasestationId();
                                // The CDMA signal object is kept as the generic strength and also
                                // read for the CDMA and EVDO specific values added below.
                                CellSignalStrengthCdma levelCdma = cdmaCell.getCellSignalStrength();
                                sig = levelCdma;
                                cellInfo.put("cdmaDbm", levelCdma.getCdmaDbm());
                                cellInfo.put("cdmaEcio", levelCdma.getCdmaEcio());
                                cellInfo.put("evdoDbm", levelCdma.getEvdoDbm());
                                cellInfo.put("evdoEcio", levelCdma.getEvdoEcio());
                                cellInfo.put("evdoSnr", levelCdma.getEvdoSnr());
                                cellInfo.put("location", getCdmaLocationJson(identity.getLatitude(), identity.getLongitude()));
                            } else if (cell instanceof CellInfoWcdma) {
                                type = "WCDMA";
                                final CellInfoWcdma wcdmaCell = (CellInfoWcdma) cell;
                                final CellIdentityWcdma identity = wcdmaCell.getCellIdentity();
                                sysId = identity.getLac();
                                netId = identity.getCid();
                                baseId = identity.getPsc();
                                mcc = identity.getMcc();
                                mnc = identity.getMnc();
                                sig = wcdmaCell.getCellSignalStrength();
                            } else if (cell instanceof CellInfoLte) {
                                type = "LTE";
                                final CellInfoLte lteCell = (CellInfoLte) cell;
                                final CellIdentityLte identity = lteCell.getCellIdentity();
                                sysId = identity.getTac();
                                netId = identity.getPci();
                                baseId = identity.getCi();
                                mcc = identity.getMcc();
                                mnc = identity.getMnc();
                                sig = lteCell.getCellSignalStrength();
                            }
                            if (sysId != -1) {
                                cellInfo.put("systemId", sysId);
                            }
                            if (netId != -1) {
                                cellInfo.put("networkId", netId);
                            }
                            if (baseId != -1) {
                                cellInfo.put("basestationId", baseId);
                            }
                            if (mcc != -1) {
                                cellInfo.put("mcc", mcc);
                            }
                            if (mnc != -1) {
                                cellInfo.put("mnc", mnc);
                            }
                            // For a cell type not matched above, sig and type both stay null; put
                            // with null removes the key, so such a cell carries only registered
                            // and ts.
                            if (sig != null) {
                                cellInfo.put("asuLevel", sig.getAsuLevel());
                                cellInfo.put("dbm", sig.getDbm());
                            }
                            cellInfo.put("type", type);
                            ret.put(cellInfo);
                        }
                    }
                } else if (Utils.isApiLevelAbove(Build.VERSION_CODES.ECLAIR)) {
                    // The neighbouring-cell entries use "netId" where the other branch uses
                    // "networkId", and store the RSSI value under asuLevel; the network type comes
                    // from the same code table.
                    List<NeighboringCellInfo> cells = telManager.getNeighboringCellInfo();
                    if (cells != null) {
                        for (NeighboringCellInfo cell : cells) {
                            JSONObject cellInfo = new JSONObject();
                            cellInfo.put("systemId", cell.getLac());
                            cellInfo.put("netId", cell.getCid());
                            cellInfo.put("basestationId", cell.getPsc());
                            cellInfo.put("asuLevel", cell.getRssi());
                            cellInfo.put("type", getPhoneTypeString(cell.getNetworkType()));
                            ret.put(cellInfo);
                        }
                    }
                }
                // Returns null both when no cells were reported and when neither API level check
                // passed.
                return ret.length() > 0 ? ret : null;
            } catch (Exception e) {

            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static JSONObject getCdmaLocationJson(int lat, int lng) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lat", lat);
            obj.put("lng", lng);
            obj.put("unit", "qd");
        } catch (Exception e) {

        }
        return obj;
    }

    /**
     * With the Wi-Fi-state permission, lists each saved network with its ID, priority, SSID, BSSID
     * and allowed-algorithm sets. An entry that throws a JSONException is skipped. The result is
     * null when permission is missing, the platform list is null or no entry was built.
     */
    public static JSONArray getCurrentWifiConfig(Context context) {
        if (Utils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            if (networks != null) {
                JSONArray configs = new JSONArray();
                for (WifiConfiguration network : networks) {
                    try {
                        JSONObject config = new JSONObject();
                        config.put("networkId", network.networkId);
                        config.put("priority", network.priority);
                        config.put("ssid", network.SSID);
                        config.put("bassid", network.BSSID);
                        // Each BitSet becomes the list of its set bit positions, or null when no
                        // bit is set, in which case put removes the key.
                        config.put("allowedKeyManagement", toIntArray(network.allowedKeyManagement));
                        config.put("allowedAuthAlgorithms", toIntArray(network.allowedAuthAlgorithms));
                        config.put("allowedGroupCiphers", toIntArray(network.allowedGroupCiphers));
                        config.put("allowedPairwiseCiphers", toIntArray(network.allowedPairwiseCiphers));
                        
                        configs.put(config);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return configs.length() > 0 ? configs : null;
            }
        }
        return null;
    }
    
    /**
     * Describes the connected access point as a one-element array; null without permission, when
     * Wi-Fi is off, or when the connection info or its BSSID is null.
     */
    public static JSONArray getCurrentWifiAp(Context context) {

        if (Utils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                WifiInfo info = wifiManager.getConnectionInfo();
                String connectedBssid = null;
                if (info != null && info.getBSSID() != null) {
                    connectedBssid = info.getBSSID();
                    JSONArray aps = new JSONArray();
                    JSONObject ap = new JSONObject();
                    try {
                        ap.put("ssid", info.getSSID());
                        ap.put("bssid", connectedBssid);
                        ap.put("level", info.getRssi());
                        ap.put("hidden", info.getHiddenSSID());
                        // The IP and the DHCP fields below are stored as the packed integers the
                        // platform returns, not as dotted strings.
                        ap.put("ip", info.getIpAddress());
                        ap.put("speed", info.getLinkSpeed());
                        ap.put("networkId", info.getNetworkId());
                        ap.put("mac", info.getMacAddress());
                        
                        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                        if (dhcpInfo != null) {
                            JSONObject dhcp = new JSONObject();
                            dhcp.put("dns1", dhcpInfo.dns1);
                            dhcp.put("dns2", dhcpInfo.dns2);
                            dhcp.put("gw", dhcpInfo.gateway);
                            dhcp.put("ip", dhcpInfo.ipAddress);
                            dhcp.put("mask", dhcpInfo.netmask);
                            dhcp.put("server", dhcpInfo.serverAddress);
                            dhcp.put("leaseDuration", dhcpInfo.leaseDuration);
                            ap.put("dhcp", dhcp);
                        }
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The access point object is added even when a put above threw, so it may lack
                    // later keys such as dhcp.
                    aps.put(ap);
                    return aps;
                }
            }
        }

        return null;
    }

    /**
     * Returns the latest stored scan results without starting a new scan; unlike the other
     * collectors it returns an empty array, not null, when the result list is empty.
     */
    public static JSONArray getCurrentWifiScannable(Context context) {
        if (Utils.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                List<ScanResult> result = wifiManager.getScanResults();
                if (result != null) {
                    JSONArray wifiAps = new JSONArray();
                    for (ScanResult scan : result) {
                        JSONObject ap = new JSONObject();
                        try {
                            ap.put("bssid", scan.BSSID);
                            ap.put("ssid", scan.SSID);
                            ap.put("level", scan.level);
                            ap.put("freq", scan.frequency);
                            ap.put("capabilities", scan.capabilities);
                            // The timestamp is added only when the API level check passes.
                            if (Utils.isApiLevelAbove(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                                ap.put("ts", scan.timestamp);
                            }
                            wifiAps.put(ap);
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        }
                        
                    }
                    return wifiAps;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Lists the positions of the set bits in ascending order, for example bits 0 and 2 give [0,2];
     * a null or empty BitSet gives null.
     */
    private static JSONArray toIntArray(BitSet bitset) {
    	int size = bitset == null ? 0 : bitset.cardinality();
    	int i = 0;
    	if (bitset == null || size < 1) {
    		return null;
    	}
    	
    	JSONArray ret = new JSONArray();
        // nextSetBit returns -1 once no set bit remains, which ends the loop; starting each search
        // at i+1 keeps a bit from being read twice.
        for (i = bitset.nextSetBit(0); i >= 0; i = bitset.nextSetBit(i+1)) {
             ret.put(i);
        }
        
        return ret;
    }
}
