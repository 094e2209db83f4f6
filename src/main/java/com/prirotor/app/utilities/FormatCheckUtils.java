package com.prirotor.app.utilities;

import android.util.Patterns;

/**
 * Format checks of what the user types and of the device hotspots' network names.
 */
public class FormatCheckUtils {

    private static final String PHONE_PATTERN = "\\+?[0-9]{6,15}";

    public static boolean isEmailVaild(String mail) {
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    public static boolean isPhoneLegal(String phone) {
        return phone.matches(PHONE_PATTERN);
    }

    /* the FAT model's hotspot */
    public static boolean isPrirotorVaild(String ssid) {
        return ssid.contains("SB-FAT");
    }

    /* the FLAT model's hotspots */
    public static boolean isPrirotor2Vaild(String ssid) {
        return ssid.contains("S-F") || ssid.contains("SB-FLAT") || ssid.contains("Prirotor FLAT");
    }

    /* the newer FLAT hotspots */
    public static boolean isPrirotor3Vaild(String ssid) {
        return ssid.contains("FLAT_") || ssid.contains("FLT1_");
    }
}
