package com.prirotor.app.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import com.prirotor.app.AppPreference;
import com.prirotor.app.utilities.ContextWrapperUtils;
import java.util.Locale;

/**
 * This covers the deprecated updateConfiguration call used below API 17.
 */
@SuppressWarnings("deprecation")
public class ContentActivity extends AppCompatActivity {

    SelectDeviceAdapter mContentSDAdapter;

    @Override
    protected void attachBaseContext(Context base) {
        // The stored value has the form language_country, and an empty string keeps the base
        // context's locale. A non-empty value must contain an underscore, since list[1] is read.
        String str = AppPreference.getLanguage();
        if (!str.equals("")) {
            String[] list = str.split("_");
            if (Build.VERSION.SDK_INT >= 26) {
                super.attachBaseContext(ContextWrapperUtils.wrap(base, new Locale(list[0], list[1])));
            } else {
                Locale locale = new Locale(list[0], list[1]);
                Configuration configuration = new Configuration(base.getResources().getConfiguration());
                // Below API 26 the process-wide default locale is changed too, not only this
                // context.
                Locale.setDefault(locale);
                configuration.setLocale(locale);

                // createConfigurationContext returns a new context and leaves base's resources as
                // they are. The older fallback rewrites base's resources in place.
                if (Build.VERSION.SDK_INT >= 17) {
                    base = base.createConfigurationContext(configuration);
                } else {
                    base.getResources().updateConfiguration(configuration, base.getResources().getDisplayMetrics());
                }
                // attachBaseContext runs before onCreate, so resources loaded later read the
                // localized configuration.
                super.attachBaseContext(base);
            }
        } else {
            super.attachBaseContext(base);
        }
    }

