/*
 * Fills a list with one text row per CountryLanguage, showing the language's name. The list passed
 * in goes to the ArrayAdapter superclass and is also kept in a field, and getView reads from that
 * field.
 */
package com.prirotor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirotor.app.R;
import com.prirotor.app.source.CountryLanguage;

import java.util.List;

public class SelLanguageAdapter extends ArrayAdapter<CountryLanguage> {
    private Context context;
    private List<CountryLanguage> languageList;

    public SelLanguageAdapter(Context context, int resource, List<CountryLanguage> objects) {

        // The resource id is only handed to the superclass; getView inflates its own row layout
        // instead.
        super(context, resource, objects);

        this.context = context;
        this.languageList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        CountryLanguage countryLanguage = languageList.get(position);
        // The row layout's root must be a TextView because of the cast below. A fresh row is
        // inflated on every call.
        convertView = inflater.inflate(R.layout.listviewrow_language, null);
        ((TextView) convertView).setText(countryLanguage.getName());

        return convertView;
    }
}
