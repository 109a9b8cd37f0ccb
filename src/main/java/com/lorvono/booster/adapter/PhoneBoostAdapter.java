package com.lorvono.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.model.PhoneBoostItem;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.view.ExtendCheckBoxPhoneBost;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the running apps of a phone boost scan, one row per package in the map's order. Each
 * row's checkbox writes its state into the item, which the Clean button reads.
 */
public class PhoneBoostAdapter extends BaseAdapter {

    private LayoutInflater lInflater;
    private LinkedHashMap<String, PhoneBoostItem> dataPhoneBoost;
    private Context ctx;

    /**
     * The map is kept, not copied, so items the scan adds to it later are listed too.
     */
    public PhoneBoostAdapter(Context context, LinkedHashMap<String, PhoneBoostItem> dataPhoneBoost) {
        ctx = context;
        this.dataPhoneBoost = dataPhoneBoost;
        lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataPhoneBoost.size();
    }

    @Override
    public Object getItem(int position) {
        return new ArrayList<>(dataPhoneBoost.values()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = lInflater.inflate(R.layout.phone_boost_child_item, parent, false);
        }
        final PhoneBoostItem item = (PhoneBoostItem) getItem(position);

        ((TextView) view.findViewById(R.id.phone_boost_name_app)).setText(item.getName());
        ((ImageView) view.findViewById(R.id.phone_boost_icon_app)).setImageDrawable(item.getImage());
        ((TextView) view.findViewById(R.id.phone_boost_size_app)).setText(AppUtils.readableFileSize(item.getSize()));

        ExtendCheckBoxPhoneBost checkBox = (ExtendCheckBoxPhoneBost) view.findViewById(R.id.phone_boost_checkbox);
        // The recycled row's listener still points at its earlier item, so it is removed before
        // the state of this item is set.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isCheck());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setCheck(isChecked);
            }
        });
        return view;
    }
}
