/*
 * Stand-in for the grouped-adapter library's BaseViewHolder (com.donkingliang.groupedadapter).
 * A small working replacement written for this app: its adapters only read holder.itemView,
 * so this is a plain RecyclerView.ViewHolder around the inflated row.
 */
package com.donkingliang.groupedadapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
