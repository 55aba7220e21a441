/*
 * Messages always run later, posted to the main looper.
 */
package io.dcloud.common.adapter.util;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the web-app runtime's message handler: runs IMessages on the main looper. */
public class MessageHandler {
    public interface IMessages {
        void execute(Object args);
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void sendMessage(final IMessages messages, final Object args) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                messages.execute(args);
            }
        });
    }
}
