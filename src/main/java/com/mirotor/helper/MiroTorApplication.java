/*
 * Creates one Bluetooth service when the application starts, and turns status messages sent to
 * this application's handler into short toasts. The service and its handler live as long as the
 * application, and other code reaches the service through the public field.
 */
package com.mirotor.helper;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zj.btsdk.BluetoothService;

import java.lang.ref.WeakReference;

public class MiroTorApplication extends Application {

    /**
     * Public so other components can reach the one service through the application object; it
     * stays null until onCreate has run.
     */
    public BluetoothService mBluetoothService;

    /**
     * Built while the application object is constructed, so the handler binds to the looper of
     * that thread.
     */
    private final MessageHandler mHandler = new MessageHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // mHandler goes to the service, so messages sent to that handler are handled by
        // MessageHandler below.
        mBluetoothService = new BluetoothService(this, mHandler);
    }

    private static class MessageHandler extends Handler {

        /**
         * Weak so the handler alone does not keep the application reachable.
         */
        private final WeakReference<Application> mApplication;

        MessageHandler(MiroTorApplication application) {
            mApplication = new WeakReference<Application>(application);
        }

        @Override
        public void handleMessage(Message message) {

            Application application = mApplication.get();
            // Once the application is gone, the message is dropped and no toast is shown.
            if(application == null) {
                return;
            }

            Context context = application.getBaseContext();

            switch (message.what) {
                case 1: // connection state changed
                    // Only arg1 values 3 and 2 show a toast; a code-1 message with any other arg1
                    // is ignored.
                    switch (message.arg1) {
                        case 3:
                            Toast.makeText(context, "Connected", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(context, "Connecting", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                case 5:
                    Toast.makeText(context, "Connection Lost", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(context, "Unable to connect", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
