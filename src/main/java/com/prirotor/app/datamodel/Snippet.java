package com.prirotor.app.datamodel;

import android.provider.BaseColumns;

// 資料型別
public interface Snippet
{
    /* mode of login */
    int LOGINTYPE_NONE            = 0x00000000; //未登入
    /**
     * Login types are sequential codes 0 to 4, not bit flags.
     */
    int LOGINTYPE_PHONE           = 0x00000001; //手機號碼
    int LOGINTYPE_MAIL            = 0x00000002; //郵件
    int LOGINTYPE_FACEBOOK        = 0x00000003; //facebook
    int LOGINTYPE_GOOGLE_PLUS     = 0x00000004; //google plus

    /* Data from PriroTor */
    String PRIROTOR_DATA_MACHINE_CFM_ORDER = "cfm_order";

    /* Response Success */
    String RESPONSE_SUCCESS  = "0000";

    /* Response Fail */
    String RESPONSE_FAIL_OTHER  = "0001";
    /**
     * Response codes are compared as strings, so "0002" must keep its leading zeros.
     */
    String RESPONSE_FAIL_NOT_FOUND  = "0002";
    String RESPONSE_FAIL_NOT_NO_PERMISSION  = "0003";

    /* Param 用來計算離線多久, 時限30秒 */
    long LIMIT_DEVICE_GET_TIME_OUT  = 30000L;

    /* Global Param */

    /* pm 2.5 */
    int POLLUTION_LEVEL_0 = 0x00000005;             // 厥肺煙波器5μg/m3
    /**
     * Thresholds in decimal: 5, 10, 15, 23, 35, 41, 47, 53, 58, 64, 70, 99, then 150 for both
     * level 10_5 and level 11.
     */
    int POLLUTION_LEVEL_1 = 0x0000000A;             // 厥肺外科口罩10μg/m3(1.5倍)
    int POLLUTION_LEVEL_1_5 = 0x0000000F;           // 厥肺外科口罩測試標準15μg/m3(1.5倍)
    int POLLUTION_LEVEL_2 = 0x00000017;             // 歐規 FFP1 23μg/m3(2.3倍)
    int POLLUTION_LEVEL_3 = 0x00000023;             // 歐規 FFP2 35μg/m3(3.5倍)
    int POLLUTION_LEVEL_4 = 0x00000029;             // 美規 N95 41μg/m3(4.1倍)
    int POLLUTION_LEVEL_5 = 0x0000002F;             // 歐規 FFP3, 美規N99 47μg/m3(4.7倍)
    int POLLUTION_LEVEL_6 = 0x00000035;             // 美規 N100 53μg/m3(5.3倍)
    int POLLUTION_LEVEL_7 = 0x0000003A;             // 中國高標 58μg/m3
    int POLLUTION_LEVEL_8 = 0x00000040;             // 中國超標100% 64μg/m3
    int POLLUTION_LEVEL_9 = 0x00000046;             // 異塵器標準70μg/m3
    int POLLUTION_LEVEL_10 = 0x00000063;            // 中國最高 99μg/m3
    /**
     * It has the same value as POLLUTION_LEVEL_11, so a lookup by value alone cannot tell the two
     * apart.
     */
    int POLLUTION_LEVEL_10_5 = 0x00000096;          // 環保署空氣品質不良 150μg/m3
    int POLLUTION_LEVEL_11 = 0x00000096;            // WHO健康標準 150μg/m3   24小時

