/*
 * Binds DrawerItem titles and icons to drawer_item rows, reading from the list given to the
 * constructor.
 */
package com.jalveza.datingapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.datingapp.Classes.DrawerItem;
import com.jalveza.datingapp.R;

import java.util.ArrayList;

public final class DrawerAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list, not a copy, so changes made to it appear after a notify call.
     */
    private final ArrayList<DrawerItem> items;

    public DrawerAdapter(ArrayList<DrawerItem> items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_item, viewGroup, false);

        return new DrawerViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        DrawerViewHolder drawerViewHolder = (DrawerViewHolder) viewHolder;

        // The views are looked up on every bind, because the holder keeps no fields.
        TextView title = (TextView) drawerViewHolder.itemView.findViewById(R.id.Drawer_item_TextView_title);

        ImageView icon = (ImageView) drawerViewHolder.itemView.findViewById(R.id.Drawer_item_ImageView);

        title.setText(this.items.get(position).title);

        // A null icon leaves the image empty.
        icon.setImageDrawable(this.items.get(position).icon);
    }

    /**
     * Static and empty: it only wraps the row view for RecyclerView.
     */
    public static final class DrawerViewHolder extends RecyclerView.ViewHolder {

        public DrawerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
