/*
 * Configures and starts the Adjust SDK when the process starts, then keeps its session state in
 * step with activity focus. onCreate reads the app and event tokens and five integer resources,
 * and switches to sandbox values with verbose logging when the build is debuggable. It also
 * registers listeners that log tracking successes. The session listener sends an extra install
 * event tagged with the user name. The lifecycle callbacks are registered after Adjust.onCreate,
 * so every forwarded resume and pause comes after setup.
 */
package jp.selvonia.hotel2;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;

import jp.selvonia.hotel2.util.AutoSelectUrl;
import jp.selvonia.hotel2.util.LogUtil;

public class GlobalApplication extends Application {
    private static final String TAG = GlobalApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        String token = getString(R.string.app_token);
        String install_event_token = getString(R.string.install_event_token);

        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        LogLevel logLevel = LogLevel.SUPRESS;

        // Production values for setAppSecret, passed in this order. Only debuggable builds replace
        // them.
        int secretId = getResources().getInteger(R.integer.app_secret_secret_id);
        int info1 = getResources().getInteger(R.integer.app_secret_info_1);
        int info2 = getResources().getInteger(R.integer.app_secret_info_2);
        int info3 = getResources().getInteger(R.integer.app_secret_info_3);
        int info4 = getResources().getInteger(R.integer.app_secret_info_4);
        // If a test resource is missing, the exception is swallowed and the remaining assignments
        // are skipped. Environment and log level are already switched by then, and the values not
        // yet reassigned keep their production numbers.
        try {
            if (AutoSelectUrl.isDebuggable(this)) {
                environment = AdjustConfig.ENVIRONMENT_SANDBOX;
                logLevel = LogLevel.VERBOSE;

                secretId = getResources().getInteger(R.integer.test_app_secret_secret_id);
                info1 = getResources().getInteger(R.integer.test_app_secret_info_1);
                info2 = getResources().getInteger(R.integer.test_app_secret_info_2);
                info3 = getResources().getInteger(R.integer.test_app_secret_info_3);
                info4 = getResources().getInteger(R.integer.test_app_secret_info_4);
            }
        } catch (Resources.NotFoundException e) {
        }
        AdjustConfig config = new AdjustConfig(this, token, environment);
        config.setLogLevel(logLevel);
        config.setAppSecret(secretId, info1, info2, info3, info4);
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                LogUtil.d(TAG, String.format("Adjust#onFinishedEventTrackingSucceeded: %s", adjustEventSuccess.toString()));
            }
        });
        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                LogUtil.d(TAG, String.format("Adjust#onFinishedSessionTrackingSucceeded: %s", adjustSessionSuccess.toString()));
                // Matches the exact message text, so sessions reporting anything else send no
                // extra event. user_id is read when the callback runs, not at startup.
                if ("Install tracked".equals(adjustSessionSuccess.message)) {
                    AdjustEvent event = new AdjustEvent(install_event_token);
                    event.addCallbackParameter("user_id", UserInfo.getInstance().getUserName());
                    Adjust.trackEvent(event);
                }
            }
        });
        // Delays the SDK start by five seconds.
        config.setDelayStart(5.0D);
        Adjust.onCreate(config);

        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other five callbacks do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
