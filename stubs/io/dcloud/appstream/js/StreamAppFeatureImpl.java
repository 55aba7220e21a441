/*
 * One static recorder is shared by all callers; events accumulate until cleared.
 */
package io.dcloud.appstream.js;

import io.dcloud.common.DHInterface.AbsMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the web-app runtime's stream feature. Its manager is not here: the one getMgr()
 * returns records each processEvent call and answers null.
 */
public class StreamAppFeatureImpl {
    public static class RecordingMgr extends AbsMgr {
        public final List<Object[]> events = new ArrayList<Object[]>();

        @Override
        public synchronized Object processEvent(MgrType type, int event, Object args) {
            events.add(new Object[]{type, event, args});
            return null;
        }
    }

    private static final RecordingMgr MGR = new RecordingMgr();

    public static RecordingMgr getMgr() {
        return MGR;
    }
}
