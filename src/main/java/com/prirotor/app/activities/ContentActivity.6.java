package com.prirotor.app.activities;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.prirotor.app.R;

public class ContentActivity extends AppCompatActivity {
    SelectDeviceAdapter mContentSDAdapter;

    private boolean isPause = false;

    TextView mStatusView;
    int checkShowType;

    /**
     * The PM tables treat speeds 1 and 2 differently from speeds 3 to 5.
     */
    int mSpeedValueInt = 1;
    int mPM2dot5Int = 1;
    int mPM1Int = 0;
    int vocInt = 0;
    int co2Int = 0;
    /**
     * Only 0 is treated as off. Any other value counts as on.
     */
    int isOpen = 0;
    int spinner_p;

    private int textColor;
    private int textColorDark;

    /**
     * After checkStatusShow this holds the reading for the selected type, or -1 when isOpen is 0,
     * except for type 4, which leaves it untouched.
     */
    int paramsInt;

    /**
     * Rebuilds the status text and image for the reading chosen by checkShowType. The result
     * depends on the model of the device at spinner_p, on mSpeedValueInt and on isOpen. In the PM
     * cases getModel(spinner_p) must not return null, because equals is called on its result.
     */
    private void checkStatusShow() {

        // The color is reset on every call and only the no-connect branches override it. This also
        // happens for type 4, which leaves the text itself unchanged.
        mStatusView.setTextColor(getResources().getColor(R.color.white));
        // Values 1 to 4 pick PM1, VOC, CO2 or no update. Any other value, including 0, falls
        // through to the PM2.5 branch.
        switch (checkShowType) {
            default: //PM2.5
                paramsInt = mPM2dot5Int;
                // When isOpen is 0 only paramsInt is set to -1 and no branch below runs, so the
                // status text keeps whatever it showed before, now in white from the reset above.
                // The no-connect branches further down are reached only when the device is on but
                // the reading is negative.
                if (isOpen == 0) {
                    paramsInt = -1;
                } else if (mContentSDAdapter.getModel(spinner_p).equals("A") ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 5) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 5)) {
                    // The "auto" table applies to model "A" at any speed, and to "S" or "O" at
                    // speeds 3 to 5. Bounds are strict, so 150 gives level 13 and 151 gives level
                    // 14, while 5 gives level 1. There is no negative case here: any value up to
                    // 5, including negatives, shows level 1.
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm25_status_auto_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm25_status_auto_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm25_status_auto_12, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm25_status_auto_11, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm25_status_auto_10, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm25_status_auto_9, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm25_status_auto_8, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm25_status_auto_7, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm25_status_auto_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm25_status_auto_5, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm25_status_auto_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm25_status_auto_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm25_status_auto_2, R.drawable.prirotor_fox_2);
                    } else {
                        setImageProcess(R.string.content_pm25_status_auto_1, R.drawable.prirotor_fox_1);
                    }
                } else if ((mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 2)) {
                    // The "low" table applies to "M", "O" or "S" at speeds 1 and 2. It uses the
                    // same bounds as the auto table, but a negative reading shows the no-connect
                    // text instead of level 1.
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm25_status_low_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm25_status_low_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm25_status_low_12, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm25_status_low_11, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm25_status_low_10, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm25_status_low_9, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm25_status_low_8, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm25_status_low_7, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm25_status_low_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm25_status_low_5, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm25_status_low_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm25_status_low_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm25_status_low_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm25_status_low_1, R.drawable.prirotor_fox_1);
                    } else {
                        // This branch uses textColor, while the no-connect branches in the high
                        // table and in both PM1 tables use textColorDark.
                        mStatusView.setTextColor(textColor);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                } else {
                    // Every other combination lands in the "high" table, for example "M" at speed
                    // 3 or higher, or any model string not tested above. A speed outside 1 to 5
                    // also ends up here unless the model is "A".
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm25_status_high_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm25_status_high_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm25_status_high_12, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm25_status_high_11, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm25_status_high_10, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm25_status_high_9, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm25_status_high_8, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm25_status_high_7, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm25_status_high_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm25_status_high_5, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm25_status_high_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm25_status_high_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm25_status_high_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm25_status_high_1, R.drawable.prirotor_fox_1);
                    } else {
                        mStatusView.setTextColor(textColorDark);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                }

                break;
            case 1: //PM1
                paramsInt = mPM1Int;
                // The PM1 tables use the same bounds as PM2.5 but reach fox_9 sooner. Anything
                // above 58 shows fox_9 here, while PM2.5 needs a value above 99.
                if (isOpen == 0) {
                    paramsInt = -1;
                } else if (mContentSDAdapter.getModel(spinner_p).equals("A") ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 5) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 3) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 4) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 5)) {
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm1_status_auto_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm1_status_auto_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm1_status_auto_12, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm1_status_auto_11, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm1_status_auto_10, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm1_status_auto_9, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm1_status_auto_8, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm1_status_auto_7, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm1_status_auto_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm1_status_auto_5, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm1_status_auto_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm1_status_auto_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm1_status_auto_2, R.drawable.prirotor_fox_2);
                    } else {
                        setImageProcess(R.string.content_pm1_status_auto_1, R.drawable.prirotor_fox_1);
                    }
                } else if ((mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("M") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("O") && mSpeedValueInt == 2) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 1) ||
                        (mContentSDAdapter.getModel(spinner_p).equals("S") && mSpeedValueInt == 2)) {
                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm1_status_low_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm1_status_low_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm1_status_low_12, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm1_status_low_11, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm1_status_low_10, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm1_status_low_9, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm1_status_low_8, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm1_status_low_7, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm1_status_low_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm1_status_low_5, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm1_status_low_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm1_status_low_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm1_status_low_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm1_status_low_1, R.drawable.prirotor_fox_1);
                    } else {
                        mStatusView.setTextColor(textColorDark);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                } else {

                    if (paramsInt > 150) {
                        setImageProcess(R.string.content_pm1_status_high_14, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 99) {
                        setImageProcess(R.string.content_pm1_status_high_13, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 70) {
                        setImageProcess(R.string.content_pm1_status_high_12, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 64) {
                        setImageProcess(R.string.content_pm1_status_high_11, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 58) {
                        setImageProcess(R.string.content_pm1_status_high_10, R.drawable.prirotor_fox_9);
                    } else if (paramsInt > 53) {
                        setImageProcess(R.string.content_pm1_status_high_9, R.drawable.prirotor_fox_8);
                    } else if (paramsInt > 47) {
                        setImageProcess(R.string.content_pm1_status_high_8, R.drawable.prirotor_fox_7);
                    } else if (paramsInt > 41) {
                        setImageProcess(R.string.content_pm1_status_high_7, R.drawable.prirotor_fox_6);
                    } else if (paramsInt > 35) {
                        setImageProcess(R.string.content_pm1_status_high_6, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 23) {
                        setImageProcess(R.string.content_pm1_status_high_5, R.drawable.prirotor_fox_5);
                    } else if (paramsInt > 15) {
                        setImageProcess(R.string.content_pm1_status_high_4, R.drawable.prirotor_fox_4);
                    } else if (paramsInt > 10) {
                        setImageProcess(R.string.content_pm1_status_high_3, R.drawable.prirotor_fox_3);
                    } else if (paramsInt > 5) {
                        setImageProcess(R.string.content_pm1_status_high_2, R.drawable.prirotor_fox_2);
                    } else if (paramsInt > -1) {
                        setImageProcess(R.string.content_pm1_status_high_1, R.drawable.prirotor_fox_1);
                    } else {
                        mStatusView.setTextColor(textColorDark);
                        mStatusView.setText(getString(R.string.content_gui_no_connect));
                    }
                }
                break;
            case 2: //VOC
                paramsInt = vocInt;
                // The VOC image is set before isOpen is checked, so a device that is off still
                // shows the VOC level. A negative reading matches no branch and leaves the
                // previous text and image in place.
                if (paramsInt > 320) {
                    setImageProcess(R.string.content_voc_iaq_high_6, R.drawable.prirotor_fox_7);
                } else if (paramsInt > 250) {
                    setImageProcess(R.string.content_voc_iaq_high_5, R.drawable.prirotor_fox_6);
                } else if (paramsInt > 220) {
                    setImageProcess(R.string.content_voc_iaq_high_4, R.drawable.prirotor_fox_5);
                } else if (paramsInt > 160) {
                    setImageProcess(R.string.content_voc_iaq_high_3, R.drawable.prirotor_fox_4);
                } else if (paramsInt > 100) {
                    setImageProcess(R.string.content_voc_iaq_high_2, R.drawable.prirotor_fox_3);
                } else if (paramsInt > -1) {
                    setImageProcess(R.string.content_voc_iaq_high_1, R.drawable.prirotor_fox_2);
                }

                // The -1 is applied only after the image is chosen, so it changes the stored
                // paramsInt but not what is displayed.
                if (isOpen == 0) {
                    paramsInt = -1;
                }
                break;
            case 3: //CO2
                paramsInt = co2Int;
                // CO2 bounds are inclusive (>=), unlike the strict PM and VOC bounds: 550 gives
                // level 2 and 549 gives level 1. Any value below 550, including a negative one,
                // shows level 1.
                if (paramsInt >= 7000) {
                    setImageProcess(R.string.content_co2_high_10, R.drawable.prirotor_fox_9);
                } else if (paramsInt >= 5000) {
                    setImageProcess(R.string.content_co2_high_9, R.drawable.prirotor_fox_8);
                } else if (paramsInt >= 4166) {
                    setImageProcess(R.string.content_co2_high_8, R.drawable.prirotor_fox_7);
                } else if (paramsInt >= 2500) {
                    setImageProcess(R.string.content_co2_high_7, R.drawable.prirotor_fox_6);
                } else if (paramsInt >= 1500) {
                    setImageProcess(R.string.content_co2_high_6, R.drawable.prirotor_fox_5);
                } else if (paramsInt >= 1000) {
                    setImageProcess(R.string.content_co2_high_5, R.drawable.prirotor_fox_5);
                } else if (paramsInt >= 850) {
                    setImageProcess(R.string.content_co2_high_4, R.drawable.prirotor_fox_4);
                } else if (paramsInt >= 650) {
                    setImageProcess(R.string.content_co2_high_3, R.drawable.prirotor_fox_3);
                } else if (paramsInt >= 550) {
                    setImageProcess(R.string.content_co2_high_2, R.drawable.prirotor_fox_2);
                } else {
                    setImageProcess(R.string.content_co2_high_1, R.drawable.prirotor_fox_1);
                }

                // As with VOC, the display has already been updated, so this only marks paramsInt
                // as off.
                if (isOpen == 0) {
                    paramsInt = -1;
                }
                break;
            // paramsInt also keeps its previous value for this type.
            case 4: // status text is left unchanged
                break;
        }
    }

    final Handler setConListHandler;
    final Runnable setConListRunnable;


    @Override
    protected void onPause() {
        super.onPause();
        // Set on every pause and never cleared in the code shown here.
        isPause = true;
        // Drops any queued run of the runnable so it does not execute while the activity is
        // paused. Without this, each pause and resume cycle would add one more post to the queue.
        setConListHandler.removeCallbacks(setConListRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the runnable once on each resume, which pairs with the removal in onPause. isPause
        // is not cleared here.
        setConListHandler.post(setConListRunnable);
    }
}
