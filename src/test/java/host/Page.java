/*
 * Implements IWebview so that only executeScript does any work: every callback script the API
 * sends back is queued in scripts, in arrival order. callback() removes and parses the oldest one,
 * and errorCode builds on it. The other interface methods return null or do nothing.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** A page as the runtime hands it to the free-traffic API: it collects the callback scripts. */
public class Page implements IWebview {
    public final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    /** The status (1 ok, 2 error) and message of the next callback, waiting up to 15 s for it. */
    public Object[] callback() throws Exception {
        // Waits up to 15 s, idling the main looper each round. If no script arrives, remove(0)
        // throws IndexOutOfBoundsException and the caller fails.
        long until = System.currentTimeMillis() + 15000;
        while (scripts.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String script = scripts.remove(0);
        // Expects the markers "status:", ", message:" and ", keepCallback:" in that order. For
        // example, "status:1, message:{\"a\":1}, keepCallback:false" yields 1 and a JSONObject.
        int status = Integer.parseInt(script.substring(script.indexOf("status:") + 7, script.indexOf(", message:")));
        String message = script.substring(script.indexOf("message:") + 8, script.indexOf(", keepCallback:"));
        return new Object[]{status, message.startsWith("{") ? new JSONObject(message) : message};
    }

    /** The error callback's code, after checking that the callback is an error. */
    public int errorCode() throws Exception {
        Object[] callback = callback();
        // Casting the message to JSONObject means an error whose message is plain text throws
        // ClassCastException instead of returning a code.
        if ((Integer) callback[0] != 2) throw new AssertionError("not an error: " + callback[1]);
        return ((JSONObject) callback[1]).getInt("code");
    }

    @Override
    public void executeScript(String script) {
        scripts.add(script);
    }

    @Override
    public IFrameView obtainFrameView() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    @Override
    public WebView obtainWebview() {
        return null;
    }

    @Override
    public String getWebviewProperty(String key) {
        return null;
    }

    @Override
    public void setWebviewProperty(String key, String value) {
    }
}
