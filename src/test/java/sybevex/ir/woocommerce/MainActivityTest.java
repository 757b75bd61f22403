/*
 * Checks that MainActivity registers the FcmTopic plugin at startup, asks for notifications and
 * joins the topic "all", then exercises the plugin as the page would. Start.launch builds each
 * activity, and Start.call posts a bridge message and returns the script sent back to the page.
 */
package sybevex.ir.woocommerce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.getcapacitor.JSObject;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with its own freshly launched
     * activity.
     */
    private final MainActivity activity = Start.launch();

    /** The JSON that the page receives in window.Capacitor.fromNative(...). */
    private JSObject reply(String method, String topic) throws Exception {
        String script = Start.call(activity, method, new JSObject().put("topic", topic));
        // Drops the "window.Capacitor.fromNative(" prefix and the last character, the closing
        // parenthesis, leaving only the JSON argument.
        return new JSObject(script.substring("window.Capacitor.fromNative(".length(), script.length() - 1));
    }

    @Test
    public void startRegistersFcmTopicAsksForNotificationsAndJoinsTheBakedTopic() {
        assertNotNull(activity.getBridge().getPlugin("FcmTopic"));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS }, asked);
        List<String> log = ShadowLog.getLogsForTag("WsaPush").stream().map(item -> item.msg).collect(Collectors.toList());
        // Exactly one WsaPush entry is expected, so an extra or repeated subscribe at startup
        // fails this test.
        assertEquals(List.of("subscribeToTopic all ok=true"), log);
    }

    @Test
    public void startAsksNothingWhenNotificationsAreAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The permission is granted before this second launch, so no request should be recorded
        // for it.
        assertNull(shadowOf(Start.launch()).getLastRequestedPermission());
    }

    @Test
    public void pageSubscribesAndUnsubscribesTrimmedTopics() throws Exception {
        for (String method : new String[] { "subscribe", "unsubscribe" }) {
            // " news " comes back as "news", showing the plugin trims the topic before using it.
            assertEquals("{\"topic\":\"news\",\"ok\":true}", reply(method, " news ").getJSObject("data").toString());
            for (String topic : new String[] { null, "  " }) {
                // Both null and whitespace-only topics are rejected by the plugin before any
                // FirebaseMessaging call.
                assertEquals("topic is required", reply(method, topic).getJSObject("error").getString("message"));
            }
            // "bad topic" passes the non-empty check, but its space fails FirebaseMessaging's
            // topic pattern, so the message comes from the failed task.
            assertEquals("Invalid topic name: bad topic", reply(method, "bad topic").getJSObject("error").getString("message"));
        }
    }
}
