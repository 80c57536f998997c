package com.mirotor.helper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

public class TCPClient_printer {

	private final int BUFFER_SIZE = 1048576;
	public final String END_OF_FILE = "<EOF>";
    public volatile boolean mRun = false;
	BufferedReader in;

	protected DataOutputStream dOut;

	private String serverMessage;
	private PrintWriter out;
	private OnMessageReceived mMessageListener;
	private BufferedInputStream inputByte;
	private String SERVERIP;
	private int SERVERPORT;
	private final Encrypter pEnc = new Encrypter("CHANGE_ME_24_BYTE_KEY___", "CHANGEIV");
	private boolean mError = false;
	private Socket socket = null;

    /**
     * Constructor of the class. OnMessagedReceived listens for the messages received from server
     */
    public TCPClient_printer(OnMessageReceived listener, String ip, int port) throws IOException {
        mMessageListener = listener;
		SERVERIP = ip;
		SERVERPORT = port;
        InetAddress serverAddr = InetAddress.getByName(SERVERIP);
		// create a new socket object:
        Log.e("TCP Client", "C: Connecting...");
		socket = new Socket(serverAddr, SERVERPORT);
		//set the buffer size:
		socket.setReceiveBufferSize(BUFFER_SIZE);
        //sends the message to the server
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
		dOut = new DataOutputStream(socket.getOutputStream());

        Log.e("TCP Client", "C: Sent.");

        Log.e("TCP Client", "C: Done.");

        //receives the message which the server sends back
        inputByte = new BufferedInputStream(socket.getInputStream(), BUFFER_SIZE);
    }

    /**
     * Sends the message entered by client to the server
     * @param message text entered by client
     */
    public void sendMessage(String message){
        if (out != null && !out.checkError()) {
            out.print(message);
            out.flush();
        }
    }

    /**
     * Sends a byte to the server
     * @param b bytes[]
     */
	public void sendByte(byte [] b) throws IOException {
		if (dOut != null) {
			dOut.write(b);
		}
	}

    public void startClient(){
        mRun = false;
    }


	/**
	 *  Stop the read loop
	 */
	public void stopClient(){
        mRun = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e("TCP", "C: Error", e);
		}
	}

	public void run() {

        try {
            ByteArrayOutputStream mReceiveBuffer = new ByteArrayOutputStream();
            mRun = true;

			while (mRun) {
				byte[] buffer = new byte[BUFFER_SIZE];
				int length = inputByte.read(buffer, 0, BUFFER_SIZE);
                buffer = Arrays.copyOf(buffer, length);
				mReceiveBuffer.write(buffer);

                serverMessage = pEnc.decryptByte(mReceiveBuffer.toByteArray());
                if (serverMessage != null && null != mMessageListener && serverMessage.endsWith(END_OF_FILE)) {
                    serverMessage = serverMessage.replace(END_OF_FILE, "");
                    mMessageListener.messageReceived(serverMessage);
                    mRun = false;
                }
			}

            Log.e("RESPONSE FROM SERVER", "S: Received Message: '" + serverMessage + "'");

		} catch(SocketException | NegativeArraySizeException se) {
			mRun = false;
		} catch (Exception e) {
			Log.e("TCP", "S: Error", e);
		} finally {
			//the socket must be closed. It is not possible to reconnect to this socket
			// after it is closed, which means a new socket instance has to be created.
	        try {
				socket.close();
				mRun = false;
	        } catch(IOException e) {
                if(mMessageListener != null && serverMessage.isEmpty())
                    mMessageListener.messageReceived("");
                mRun = false;
                mError = true;
                Log.e("TCP", "C: Error", e);
                // A failed close ends the call here, discarding any pending error
                return;
	        }
		}
		if(mMessageListener != null && serverMessage == null){
			mMessageListener.messageReceived("(^|^)");
		}

	}

	//Callback for messages received from the server
	public interface OnMessageReceived {
		void messageReceived(String message);
	}
}
