/*
 * Runs a small TCP server on a fixed port so that a client can send an encrypted message carrying
 * an upload id, then sends the image the user picks to the main server under that id. The toggle
 * button starts ServerThread, which accepts connections and starts a CommunicationThread for each
 * client. Each CommunicationThread reads bytes, decrypts everything received so far and posts the
 * text to the main thread through updateConversationHandler. There configureImageUpload shows the
 * message and keeps the id in mImageUploadID, which onSaveImage needs before it sends
 * IMAGE_UPLOAD. Closing serverSocket, from the toggle or from onStop, makes accept throw and ends
 * the accept loop.
 */
package com.mirotor;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.mirotor.helper.BaseActivity;
import com.mirotor.helper.Encrypter;
import com.mirotor.helper.FormatHelper;
import com.mirotor.helper.ImagePickerFragment;
import com.mirotor.helper.TCPClient;
import com.mirotor.helper.TCPHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * The picker's save event reaches this activity through OnImageSaveListener.
 */
public class ImageUploadActivity extends BaseActivity implements ImagePickerFragment.OnImageSaveListener {
    // Size of the socket read buffer
    private static final int BUFFER_SIZE = 1024 * 1024;

    // Port that server listens on
    public final static int SERVER_PORT = 18800;

    // Decrypts incoming client messages
    private final Encrypter encrypter = new Encrypter("REPLACE_WITH_24BYTE_KEY!", "IV_HERE_");

    private ImagePickerFragment mImagePickerFragment;

    private TextView mTextIPAddress;
    private Button mButtonToggleServer;
    private TextView mTextStatus;

    /**
     * Empty until a client message with the marker arrives; until then onSaveImage does nothing.
     */
    private String mImageUploadID;

    // Thread for server creation
    Thread serverThread = null;

    // Handles client connection requests
    private ServerSocket serverSocket;

    Handler updateConversationHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_upload);

        TextView textPort = findViewById(R.id.image_upload_server_port);
        textPort.setText(String.format("Port: %s", SERVER_PORT));

        mTextIPAddress = findViewById(R.id.image_upload_ip_address);
        mTextIPAddress.setText(String.format("IP Address: %s", TCPHelper.getIPAddress(this)));

        mButtonToggleServer = findViewById(R.id.image_upload_toggle_server);
        mButtonToggleServer.setOnClickListener(view -> toggleSMSServer());

        mTextStatus = findViewById(R.id.image_upload_status);

        mImagePickerFragment = (ImagePickerFragment) getSupportFragmentManager().findFragmentById(R.id.image_upload_picker);

        // Created on the main thread, so runnables posted from the server threads run there and
        // may touch views.
        updateConversationHandler = new Handler();
    }

    // Toggles server status
    private void toggleSMSServer(){
        // Close socket if already running, start if not
        if (serverThread != null && serverThread.isAlive()){
            try {
                // Closing the socket stops the server: the blocked accept throws and ServerThread
                // returns.
                if (serverSocket != null && !serverSocket.isClosed()) {
                    serverSocket.close();
                }
            } catch (IOException e){
                e.printStackTrace();
            }

            // Update UI
            mTextStatus.setText(getString(R.string.socket_closed));
            mButtonToggleServer.setText(getString(R.string.start_server));
        } else {
            // A fresh Thread is made on each start, since a finished Thread cannot be started
            // again.
            serverThread = new Thread(new ServerThread());
            serverThread.start();

            // Update UI
            mTextStatus.setText(getString(R.string.socket_open));
            mButtonToggleServer.setText((getString(R.string.stop_server)));
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        try {
            // Stops listening when the activity leaves the screen.
            if (serverSocket != null && !serverSocket.isClosed()) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Shows the received client message as status and keeps its request id for the upload
    private void configureImageUpload(String message){
        // Empty or null messages, and those without the marker, are ignored. The EOF marker is
        // stripped before splitting, and field 1 of the result becomes the upload id.
        if (!TextUtils.isEmpty(message) && message.contains("(^|^)")){
            mTextStatus.setText(message);
            mImageUploadID = FormatHelper.splitProtocolInputString(message.replace(TCPClient.END_OF_FILE, ""))[1];
        }
    }

    @Override
    public void onSaveImage(String imagePath) {
        // Without an upload id from a client, the picked image is not sent.
        if (TextUtils.isEmpty(mImageUploadID)){
            return;
        }
        String imageString = mImagePickerFragment.getImageString();
        // The request is the upload id, then "~~", then the image string from the picker.
        String requestString = String.format("%s%s%s",
                mImageUploadID,
                "~~",
                imageString
        );
        mTCPHelper.sendRequest(
                TCPHelper.Protocol.IMAGE_UPLOAD,
                requestString
        );
    }

    // Handle UI updates from ServerThread
    class UpdateUIThread implements Runnable {
        private final String message;

        public UpdateUIThread(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Runs on the main thread by way of the handler.
            configureImageUpload(message);
        }
    }

    // Handles socket listening
    class ServerThread implements Runnable {
        @Override
        public void run() {
            Socket socket;
            try {
                // If the port cannot be bound, the UI is reset on the main thread and the thread
                // ends.
                serverSocket = new ServerSocket(SERVER_PORT);
            } catch (IOException e){
                e.printStackTrace();
                updateConversationHandler.post(() -> {
                    mTextStatus.setText(getString(R.string.socket_closed));
                    mButtonToggleServer.setText(getString(R.string.start_server));
                });
                return;
            }
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // Each client gets its own thread, so the loop returns to accept at once.
                    socket = serverSocket.accept();
                    CommunicationThread communicationThread = new CommunicationThread(socket);
                    new Thread(communicationThread).start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any accept failure, including the one caused by closing serverSocket, ends
                    // the loop.
                    return;
                }
            }
        }
    }

    // Reads and decrypts data from a connected client
    class CommunicationThread implements Runnable {
        private final Socket clientSocket;
        private InputStreamReader inputStreamReader;
        private BufferedInputStream bufferedInputStream;

        public CommunicationThread(Socket clientSocket) {
            this.clientSocket = clientSocket;
            try {
                bufferedInputStream = new BufferedInputStream((this.clientSocket.getInputStream()));
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // A message split across reads is decrypted whole, from all the bytes read so far
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while(!Thread.currentThread().isInterrupted()) {
                try{
                    // Reads up to 1 MiB at a time.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int size = bufferedInputStream.read(buffer, 0, BUFFER_SIZE);
                    // Client closed the connection
                    if (size < 0) {
                        break;
                    }
                    // Only the bytes actually read are appended: a 300-byte read adds 300 bytes.
                    byteArrayOutputStream.write(Arrays.copyOf(buffer, size));

                    // The whole accumulated buffer is decrypted each time, so a message split over
                    // two reads is tried again as one; the null check below covers a null result.
                    String read = encrypter.decryptByte(byteArrayOutputStream.toByteArray());

                    // Every read result is posted, partial ones included; configureImageUpload
                    // skips those without the marker.
                    updateConversationHandler.post(new UpdateUIThread(read));

                    // "<EOF>" in the decrypted text ends reading; the end of the stream or a read
                    // error also ends it.
                    if (read != null && read.contains("<EOF>")){
                        break;
                    }
                } catch (IOException e){
                    e.printStackTrace();
                    break;
                }
            }
            try {
                // The client socket is closed however the loop ended.
                clientSocket.close();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
