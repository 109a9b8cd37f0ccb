package com.lorvono.booster.activity;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.cache.cleaner.model.AppsListItem;
import com.lorvono.booster.floatingview.FloatingViewService;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.view.ExtendCheckBoxJunk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The junk list of CleanUpStartActivity. LoadDataTask runs the activity's scan over external
 * storage, then lists the APK files, downloads and large files it found with checkboxes. Clean
 * deletes the checked files and opens CleanUpDoneActivity with the freed size.
 */
public class CleanerFragment extends Fragment implements View.OnClickListener {
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private CleanUpStartActivity mActivity;
    private TextView mTvScanning;
    private ListView mListView;
    private Button mBtClean;
    private JunkAdapter mAdapter;
    private LoadDataTask mLoadDataTask;
    private List<AppsListItem> mItems = new ArrayList<>();
    private List<AppsListItem> mCheckedItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cleaner, container, false);
        mTvScanning = (TextView) rootView.findViewById(R.id.cleaner_tv_scanning);
        mListView = (ListView) rootView.findViewById(R.id.cleaner_listview);
        mBtClean = (Button) rootView.findViewById(R.id.cleaner_button_clean);
        mBtClean.setOnClickListener(this);
        mAdapter = new JunkAdapter();
        mListView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (CleanUpStartActivity) getActivity();
        // The answer goes to the activity; the scan starts in onResume once access is granted.
        if (!hasStoragePermission()) {
            AppUtils.requestPermission(mActivity, STORAGE_PERMISSIONS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLoadDataTask == null && hasStoragePermission()) {
            mLoadDataTask = new LoadDataTask();
            mLoadDataTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled task skips onPostExecute, so the finished scan does not touch a gone screen.
        if (mLoadDataTask != null) {
            mLoadDataTask.cancel(true);
        }
        super.onDestroy();
    }

    private boolean hasStoragePermission() {
        return AppUtils.checkPermission(getActivity(), STORAGE_PERMISSIONS[0]) && AppUtils.checkPermission(getActivity(), STORAGE_PERMISSIONS[1]);
    }

    private static long getSize(List<AppsListItem> items) {
        long size = 0;
        for (AppsListItem item : items) {
            size += item.getSize();
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cleaner_button_clean:
                // Only files that are really deleted count as freed.
                long freed = 0;
                for (AppsListItem item : mCheckedItems) {
                    File file = new File(item.getPath());
                    long length = file.length();
                    if (file.delete()) {
                        freed += length;
                    }
                }
                mActivity.setSuggestedCache(freed);
                Intent intent = new Intent(mActivity, CleanUpDoneActivity.class);
                intent.putExtra("size", mActivity.getSuggestedCache());
                intent.putExtra(FloatingViewService.INTENT_FLOATING, mActivity.isFloatingButton());
                startActivity(intent);
                mActivity.finish();
                break;
        }
    }

    public class LoadDataTask extends AsyncTask<Void, Long, Void> {

        /**
         * findAPK calls this on the task's thread after each file it lists, so the lists it sums
         * are not changed meanwhile.
         */
        public void doProgress() {
            publishProgress(getSize(mActivity.getAPKInstalled()) + getSize(mActivity.getFileLarges()));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mActivity.findAPK(this, Environment.getExternalStorageDirectory());
            mActivity.addFileDownloads();
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            mActivity.setTotalFound(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A large file in Downloads is in two lists under one key; it is listed once.
            List<AppsListItem> found = new ArrayList<>(mActivity.getAPKInstalled());
            found.addAll(mActivity.getFileDownloads());
            found.addAll(mActivity.getFileLarges());
            for (AppsListItem item : found) {
                if (!mItems.contains(item)) {
                    mItems.add(item);
                    // APK files are suggested for cleaning; downloads and large files wait for
                    // the user's choice.
                    if (item.getCategory() == 0) {
                        mCheckedItems.add(item);
                    }
                }
            }
            mActivity.setTotalFound(getSize(mItems));
            mActivity.setTvTotalFoundColor();

            long suggested = getSize(mCheckedItems);
            mActivity.setSuggestedCache(suggested);
            if (suggested > 0) {
                // Counts the number up to its rounded whole in the unit setSuggestedCache chose;
                // the exact figure is set again on every choice and before cleaning.
                int digitGroups = (int) (Math.log10(suggested) / Math.log10(1024));
                mActivity.startCountAnimation(0, (int) Math.round(suggested / Math.pow(1024, digitGroups)));
            }

            mTvScanning.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mBtClean.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class JunkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public AppsListItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cleaner_list_item, parent, false);
            }
            final AppsListItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.cleaner_item_icon)).setImageDrawable(item.getIcon());
            ((TextView) convertView.findViewById(R.id.cleaner_item_name)).setText(item.getApplicationName());
            ((TextView) convertView.findViewById(R.id.cleaner_item_size)).setText(AppUtils.readableFileSize(item.getSize()));

            ExtendCheckBoxJunk checkBox = (ExtendCheckBoxJunk) convertView.findViewById(R.id.cleaner_item_checkbox);
            // A recycled row keeps its listener, which must not see this item's state being set.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(mCheckedItems.contains(item));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mCheckedItems.add(item);
                    } else {
                        mCheckedItems.remove(item);
                    }
                    mActivity.setSuggestedCache(getSize(mCheckedItems));
                }
            });
            return convertView;
        }
    }
}
