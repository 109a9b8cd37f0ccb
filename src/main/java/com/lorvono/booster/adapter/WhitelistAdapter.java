/*
 * Adapts a list of Child records to recycled whitelist rows, filling name, size and an icon looked
 * up from the package manager on each bind.
 */
package com.lorvono.booster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.model.Child;

import java.util.ArrayList;

/**
 * Lists the whitelisted apps: icon, name and size per row. Child.image holds the package name the
 * icon is loaded from.
 */
public class WhitelistAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so the owner's changes show once it calls notifyDataSetChanged.
     */
    private ArrayList<Child> items;
    private LayoutInflater lInflater;

    /**
     * The context is kept for the package manager lookups in getView.
     */
    public WhitelistAdapter(Context context, ArrayList<Child> items) {
        this.context = context;
        this.items = items;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Child getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and every field is set again below, so nothing from its last
        // item remains.
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.whitelist_child_item, parent, false);
        }
        Child item = getItem(position);

        TextView name = (TextView) view.findViewById(R.id.item_whitelist_name_app);
        name.setText(item.getName());

        TextView size = (TextView) view.findViewById(R.id.item_whitelist_size_app);
        size.setText(item.getSize());

        // An app that is no longer installed shows the launcher icon instead of a recycled row's.
        ImageView icon = (ImageView) view.findViewById(R.id.item_whitelist_icon_app);
        try {
            // The icon is fetched on every bind rather than cached, so an app's current icon is
            // shown.
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(item.getImage()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageResource(R.drawable.ic_launcher);
        }
        return view;
    }
}
