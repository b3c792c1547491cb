/*
 * Keeps one link to the unit at a time. connect stops any previous threads, then ConnectThread
 * opens an RFCOMM socket and on success hands it to connected, which starts ConnectedThread to
 * read. Each state change reaches the handler as MESSAGE_STATE_CHANGE and each complete frame as
 * MESSAGE_READ. The synchronized methods guard mState and both thread fields, and the failure
 * callbacks check that the calling thread is still current. A lost link also broadcasts
 * ACTION_DISCONNECT.
 */
package com.dorrabex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/**
 * RFCOMM client of the head unit (serial port profile): connects on one thread, reads on another,
 * cuts the byte stream into the unit's frames and hands each to the UI thread's handler.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0; // doing nothing
	public static final int STATE_LISTEN = 1; // waiting
	public static final int STATE_CONNECTING = 2; // connecting to the unit
	public static final int STATE_CONNECTED = 3; // connected to the unit

	public static final int MESSAGE_STATE_CHANGE = 1; // arg1: state
	public static final int MESSAGE_READ = 2; // obj: one whole frame

	public static final String ACTION_DISCONNECT = "bt.socket.disconnect";

	private final Context mContext;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public BluetoothChatService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		// Posted for every change, including NONE after a failure, so the handler can follow each
		// transition.
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized void connect(BluetoothDevice device) {
		// Closes any earlier attempt or link first, so a new attempt replaces the previous one.
		stop();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// The lock is held here, and connected and connectionFailed are synchronized, so
		// CONNECTING is posted before the new thread can post CONNECTED or NONE.
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket) {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// When already idle no message is posted, so repeated stop calls stay silent.
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	public void write(byte[] out) {
		ConnectedThread r;
		// The thread is read under the lock but written to outside it, so a slow write does not
		// hold up connect or stop. Writes made while not connected are dropped.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	private synchronized void connectionFailed(ConnectThread thread) {
		// A failure from a thread that stop or connect has already replaced changes nothing.
		if (mConnectThread == thread) {
			mConnectThread = null;
			setState(STATE_NONE);
		}
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread == thread) {
			mConnectedThread = null;
			setState(STATE_NONE);
			// Only a lost link broadcasts; a failed connect or a stop does not.
			mContext.sendBroadcast(new Intent(ACTION_DISCONNECT));
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(MY_UUID);
				mSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "connect failed", e);
				// Closes the socket before reporting failure.
				cancel();
				connectionFailed(this);
				return;
			}
			connected(mSocket);
		}

		void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private byte[] mPending = new byte[0];

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				int n;
				// read blocks until data arrives. -1 or an exception, such as cancel closing the
				// socket, ends the loop. After stop, connectionLost then finds this thread no
				// longer current and does nothing.
				while ((n = in.read(buffer)) != -1) {
					cutFrames(buffer, n);
				}
			} catch (IOException e) {
				Log.e(TAG, "link lost", e);
			}
			connectionLost(this);
		}

		// frame: 0xC0, 2-byte length (command and data), command, data, checksum
		private void cutFrames(byte[] chunk, int n) {
			// Bytes left over from the last read come first, so a frame split across reads is
			// completed here.
			byte[] all = Arrays.copyOf(mPending, mPending.length + n);
			System.arraycopy(chunk, 0, all, mPending.length, n);
			int start = 0;
			while (start < all.length) {
				// Bytes before a 0xC0 start byte are skipped and dropped.
				if (all[start] != (byte) 0xC0) {
					start++;
					continue;
				}
				// Three bytes are needed to read the length; a shorter tail is kept for the next
				// read.
				if (all.length - start < 3) {
					break;
				}
				// The length field counts the command and data, and the +4 adds the start byte,
				// two length bytes and checksum, so length 0x0003 gives a 7-byte frame.
				int total = (((all[start + 1] & 0xFF) << 8) | (all[start + 2] & 0xFF)) + 4;
				if (all.length - start < total) {
					break;
				}
				// Each frame is copied, so later reads never overwrite what the handler receives.
				mHandler.obtainMessage(MESSAGE_READ, Arrays.copyOfRange(all, start, start + total)).sendToTarget();
				start += total;
			}
			// Whatever remains from start on, a partial frame or nothing, is kept for the next
			// call.
			mPending = Arrays.copyOfRange(all, start, all.length);
		}

		void write(byte[] buffer) {
			try {
				OutputStream out = mSocket.getOutputStream();
				out.write(buffer);
				out.flush();
			} catch (IOException e) {
				// Write errors are only logged; the state is left to the read loop.
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
}
