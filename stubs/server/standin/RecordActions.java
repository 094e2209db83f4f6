/*
 * The cloud stand-in's actions for the records and customer-service screens (averages, messages, pages, service contacts).
 * A run records a device's readings at given times, adds its messages, sets the pages and names
 * the service agents; the actions answer from that.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordActions {

    /** the readings a chart shows, as the device reports them */
    private static final String[] AVERAGED = {"pm2_5", "temp", "wet", "bosch680_pressavg"};

    /** One recorded set of a device's readings and when it was taken. */
    private static class Reading {
        final CloudState.Device device;
        final long time;
        final JSONObject values;

        Reading(CloudState.Device device, long time, JSONObject values) {
            this.device = device;
            this.time = time;
            this.values = values;
        }
    }

    private final CloudState mState;
    private final List<Reading> mReadings = new ArrayList<>();
    private final Map<CloudState.Device, JSONArray> mMessages = new LinkedHashMap<>();
    /** app_config_id -> (app_config_detail_id -> {title, content}), in the order they were set */
    private final Map<String, Map<String, JSONObject>> mPages = new LinkedHashMap<>();
    /** the phone numbers of the customer-service agents */
    public final List<String> servicePhones = new ArrayList<>();

    RecordActions(CloudServer server) {
        mState = server.state;
        server.register("devices_detail_average_get", this::averageGet);
        server.register("devices_message_get", this::messageGet);
        server.register("others_app_config_detail_get", this::pageGet);
        server.register("others_service_get", this::serviceGet);
    }

    /** Records the device's current readings as taken at this time (ms). */
    public synchronized void record(CloudState.Device device, long time) {
        JSONObject values = new JSONObject();
        try {
            for (String name : AVERAGED) {
                values.put(name, device.airData.getDouble(name));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        mReadings.add(new Reading(device, time, values));
    }

    /** A message about the device, as the device or the service sends one. */
    public synchronized void addMessage(CloudState.Device device, String title, String content) {
        JSONObject message = new JSONObject();
        try {
            message.put("title", title);
            message.put("content", content);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        mMessages.computeIfAbsent(device, d -> new JSONArray()).put(message);
    }

    /** Sets a page of the app's configuration: its title and HTML content. */
    public synchronized void setPage(String configId, String detailId, String title, String content) {
        JSONObject page = new JSONObject();
        try {
            page.put("title", title);
            page.put("content", content);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        mPages.computeIfAbsent(configId, id -> new LinkedHashMap<>()).put(detailId, page);
    }

    private CloudState.Device ownDevice(CloudServer.Request request) {
        CloudState.Device device = mState.findDevice(request.data.optLong("device_id", -1));
        return request.account == null || device == null || device.owner != request.account ? null : device;
    }

    /**
     * The averages of the device's readings, newest first, one row a period: each hour of the
     * last day (average_type 1), each day of the last week (2), each day of this month (3), each
     * month of the last year (4). A period without readings has no row, but once the device has
     * readings in the last year every month of it has a row, of zeros if it has none, because the
     * app places the year's rows by their order.
     */
    private synchronized CloudServer.Reply averageGet(CloudServer.Request request) throws JSONException {
        CloudState.Device device = ownDevice(request);
        if (device == null) {
            return CloudServer.Reply.fail(CloudServer.CODE_NO_PERMISSION, "no permission");
        }
        int type = request.data.optInt("average_type", 1);
        Calendar from = Calendar.getInstance();
        switch (type) {
            case 2:
                from.add(Calendar.DATE, -7);
                break;
            case 3:
                from.setTimeInMillis(periodStart(from.getTimeInMillis(), 4));
                break;
            case 4:
                from.setTimeInMillis(periodStart(from.getTimeInMillis(), 4));
                from.add(Calendar.MONTH, -11);
                break;
            default:
                from.add(Calendar.DATE, -1);
        }
        long now = System.currentTimeMillis();
        // period start -> the readings' sums, then their count
        Map<Long, double[]> sums = new LinkedHashMap<>();
        for (Reading reading : mReadings) {
            if (reading.device != device || reading.time < from.getTimeInMillis() || reading.time > now) {
                continue;
            }
            double[] sum = sums.computeIfAbsent(periodStart(reading.time, type), t -> new double[AVERAGED.length + 1]);
            for (int i = 0; i < AVERAGED.length; i++) {
                sum[i] += reading.values.getDouble(AVERAGED[i]);
            }
            sum[AVERAGED.length]++;
        }
        if (type == 4 && !sums.isEmpty()) {
            for (Calendar month = (Calendar) from.clone(); month.getTimeInMillis() <= now; month.add(Calendar.MONTH, 1)) {
                sums.putIfAbsent(month.getTimeInMillis(), new double[AVERAGED.length + 1]);
            }
        }
        List<Long> starts = new ArrayList<>(sums.keySet());
        starts.sort((a, b) -> Long.compare(b, a));
        JSONArray rows = new JSONArray();
        for (long start : starts) {
            double[] sum = sums.get(start);
            JSONObject row = new JSONObject();
            row.put("average_unixtime", start);
            for (int i = 0; i < AVERAGED.length; i++) {
                row.put(AVERAGED[i], String.valueOf((float) (sum[i] / Math.max(1, sum[AVERAGED.length]))));
            }
            rows.put(row);
        }
        return CloudServer.Reply.success(rows);
    }

    /** The start of the hour (type 1), the day (2, 3) or the month (4) that holds the time. */
    private static long periodStart(long time, int type) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        if (type != 1) {
            start.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (type == 4) {
            start.set(Calendar.DATE, 1);
        }
        return start.getTimeInMillis();
    }

    private synchronized CloudServer.Reply messageGet(CloudServer.Request request) throws JSONException {
        CloudState.Device device = ownDevice(request);
        if (device == null) {
            return CloudServer.Reply.fail(CloudServer.CODE_NO_PERMISSION, "no permission");
        }
        return CloudServer.Reply.success(mMessages.getOrDefault(device, new JSONArray()));
    }

    /** The one page asked for by its detail id, else every page of the configuration. */
    private synchronized CloudServer.Reply pageGet(CloudServer.Request request) throws JSONException {
        Map<String, JSONObject> pages = mPages.getOrDefault(request.data.optString("app_config_id"), new LinkedHashMap<>());
        JSONArray rows = new JSONArray();
        if (request.data.has("app_config_detail_id")) {
            JSONObject page = pages.get(request.data.optString("app_config_detail_id"));
            if (page != null) {
                rows.put(page);
            }
        } else {
            for (JSONObject page : pages.values()) {
                rows.put(page);
            }
        }
        return CloudServer.Reply.success(rows);
    }

    /** The agents' phone numbers, as JSON array text under both names the app reads. */
    private synchronized CloudServer.Reply serviceGet(CloudServer.Request request) throws JSONException {
        String phones = new JSONArray(servicePhones).toString();
        JSONObject service = new JSONObject();
        service.put("phone", phones);
        service.put("uid", phones);
        return CloudServer.Reply.success(service);
    }
}
