/*
 * Contract that a hosting activity implements for its screens: title and loading-indicator
 * control, scroll-to-top, and navigation methods that each take the values the screen being opened
 * needs.
 */
package com.prirotor.app.activities;

public interface InteractiveActivity {
    void setActionbarTitle(String title);

    void setAppRunStatus(int status);

    void getLoadingShow();

    void getLoadingHide();

    void getBackToTop();

    void titleShow();

    void titleHide();

    void fragmentHome();

    void fragmentAddDevice();

    void fragmentDetect(int devicePicId, int deviceType);

    void fragmentShare(int deviceId, String deviceName);

    /**
     * Overload that also carries the shared user's name, phone, status and permission. The other
     * form passes only the device id and name.
     */
    void fragmentShare(int deviceId, String deviceName, String sharedName, String sharedPhone, String status, String permission);

    void fragmentStep(int devicePicId, int deviceType);

    void fragmentWIFIChoose(int deviceType, String deviceSSID);

    void fragmentWIFIPWD(String chosenWifi, int deviceType, String deviceSSID);

    void fragmentWIFIStart(String deviceName, int deviceType);

    void fragmentWIFIConnecting(String chosenWifi, String password, int deviceType, String deviceSSID);
}
