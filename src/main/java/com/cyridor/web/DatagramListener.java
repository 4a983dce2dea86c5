/*
 * Receives UDP datagrams on a background thread and hands each one to a pluggable processor, whose
 * process method runs on that listener thread. The constructor starts the thread at once, so
 * datagrams that arrive before setMessageHandler is called are read and dropped. Each packet is
 * copied out of one reused 512-byte buffer and paired with its sender's address.
 */
package com.cyridor.web;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatagramListener implements Runnable {
	Handler mHandler;

	private Thread mRunner;

	private DatagramSocket mSocket;
	final ArrayList<Datagram> mDatagramBuffer = new ArrayList<Datagram>();

	DatagramProcessor mMsgHandler;

	public DatagramListener(String name, DatagramSocket socket) {
		mHandler = new Handler();
		mSocket = socket;
		mRunner = new Thread(this, name);
		mRunner.start();
	}

	public void setMessageHandler(DatagramProcessor xlater) {
		mMsgHandler = xlater;
	}

	public void run() {
		final DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		while (true) {
			try {
				// receive shrinks the packet length to the size of the datagram it read, so the
				// length goes back to the full 512 here; without it, one short datagram would cut
				// off every later one.
				packet.setLength(512);
				mSocket.receive(packet);
				byte[] bytes = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), 0, bytes, 0, packet.getLength());
				if (mMsgHandler != null)
					mMsgHandler.process(new Datagram(packet.getAddress(), bytes));
				

			} catch (IOException ex) {
				// An IOException is logged and ends the receive loop, since a closed or failed
				// socket would otherwise fail on every receive.
				Logger.getLogger(DatagramListener.class.getName()).log(Level.SEVERE, null, ex);
				return;
			}
		}
	}

	public class Datagram {
		public byte[] mData;
		public InetAddress mHostAddress;

		public Datagram(InetAddress hostAddress, byte[] data) {
			mHostAddress = hostAddress;
			mData = data;
		}
	}

	public interface DatagramProcessor {

		public abstract void process(Datagram dg);

	}
}
