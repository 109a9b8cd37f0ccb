/*
 * Binds AddWhitelistItem entries to checkable rows for the add-to-whitelist screen, each showing
 * name, icon and a human-readable size. Tapping anywhere on a row flips its checkbox. Every
 * checkbox change writes the new state into the item and reports the position and item back to the
 * hosting AddToWhitelistActivity.
 */
package com.lorvono.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.AddToWhitelistActivity;
import com.lorvono.booster.model.AddWhitelistItem;
import com.lorvono.booster.util.AppUtils;

import java.util.ArrayList;

public class AddWhitelistAdapter extends BaseAdapter {

	private LayoutInflater lInflater;
	private String TAG = "AddWhitelistAdapter";
	private ArrayList<AddWhitelistItem> dataWhitelist;
	private Context ctx;
	
	/**
	 * The context must be an AddToWhitelistActivity, because checkbox changes cast it to that type
	 * to report back.
	 */
	public AddWhitelistAdapter(Context context, ArrayList<AddWhitelistItem> dataWhitelist) {
		ctx = context;
		this.dataWhitelist = dataWhitelist;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataWhitelist.size();
	}

	@Override
	public Object getItem(int position) {
		return dataWhitelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the slot and not the item if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A supplied convertView is reused, so every field and listener below is reset for the
		// current item.
		if (view == null) {
			view = lInflater.inflate(R.layout.add_to_whitelist_child_item, parent, false);
		}
		
		final AddWhitelistItem itemWhitelist = getWhitelistItem(position);
		
		TextView name = (TextView) view.findViewById(R.id.item_whitelist_name_app);
		name.setText(itemWhitelist.getName());
		
		ImageView icon = (ImageView) view.findViewById(R.id.item_whitelist_icon_app);
		icon.setImageDrawable(itemWhitelist.getImage());

		TextView size = (TextView) view.findViewById(R.id.item_whitelist_size_app);
		size.setText(AppUtils.readableFileSize(itemWhitelist.getSize()));
		
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_whitelist_checkbox);
		// The row's earlier listener would take this state for its own item, so it goes first.
		checkBox.setOnCheckedChangeListener(null);
		// Restores the item's stored state; on a recycled row this can differ from what the row
		// showed before.
		checkBox.setChecked(itemWhitelist.isCheck());
		
		RelativeLayout container = (RelativeLayout) view.findViewById(R.id.item_whitelist_container);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the checkbox in code fires the change listener set below, so row taps
				// and direct checkbox taps share one path.
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The item keeps the state so it survives the row being recycled and rebound to
				// another position.
				itemWhitelist.setCheck(isChecked);
				
				((AddToWhitelistActivity) ctx).updateData(position, itemWhitelist);
			}
		});
		
		
		return view;
	}

	
	AddWhitelistItem getWhitelistItem(int position) {
		return ((AddWhitelistItem) getItem(position));
	}

}
