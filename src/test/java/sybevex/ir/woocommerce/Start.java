/*
 * Launches MainActivity on Robolectric and talks to its Capacitor bridge the way the page's script
 * does. launch must come before call, since call reads the bridge's WebView. MainActivityTest
 * reuses both helpers, and run is a console entry point driven by system properties.
 */
package sybevex.ir.woocommerce;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device and the web page around the app on Robolectric. Run as the README says, it launches
 * MainActivity and sends the FcmTopic call given by -Dmethod and -Dtopic.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws InterruptedException {
        // Prints the app's log output to the console next to the printed results.
        ShadowLog.stream = System.out;
        MainActivity activity = launch();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        System.out.println("Permissions asked: " + (asked == null ? "none" : String.join(", ", asked.requestedPermissions)));
        // With no -Dtopic, getProperty returns null and the call goes out with a null topic.
        JSObject options = new JSObject().put("topic", System.getProperty("topic"));
        System.out.println("Page receives: " + call(activity, System.getProperty("method"), options));
    }

    static MainActivity launch() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        // Gives Robolectric's WebView a package name and version to report, so code that queries
        // the current WebView package finds one.
        ShadowWebView.setCurrentWebViewPackage(webView);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup left queued on the main looper, so callers see the activity
        // after it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Sends an FcmTopic call to the bridge as the page does; returns the script that answers the page. */
    static String call(MainActivity activity, String method, JSObject options) throws InterruptedException {
        ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
        // A fresh id per call lets the loop below pick out this call's reply instead of an earlier
        // one.
        String callbackId = String.valueOf(System.nanoTime());
        JSObject message = new JSObject().put("callbackId", callbackId).put("pluginId", "FcmTopic");
        message.put("methodName", method).put("options", options);
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage(message.toString());
        // The reply may need several rounds of main-looper work, so this polls up to 1000 times,
        // 10 ms apart, about ten seconds in all.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = webView.getLastEvaluatedJavascript();
            if (script != null && script.contains("\"callbackId\":\"" + callbackId + "\"")) {
                return script;
            }
            Thread.sleep(10);
        }
        // Reaching here means no evaluated script carried this callback id within the polling
        // window.
        throw new AssertionError("no reply to " + message);
    }
}