    /* co2 */
    int CO2_LEVEL_1 = 0xFFFFFFFF;                   // 沒裝置時此為-1
    /**
     * Thresholds in ppm: 550, 650, 850, 1000, 1500, 2500, 3333, 4166, 5000, 6000, 7000, 8000.
     */
    int CO2_LEVEL_2 = 0x00000226;                   // WHO 24hr:2次室內, 戶外平均 WHO 24hr:3.5次戶外
    int CO2_LEVEL_3 = 0x0000028A;                   // WHO,  ASHRAE 24hr:3次室內, 戶外平均 WHO,  ASHRAE,  863 NIOSH 24hr:4~5次室內, 戶外平均 WHO,  ASHRAE,  .NIOSH 大型商辦空間經常處在此程度
    int CO2_LEVEL_4 = 0x00000352;                   // WHO   24hr:5次室內, 戶外平均
    int CO2_LEVEL_5 = 0x000003E8;                   // ASHRAE 80% 舒適度 24hr:6次室內, 戶外平均
    int CO2_LEVEL_6 = 0x000005DC;                   // ASHRAE 25% 舒適度 24hr:12次室內, 戶外平均 單次離開都會引起CO2上升
    int CO2_LEVEL_7 = 0x000009C4;                   // NIOSH  短時間暴露 時間限制15min內
    int CO2_LEVEL_8 = 0x00000D05;                   // WHO/CDC 警戒濃度 時間限制30min內
    int CO2_LEVEL_9 = 0x00001046;                   // 中度中毒 神智不醒, 可能死亡
    int CO2_LEVEL_10 = 0x00001388;                  // 繼續昏迷, 可能死亡
    int CO2_LEVEL_11 = 0x00001770;                  // 最高死亡率高,  職業安全設定標準
    int CO2_LEVEL_12 = 0x00001B58;                  // 僅生存
    int CO2_LEVEL_13 = 0x00001F40;                  // 瞬時死亡

    /* voc IAQ */
    int VOC_IAQ_LEVEL_1 =  0xFFFFFFFF;      // 無機種, IAQ 為無效數字
    int VOC_IAQ_LEVEL_2 =  0x00000064;      // 很好
    int VOC_IAQ_LEVEL_3 =  0x000000A0;      // 好
    int VOC_IAQ_LEVEL_4 =  0x000000DC;      // 一般
    int VOC_IAQ_LEVEL_5 =  0x000000FA;      // 差
    int VOC_IAQ_LEVEL_6 =  0x00000140;      // 超差
    int VOC_IAQ_LEVEL_7 =  0x000001F4;      // 最差

    /* mbar 真實大氣壓力 */
    int ATMO_LEVEL_1 = 0x000003A2; // _930 2000公尺
    int ATMO_LEVEL_2 = 0x000003AC; //_940 1800公尺
    int ATMO_LEVEL_3 = 0x000003B6; //_950 1600公尺
    int ATMO_LEVEL_4 = 0x000003C0; //_960 1400公尺
    int ATMO_LEVEL_5 = 0x000003CA; //_970 1200公尺
    int ATMO_LEVEL_6 = 0x000003D4; //_980 1000公尺
    int ATMO_LEVEL_7 = 0x000003DE; //_990 800公尺
    int ATMO_LEVEL_8 = 0x000003E8; //_1000 平地
    int ATMO_LEVEL_9 = 0x000003F2; //_1010
    int ATMO_LEVEL_10 = 0x000003FC; //_1020
    int ATMO_LEVEL_11 = 0x00000406; //_1030
    int ATMO_LEVEL_12 = 0x00000410; //_1040

    /* Unit Type*/
    int UNIT_TYPE_PM25 = 0x00000000;
    int UNIT_TYPE_TEMP = 0x00000001;
    int UNIT_TYPE_WET = 0x00000002;
    int UNIT_TYPE_ATMO = 0x00000003;

    String COLUMN_PM25 = "pm2_5";
    String COLUMN_PM1 = "pm1_0";
    String COLUMN_WET = "wet";
    String COLUMN_TEMPERATURE = "temp";
    String COLUMN_CO2 = "co2";
    /**
     * COLUMN_ATMO and COLUMN_PRESS name the same column.
     */
    String COLUMN_ATMO = "bosch680_pressavg";
    String COLUMN_PRESS = "bosch680_pressavg";
    String COLUMN_VOC = "bosch680_vocavg";

    /**
     * Chart range codes run from 1 (day) to 4 (year).
     */
    int CHOOSE_TYPE_DAY = 0x00000001;
    int CHOOSE_TYPE_WEEK = 0x00000002;
    int CHOOSE_TYPE_MONTH = 0x00000003;
    int CHOOSE_TYPE_YEAR = 0x00000004;

    interface prirotor_device extends BaseColumns {

        String TABLE_NAME = "prirotor_device";
        String NAME = "name";
        String PM_NUMBER = "pm_number";
        String SORT = "sort";

        /**
         * The order here fixes the column indexes of a cursor queried with this projection: _ID 0,
         * NAME 1, PM_NUMBER 2, SORT 3.
         */
        String[] PROJECTION_ALL = { _ID, NAME, PM_NUMBER, SORT };
    }

}
