/*
 * Lists installed apps as rows with name, size, icon and an uninstall action. A row tap opens the
 * system application-details screen for the package name held in the Child's image field. The
 * uninstall label appears only for non-system entries and starts the platform delete flow for a
 * result, with request code 101, on the hosting AppManagerActivity. Icons are fetched from the
 * PackageManager by package name each time a row is bound.
 */
package com.lorvono.booster.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.AppManagerActivity;
import com.lorvono.booster.model.Child;

import java.util.ArrayList;

public class AppManagerAdapter extends BaseAdapter {
    
    private Context context;
    private ArrayList<Child> items;
    
    public AppManagerAdapter(Context context, ArrayList<Child> items) {
        super();
        this.context = context;
        this.items = items;
    }
    
    @Override
    public Child getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the inflater does not apply the layout root's layout
            // parameters.
            convertView = layoutInflater.inflate(R.layout.app_manager_child_item, null);
            
        }
        final Child item = getItem(position);
        
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Only rows that carry a package name can open the details screen.
                if (item.getImage() != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The application-details and delete actions identify the app by a package:
                    // URI, i.e. "package:" followed by the package name.
                    Uri uri = Uri.parse("package:" + item.getImage());
                    intent.setData(uri);
                    view.getContext().startActivity(intent);
                }
            }
        });
        
        TextView name = (TextView) convertView.findViewById(R.id.app_manager_name_app);
        name.setSelected(true);

        ImageView icon = (ImageView) convertView.findViewById(R.id.app_manager_icon_app);
        
        TextView size = (TextView) convertView.findViewById(R.id.app_manager_size_app);
        
        TextView uninstall = (TextView) convertView.findViewById(R.id.uninstall);
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // The hosting context must be an AppManagerActivity; request code 101 lets it
                // react when the uninstall screen closes.
                intent.setData(Uri.parse("package:" + item.getImage()));
                ((AppManagerActivity) view.getContext()).startActivityForResult(intent, 101);
            }
        });
        name.setText(item.getName());
        size.setText(item.getSize());
        // Visibility is set explicitly both ways so a recycled row never keeps the previous item's
        // state.
        if (!item.isSystem()) {
            uninstall.setVisibility(View.VISIBLE);
        } else {
            uninstall.setVisibility(View.GONE);
        }
        // The lookup failure is caught here so binding still returns the row.
        try {
            icon.setImageDrawable(
                                  this.context.getPackageManager().getApplicationIcon(
                                                                                      item.getImage()));
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        return convertView;
    }
}
