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

    void fragmentDetect(int rssi, int assistant_power);

    void fragmentShare(int sharestatus, String ssid);

    void fragmentShare(int sharestatus, String ssid, String pin, String username, String ssid2, String topic);

    void fragmentStep(int step, int type);

    void fragmentWIFIChoose(int status, String ssid);

    void fragmentWIFIPWD(String ssid, int type, String status);

    void fragmentWIFIStart(String ssid, int type);

    void fragmentWIFIConnecting(String status, String pointssid, int allsteps, String username);
}
