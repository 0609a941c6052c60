/*
 * Holds the four TextViews of one run-list row. They are looked up once when the holder is
 * created, so an adapter can fill them on each bind without repeating findViewById.
 */
package com.example.hongqingting.util;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hongqingting.R;

/**
 * 跑步记录条目(R.layout.runlist)的 ViewHolder
 */
public class MyViewHolder extends RecyclerView.ViewHolder {
    public TextView time;
    public TextView distance;
    public TextView total_time;
    public TextView status;

    public MyViewHolder(View itemView) {
        super(itemView);
        // A field is null when the inflated layout lacks that id, and setting text on it would
        // then throw.
        time = (TextView) itemView.findViewById(R.id.time);
        distance = (TextView) itemView.findViewById(R.id.distance);
        total_time = (TextView) itemView.findViewById(R.id.total_time);
        status = (TextView) itemView.findViewById(R.id.status);
    }
}
