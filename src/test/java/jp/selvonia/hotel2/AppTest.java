/*
 * Robolectric tests that restart the application with Adjust's request handler replaced by one
 * that records every activity package and answers with a success and a settable message. Each test
 * then idles the main looper until enough packages arrive and checks their parameters: the
 * environment and secret id for release and debuggable builds, the install event with its user id,
 * no event after a later session, and the install referrer saved by both receivers. setUp must run
 * before start, and tearDown resets the default Adjust instance between tests.
 */
package jp.selvonia.hotel2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.adjust.sdk.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Packages in send order; index count-1 holds the count-th package, which await reads.
     */
    private final Vector<ActivityPackage> sent = new Vector<>();
    /**
     * The default reply leads to the install event checked in installSessionTracksInstallEvent;
     * laterSessionTracksNoEvent changes it before start.
     */
    private String sessionMessage = "Install tracked";
    private Application app;

    @Before
    public void setUp() {
        // Aims Adjust at a local port so no outside host is contacted; packages reach the handler
        // below.
        AdjustFactory.setBaseUrl("https://localhost:1");
        // Stand-in for Adjust's server: each package succeeds.
        AdjustFactory.setRequestHandler(new IRequestHandler() {
            private IPackageHandler packageHandler;

            public void init(IActivityHandler activityHandler, IPackageHandler packageHandler) {
                this.packageHandler = packageHandler;
            }

            public void sendPackage(ActivityPackage activityPackage, int queueSize) {
                sent.add(activityPackage);
                ResponseData data = ResponseData.buildResponseData(activityPackage);
                data.success = true;
                data.message = sessionMessage;
                // Reporting the response moves the package handler on to its next queued package,
                // so await(2) can see a second one.
                packageHandler.sendNextPackage(data);
            }

            public void teardown() {
            }
        });
        app = RuntimeEnvironment.getApplication();
        // Needed before start, since the re-created app sends over the network.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        // Resets the default instance so queued packages and state don't carry into the next test.
        Adjust.getDefaultInstance().teardown();
    }

    /** Starts the app again, now with INTERNET, and resumes an activity. */
    private void start() {
        app.onCreate();
        Robolectric.buildActivity(Activity.class).setup();
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 300 times, 50 ms apart (about 15 seconds), idling the main looper each
        // pass so posted callbacks run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the condition still doesn't hold after the last poll.
        assertTrue(done.getAsBoolean());
    }

    private Map<String, String> await(int count) throws InterruptedException {
        waitFor(() -> sent.size() >= count);
        // count is 1-based: await(2) returns the second package's parameters.
        return sent.get(count - 1).getParameters();
    }

    private void assertSession(String environment, int secretId) throws InterruptedException {
        start();
        Map<String, String> session = await(1);
        assertEquals(environment, session.get("environment"));
        // Adjust sends the secret id as a string, so the integer resource is converted before
        // comparing.
        assertEquals(String.valueOf(app.getResources().getInteger(secretId)), session.get("secret_id"));
    }

    @Test
    public void startSendsProductionSession() throws Exception {
        assertSession("production", R.integer.app_secret_secret_id);
    }

    @Test
    public void debuggableStartSendsSandboxSession() throws Exception {
        // Set before start so startup sees a debuggable build, expecting sandbox and the test
        // secret id.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertSession("sandbox", R.integer.test_app_secret_secret_id);
    }

    @Test
    public void installSessionTracksInstallEvent() throws Exception {
        // Set before start because the expected user_id callback parameter comes from this name.
        UserInfo.getInstance().setUserName("guest-42");
        start();
        // Package 1 is the session; package 2 should be the install event.
        Map<String, String> event = await(2);
        assertEquals(app.getString(R.string.install_event_token), event.get("event_token"));
        assertEquals("guest-42", new JSONObject(event.get("callback_params")).getString("user_id"));
    }

    @Test
    public void laterSessionTracksNoEvent() throws Exception {
        sessionMessage = "Session tracked";
        start();
        // Once the session listener has logged, an event it tracked would precede this one.
        waitFor(() -> !ShadowLog.getLogsForTag("GlobalApplication").isEmpty());
        // Tracked only after the listener logged, so it is second unless the listener queued an
        // event first.
        Adjust.trackEvent(new AdjustEvent("zzz999"));
        assertEquals("zzz999", await(2).get("event_token"));
    }

    @Test
    public void installReferrerReachesBothSdks() {
        // Adjust saves the referrer in an AsyncTask.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Delivered to each receiver registered for this action once the looper is idled.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=hotel"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=hotel",
                app.getSharedPreferences("partytrack", Context.MODE_PRIVATE).getString("referrer", null));
        assertTrue(app.getSharedPreferences("adjust_preferences", Context.MODE_PRIVATE)
                .getString("raw_referrers", "").contains("utm_source=hotel"));
    }
}
