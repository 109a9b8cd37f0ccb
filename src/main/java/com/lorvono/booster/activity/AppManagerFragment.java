/*
 * Shows a list of apps in a ListView through AppManagerAdapter. The list comes from the fragment's
 * arguments, which the hosting activity sets under the key "arraylist".
 */
package com.lorvono.booster.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.adapter.AppManagerAdapter;
import com.lorvono.booster.model.Child;

import java.util.ArrayList;

public class AppManagerFragment extends Fragment {

    private ArrayList<Child> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The key must match the one the activity uses; the cast is unchecked, so the stored value
        // must be an ArrayList of Child. The list is read again each time the view is created.
        items = (ArrayList<Child>) getArguments().getSerializable("arraylist");
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_app_manager, container, false);
        ListView mListView = (ListView) rootView.findViewById(R.id.lv_app_manager);
        // The adapter gets the argument list as read, and is built again whenever the view is
        // recreated.
        AppManagerAdapter appManagerAdapter = new AppManagerAdapter(getActivity(), items);
        mListView.setAdapter(appManagerAdapter);

        return rootView;
    }
}
