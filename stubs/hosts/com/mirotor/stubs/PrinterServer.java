/*
 * Stand-in for the shop's network receipt and kitchen printers (devices that can't be had here):
 * the app sends them raw ESC/POS bytes over TCP, one connection per job, to the address in the
 * preferences pref_printer_N_ip and the port in pref_printer_port (9100 when unset). It is not a
 * printer: a plain listener on loopback that answers nothing and keeps every byte it receives,
 * job by job, where a test reads them with jobs().
 */
package com.mirotor.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PrinterServer {

    private final ServerSocket mServerSocket;
    private final List<ByteArrayOutputStream> mJobs = new ArrayList<>();

    public PrinterServer(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        Thread thread = new Thread(() -> {
            while (!mServerSocket.isClosed()) {
                try {
                    Socket socket = mServerSocket.accept();
                    Thread connection = new Thread(() -> receive(socket), "PrinterServer connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "PrinterServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return mServerSocket.getLocalPort();
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The bytes of each connection so far, in the order the connections came. */
    public synchronized List<byte[]> jobs() {
        List<byte[]> jobs = new ArrayList<>();
        for (ByteArrayOutputStream job : mJobs) jobs.add(job.toByteArray());
        return jobs;
    }

    /**
     * Reads until the app closes the connection; some senders never close theirs, so the bytes are
     * kept as they come.
     */
    private void receive(Socket socket) {
        ByteArrayOutputStream job = new ByteArrayOutputStream();
        synchronized (this) {
            mJobs.add(job);
        }
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                synchronized (this) {
                    job.write(buffer, 0, length);
                }
            }
        } catch (IOException e) {
            // the app dropped the connection
        }
    }
}
