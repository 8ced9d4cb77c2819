/*
 * Drives ActionManager through its initialization checks and its reporting of app events to the
 * action endpoint. A LocalServer acts as HTTP proxy, so the test records and answers every
 * request. Robolectric builds App before each test, and its onCreate runs initialize there as the
 * manager demands, so each test starts initialized. reset clears the static initialized flag by
 * reflection so initialize can be called again. Posted actions are checked by decrypting their
 * data with the manager's own key and session id; outcomes are checked through the stats endpoint
 * and the times kept by SessionStore. Sends happen off the test thread, hence the
 * LocalServer.await polling.
 */
package com.qq.gdt.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Base64;

import com.qq.gdt.action.d.SessionStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ActionManagerTest.App.class)
public class ActionManagerTest {

    /**
     * Created by Robolectric for each test, so initialize runs from an onCreate as required and
     * result holds that call's outcome.
     */
    public static class App extends Application {
        static String result;

        @Override
        public void onCreate() {
            super.onCreate();
            // result is static, so it is cleared first to keep an earlier test's outcome from
            // showing through.
            result = null;
            ActionManager.getInstance().initialize(this, "1106", "app-key", callback());
        }
    }

    /**
     * Writes the outcome into App.result: "ok" on success, the message on failure; if neither is
     * called, the value set before the call stays.
     */
    private static GDTAction.InitCallback callback() {
        return new GDTAction.InitCallback() {
            @Override
            public void onSuccess() {
                App.result = "ok";
            }

            @Override
            public void onFailure(String msg) {
                App.result = msg;
            }
        };
    }

    private final ActionManager manager = ActionManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        // The field is static, so it is written through a null receiver; without this, an
        // initialize call in the next test would return without calling back.
        Field initialized = ActionManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private String init(Application context, String setId, String appKey) {
        // Cleared so the return value is null when initialize returns without calling back.
        App.result = null;
        manager.initialize(context, setId, appKey, callback());
        return App.result;
    }

