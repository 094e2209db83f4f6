/*
 * Tests SortJSONDataUtils. `sortData` parses a JSON device list, moves the devices whose device_id
 * is in ListReference's pin list to the front, marks them with pin "1" and stores the result in
 * ListReference. `sortDataArrat` returns an array, and it is checked that entries without device
 * ids keep their order. Input that is not a list leaves the stored list as it was.
 */
package com.prirotor.app.utilities;

import static org.junit.Assert.assertEquals;

import com.prirotor.app.ListReference;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortJSONDataUtilsTest {

    private static final String DEVICES = "[{\"id\":1,\"device_id\":7001},{\"id\":2,\"device_id\":7002},"
            + "{\"id\":3,\"device_id\":7003}]";

    @Test
    public void pinnedDevicesComeFirstAndAreMarked() throws Exception {
        // The pin list names 7003 before 7002, yet the sorted list is expected to give 7002 first,
        // so pinned devices do not follow the pin list's order.
        ListReference.setPin("[7003,7002]");
        SortJSONDataUtils.sortData(DEVICES);

        JSONArray list = new JSONArray(ListReference.getListData());
        assertEquals(7002, list.getJSONObject(0).getLong("device_id"));
        assertEquals(7003, list.getJSONObject(1).getLong("device_id"));
        assertEquals(7001, list.getJSONObject(2).getLong("device_id"));
        assertEquals("1", list.getJSONObject(0).getString("pin"));
        // Unpinned devices carry no pin value, or an empty one.
        assertEquals("", list.getJSONObject(2).optString("pin"));
    }

    @Test
    public void withoutPinsOrDeviceIdsTheOrderStays() throws Exception {
        JSONArray messages = new JSONArray("[{\"title\":\"b\"},{\"title\":\"a\"}]");
        // Entries without a device_id are returned in their original order, b before a.
        assertEquals(messages.toString(), SortJSONDataUtils.sortDataArrat(messages).toString());

        // No pins are set in this test, so the stored list must equal the input exactly.
        SortJSONDataUtils.sortData(DEVICES);
        assertEquals(new JSONArray(DEVICES).toString(), ListReference.getListData());
    }

    @Test
    public void anAnswerThatIsNoListKeepsTheStoredOne() throws Exception {
        SortJSONDataUtils.sortData(DEVICES);
        // An empty answer is not a list, so the list stored by the previous call is kept.
        SortJSONDataUtils.sortData("");
        assertEquals(new JSONArray(DEVICES).toString(), ListReference.getListData());
    }
}
