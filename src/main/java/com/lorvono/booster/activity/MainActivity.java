/*
 * Builds the start screen and keeps the premium flag current. onCreate binds the feature tiles,
 * then opens a billing connection whose setup callback queries owned in-app purchases. That answer
 * and the answer of a purchase flow both go through updatePremium, which raises the static
 * mIsPremium and hides the VIP entry. onResume refreshes the RAM figures and the entry's
 * visibility each time the screen returns, and onDestroy ends the billing connection and releases
 * the interstitial ad.
 */
package com.lorvono.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.dialog.ExitDialog;
import com.lorvono.booster.dialog.PermissionDialog;
import com.lorvono.booster.dialog.VipUpgradeDialog;
import com.lorvono.booster.receiver.RemindBoostReceiver;
import com.lorvono.booster.receiver.RemindCleanReceiver;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.util.FbAdsUtilStart;

import java.util.List;

/**
 * The start screen: RAM use and an entry to each feature. The premium state comes from the
 * store's purchases; without it the screens show ads.
 */
public class MainActivity extends BoosterBaseActivity implements View.OnClickListener,
        PurchasesUpdatedListener {
    /**
     * The product id handed to the purchase flow and looked for among each purchase's SKUs.
     */
    public static final String SKU_PREMIUM = "premium";
    /**
     * Static, so it outlives this activity for the whole process; this class only ever sets it to
     * true.
     */
    public static boolean mIsPremium = false;

    private BillingClient mBillingClient;
    private TextView tvRamPercent, tvRamUsed;
    private View vipEntry;

    /**
     * Before Android M overlays need no runtime grant, so the check short-circuits to true and
     * Settings.canDrawOverlays, added in M, is only called on M and later.
     */
    public static boolean isSystemAlertPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvRamPercent = (TextView) findViewById(R.id.main_tv_ram_percent);
        tvRamUsed = (TextView) findViewById(R.id.main_tv_ram_used);
        vipEntry = findViewById(R.id.main_vip);
        vipEntry.setOnClickListener(this);
        findViewById(R.id.main_phone_boost).setOnClickListener(this);
        findViewById(R.id.main_junk_clean).setOnClickListener(this);
        findViewById(R.id.main_cpu_cooler).setOnClickListener(this);
        findViewById(R.id.main_battery_saver).setOnClickListener(this);
        findViewById(R.id.main_app_manager).setOnClickListener(this);
        findViewById(R.id.main_setting).setOnClickListener(this);

        // Registers this activity for purchase updates before the connection starts; the
        // connection is ended in onDestroy.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other setup result no query runs and the premium flag keeps its current
                // value.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                            updatePremium(result, purchases);
                        }
                    });
                }
            }
        });
        // The flag is read as it stands at this moment, so ads load unless premium was already
        // known in this process.
        if (!mIsPremium) {
            FbAdsUtilStart.loadInterstitialAd(this);
        }

        new RemindBoostReceiver().startRemindBoost(this);
        new RemindCleanReceiver().startRemindClean(this);

        // Asks for the write-settings grant on every creation until it is given.
        if (!AppUtils.checkIsCanWriteSetting(this)) {
            new PermissionDialog(this).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvRamPercent.setText(AppUtils.percentMemoryRAMNumber(this) + "%");
        tvRamUsed.setText(AppUtils.PercentMemoryRAM(this));
        // Repeated here because the flag may have changed while another screen was in front.
        vipEntry.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Releases the store connection and the ad before the activity is torn down.
        mBillingClient.endConnection();
        FbAdsUtilStart.destroyInterstitialAd();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen directly; the exit dialog decides.
        new ExitDialog(this).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_vip:
                new VipUpgradeDialog(this, R.style.Theme_AppCompat_Dialog).show();
                break;
            case R.id.main_phone_boost:
                startActivity(new Intent(this, PhoneBoostActivity.class));
                break;
            case R.id.main_junk_clean:
                startActivity(new Intent(this, CleanUpStartActivity.class));
                break;
            case R.id.main_cpu_cooler:
                startActivity(new Intent(this, CPUCoolerActivity.class));
                break;
            case R.id.main_battery_saver:
                startActivity(new Intent(this, BatterySaverActivity.class));
                break;
            case R.id.main_app_manager:
                startActivity(new Intent(this, AppManagerActivity.class));
                break;
            case R.id.main_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    /**
     * Starts the store's purchase of the premium upgrade; the answer comes to onPurchasesUpdated.
     */
    public void onUpgradeAppButtonClicked(View view) {
        // The product is named only by its SKU string, with no product details queried first.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(SKU_PREMIUM).build();
        mBillingClient.launchBillingFlow(this, params);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        updatePremium(billingResult, purchases);
    }

    private void updatePremium(BillingResult billingResult, List<Purchase> purchases) {
        // A failed or null answer changes nothing. Example: purchases [A with SKUs {premium}] sets
        // the flag; a later answer listing only other products leaves it true, since the loop
        // never clears it.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(SKU_PREMIUM)) {
                mIsPremium = true;
            }
        }
        // Runs after every successful answer, not only when the flag changed.
        vipEntry.setVisibility(mIsPremium ? View.GONE : View.VISIBLE);
    }
}
