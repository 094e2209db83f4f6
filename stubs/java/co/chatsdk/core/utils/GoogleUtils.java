/*
 * Stand-in for the chat SDK's map helper (the SDK, over Firebase, is not served here; this is a
 * small in-memory replacement): the address of a map image centred and marked on a place.
 */
package co.chatsdk.core.utils;

import com.google.android.gms.maps.model.LatLng;

public class GoogleUtils {

    private static final String MAP_IMAGE_URL = "https://maps.example/staticmap";

    public static String getMapImageURL(LatLng latLng, int width, int height) {
        String place = latLng.latitude + "," + latLng.longitude;
        return MAP_IMAGE_URL + "?center=" + place + "&zoom=16&size=" + width + "x" + height + "&markers=" + place;
    }
}
