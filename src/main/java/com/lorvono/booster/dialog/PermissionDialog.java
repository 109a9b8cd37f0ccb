/*
 * Asks the user to open the system permission settings, reusing the rate_dialog layout with its
 * second button relabelled to the platform OK string. Cancel only dismisses. OK calls
 * AppUtils.openAndroidPermissionsMenu with the stored context and then dismisses. The title and
 * body text are left as the layout defines them.
 */
package com.lorvono.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.design.R;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvono.booster.util.AppUtils;

public class PermissionDialog extends Dialog {
    private Context mContext;

    public PermissionDialog(final Context context) {
        super(context, R.style.Theme_AppCompat_Dialog);
        this.mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A window type, not flags. Shown over its activity, the dialog is an application window;
        // a system alert window would need the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        setContentView(com.assistivetouchteam.cleaner.R.layout.rate_dialog);
        setCanceledOnTouchOutside(true);
        // The layout's exit and rate buttons are reused here as cancel and OK, so their ids must
        // exist in rate_dialog.
        TextView tvCancel = (TextView) findViewById(com.assistivetouchteam.cleaner.R.id.btExit);
        TextView tvOk = (TextView) findViewById(com.assistivetouchteam.cleaner.R.id.btRate);

        tvOk.setText(context.getString(android.R.string.ok));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionDialog.this.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext is the context handed to the constructor, so the settings screen is
                // launched from whatever context created the dialog.
                AppUtils.openAndroidPermissionsMenu(mContext);
                PermissionDialog.this.dismiss();
            }
        });
    }


}
