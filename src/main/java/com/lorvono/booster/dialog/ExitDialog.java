/*
 * Shows a two-button dialog over the main activity using the rate_dialog layout, and both buttons
 * end by finishing that activity. The exit button finishes right away. The rate button first calls
 * AppUtils.rateApp, then stores IS_RATED as true through SharedPreferenceUtils, and only then
 * finishes. Touching outside cancels the dialog but leaves the activity running.
 */
package com.lorvono.booster.dialog;

import android.app.Dialog;
import android.support.design.R;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvono.booster.activity.MainActivity;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.SharedPreferenceUtils;

public class ExitDialog extends Dialog {
    private MainActivity mContext;

    public ExitDialog(final MainActivity context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        this.mContext = context;

        // The platform requires window features to be requested before any content is set, so this
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.assistivetouchteam.cleaner.R.layout.rate_dialog);
        setCanceledOnTouchOutside(true);
        TextView tvExit = (TextView) findViewById(com.assistivetouchteam.cleaner.R.id.btExit);
        TextView tvRate = (TextView) findViewById(com.assistivetouchteam.cleaner.R.id.btRate);

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.finish();
            }
        });

        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.rateApp(mContext);
                // The flag is written whatever rateApp did, and the activity is finished only
                // afterwards.
                SharedPreferenceUtils.getInstance(mContext).setBoolean(SharedPreferenceUtils.IS_RATED, true);
                mContext.finish();
            }
        });
    }

}
