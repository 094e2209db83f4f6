/*
 * Checks that SelLanguageAdapter, built with the listviewrow_language layout and two
 * CountryLanguage items, reports two rows. Each row view, fetched without a convertView, must be a
 * TextView showing its item's name in list order, including a non-Latin name.
 */
package com.prirotor.app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.app.R;
import com.prirotor.app.source.CountryLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelLanguageAdapterTest {

    @Test
    public void givesALanguageRowForEachItem() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(caller);
        SelLanguageAdapter adapter = new SelLanguageAdapter(caller, R.layout.listviewrow_language,
                Arrays.asList(new CountryLanguage("English"), new CountryLanguage("日本語")));
        // The same ListView serves as the parent for every getView call below.
        list.setAdapter(adapter);
        assertEquals(2, adapter.getCount());
        String[] names = {"English", "日本語"};
        for (int i = 0; i < adapter.getCount(); i++) {
            // Casting the whole row to TextView relies on listviewrow_language having a TextView
            // as its root.
            assertEquals(names[i], ((TextView) adapter.getView(i, null, list)).getText().toString());
        }
    }
}
