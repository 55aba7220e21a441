/*
 * Builds and sets up StreamAppListActivity only after Robolectric's shadow application has been
 * told to answer a bind of AssistantStandIn's intent with the given object. That way the bind
 * issued during setup connects to it. The main looper is then idled, so posted work such as
 * connection callbacks runs before the controller is returned.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.dcloud.appstream.StreamAppListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AssistantStandIn;

/** Launches the app as the start does: the assistant's stand-in registered for the bind intent. */
public class Apps {
    public static ActivityController<StreamAppListActivity> launch(Intent intent, AssistantStandIn assistant) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                AssistantStandIn.bindIntent(), AssistantStandIn.COMPONENT, assistant);
        ActivityController<StreamAppListActivity> controller =
                Robolectric.buildActivity(StreamAppListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
