package com.tencent.klevin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.IOException;
import java.util.UUID;

/**
 * Keeps the ticket that the ad server hands out in its responses; requests and log uploads carry
 * it signed (SignUtils). A request without a ticket carries the whole device info, which is kept;
 * one with a ticket leaves out the device's identity when it is still the one kept.
 */
public class SspTicketHelper {

    private static SharedPreferences prefs() {
        return SdkManager.getInstance().getContext().getSharedPreferences("klevin_ssp", Context.MODE_PRIVATE);
    }

    /** The saved ticket, "" when there is none. */
    public static String getTicket() {
        return prefs().getString("ticket", "");
    }

    public static void saveTicket(String ticket) {
        prefs().edit().putString("ticket", ticket).apply();
    }

    /** Keeps the device info that a request without a ticket carries. */
    public static void saveDeviceInfo(Sspservice.DeviceComp device) {
        prefs().edit().putString("device", Base64.encodeToString(MessageNano.toByteArray(device), Base64.NO_WRAP)).apply();
    }

    /** The device info without its ids, brand and model when the kept one has the same Android id. */
    public static Sspservice.DeviceComp compactDeviceInfo(Sspservice.DeviceComp device) {
        try {
            String saved = prefs().getString("device", "");
            if (saved.isEmpty() || !Sspservice.DeviceComp.parseFrom(Base64.decode(saved, Base64.NO_WRAP)).dc4.equals(device.dc4)) {
                return device;
            }
        } catch (IOException | IllegalArgumentException e) {
            return device;
        }
        device.dc1 = "";
        device.dc4 = "";
        device.dc5 = "";
        device.dc7 = "";
        device.dc15 = "";
        device.dc16 = "";
        return device;
    }

    public static String newRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
