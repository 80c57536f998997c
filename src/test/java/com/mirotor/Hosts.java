package com.mirotor;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.mirotor.stubs.BackendServer;
import com.mirotor.stubs.PrinterServer;
import com.mirotor.stubs.TerminalServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Starts the stand-ins from stubs/hosts that a test needs and points the app's settings at them.
 */
public final class Hosts {

    private Hosts() {
    }

    /** Client mode against a fresh terminal stand-in on loopback; stop it when done. */
    public static TerminalServer terminal() throws IOException {
        TerminalServer terminal = new TerminalServer(0);
        terminal.start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("standalone_pos", false)
                .putString("pos_terminal_ip", "127.0.0.1")
                .putString("pos_terminal_port", String.valueOf(terminal.getPort()))
                .commit();
        return terminal;
    }

    /**
     * Standalone mode against a fresh backend stand-in on loopback: the system property
     * backend_url points BmoOnline's HTTP calls at it, and the prefs hold what a registered device
     * keeps (API key, company and branch). Stop it when done.
     */
    public static BackendServer backend() throws IOException {
        BackendServer backend = new BackendServer(0);
        backend.start();
        System.setProperty("backend_url", "http://127.0.0.1:" + backend.getPort());
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("standalone_pos", true)
                .putString("apikey", backend.setting("apikey"))
                .putString("companyid", backend.setting("companyid"))
                .putString("branchid", backend.setting("branchid"))
                .commit();
        return backend;
    }

    /**
     * A network printer stand-in on loopback in printer slot 1 (item lists and receipts), with the
     * printer port setting pointed at it; stop it when done.
     */
    public static PrinterServer printer() throws IOException {
        PrinterServer printer = new PrinterServer(0);
        printer.start();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_printer_1_ip", "127.0.0.1")
                .putString("pref_printer_port", String.valueOf(printer.getPort()))
                .commit();
        return printer;
    }
}
