/*
 * Reads device fields for the ad request from the given Context: last location, Android id, SIM
 * operator, brand and model. The IMEI, MAC and custom id come back empty. Each string method
 * returns "" rather than null where the platform gives nothing, except brand and model, which
 * return Build's values.
 */
package com.tencent.klevin.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device info service (ServiceRouter) that fills the ad request's device fields.
 */
public class DeviceInfoProvider {

    private final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    /** Last known location of any enabled provider, when the app holds a location permission. */
    public Location getLastLocation() {
        // Either the coarse or the fine permission is enough; with neither, no provider is asked.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Providers are tried in the order the LocationManager lists them, and the first one
            // with a stored fix wins. The result is therefore not the newest fix across providers.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (RuntimeException e) {
            // 无定位服务或权限被撤销
        }
        // Also reached after a caught exception, so callers see null for no permission, no fix and
        // failure alike.
        return null;
    }

    // IMEI、MAC 与自定义 id：应用读不到，也没有设置它们的入口，留空
    public String getImei() {
        return "";
    }

    public String getMacAddress() {
        return "";
    }

    public String getCustomId() {
        return "";
    }

    public String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives "", just as a null operator does.
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }
}
