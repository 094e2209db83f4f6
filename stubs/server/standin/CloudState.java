/*
 * The cloud stand-in's memory: accounts and the devices registered to them. Runs and tests read
 * and change it directly to play the outside world's part (a new account, a device and its
 * readings); the app changes it through the actions it posts.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CloudState {

    public static final String TYPE_PHONE = "1";
    public static final String TYPE_MAIL = "2";

    public static class Account {
        public final String memberId;
        /** the sign-in type: "1" phone, "2" mail, "3" and "4" an outside account's openid */
        public final String type;
        public String phone = "";
        public String countryCode = "";
        public String email = "";
        public String openId = "";
        public String name = "";

        Account(String memberId, String type) {
            this.memberId = memberId;
            this.type = type;
        }
    }

    public static class Device {
        /** the row's own number */
        public final long id;
        /** the device's number, which the app keeps as its device id */
        public final long deviceId;
        /** the device's own id: its hotspot's MAC in hex */
        public final String devicesId;
        public Account owner;
        /** an online device reports all the time: its modifytime follows the clock */
        public boolean online = true;
        /** the fields served in the device's row */
        public final JSONObject row = new JSONObject();
        /** the latest readings, served as the row's device_air_data */
        public final JSONObject airData = new JSONObject();

        Device(long id, long deviceId, String devicesId) {
            this.id = id;
            this.deviceId = deviceId;
            this.devicesId = devicesId;
        }

        /** Sets one reading, as the device reports it. */
        public void setReading(String name, Object value) {
            try {
                airData.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** Sets one field of the row, as the owner's settings change it. */
        public void setField(String name, Object value) {
            try {
                row.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * A device its owner shares with a phone number: the member's place in it, as the owner's
     * invitation made it and the member's answers changed it.
     */
    public static class Share {
        /** the share's own number, which the app sends back as device_share_id */
        public final long id;
        public final Device device;
        /** the member's phone number and its country code */
        public final String phone;
        public final String areaCode;
        /** "1" may control the device, "2" may only read it */
        public final String permission;
        /** "0" invited, "1" accepted, "2" left */
        public String status = "0";
        /** "1" once the owner removed the member */
        public String trash = "0";
        /** the member's own name for the device */
        public String deviceName;

        Share(long id, Device device, String phone, String areaCode, String permission) {
            this.id = id;
            this.device = device;
            this.phone = phone;
            this.areaCode = areaCode;
            this.permission = permission;
            this.deviceName = device.row.optString("device_name");
        }

        /** Whether the account signs in with the phone number the device is shared with. */
        public boolean isMember(Account account) {
            return account != null && samePhone(phone, account.phone) && areaCode.equals(account.countryCode);
        }
    }

    public final List<Account> accounts = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();

    private long mNextId = 1;
    private long mNextShareId = 501;

    /** An account that signs in by phone ("1") or mail ("2") with this number or address. */
    public synchronized Account addAccount(String type, String phoneOrMail) {
        Account account = new Account(String.valueOf(100 + accounts.size() + 1), type);
        if (TYPE_MAIL.equals(type)) {
            account.email = phoneOrMail;
        } else {
            account.phone = phoneOrMail;
        }
        accounts.add(account);
        return account;
    }

    /** A device registered to owner, online, with readings of clean air. */
    public synchronized Device addDevice(Account owner, String name) {
        return addDevice(owner, name, String.format("a0b1c2d3e4%02x", mNextId));
    }

    /** The same, for the device with this own id (its hotspot's MAC in hex). */
    public synchronized Device addDevice(Account owner, String name, String devicesId) {
        long id = mNextId++;
        Device device = new Device(id, 7000 + id, devicesId);
        device.owner = owner;
        device.setField("device_name", name);
        device.setField("share_device_name", "");
        device.setField("device_type", "1");
        device.setField("device_ip", "");
        device.setField("enable", 1);
        device.setField("auto", 1);
        device.setField("sleep", 0);
        device.setField("trash", 0);
        device.setField("now_ver", "1.0.0");
        device.setField("last_ver", "1.0.0");
        // the sleep and off (hibernate) schedules, off: times in ms after midnight, days 1 (Monday) to 7
        device.setField("sleep_time", "0");
        device.setField("sleep_stime", "79200000");
        device.setField("sleep_etime", "25200000");
        device.setField("sleep_day", "1,2,3,4,5,6,7");
        device.setField("p", "0");
        device.setField("max_dac", "2");
        device.setField("sun", "0");
        device.setField("hibernate", "0");
        device.setField("hibernate_stime", "32400000");
        device.setField("hibernate_etime", "64800000");
        device.setField("standby_day", "1,2,3,4,5");
        device.setField("standby_place", "0");
        // ultra-clean: room size 0 to 3, turbo off
        device.setField("room_area", "1");
        device.setField("turbo", "0");
        device.setReading("device_id2", String.format("FLAT%08d", id));
        device.setReading("devices_id", device.devicesId);
        device.setReading("model", "A");
        device.setReading("pm2_5", 8);
        device.setReading("pm1_0", 5);
        device.setReading("bosch680_vocavg", 60);
        device.setReading("bosch680_pressavg", 1013);
        device.setReading("co2", 600);
        device.setReading("temp", 24);
        device.setReading("wet", 50);
        device.setReading("w", 12);
        device.setReading("cfm", 120);
        device.setReading("cfm_order", 1);
        device.setReading("dac", 2);
        device.setReading("hcho", 0.01);
        device.setReading("modifytime", System.currentTimeMillis());
        devices.add(device);
        return device;
    }

    /** The owner shares device with this phone number, permission "1" (control) or "2" (read). */
    public synchronized Share addShare(Device device, String phone, String areaCode, String permission) {
        Share share = new Share(mNextShareId++, device, phone, areaCode, permission);
        shares.add(share);
        return share;
    }

    /** Whether two phone numbers are one, with or without the leading 0 of the local form. */
    static boolean samePhone(String a, String b) {
        return a.replaceFirst("^0", "").equals(b.replaceFirst("^0", ""));
    }

    /** The account the identity fields of a request name, or null. */
    public synchronized Account findAccount(JSONObject data) {
        String type = data.optString("type");
        for (Account account : accounts) {
            if (!account.type.equals(type)) {
                continue;
            }
            switch (type) {
                case TYPE_PHONE:
                    if (samePhone(account.phone, data.optString("phone"))) {
                        return account;
                    }
                    break;
                case TYPE_MAIL:
                    if (account.email.equals(data.optString("email"))) {
                        return account;
                    }
                    break;
                default:
                    if (!account.openId.isEmpty() && account.openId.equals(data.optString("openid"))) {
                        return account;
                    }
            }
        }
        return null;
    }

    public synchronized Device findDevice(long deviceId) {
        for (Device device : devices) {
            if (device.deviceId == deviceId) {
                return device;
            }
        }
        return null;
    }

    /** The device's row as its owner sees it. */
    public synchronized JSONObject ownerRow(Device device) throws JSONException {
        if (device.online) {
            device.airData.put("modifytime", System.currentTimeMillis());
        }
        JSONObject row = new JSONObject(device.row.toString());
        row.put("id", device.id);
        row.put("device_id", device.deviceId);
        row.put("member_id", device.owner.memberId);
        row.put("permission", "0");
        row.put("status", "1");
        row.put("device_air_data", new JSONObject(device.airData.toString()));
        return row;
    }

    /** The device's row as the member it is shared with sees it: the share's permission, status and name. */
    public synchronized JSONObject memberRow(Share share) throws JSONException {
        JSONObject row = ownerRow(share.device);
        row.put("permission", share.permission);
        row.put("status", share.status);
        row.put("devices_share_id", share.id);
        row.put("share_device_name", share.deviceName);
        return row;
    }
}
