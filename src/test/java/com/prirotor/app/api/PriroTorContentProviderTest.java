/*
 * Exercises PriroTorContentProvider through the application's ContentResolver under Robolectric.
 * Rows are inserted with a name, PM number and sort value, queried with a selection and deleted. A
 * ContentObserver on an open cursor counts the change notifications. A second test uses an unknown
 * path, plus getType on the device path, and expects null or a RuntimeException.
 */
package com.prirotor.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;


import com.prirotor.app.datamodel.Snippet.prirotor_device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PriroTorContentProviderTest {

    /**
     * The Robolectric application's resolver, through which the provider is reached by its
     * authority.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the new row's uri, which ends in the row id.
     */
    private Uri insert(String name, int pm) {
        ContentValues values = new ContentValues();
        values.put(prirotor_device.NAME, name);
        values.put(prirotor_device.PM_NUMBER, pm);
        values.put(prirotor_device.SORT, 1);
        return mResolver.insert(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, values);
    }

    @Test
    public void insertsQueriesAndDeletesDevices() {
        // an open cursor on the devices hears of each change
        Cursor watching = mResolver.query(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, prirotor_device.PROJECTION_ALL,
                null, null, null);
        AtomicInteger changes = new AtomicInteger();
        // Notifications reach this observer only if the provider's query set a notification uri on
        // the cursor; the counts below show that it did.
        watching.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes.incrementAndGet();
            }
        });
        Uri first = insert("Bedroom", 12);
        // One insert gives exactly one notification.
        assertEquals(1, changes.get());
        insert("Office", 40);
        // The database starts empty in this test, so the first row gets id 1 and its uri is the
        // table uri followed by "/1".
        assertEquals("content://com.prirotor.app/prirotor_device/1", first.toString());

        Cursor cursor = mResolver.query(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, prirotor_device.PROJECTION_ALL,
                prirotor_device.NAME + "=?", new String[]{"Office"}, null);
        assertEquals(1, cursor.getCount());
        // Columns 1 and 2 of PROJECTION_ALL hold the name and the PM number.
        assertEquals("Office", cursor.getString(1));
        assertEquals(40, cursor.getInt(2));
        cursor.close();

        assertEquals(1, mResolver.delete(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE,
                prirotor_device.NAME + "=?", new String[]{"Bedroom"}));
        // Worked count: two inserts plus one delete give three notifications.
        assertEquals(3, changes.get());
        watching.close();
        cursor = mResolver.query(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE, prirotor_device.PROJECTION_ALL,
                null, null, null);
        // Only Office is left after Bedroom is deleted.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void otherAddressesAreRefused() {
        Uri other = Uri.parse("content://com.prirotor.app/other");
        // An insert on an unknown path answers null instead of throwing, while query, delete and
        // getType throw.
        assertNull(mResolver.insert(other, new ContentValues()));
        assertThrows(() -> mResolver.query(other, null, null, null, null));
        assertThrows(() -> mResolver.delete(other, null, null));
        // getType is refused even for the valid device path.
        assertThrows(() -> mResolver.getType(PriroTorContentProvider.CONTENT_URI_PRIROTOR_DEVICE));
    }

    /**
     * Passes for any RuntimeException subtype and fails if call returns normally; errors are not
     * caught and pass straight through.
     */
    private static void assertThrows(Runnable call) {
        RuntimeException thrown = null;
        try {
            call.run();
        } catch (RuntimeException e) {
            thrown = e;
        }
        assertNotNull(thrown);
    }
}
