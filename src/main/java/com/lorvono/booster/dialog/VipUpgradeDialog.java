/*
 * Offers a VIP upgrade over the main activity by filling every text of the shared rate_dialog
 * layout with upgrade strings. Upgrade dismisses the dialog and then passes the clicked view to
 * MainActivity.onUpgradeAppButtonClicked. Cancel only dismisses. Unlike the other dialogs, the
 * caller chooses the theme through themeResId.
 */
package com.lorvono.booster.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.MainActivity;

public class VipUpgradeDialog extends Dialog {
    private MainActivity mContext;
    public VipUpgradeDialog(final MainActivity context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialog);
        setCanceledOnTouchOutside(true);
        // findViewById only finds these views once setContentView has run, so the lookups must
        // stay after it.
        TextView tvTitle = (TextView) findViewById(R.id.tvRateTitle);
        TextView tvContent = (TextView) findViewById(R.id.tvRateContent);
        TextView tvCancel = (TextView) findViewById(R.id.btExit);
        TextView tvUpgrade = (TextView) findViewById(R.id.btRate);

        tvTitle.setText(mContext.getString(R.string.str_vip_upgrade));
        tvContent.setText(mContext.getString(R.string.str_vip_content));
        tvCancel.setText(mContext.getString(android.R.string.cancel));
        tvUpgrade.setText(mContext.getString(R.string.str_upgrade));

        tvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the activity's upgrade handler runs, so the upgrade
                // flow does not start underneath it.
                VipUpgradeDialog.this.dismiss();
                mContext.onUpgradeAppButtonClicked(v);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUpgradeDialog.this.dismiss();
            }
        });
    }
}
