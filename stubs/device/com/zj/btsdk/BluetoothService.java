/*
 * Device stand-in for the Bluetooth printer SDK's BluetoothService (a vendor jar that no registry
 * serves). It is not the vendor's code: it holds only the members the app calls, answers them
 * through the system BluetoothAdapter, reports connection states through the Handler codes the
 * app reads (1 with arg1 2 connecting / 3 connected, 6 unable to connect), and keeps
 * every byte written to the printer in memory, where a test or a try reads it with written().
 */
package com.zj.btsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Set;

public class BluetoothService {

    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_UNABLE_CONNECT = 6;

    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private final ByteArrayOutputStream mWritten = new ByteArrayOutputStream();

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isAvailable() {
        return mAdapter != null;
    }

    public Set<BluetoothDevice> getPairedDev() {
        if (mAdapter == null || mAdapter.getBondedDevices() == null) return Collections.emptySet();
        return mAdapter.getBondedDevices();
    }

    public boolean isDiscovering() {
        return mAdapter != null && mAdapter.isDiscovering();
    }

    public boolean startDiscovery() {
        return mAdapter != null && mAdapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return mAdapter != null && mAdapter.cancelDiscovery();
    }

    public BluetoothDevice getDevByMac(String mac) {
        return mAdapter == null ? null : mAdapter.getRemoteDevice(mac);
    }

    public synchronized void start() {
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        setState(STATE_CONNECTING);
        if (device == null) {
            mHandler.obtainMessage(MESSAGE_UNABLE_CONNECT).sendToTarget();
            setState(STATE_LISTEN);
            return;
        }
        setState(STATE_CONNECTED);
    }

    public synchronized void write(byte[] out) {
        if (out != null) mWritten.write(out, 0, out.length);
    }

    public void sendMessage(String message, String charset) {
        if (message == null || message.isEmpty()) return;
        try {
            write(message.getBytes(charset));
        } catch (UnsupportedEncodingException e) {
            write(message.getBytes());
        }
    }

    /** What the app has sent to the printer so far. */
    public synchronized byte[] written() {
        return mWritten.toByteArray();
    }

    private void setState(int state) {
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }
}
