/*
 * Keeps a draggable overlay bubble that shows the device RAM usage percentage, refreshed every two
 * seconds. onStartCommand builds the view only once. It inflates the layout, starts the
 * moving-state animation and hands the view with its normal and moving containers to
 * FloatingViewManager. It then schedules a Timer task that posts the text update back through
 * mHandler. A non-null mFloatingViewManager marks the bubble as shown, and removeFloatingView
 * clears it along with the timer on destroy. Destroy also follows when the manager reports
 * onFinishFloatingView.
 */
package com.lorvono.booster.floatingview;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.MainActivity;
import com.lorvono.booster.util.AppUtils;
import com.lorvono.booster.view.floatingview.FloatingViewListener;
import com.lorvono.booster.view.floatingview.FloatingViewManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Floating View Service Class
 *
 */
public class FloatingViewService extends Service implements FloatingViewListener {
    public static String INTENT_FLOATING = "floating";

    private final static String TAG = "ChatHeadService";

    private final static int NOTIFICATION_ID = 9083150;

    /**
     * Non-null while the bubble is in the window; onStartCommand returns early when it is set, so
     * repeated starts never add a second view.
     */
    private FloatingViewManager mFloatingViewManager;

    private TextView tvChatHead;
    private FrameLayout floating_normal_container, floating_moving_container;

    /**
     * Created only in onStartCommand after the permission check, so onBind returns null if a
     * client binds before the first successful start.
     */
    private IBinder mChatHeadServiceBinder;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without the overlay permission nothing is built. START_STICKY lets the system recreate
        // the service later, so a later start can try again once permission is granted.
        if(!MainActivity.isSystemAlertPermissionGranted(this)){
            return START_STICKY;
        }
        if(mFloatingViewManager != null) {
            return START_STICKY;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        mChatHeadServiceBinder = new ChatHeadServiceBinder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        FrameLayout floatingView = (FrameLayout) inflater.inflate(R.layout.f_widget_chathead, null, false);
        tvChatHead = (TextView) floatingView.findViewById(R.id.chatheadview_text);
        floating_normal_container = (FrameLayout) floatingView.findViewById(R.id.floating_view_container_normal);
        floating_moving_container = (FrameLayout) floatingView.findViewById(R.id.floating_view_imageview_moving);
        // The moving container's first child must be an ImageView whose drawable is an
        // AnimationDrawable, otherwise these casts throw ClassCastException.
        ImageView imageView = (ImageView) floating_moving_container.getChildAt(0);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();

        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "XXXXXX FLOATING CLICKED");
            }
        });
        // The service acts as both context and listener, so the manager's finish event comes back
        // to onFinishFloatingView here.
        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.anim_trash_view);

        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        // circular shape
        options.shape = 1.0f;
        // Converts 16 dp to pixels; at a density of 3.0 this gives 48.
        options.overMargin = (int) (16 * metrics.density);
        mFloatingViewManager.addViewToWindow(floatingView, options);
        mFloatingViewManager.addViewContainer(floating_normal_container, floating_moving_container);
        if(mTimer != null)
            mTimer.cancel();
        else
            mTimer = new Timer();
        // The first run happens immediately and later runs every 2000 ms at a fixed rate, so the
        // number appears as soon as the bubble is added.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(this), 0, 2000);

        // Asks the system to restart the service with the last intent if its process is killed;
        // the early returns above use START_STICKY instead.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // The overlay is removed before the superclass teardown so it does not outlive the
        // service.
        removeFloatingView();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mChatHeadServiceBinder;
    }

    @Override
    public void onFinishFloatingView() {
        // onDestroy then removes the floating views through removeFloatingView.
        stopSelf();
    }

    /**
     * Clears the manager and stops the refresh timer so a later onStartCommand rebuilds the view.
     * A second call does nothing.
     */
    private void removeFloatingView() {
        if(mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
            // mTimer is non-null here because onStartCommand always creates it in the same call
            // that sets the manager.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * An inner class, so it reaches the service's mHandler and tvChatHead directly; the context
     * passed in is the service itself.
     */
    class TimeDisplayTimerTask extends TimerTask {

        Context context;

        public TimeDisplayTimerTask(Context context){
            this.context = context;
        }

        @Override
        public void run() {
            // Timer runs tasks on its own background thread, and views may only be changed on the
            // thread that owns them, so the update is posted through the handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Prefixing an empty string turns the returned value into text, so setText
                    // shows the number itself rather than treating it as a resource id.
                    tvChatHead.setText(""+AppUtils.percentMemoryRAMNumber(context));
                }
            });
        }
    }
    /**
     * A Handler built without arguments is bound to the looper of the thread that creates the
     * service, which is the main thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;

    /**
     * Binder of {@link FloatingViewService}.
     */
    public static class ChatHeadServiceBinder extends Binder {
        /**
         * The reference is weak so a binder held by a client does not keep a destroyed service
         * alive; getService can then return null.
         */
        private final WeakReference<FloatingViewService> mService;

        /**
         * Constructor.
         * @param service related service instance
         */
        ChatHeadServiceBinder(final FloatingViewService service) {
            mService = new WeakReference<FloatingViewService>(service);
        }

        /**
         * Get the related service instance.
         * @return the service instance
         */
        public FloatingViewService getService() {
            return mService.get();
        }
    }

    /**
     * Create notification.
     */
    private Notification createNotification() {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_cleaner);
        builder.setContentTitle(getString(com.wang.avi.R.string.app_name));
        builder.setContentText(getString(R.string.app_manager));
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ChatHeadActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }
}