    // Maps the device's filter code ("x00".."x10") to a filter category (0..5).
    public int getValueForFilter(final int position) {
        // mContentSDAdapter must be set before this is called.
        String str = this.mContentSDAdapter.getCFMOrfer(position);
        // 65535 is char's largest value and matches no case below. An unknown code therefore falls
        // to default and returns 0, the same as "000".
        char c = 65535;
        // Each case confirms with equals, so a different string sharing the hash code is not
        // matched.
        switch (str.hashCode()) {
            case 47664:
                if (str.equals("000")) {
                    c = 0;
                    break;
                }
                break;
            case 48656:
                if (str.equals("110")) {
                    c = 52;
                    break;
                }
                break;
            case 49617:
                if (str.equals("210")) {
                    c = 53;
                    break;
                }
                break;
            case 50578:
                if (str.equals("310")) {
                    c = 54;
                    break;
                }
                break;
            case 51539:
                if (str.equals("410")) {
                    c = 55;
                    break;
                }
                break;
            case 52500:
                if (str.equals("510")) {
                    c = 56;
                    break;
                }
                break;
            case 48625:
                if (str.equals("100")) {
                    c = 2;
                    break;
                }
                break;
            case 48626:
                if (str.equals("101")) {
                    c = 7;
                    break;
                }
                break;
            case 48627:
                if (str.equals("102")) {
                    c = 8;
                    break;
                }
                break;
            case 48628:
                if (str.equals("103")) {
                    c = 9;
                    break;
                }
                break;
            case 48629:
                if (str.equals("104")) {
                    c = 10;
                    break;
                }
                break;
            case 48630:
                if (str.equals("105")) {
                    c = 11;
                    break;
                }
                break;
            case 48631:
                if (str.equals("106")) {
                    c = 32;
                    break;
                }
                break;
            case 48632:
                if (str.equals("107")) {
                    c = 33;
                    break;
                }
                break;
            case 48633:
                if (str.equals("108")) {
                    c = 42;
                    break;
                }
                break;
            case 48634:
                if (str.equals("109")) {
                    c = 43;
                    break;
                }
                break;
            case 49586:
                if (str.equals("200")) {
                    c = 3;
                    break;
                }
                break;
            case 49587:
                if (str.equals("201")) {
                    c = 12;
                    break;
                }
                break;
            case 49588:
                if (str.equals("202")) {
                    c = 13;
                    break;
                }
                break;
            case 49589:
                if (str.equals("203")) {
                    c = 14;
                    break;
                }
                break;
            case 49590:
                if (str.equals("204")) {
                    c = 15;
                    break;
                }
                break;
            case 49591:
                if (str.equals("205")) {
                    c = 16;
                    break;
                }
                break;
            case 49592:
                if (str.equals("206")) {
                    c = 34;
                    break;
                }
                break;
            case 49593:
                if (str.equals("207")) {
                    c = 35;
                    break;
                }
                break;
            case 49594:
                if (str.equals("208")) {
                    c = 44;
                    break;
                }
                break;
            case 49595:
                if (str.equals("209")) {
                    c = 45;
                    break;
                }
                break;
            case 50547:
                if (str.equals("300")) {
                    c = 4;
                    break;
                }
                break;
            case 50548:
                if (str.equals("301")) {
                    c = 17;
                    break;
                }
                break;
            case 50549:
                if (str.equals("302")) {
                    c = 18;
                    break;
                }
                break;
            case 50550:
                if (str.equals("303")) {
                    c = 19;
                    break;
                }
                break;
            case 50551:
                if (str.equals("304")) {
                    c = 20;
                    break;
                }
                break;
            case 50552:
                if (str.equals("305")) {
                    c = 21;
                    break;
                }
                break;
            case 50553:
                if (str.equals("306")) {
                    c = 36;
                    break;
                }
                break;
            case 50554:
                if (str.equals("307")) {
                    c = 37;
                    break;
                }
                break;
            case 50555:
                if (str.equals("308")) {
                    c = 46;
                    break;
                }
                break;
            case 50556:
                if (str.equals("309")) {
                    c = 47;
                    break;
                }
                break;
            case 51508:
                if (str.equals("400")) {
                    c = 5;
                    break;
                }
                break;
            case 51509:
                if (str.equals("401")) {
                    c = 22;
                    break;
                }
                break;
            case 51510:
                if (str.equals("402")) {
                    c = 23;
                    break;
                }
                break;
            case 51511:
                if (str.equals("403")) {
                    c = 24;
                    break;
                }
                break;
            case 51512:
                if (str.equals("404")) {
                    c = 25;
                    break;
                }
                break;
            case 51513:
                if (str.equals("405")) {
                    c = 26;
                    break;
                }
                break;
            case 51514:
                if (str.equals("406")) {
                    c = 38;
                    break;
                }
                break;
            case 51515:
                if (str.equals("407")) {
                    c = 39;
                    break;
                }
                break;
            case 51516:
                if (str.equals("408")) {
                    c = 48;
                    break;
                }
                break;
            case 51517:
                if (str.equals("409")) {
                    c = 49;
                    break;
                }
                break;
            case 52469:
                if (str.equals("500")) {
                    c = 6;
                    break;
                }
                break;
            case 52470:
                if (str.equals("501")) {
                    c = 27;
                    break;
                }
                break;
            case 52471:
                if (str.equals("502")) {
                    c = 28;
                    break;
                }
                break;
            case 52472:
                if (str.equals("503")) {
                    c = 29;
                    break;
                }
                break;
            case 52473:
                if (str.equals("504")) {
                    c = 30;
                    break;
                }
                break;
            case 52474:
                if (str.equals("505")) {
                    c = 31;
                    break;
                }
                break;
            case 52475:
                if (str.equals("506")) {
                    c = 40;
                    break;
                }
                break;
            case 52476:
                if (str.equals("507")) {
                    c = 41;
                    break;
                }
                break;
            case 52477:
                if (str.equals("508")) {
                    c = 50;
                    break;
                }
                break;
            case 52478:
                if (str.equals("509")) {
                    c = 51;
                    break;
                }
                break;
        }
        // "x00" for x in 1..5 gives 1, "x01".."x05" give 2, "x06" and "x07" give 3, "x08" and
        // "x09" give 4, and "x10" gives 5. Anything else gives 0. Example: "307" gives 3.
        switch (c) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 1;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return 2;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                return 3;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                return 4;
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
                return 5;
            default:
                return 0;
        }
    }

    // Converts a reading to the dashboard needle angle, piecewise over the gauge's segments.
    private float getDashBoardToAngle(int value) {
        // Each of the 11 segments is 84 / 11 = 7.6363635 degrees wide, running from -42 to +42.
        // The int cast comes before subtracting 42, so angles are whole degrees. Each divisor is
        // the band width plus one (14 for 11..23), so a band's top stays short of the next offset.
        // Above 150 the needle is pinned at 43, past the 41 reached at 150.
        if (value > 150) {
            return 43;
        }
        if (value > 99) {
            int angle = (int) ((((float) (value - 99)) / 52.0f) * 7.6363635f + 76.36364f) - 42;
            // A reading of 100 truncates to 34 and is moved to 35. The branch below moves its 34
            // (reading 99) down to 33, so 34 is never returned.
            if (angle != 34) {
                return (float) angle;
            }
            return (float) (angle + 1);
        } else if (value > 70) {
            int angle = (int) ((((float) (value - 70)) / 30.0f) * 7.6363635f + 68.72727f) - 42;
            // A reading of 71 truncates to 26 and is moved to 27.
            if (angle == 26) {
                angle++;
            }
            if (angle != 34) {
                return (float) angle;
            }
            return (float) (angle - 1);
        } else if (value > 64) {
            return (float) ((int) ((((float) (value - 64)) / 7.0f) * 7.6363635f + 61.090908f) - 42);
        } else {
            if (value > 58) {
                return (float) ((int) ((((float) (value - 58)) / 7.0f) * 7.6363635f + 53.454544f) - 42);
            }
            if (value > 53) {
                return (float) ((int) ((((float) (value - 53)) / 6.0f) * 7.6363635f + 45.81818f) - 42);
            }
            if (value > 47) {
                return (float) ((int) ((((float) (value - 47)) / 7.0f) * 7.6363635f + 38.18182f) - 42);
            }
            if (value > 41) {
                return (float) ((int) ((((float) (value - 41)) / 7.0f) * 7.6363635f + 30.545454f) - 42);
            }
            if (value > 35) {
                return (float) ((int) ((((float) (value - 35)) / 7.0f) * 7.6363635f + 22.90909f) - 42);
            }
            if (value > 23) {
                // Example: 30 gives (7 / 13) * 7.636 + 15.273 = 19.38, cast to 19, returned as
                // -23.
                return (float) ((int) ((((float) (value - 23)) / 13.0f) * 7.6363635f + 15.272727f) - 42);
            }
            if (value > 10) {
                return (float) ((int) ((((float) (value - 10)) / 14.0f) * 7.6363635f + 7.6363635f) - 42);
            }
            if (value > 0) {
                return (float) ((int) ((((float) value) / 11.0f) * 7.6363635f) - 42);
            }
            // Zero and negative readings pin to -42.
            return -42.0f;
        }
    }

    // Converts a CO2 reading to the dashboard needle angle.
    private float getDashBoardToAngleByCO2(int value) {
        // These are the same 11 segments, with band bounds in ppm at 650, 850, 1000, 1500, 2500,
        // 3333, 4166, 5000, 6000, 7000 and 8000. Each divisor is the band width plus one. Above
        // 8000 the needle pins at 49, though 8000 itself yields 41.
        if (value > 8000) {
            return 49;
        }
        if (value > 7000) {
            int angle = (int) ((((float) (value - 7000)) / 1001.0f) * 7.6363635f + 76.36364f) - 42;
            if (angle == 34) {
                return (float) (angle + 1);
            }
            return (float) angle;
        } else if (value > 6000) {
            int angle = (int) ((((float) (value - 6000)) / 1001.0f) * 7.6363635f + 68.72727f) - 42;
            // Readings near 7000 that truncate to 34 are moved to 35, as in the branch above, so
            // 34 is never returned.
            if (angle == 34) {
                return (float) (angle + 1);
            }
            return (float) angle;
        } else if (value > 5000) {
            return (float) (((int) (((((float) (value - 5000)) / 1001.0f) * 7.6363635f) + 61.090908f)) - 42);
        } else if (value > 4166) {
            return (float) (((int) (((((float) (value - 4166)) / 835.0f) * 7.6363635f) + 53.454544f)) - 42);
        } else {
            if (value > 3333) {
                return (float) (((int) (((((float) (value - 3333)) / 834.0f) * 7.6363635f) + 45.81818f)) - 42);
            } else if (value > 2500) {
                return (float) (((int) (((((float) (value - 2500)) / 834.0f) * 7.6363635f) + 38.18182f)) - 42);
            } else {
                if (value > 1500) {
                    return (float) (((int) (((((float) (value - 1500)) / 1001.0f) * 7.6363635f) + 30.545454f)) - 42);
                }
                if (value > 1000) {
                    // Example: 1200 gives (200 / 501) * 7.636 + 22.909 = 25.96, cast to 25,
                    // returned as -17.
                    return (float) (((int) (((((float) (value - 1000)) / 501.0f) * 7.6363635f) + 22.90909f)) - 42);
                }
                if (value > 850) {
                    return (float) (((int) (((((float) (value - 850)) / 151.0f) * 7.6363635f) + 15.272727f)) - 42);
                }
                if (value > 650) {
                    return (float) (((int) (((((float) (value - 650)) / 201.0f) * 7.6363635f) + 7.6363635f)) - 42);
                }
                // Zero counts as a reading here and gives -42. Negative values also return -42.
                if (value > -1) {
                    return (float) (((int) ((((float) value) / 651.0f) * 7.6363635f)) - 42);
                }
                return -42.0f;
            }
        }
    }

    // Converts an air quality index reading to the dashboard needle angle.
    private float getDashBoardToAngleByIAQ(int value) {
        // Unlike the other gauges, the result is not truncated to whole degrees. Six bands of 14
        // degrees span 84 degrees up from -42. A value above 500 starts f at 1, so after all six
        // bands add 14 it returns 43.
        float f;
        if (value > 500) {
            f = 1.0f;
        } else {
            f = 0.0f;
        }
        // The highest band the value reaches sets f to its partial position. Every lower band then
        // sees f above zero and adds its full 14 degrees. Example: 300 gives 1 + 50 * 0.2 = 11,
        // plus 4 * 14 = 67, returned as 25.
        if (value > 320) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += ((float) (value - 320)) * 0.07777778f;
            }
        }
        if (value > 250) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + (((float) (value - 250)) * 0.2f);
            }
        }
        if (value > 220) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + (0.46666667f * ((float) (value - 220)));
            }
        }
        if (value > 160) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + (0.23333333f * ((float) (value - 160)));
            }
        }
        if (value > 100) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                f += 1.0f + (0.23333333f * ((float) (value - 100)));
            }
        }
        if (value > -1) {
            if (f > 0.0f) {
                f += 14.0f;
            } else {
                // Zero leaves f at 0, so 0 returns -42. Negative values skip every band and also
                // return -42.
                f += 0.14f * ((float) value);
            }
        }
        return f + -42.0f;
    }

    // Collects the names of readings that could not be fetched and shows them in one toast.
    class Detection {
        String DetectionErr = "";
        /**
         * There is one flag per type 1..7, at index type - 1. Only index 6 is read, in getAllErr.
         */
        boolean[] array = new boolean[7];

        /**
         * Types outside 1..7 are ignored. Types 1 to 6 append a line ending in "\n", while type 7
         * replaces the whole message.
         */
        private void addErr(int type) {
            switch (type) {
                case 1:
                    this.DetectionErr += "溫度\n";
                    this.array[0] = true;
                    return;
                case 2:
                    this.DetectionErr += "濕度\n";
                    this.array[1] = true;
                    return;
                case 3:
                    this.DetectionErr += "濾網\n";
                    this.array[2] = true;
                    return;
                case 4:
                    this.DetectionErr += "電量\n";
                    this.array[3] = true;
                    return;
                case 5:
                    this.DetectionErr += "狐狸狀態\n";
                    this.array[4] = true;
                    return;
                case 6:
                    this.DetectionErr += "HCHO\n";
                    this.array[5] = true;
                    return;
                case 7:
                    this.DetectionErr = "伺服器取得錯誤";
                    this.array[6] = true;
                    return;
                default:
                    return;
            }
        }

        private void getAllErr() {
            if (!TextUtils.isEmpty(this.DetectionErr)) {
                // A server error is shown as it stands, without the header. Entries added after
                // type 7 are appended to it.
                if (this.array[6]) {
                    this.DetectionErr = this.DetectionErr;
                } else {
                    this.DetectionErr = "無法取得以下資料\n" + this.DetectionErr;
                    // This drops the trailing "\n" of the last entry. Every entry from types 1 to
                    // 6 ends in one, so the cut always removes a newline.
                    this.DetectionErr = this.DetectionErr.substring(0, this.DetectionErr.length() - 1);
                }
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(ContentActivity.this, this.DetectionErr, 1).show();
            }
            // This runs whether or not a toast was shown, so each report starts empty.
            Cleared();
        }

        private void Cleared() {
            this.DetectionErr = "";
            // Replacing the array resets all seven flags.
            this.array = new boolean[7];
        }
    }
}
