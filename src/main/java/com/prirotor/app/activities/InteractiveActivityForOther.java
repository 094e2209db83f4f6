/*
 * Declares the operations a host activity offers to the screens it shows: checking a JSON array,
 * setting the action bar title, hiding the keyboard, showing and hiding a loading indicator, one
 * method for each named screen, reading and storing a long device id, and showing or hiding the
 * title.
 */
package com.prirotor.app.activities;

import org.json.JSONArray;

public interface InteractiveActivityForOther {

    JSONArray checkDetectedJSONArray(JSONArray array);

    void setActionbarTitle(String title);

    void setHideKeyboard();

    void getLoadingShow();

    void getLoadingHide();

    /**
     * None of the screen methods takes an argument or returns a value, so the method that is
     * called is the only way to pick the target screen.
     */
    public void fragmentAbout();

    public void fragmentAccount();

    public void fragmentCustomerChatList();

    public void fragmentDeviceRecord();

    public void fragmentEnvironment();

    public void fragmentId();

    public void fragmentKnowledge();

    public void fragmentKnowledge1();

    public void fragmentKnowledge2();

    public void fragmentKnowledge3();

    public void fragmentKnowledge4();

    public void fragmentKnowledge5();

    public void fragmentKnowledge6();

    public void fragmentKnowledge7();

    public void fragmentLaw();

    public void fragmentOffTime();

    public void fragmentOther();

    public void fragmentRecord();

    public void fragmentService();

    public void fragmentService2();

    public void fragmentServiceChat();

    public void fragmentServiceGuide();

    public void fragmentServiceQuset();

    public void fragmentSetUp();

    public void fragmentSleepingTime();

    public void fragmentStore();

    public void fragmentUltraClear();

    public void fragmentUnitSetting();

    public void fragmentWarranty();

    /**
     * The getter and setter share one long device id; the setter also returns a long, which
     * callers may use.
     */
    long getDeviceID();

    long setDeviceID(long deviceId);

    public void titleShow();

    public void titleHide();

}
