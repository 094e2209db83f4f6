package com.prirotor.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.prirotor.app.R;

/**
 * One cell of the environment-record grid: a title (R.id.name) above a line chart (R.id.chart1).
 * The height given is the height of the area the grid fills, and each cell takes half of it.
 */
public class ChartGridItemView extends LinearLayout {

    public ChartGridItemView(Context context, int height) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_chart_grid_item, this, true);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height / 2));
    }
}
