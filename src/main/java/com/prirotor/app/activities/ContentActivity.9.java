package com.prirotor.app.activities;

import androidx.appcompat.app.AppCompatActivity;
import com.prirotor.app.AppPreference;

public class ContentActivity extends AppCompatActivity {
    /**
     * Must be set before getValueForWindAmount runs with wind speed type 1 or 2, or the lookup
     * throws NullPointerException.
     */
    SelectDeviceAdapter mContentSDAdapter;

    // Looks up the wind amount for the device's speed code under the chosen wind speed type;
    // codes ending in "00" and unknown codes give 0.
    public int getValueForWindAmount(int state){
        switch(AppPreference.getWindSpeedType()){
            // Any type other than 1 or 2, negatives included, returns 0 without asking the adapter
            // for a code.
            default:
            case 0:{
                return 0;
            }
            case 1:{
                // Switching on a String throws NullPointerException if the code is null, so a null
                // code does not give 0. The first digit picks a group from 1 to 5 and the last two
                // pick a step from 01 to 10. Within a group the value falls as the step rises,
                // e.g. 66 at "101" down to 36 at "110".
                switch(mContentSDAdapter.getCFMOrfer(state)){
                    case "101": return 66;
                    case "102": return 63;
                    case "103": return 59;
                    case "104": return 56;
                    case "105": return 53;
                    case "106": return 49;
                    case "107": return 46;
                    case "108": return 42;
                    case "109": return 39;
                    case "110": return 36;

                    case "201": return 112;
                    case "202": return 106;
                    case "203": return 101;
                    case "204": return 95;
                    case "205": return 89;
                    case "206": return 84;
                    case "207": return 78;
                    case "208": return 72;
                    case "209": return 67;
                    case "210": return 61;

                    case "301": return 158;
                    case "302": return 151;
                    case "303": return 143;
                    case "304": return 136;
                    case "305": return 129;
                    case "306": return 121;
                    case "307": return 114;
                    case "308": return 106;
                    case "309": return 99;
                    case "310": return 92;

                    case "401": return 221;
                    case "402": return 212;
                    case "403": return 203;
                    case "404": return 194;
                    case "405": return 185;
                    case "406": return 177;
                    case "407": return 168;
                    case "408": return 159;
                    case "409": return 150;
                    case "410": return 141;

                    case "501": return 292;
                    case "502": return 282;
                    case "503": return 272;
                    case "504": return 262;
                    case "505": return 252;
                    case "506": return 242;
                    case "507": return 232;
                    case "508": return 222;
                    case "509": return 212;
                    case "510": return 202;

                }
                // Without this break, an unmatched type-1 code would run the type-2 lookup too.
                // The keys are the same, so the result would still be 0, but getCFMOrfer would be
                // called twice.
                break;
            }
            case 2:{
                // Same keys as type 1, with smaller values, e.g. "501" gives 172 here against 292
                // above.
                switch(mContentSDAdapter.getCFMOrfer(state)){
                    case "101": return 39;
                    case "102": return 37;
                    case "103": return 35;
                    case "104": return 33;
                    case "105": return 31;
                    case "106": return 29;
                    case "107": return 27;
                    case "108": return 25;
                    case "109": return 23;
                    case "110": return 21;

                    case "201": return 66;
                    case "202": return 63;
                    case "203": return 59;
                    case "204": return 56;
                    case "205": return 53;
                    case "206": return 49;
                    case "207": return 46;
                    case "208": return 43;
                    case "209": return 39;
                    case "210": return 36;

                    case "301": return 93;
                    case "302": return 89;
                    case "303": return 84;
                    case "304": return 80;
                    case "305": return 76;
                    case "306": return 71;
                    case "307": return 67;
                    case "308": return 63;
                    case "309": return 58;
                    case "310": return 54;

                    case "401": return 130;
                    case "402": return 125;
                    case "403": return 120;
                    case "404": return 114;
                    case "405": return 109;
                    case "406": return 104;
                    case "407": return 99;
                    case "408": return 93;
                    case "409": return 88;
                    case "410": return 83;

                    case "501": return 172;
                    case "502": return 166;
                    case "503": return 160;
                    case "504": return 154;
                    case "505": return 148;
                    case "506": return 143;
                    case "507": return 137;
                    case "508": return 131;
                    case "509": return 125;
                    case "510": return 119;

                }
            }

        }
        // Reached by any code missing from the chosen table.
        return 0;
    }
}