    /** The action types of the posts to the action endpoint, opened with the app's key. */
    private List<String> actions(LocalServer server) throws Exception {
        List<String> types = new ArrayList<>();
        for (LocalServer.Recorded r : server.requests) {
            // Only posts to the action endpoint are decoded; stats posts are skipped.
            if (r.uri.equals("http://action.example/actions")) {
                JSONObject post = new JSONObject(r.body);
                assertEquals("1106", post.getString("action_set_id"));
                // data is Base64 without line wraps: the first 16 bytes are the CBC IV and the
                // rest is the ciphertext, so a change of key or layout fails here.
                byte[] sealed = Base64.decode(post.getString("data"), Base64.NO_WRAP);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, manager.getSecretKey(), new IvParameterSpec(sealed, 0, 16));
                JSONObject data = new JSONObject(new String(cipher.doFinal(sealed, 16, sealed.length - 16), "UTF-8"));
                // Each action must carry the manager's current session id.
                assertEquals(manager.getSessionId(), data.getString("session_id"));
                types.add(data.getString("action_type"));
            }
        }
        return types;
    }

    @Test
    public void initializeInOnCreateSucceedsOnce() {
        assertEquals("ok", App.result);
        assertTrue(manager.isInitialized());

        // A repeat initialize after success returns without calling back, leaving null.
        assertNull(init(app, "1106", "app-key"));
    }

    @Test
    public void eachFailingCheckGivesItsMessage() throws Exception {
        // Clears the flag set by onCreate so the checks are reached; each call stops at its first
        // failing check.
        reset();
        assertTrue(init(null, "1106", "app-key").contains("context参数不能为null"));
        assertTrue(init(app, "", "app-key").contains("userActionSetId参数不能为空"));
        assertTrue(init(app, "1106", "").contains("appKey参数不能为空"));
        // Valid arguments, but the call does not come from Application.onCreate, so that check
        // fails with its own message.
        assertTrue(init(app, "1106", "app-key").contains("onCreate方法中调用"));

        // Declaring only these two permissions makes the permission check fail. Its message wins
        // over the onCreate one, so that check comes first, and the manager stays uninitialized.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        assertTrue(init(app, "1106", "app-key").contains("SDK需要的所有权限"));
        assertFalse(manager.isInitialized());
    }

    @Test
    public void reportAppEventsSendsActivateAndStartAsTheSessionTimesDecide() throws Exception {
        // Every request gets 200 with ret 0, so each action succeeds.
        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 200, "{\"ret\":0}")).asProxy()) {
            manager.reportAppEvents(false, new JSONObject(), new JSONArray());
            // The send is asynchronous; a stored start time shows START_APP's success has been
            // handled.
            LocalServer.await(() -> SessionStore.getLastStartTime(app) > 0);
            // The first report sends two actions, ACTIVATE_APP and START_APP.
            assertEquals(2, actions(server).size());
            assertTrue(actions(server).contains("ACTIVATE_APP"));

            // START_APP's success stored the start time, so only START_APP goes again
            manager.reportAppEvents(false, new JSONObject(), new JSONArray());
            // Waits for a third action post: the two from before plus the lone START_APP.
            LocalServer.await(() -> server.requests.stream().filter(r -> r.uri.contains("actions")).count() == 3);
            assertEquals("START_APP", actions(server).get(2));
        }
    }

    /** Waits for count posts to the stats log and gives the events in their bodies. */
    private static List<JSONObject> statsEvents(LocalServer server, int count) throws Exception {
        // Counts only stats posts; their events are flattened in request order.
        LocalServer.await(() -> server.requests.stream().filter(r -> r.uri.contains("stats")).count() == count);
        List<JSONObject> events = new ArrayList<>();
        for (LocalServer.Recorded r : server.requests) {
            if (r.uri.contains("stats")) {
                JSONArray body = new JSONObject(r.body).getJSONArray("body");
                for (int i = 0; i < body.length(); i++) {
                    events.add(body.getJSONObject(i));
                }
            }
        }
        return events;
    }

    @Test
    public void eachOutcomeReachesTheStatsLog() throws Exception {
        // A one-element array lets the handler lambda see each change: first a non-zero ret with a
        // message, later ret 0, and null to close the connection without a reply.
        String[] answer = {"{\"ret\":1001,\"msg\":\"bad set\"}"};
        try (LocalServer server = new LocalServer((r, ex) -> {
            // Stats posts always get an empty 200, so logging itself never fails.
            if (r.uri.contains("stats")) {
                LocalServer.reply(ex, 200, "");
            } else if (answer[0] == null) {
                ex.close();
            } else {
                LocalServer.reply(ex, 200, answer[0]);
            }
        }).asProxy()) {
            // audience_type 1: START_APP alone; its failure goes to the stats log as event 1009
            manager.reportAppEvents(false, new JSONObject("{\"audience_type\":1}"), new JSONArray());
            // One action post followed by one stats post.
            LocalServer.await(() -> server.requests.size() == 2);
            assertEquals(List.of("START_APP"), actions(server));
            // The stats post names the action type and the endpoint, and its event copies ret and
            // msg from the reply.
            LocalServer.Recorded stats = server.requests.get(1);
            assertEquals("http://stats.example/stdlog", stats.uri);
            JSONObject log = new JSONObject(stats.body);
            assertEquals("START_APP", log.getString("actionType"));
            assertEquals("http://action.example/actions", log.getString("requestCgi"));
            JSONObject event = log.getJSONArray("body").getJSONObject(0);
            assertEquals(1009, event.getInt("eventId"));
            assertEquals(1001, event.getInt("errorCode"));
            assertEquals("bad set", event.getString("errorMsg"));

            // a failed start stored no start time: both go, and ret 0 is logged as event 1008
            answer[0] = "{\"ret\":0}";
            // Cleared so actions and statsEvents see only this round's requests.
            server.requests.clear();
            manager.reportAppEvents(false, new JSONObject(), new JSONArray());
            // Two stats posts, one per action, each with event 1008.
            for (JSONObject success : statsEvents(server, 2)) {
                assertEquals(1008, success.getInt("eventId"));
            }
            assertTrue(actions(server).containsAll(List.of("ACTIVATE_APP", "START_APP")));

            // the start is stored: START_APP alone, and a dropped connection is event 1009 with errorCode -1
            answer[0] = null;
            server.requests.clear();
            manager.reportAppEvents(false, new JSONObject(), new JSONArray());
            // Only START_APP went out, so there is a single stats post; with no reply to read,
            // errorCode is -1.
            JSONObject dropped = statsEvents(server, 1).get(0);
            assertEquals(1009, dropped.getInt("eventId"));
            assertEquals(-1, dropped.getInt("errorCode"));
        }
    }

    @Test
    public void resumingAndPausingAnActivityReportsTheStartAndStoresTheTimes() throws Exception {
        try (LocalServer server = new LocalServer((r, ex) -> LocalServer.reply(ex, 200, "{\"ret\":0}")).asProxy()) {
            // setup creates, starts and resumes the activity.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            // reportStartApp sends on one resume in a hundred, and waits for the answer
            for (int i = 0; i < 5000 && server.requests.isEmpty(); i++) {
                // Up to 5000 pause and resume cycles give the one-in-a-hundred send ample chances;
                // the loop stops at the first recorded request.
                activity.pause().resume();
            }
            assertEquals(List.of("ACTIVATE_APP", "START_APP"), actions(server));
            // The resume stored an active time, and the next pause must store a pause time no
            // earlier than it.
            long active = SessionStore.getLastActiveTime(app);
            assertTrue(active > 0);

            activity.pause();
            assertTrue(SessionStore.getLastPauseTime(app) >= active);
        }
    }
}
