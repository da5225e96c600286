package com.jalvedex.webview;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exchanges length-prefixed messages over a nonblocking SocketChannel. connect closes any earlier
 * link, polls finishConnect and then starts a thread that runs run. That thread uses a selector to
 * read frames into receivedMessages and to drain pendingWrites. Callers queue messages with send
 * and poll them with recv. State moves 1 to 2 on success, 0 on failure, 3 when closing or on an
 * error, and 0 when run exits.
 */
public final class SocketChannelConnection extends SocketConnection implements Runnable{
	private List<byte[]> receivedMessages;
	private List<ByteBuffer> pendingWrites;
	private String host;
	private int port;
	private SocketChannel channel;
	private Selector selector;

	public SocketChannelConnection(ConnectionStateListener listener){
		super(listener);
		// callers send and receive while the network thread reads and writes
		receivedMessages = Collections.synchronizedList(new ArrayList<byte[]>());
		pendingWrites = Collections.synchronizedList(new ArrayList<ByteBuffer>());
		// The selector stays null until run opens it, so a send before that point only queues.
		selector = null;
	}

	protected final void _close() {
		try {
			channel.close();
			channel = null;
		} catch (Exception e) {
			Codec.Logger.e(e, "failed to close connection");
		}
	}

	/**
	 * finishConnect is polled at most 151 times with 100 ms sleeps, giving up after about 15
	 * seconds. Any exception closes the channel and returns false.
	 */
	protected final boolean _connect() {
		int i;
		boolean connected;
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			channel.connect(new InetSocketAddress(host, port));
			i = 0;
			do {
				boolean finished = channel.finishConnect();
				if (finished)
					break;
				if (i >= 150)
					break;
				Thread.sleep(100L);
				i++;
			} while (true);
			connected = channel.isConnected();
			if (!connected)
				Codec.close(channel);
		} catch (Exception exception) {
			Codec.close(channel);
			return false;
		}
		return connected;
	}

	public final void close() {
		// Setting state 3 first makes run's loop, which continues only while the state is 2, stop.
		// The queued and received data is dropped.
		if (state != 0) try {
			setState(3);
			_close();
			receivedMessages.clear();
			pendingWrites.clear();
			host = null;
		} catch (Exception exception) {
		}
	}

	/**
	 * This blocks the calling thread for the whole connect attempt.
	 */
	public final void connect(String host, int port) {
		close();
		this.host = host;
		this.port = port;
		setState(1);
		if (_connect()) {
			setState(2);
			Thread t = new Thread(this);
			t.start();
		} else {
			setState(0);
		}
	}

	/**
	 * Non-blocking: returns the oldest message, or null when not connected or nothing has arrived.
	 */
	public final byte[] recv() {
		byte message[];
		if (state != 2)
			message = null;
		else {

			try {
				message = receivedMessages.isEmpty()?null:receivedMessages.remove(0);
			} catch (Exception exception) {
				message = null;
			}
		}
		return message;
	}

	public final void run() {
		startTime = System.currentTimeMillis();
		setState(2);
		// every message is a 4-byte big-endian length followed by its body
		ByteBuffer dataLen = ByteBuffer.allocate(4);
		dataLen.order(ByteOrder.BIG_ENDIAN);
		ByteBuffer data = null;
		int expectedLen = 0;
		try {
			int nTimeoutCount = 0;
			selector = Selector.open();
			SelectionKey selectionKey = channel.register(selector, SelectionKey.OP_READ);
			while (state == 2) {
				try {
					int nBytes;
					if (channel.isConnected()) {
						// Write interest is set only while writes are queued, because a connected
						// socket is almost always writable.
						selectionKey.interestOps((pendingWrites.isEmpty() ?0 :SelectionKey.OP_WRITE)|SelectionKey.OP_READ);
						// Waits at most one second. A wakeup from send ends the wait early.
						selector.select(1000);
						if(!selectionKey.isValid()){
							try{
								selectionKey.cancel();
							}catch (Exception e){}
							setState(3);
						}else{
							int ops = selectionKey.readyOps();
							// Counts loop passes since the last traffic and is reset by each read
							// or write. At up to a second per pass, 60 passes give the heartbeat
							// interval.
							nTimeoutCount += 1;
							if ((ops & SelectionKey.OP_READ) > 0) {
								// Bytes go into the body buffer while a body is in progress, and
								// otherwise into the 4-byte header.
								if (data != null) {
									try {
										nBytes = channel.read(data);
									} catch (Exception exception) {
										nBytes = -1;
									}
								} else {
									try {
										nBytes = channel.read(dataLen);
									} catch (Exception exception) {
										nBytes = -1;
									}
								}
								if (nBytes < 0) {
									setState(3);
									break;
								} else if (nBytes > 0) {
									nTimeoutCount = 0;
									// Once the header is full, its int is read and the buffer is
									// rewound so it can take the next frame. A negative length
									// drops the connection.
									if (!dataLen.hasRemaining()) {
										dataLen.rewind();
										int length = dataLen.getInt();
										dataLen.rewind();
										if (length < 0) {
											setState(3);
											break;
										}
										expectedLen = length;
										// the body buffer grows as bytes arrive, up to the announced length
										data = ByteBuffer.allocate(Math.min(length, 8192));
									}
									// For length 20000 the buffer goes from 8192 to 16384 and then
									// to 20000. Once full at that size, it is queued as a message.
									// A zero length allocates an empty buffer that is queued in
									// the same pass.
									if (data != null && !data.hasRemaining()) {
										if (data.capacity() < expectedLen) {
											data = grow(data, expectedLen);
										} else {
											// The capacity equals expectedLen at this point, so
											// the backing array holds exactly the message body.
											receivedMessages.add(data.array());
											data = null;
										}
									}
								}
							}
							if ((ops & SelectionKey.OP_WRITE) > 0) {
								if (!pendingWrites.isEmpty()) {
									// A partial write leaves the buffer at the head of the queue
									// to continue on the next pass. The header and body of a frame
									// go out as separate buffers, in order.
									ByteBuffer buffer = pendingWrites.get(0);
									try {
										channel.write(buffer);
									} catch (Exception exception) {
										setState(3);
									}
									if (!buffer.hasRemaining())
										pendingWrites.remove(0);
									nTimeoutCount = 0;
								}
							}
							// send a heartbeat after about a minute without traffic
							if (nTimeoutCount >= 10 * 6) {
								// The heartbeat is a one-element list holding 9999, encoded and
								// framed like any other message.
								ArrayList heartbeat = new ArrayList(1);
								heartbeat.add(Integer.valueOf(9999));
								send(heartbeat);
								nTimeoutCount = 0;
							}
						}
					} else {
						setState(3);
					}
				} catch (Exception e) {
					Codec.Logger.e(e, "other error in run of PPYSocketConnection");
					setState(3);
					break;
				}
			}
			// Reached after the loop ends. The channel is closed afterward and the state finally
			// drops to 0.
			selectionKey.cancel();
			selector.close();
		} catch (Exception e) {
			Codec.Logger.e(e, "error in run of PPYSocketConnection");
		}
		try {
			if (channel != null)
				channel.close();
		} catch (IOException e) {
		}
		setState(0);
	}

	/**
	 * The capacity doubles but never exceeds expectedLen. The product is computed in long so
	 * doubling cannot overflow int. flip followed by put copies the bytes received so far and
	 * leaves the new buffer positioned after them.
	 */
	private static ByteBuffer grow(ByteBuffer buffer, int expectedLen) {
		int newCapacity = (int) Math.min((long) expectedLen, buffer.capacity() * 2L);
		ByteBuffer bigger = ByteBuffer.allocate(newCapacity);
		buffer.flip();
		bigger.put(buffer);
		return bigger;
	}

	/**
	 * A null message sends nothing and only reports whether writes are still queued. Otherwise the
	 * message is encoded by Codec.dumps behind a 4-byte big-endian length header; a 300-byte body
	 * gets a header holding 300.
	 */
	public final boolean send(Object message) {
		boolean sent = false;
		try {
			if (message == null) {
				if (pendingWrites.isEmpty())
					sent = false;
				else
					sent = true;
			} else {
				ByteBuffer dataLen = null;
				byte data[] = Codec.dumps(message);
				dataLen = ByteBuffer.allocate(4);
				dataLen.order(ByteOrder.BIG_ENDIAN);
				dataLen.putInt(data.length);
				dataLen.rewind();
				// a message's length and body stay together
				synchronized (pendingWrites) {
					pendingWrites.add(dataLen);
					pendingWrites.add(ByteBuffer.wrap(data));
				}
				// The wakeup lets the network thread set write interest without waiting out its
				// current select.
				if(selector != null){
					selector.wakeup();
				}
				sent = true;
				}
		} catch (Exception exception) {
			sent = false;
		}
		return sent;
	}

	public final int state() {
		return state;
	}
}
