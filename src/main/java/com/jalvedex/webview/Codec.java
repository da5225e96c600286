/*
 * Bundles static helpers for files, streams, gzip and zlib data, MD5 hex digests, key=value text
 * and a small tagged binary format (dumplen, dumps, loads), together with a tiny pipelined
 * HTTP/1.1 client. The nested Logger sends formatted messages to the Android log through static
 * methods, and an instance bound to a Session acts as the callback object for the client. A Codec
 * instance opens its socket lazily in addRequest and writes only request headers there.
 * sendRequests then flushes and reads the responses in order, reporting each outcome through the
 * Logger set by installCallbacks, which must be called first.
 */
package com.jalvedex.webview;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.params.BasicHttpParams;

public final class Codec {
	/**
	 * Static methods here only log and never throw to the caller; an instance built with a Session
	 * turns HTTP client events into changes on that Session's fields.
	 */
	public static final class Logger {
		/**
		 * Shared with the Session it was built from and written by every instance callback; the
		 * private constructor leaves it null, so callbacks need the public one.
		 */
		private Session session;

		private Logger() {
		}

		public Logger(Session session) {
			this.session = session;
		}

		public static void assertTrue(boolean paramBoolean) {
		}

		public static void d(String paramString, Object... paramArrayOfObject) {
		}

		public static void d(Throwable paramThrowable, String paramString, Object... paramArrayOfObject) {
		}

		public static void dw(String paramString, Object... paramArrayOfObject) {
		}

		public static void dw(Throwable paramThrowable, String paramString, Object... paramArrayOfObject) {
		}

		/**
		 * Same as the throwable form with no throwable, so only the message and an empty trace are
		 * logged.
		 */
		public static void e(String paramString, Object... paramArrayOfObject) {
			e(null, paramString, paramArrayOfObject);
		}

		/**
		 * The message is formatted only when arguments are given, so a message holding a literal
		 * '%' with no arguments is logged as is; any exception while formatting or logging is
		 * caught and reported as a plain error line instead.
		 */
		public static void e(Throwable paramThrowable, String paramString, Object... paramArrayOfObject) {
			try {
				if ((paramArrayOfObject == null) || (paramArrayOfObject.length == 0))
					log(Log.ERROR, paramString, paramThrowable);
				else
					log(Log.ERROR, StringUtils.format(paramString, paramArrayOfObject), paramThrowable);
			} catch (Exception localException) {
				Log.e("PPYSocial", "Failed to e: " + localException.getMessage());
			}
		}

		public static void i(String paramString, Object... paramArrayOfObject) {
			i(null, paramString, paramArrayOfObject);
		}

		public static void i(Throwable paramThrowable, String paramString, Object... paramArrayOfObject) {
			try {
				if ((paramArrayOfObject == null) || (paramArrayOfObject.length == 0))
					log(Log.INFO, paramString, paramThrowable);
				else
					log(Log.INFO, StringUtils.format(paramString, paramArrayOfObject), paramThrowable);
			} catch (Exception localException) {
				Log.e("PPYSocial", "Failed to i: " + localException.getMessage());
			}
		}

		/**
		 * Writes the message, a newline, then the stack trace; Log.getStackTraceString returns an
		 * empty string for null, so a call without a throwable ends in a bare newline.
		 */
		public static void log(int priority, String message, Throwable throwable) {
			try {
				Log.println(priority, "PPYSocial", message + "\n" + Log.getStackTraceString(throwable));
			} catch (Exception e) {
				Log.e("PPYSocial", "Failed to log: " + e.getMessage());
			}
		}

		public static void v(String paramString, Object... paramArrayOfObject) {
		}

		public static void v(Throwable paramThrowable, String paramString, Object... paramArrayOfObject) {
		}

		public static void w(String paramString, Object... paramArrayOfObject) {
			w(null, paramString, paramArrayOfObject);
		}

		public static void w(Throwable paramThrowable, String paramString, Object... paramArrayOfObject) {
			try {
				if ((paramArrayOfObject == null) || (paramArrayOfObject.length == 0))
					log(Log.WARN, paramString, paramThrowable);
				else
					log(Log.WARN, StringUtils.format(paramString, paramArrayOfObject), paramThrowable);
			} catch (Exception localException) {
				Log.e("PPYSocial", "Failed to w: " + localException.getMessage());
			}
		}

		public static void warnIncomplete() {
			Log.println(Log.WARN, "PPYSocial", "incomplete implementation");
		}

		/**
		 * Codec calls this with false once a response shows the server will not keep the
		 * connection; true sets the Session's pipelineDepth to 30, false sets it to 1.
		 */
		public final void pipelineModeChanged(boolean pipelining) {
			if (pipelining) {
				this.session.pipelineDepth = 30;
				return;
			}
			this.session.pipelineDepth = 1;
		}

		/**
		 * Called by sendRequests once for each response with status 200; it takes the next pending
		 * event off the Session queue and hands its payload to the dispatcher, doing nothing if
		 * there is no queue or it is empty.
		 */
		public final void requestSent() {
			if (this.session.queue == null)
				return;
			PendingEvent event = this.session.queue.removeNextEvent();
			if (event == null)
				return;
			this.session.dispatcher.eventDispatched(event.payload);
		}

		/**
		 * Stores the failing HTTP status on the Session; sendRequests calls this just before it
		 * closes the connection.
		 */
		public final void serverError(int statusCode) {
			this.session.statusCode = statusCode;
		}
	}

	/**
	 * Reused across batches of requests; maybeOpenConnection rebinds it to a fresh socket whenever
	 * it is not open.
	 */
	private DefaultHttpClientConnection connection;
	private HttpHost host;
	/**
	 * Starts true and becomes false on the first HTTP/1.0 or "Connection: close" response; nothing
	 * in this class sets it back, so later batches close after their first response.
	 */
	private boolean keepAlive;
	/**
	 * Dereferenced for every response in sendRequests, so installCallbacks must run before the
	 * first call.
	 */
	private Logger callbacks;
	private SocketFactory socketFactory;
	private int statusCode;

	private Codec() {
	}

	/**
	 * Uses a plain, unencrypted socket factory for the given host and port.
	 */
	public Codec(HttpHost paramHttpHost) {
		this(paramHttpHost, new PlainSocketFactory());
	}

	public Codec(HttpHost paramHttpHost, SocketFactory paramSocketFactory) {
		this.connection = new DefaultHttpClientConnection();
		this.keepAlive = true;
		this.host = paramHttpHost;
		this.socketFactory = paramSocketFactory;
	}

	/**
	 * Walks a tree, skipping any entry named ".svn"; a file whose name occurs anywhere in
	 * paramString (a substring test) is kept. Any other file has its name printed, its size added
	 * to the holder's running total, and is copied to a fixed temp directory, with the source
	 * deleted only if the copy succeeded. The size is added even when the copy fails.
	 */
	public static void checkGarbage(String paramString, File paramFile, ValueHolder<Long> paramValueHolder) {
		if (paramFile.getName().equals(".svn"))
			return;
		if (paramFile.isFile()) {
			if (paramString.contains(paramFile.getName()))
				return;
			System.out.println(paramFile.getName());
			paramValueHolder.value = Long.valueOf(paramValueHolder.value.longValue() + paramFile.length());
			if (copy(paramFile, new File(new File("/tmp/assets/"), paramFile.getName())))
				paramFile.delete();
			return;
		}
		// listFiles returns null for unreadable directories and for paths that are neither files
		// nor directories, which is reported instead of recursed.
		File[] arrayOfFile = paramFile.listFiles();
		if (arrayOfFile != null)
			for (File localFile : arrayOfFile)
				checkGarbage(paramString, localFile, paramValueHolder);
		else
			System.err.println("no sub files, " + paramFile.getAbsolutePath());
	}

	/**
	 * Empties a directory recursively but keeps the directory itself; a missing path or a plain
	 * file is left alone.
	 */
	public static void clearDir(File paramFile) {
		if ((!paramFile.exists()) || (!paramFile.isDirectory()))
			return;
		File[] arrayOfFile = paramFile.listFiles();
		for (File localFile : arrayOfFile)
			deleteFileOrDir(localFile);
	}

	/**
	 * Returns true for null or a clean close and false if close threw; unlike the Closeable
	 * overload it logs nothing.
	 */
	public static boolean close(ParcelFileDescriptor paramParcelFileDescriptor) {
		boolean bool = true;
		if (paramParcelFileDescriptor != null)
			try {
				paramParcelFileDescriptor.close();
			} catch (IOException localIOException) {
				bool = false;
			}
		return bool;
	}

	/**
	 * Null counts as success; a failed close is logged with the object and returns false, so
	 * callers can use this in finally blocks without handling exceptions.
	 */
	public static boolean close(Closeable paramCloseable) {
		boolean bool = true;
		if (paramCloseable != null)
			try {
				paramCloseable.close();
			} catch (IOException localIOException) {
				Logger.e(localIOException, "Failed to close IO %s", new Object[] { paramCloseable });
				bool = false;
			}
		return bool;
	}

	/**
	 * Close errors are swallowed because the connection is being dropped anyway; an already closed
	 * connection is skipped.
	 */
	private void closeConnection() {
		if ((this.connection == null) || (!this.connection.isOpen()))
			return;
		try {
			this.connection.close();
		} catch (IOException localIOException) {
		}
	}

	/**
	 * Creates the target's parent directories, then copies the whole source with one channel
	 * transfer; returns true after the transfer, false on any IO error, and closes both channels
	 * in every case.
	 */
	public static boolean copy(File source, File target) {
		target.getParentFile().mkdirs();
		FileChannel sourceChannel = null;
		FileChannel targetChannel = null;
		try {
			sourceChannel = new FileInputStream(source).getChannel();
			targetChannel = new FileOutputStream(target).getChannel();
			sourceChannel.transferTo(0L, sourceChannel.size(), targetChannel);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (sourceChannel != null)
				try {
					sourceChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (targetChannel != null)
				try {
					targetChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return false;
	}

	/**
	 * Returns null for a null or missing file or if reading fails; dataFromStream closes the file
	 * stream.
	 */
	public static byte[] dataFromFile(File paramFile) {
		byte[] arrayOfByte = null;
		if ((paramFile != null) && (paramFile.exists()))
			try {
				arrayOfByte = dataFromStream(new FileInputStream(paramFile));
			} catch (FileNotFoundException localFileNotFoundException) {
			}
		return arrayOfByte;
	}

	/**
	 * Reads in 1 KB chunks until end of stream; returns null on an IO error, and closes the input
	 * in both cases, so the caller gives up ownership of it.
	 */
	public static byte[] dataFromStream(InputStream paramInputStream) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			while (true) {
				int i = paramInputStream.read(buffer);
				if (i == -1)
					break;
				output.write(buffer, 0, i);
			}
			return output.toByteArray();
		} catch (IOException localIOException) {
			return null;
		} finally {
			close(paramInputStream);
		}
	}

	/**
	 * An unknown charset name falls back to the platform default charset instead of failing.
	 */
	public static String decodeData(byte[] paramArrayOfByte, String paramString) {
		try {
			return new String(paramArrayOfByte, paramString);
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		return new String(paramArrayOfByte);
	}

	/**
	 * Returns true only if the whole gzip stream was inflated; any exception, including a bad gzip
	 * header, gives false. Both streams are closed in every case, including the caller's output
	 * stream.
	 */
	public static boolean decompressGZip(InputStream paramInputStream, OutputStream paramOutputStream) {
		boolean bool = false;
		GZIPInputStream localGZIPInputStream = null;
		try {
			localGZIPInputStream = new GZIPInputStream(paramInputStream);
			byte[] arrayOfByte = new byte[1024];
			while (true) {
				int i = localGZIPInputStream.read(arrayOfByte);
				if (i == -1)
					break;
				paramOutputStream.write(arrayOfByte, 0, i);
			}
			bool = true;
		} catch (Exception localException) {
		} finally {
			close(localGZIPInputStream);
			close(paramOutputStream);
		}
		return bool;
	}

	/**
	 * Creates missing parent directories first; if the file cannot be opened the failure is logged
	 * and false is returned.
	 */
	public static boolean decompressGZipToFile(InputStream paramInputStream, File paramFile) {
		boolean bool = false;
		File localFile = paramFile.getParentFile();
		if (!localFile.exists())
			localFile.mkdirs();
		try {
			bool = decompressGZip(paramInputStream, new FileOutputStream(paramFile));
		} catch (FileNotFoundException localFileNotFoundException) {
			Logger.e("Failed to decompressGZipToFile, %s", new Object[] { paramFile });
		}
		return bool;
	}

	/**
	 * Returns the inflated bytes, or null on an IO error such as corrupt data; the input is closed
	 * through the inflater stream, and closing the byte buffer does not stop toByteArray.
	 */
	public static byte[] decompressZlib(InputStream paramInputStream) {
		boolean failed = false;
		InflaterInputStream localInflaterInputStream = new InflaterInputStream(paramInputStream);
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		byte[] arrayOfByte = new byte[1024];
		try {
			while (true) {
				int i = localInflaterInputStream.read(arrayOfByte);
				if (i == -1)
					break;
				localByteArrayOutputStream.write(arrayOfByte, 0, i);
			}
		} catch (IOException localIOException) {
			failed = true;
		} finally {
			close(localInflaterInputStream);
			close(localByteArrayOutputStream);
		}
		return failed ? null : localByteArrayOutputStream.toByteArray();
	}

	/**
	 * Only regular files are deleted; null or a missing path counts as success, while an existing
	 * directory returns false.
	 */
	public static boolean deleteFile(File paramFile) {
		boolean bool = true;
		if (paramFile != null)
			if ((paramFile.isFile()) && (paramFile.exists()))
				bool = paramFile.delete();
			else if (paramFile.exists())
				bool = false;
		return bool;
	}

	/**
	 * Deletes a file or a whole tree depth first; a missing or null path returns true, and
	 * something existing that is neither file nor directory returns false.
	 */
	public static boolean deleteFileOrDir(File paramFile) {
		boolean bool = true;
		if (exist(paramFile))
			if (paramFile.isFile()) {
				bool = paramFile.delete();
			} else if (paramFile.isDirectory()) {
				File[] arrayOfFile = paramFile.listFiles();
				if (arrayOfFile.length == 0)
					bool = paramFile.delete();
				else {
					int i = 1;
					for (File localFile : arrayOfFile) {
						// Once i is 0, the short-circuit skips deleting the remaining children,
						// and the directory itself is then not deleted, so the result is false.
						if ((i == 0) || (!deleteFileOrDir(localFile)))
							i = 0;
						else
							i = 1;
					}
					if ((i == 0) || (!paramFile.delete()))
						bool = false;
				}
			} else {
				bool = false;
			}
		return bool;
	}

	// Number of bytes that dumps writes for the given object.
	public static int dumplen(Object value) {
		// Types that dumps does not handle count as 0 bytes, matching dumps writing nothing for
		// them; for example a List of 5 and "ab" gives 2 + 2 + (3 + 4) = 11.
		int length = 0;
		if (value == null)
			length = 1;
		else if ((value instanceof Integer)) {
			int number = ((Integer) value).intValue();
			// The ranges match the three integer tags in dumps: 1, 2 or 4 payload bytes plus the
			// tag byte.
			if ((number >= -128) && (number <= 127))
				length = 2;
			else if ((number >= -32768) && (number <= 32767))
				length = 3;
			else
				length = 5;
		} else if ((value instanceof List)) {
			List list = (List) value;
			length = 2;
			// Over 255 elements the count takes two bytes instead of one.
			if (list.size() > 255)
				length++;
			for (int k = 0; k < list.size(); k++)
				length += dumplen(list.get(k));
		} else if ((value instanceof byte[])) {
			byte[] bytes = (byte[]) value;
			length = 2;
			// Length header: tag plus 1, 2 or 4 length bytes, then the raw bytes themselves.
			if (bytes.length > 255)
				if (bytes.length <= 65535)
					length = 3;
				else
					length = 5;
			length += bytes.length;
		} else if ((value instanceof int[])) {
			length = 3 + 4 * ((int[]) value).length;
		} else if ((value instanceof String)) {
			// Tag, two length bytes, then two bytes per UTF-16 char.
			length = 3 + 2 * ((String) value).length();
		} else if ((value instanceof String[])) {
			String[] strings = (String[]) value;
			length = 3;
			for (int m = 0; m < strings.length; m++)
				if (strings[m] != null)
					length = length + 2 + 2 * strings[m].length();
				else
					length += 2;
		} else if ((value instanceof Long)) {
			length = 9;
		} else if ((value instanceof Map)) {
			Map map = (Map) value;
			length = 2;
			if (map.size() > 255)
				length++;
			for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
				length = length + dumplen(entry.getKey()) + dumplen(entry.getValue());
		}
		return length;
	}

	// Writes the object as a type tag followed by little-endian data; loads reads it back.
	public static void dumps(OutputStream out, Object value) throws IOException {
		// Tag values 0 to 14 select the type and the size of any length field; all multi-byte
		// numbers are written low byte first.
		if (value == null) {
			out.write(0);
		} else if ((value instanceof Integer)) {
			int number = ((Integer) value).intValue();
			// Example: -2 fits one byte, so the output is tag 1 then 0xFE; loads casts that back
			// to byte, giving -2 again.
			if ((number >= -128) && (number <= 127)) {
				out.write(1);
				out.write(number & 0xFF);
			} else if ((number >= -32768) && (number <= 32767)) {
				out.write(2);
				out.write(number & 0xFF);
				out.write(number >> 8 & 0xFF);
			} else {
				out.write(3);
				out.write(number & 0xFF);
				out.write(number >> 8 & 0xFF);
				out.write(number >> 16 & 0xFF);
				out.write(number >> 24 & 0xFF);
			}
		} else {
			if ((value instanceof List)) {
				List list = (List) value;
				// Tag 4 uses a one-byte count; tag 5 writes the count in two bytes, then each
				// element is written recursively.
				if (list.size() <= 255) {
					out.write(4);
					out.write(list.size());
				} else {
					out.write(5);
					out.write(list.size() & 0xFF);
					out.write(list.size() >> 8 & 0xFF);
				}
				for (int index = 0; index < list.size(); index++)
					dumps(out, list.get(index));
			} else if ((value instanceof byte[])) {
				byte[] bytes = (byte[]) value;
				if (bytes.length <= 255) {
					out.write(6);
					out.write(bytes.length);
				} else if (bytes.length <= 65535) {
					out.write(7);
					out.write(bytes.length & 0xFF);
					out.write(bytes.length >> 8 & 0xFF);
				} else {
					out.write(8);
					out.write(bytes.length & 0xFF);
					out.write(bytes.length >> 8 & 0xFF);
					out.write(bytes.length >> 16 & 0xFF);
					out.write(bytes.length >> 24 & 0xFF);
				}
				// Raw bytes follow the tag 6, 7 or 8 length header without any encoding.
				out.write(bytes);
			} else if ((value instanceof int[])) {
				int[] ints = (int[]) value;
				out.write(9);
				out.write(ints.length & 0xFF);
				out.write(ints.length >> 8 & 0xFF);
				for (int index = 0; index < ints.length; index++) {
					// OutputStream.write(int) keeps only the low 8 bits, so each shifted value
					// needs no mask.
					out.write(ints[index]);
					out.write(ints[index] >> 8);
					out.write(ints[index] >> 16);
					out.write(ints[index] >> 24);
				}
			} else if ((value instanceof String)) {
				String str = (String) value;
				out.write(10);
				out.write(str.length() & 0xFF);
				out.write(str.length() >> 8 & 0xFF);
				for (int k = 0; k < str.length(); k++) {
					// '\b' is char 8, so this shifts by 8 and writes the high byte after the low
					// one; "A" becomes 10, 1, 0, 0x41, 0x00.
					out.write(str.charAt(k));
					out.write(str.charAt(k) >> '\b');
				}
			} else if ((value instanceof String[])) {
				String[] strings = (String[]) value;
				out.write(11);
				out.write(strings.length & 0xFF);
				out.write(strings.length >> 8 & 0xFF);
				for (int n = 0; n < strings.length; n++) {
					String str;
					if (strings[n] != null) {
						str = strings[n];
						out.write(str.length() & 0xFF);
						out.write(str.length() >> 8 & 0xFF);
						for (int k = 0; k < str.length(); k++) {
							out.write(str.charAt(k));
							out.write(str.charAt(k) >> '\b');
						}
					} else {
						// A null element is written as length 0, so loads reads it back as an
						// empty string, not null.
						out.write(0);
						out.write(0);
					}
				}
			} else if ((value instanceof Long)) {
				long number = ((Long) value).longValue();
				out.write(12);
				// Eight bytes, least significant first, after tag 12.
				out.write((int) (number & 255L));
				out.write((int) (number >> 8 & 255L));
				out.write((int) (number >> 16 & 255L));
				out.write((int) (number >> 24 & 255L));
				out.write((int) (number >> 32 & 255L));
				out.write((int) (number >> 40 & 255L));
				out.write((int) (number >> 48 & 255L));
				out.write((int) (number >> 56 & 255L));
			} else if ((value instanceof Map)) {
				Map map = (Map) value;
				if (map.size() <= 255) {
					out.write(13);
					out.write(map.size());
				} else {
					out.write(14);
					out.write(map.size() & 0xFF);
					out.write(map.size() >> 8 & 0xFF);
				}
				// Entries are written key then value in the map's iteration order; loads reads
				// each pair in the same order.
				Iterator iterator = map.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					dumps(out, entry.getKey());
					dumps(out, entry.getValue());
				}
			}
		}
	}

	/**
	 * Errors cannot come from a ByteArrayOutputStream, so the bytes written so far are always
	 * returned.
	 */
	public static byte[] dumps(Object value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			dumps(out, value);
			out.close();
		} catch (IOException e) {
		}
		return out.toByteArray();
	}

	public static boolean exist(File paramFile) {
		return (paramFile != null) && (paramFile.exists());
	}

	/**
	 * Prints each file's path relative to root, removing root's path plus one separator, and skips
	 * ".svn" entries; file must lie under root for the substring to make sense.
	 */
	public static void generateLstFile(File root, File file) {
		if (file.getName().equals(".svn"))
			return;
		if (file.isFile()) {
			System.out.println(file.getAbsolutePath().substring(root.getAbsolutePath().length() + 1));
		} else {
			File[] files = file.listFiles();
			for (File child : files)
				generateLstFile(root, child);
		}
	}

	/**
	 * Returns null for a null name or if the asset cannot be opened as a descriptor.
	 */
	public static AssetFileDescriptor getAssetFileDescriptor(AssetManager paramAssetManager, String paramString) {
		AssetFileDescriptor localAssetFileDescriptor = null;
		try {
			if (paramString != null)
				localAssetFileDescriptor = paramAssetManager.openFd(paramString);
		} catch (Exception localException) {
		}
		return localAssetFileDescriptor;
	}

	/**
	 * paramInt is passed straight to ParcelFileDescriptor.open as its mode flags; a missing file
	 * or an open failure gives null, and only the failure is logged.
	 */
	public static ParcelFileDescriptor getParcelFileDescriptor(File paramFile, int paramInt) {
		ParcelFileDescriptor localParcelFileDescriptor = null;
		if ((paramFile != null) && (paramFile.exists())) {
			try {
				localParcelFileDescriptor = ParcelFileDescriptor.open(paramFile, paramInt);
			} catch (Exception localException) {
				Logger.e(localException, "Failed to getParcelFileDescriptor", new Object[0]);
			}
		}
		return localParcelFileDescriptor;
	}

	/**
	 * Appends each trimmed line to the given collection, or to a new ArrayList when null, and
	 * returns it; on a read error the lines read so far are returned. Decoding uses the platform
	 * default charset.
	 */
	public static Collection<String> linesFromStream(InputStream paramInputStream, Collection<String> paramCollection) {
		if (paramCollection == null)
			paramCollection = new ArrayList();
		if (paramInputStream != null) {
			BufferedReader localBufferedReader = null;
			try {
				localBufferedReader = new BufferedReader(new InputStreamReader(paramInputStream));
				while (true) {
					String str = localBufferedReader.readLine();
					if (str == null)
						break;
					paramCollection.add(str.trim());
				}
			} catch (Exception localException) {
				return paramCollection;
			} finally {
				close(localBufferedReader);
			}
		}
		return paramCollection;
	}

	/**
	 * Reads one value written by dumps. At end of input read() returns -1, which matches no case,
	 * so the result is null; truncated data makes later reads return -1 as well.
	 */
	@SuppressWarnings("unchecked")
	public static Object loads(ByteArrayInputStream in) {
		Object result = null;
		int type = in.read();
		switch (type) {
		case 0:
			break;
		case 1:
			// Casting to byte restores the sign, so 0xFE becomes -2.
			result = Integer.valueOf((byte) in.read());
			break;
		case 2:
			// The short cast sign-extends the 16-bit value, mirroring how dumps picked tag 2 for
			// -32768 to 32767.
			result = Integer.valueOf((short) (in.read() | in.read() << 8));
			break;
		case 3:
			result = Integer
					.valueOf(in.read() | in.read() << 8 | in.read() << 16 | in.read() << 24);
			break;
		case 4:
		case 5:
			// Tag 4 has a one-byte count, tag 5 a two-byte count with the low byte first.
			int size = in.read();
			if (type == 5)
				size |= in.read() << 8;
			List list = new ArrayList(size);
			for (int k = 0; k < size; k++)
				list.add(loads(in));
			result = list;
			break;
		case 6:
		case 7:
		case 8:
			// Tags 7 and 8 add one or three more length bytes to the first.
			int length = in.read();
			if (type == 7)
				length |= in.read() << 8;
			else if (type == 8)
				length = length | in.read() << 8 | in.read() << 16 | in.read() << 24;
			byte[] bytes = new byte[length];
			result = bytes;
			try {
				// The catch is needed because InputStream.read(byte[]) declares IOException; if
				// fewer bytes remain, the rest of the array stays zero.
				in.read(bytes);
			} catch (IOException e) {
			}
			break;
		case 9:
			int n = 0;
			int intCount = in.read();
			// The int[] count is always two bytes, and each int is four bytes, low byte first.
			intCount |= (in.read() << 8);
			int[] ints = new int[intCount];
			result = ints;
			for (n = 0; n < ints.length; n++) {
				ints[n] = in.read();
				ints[n] |= (in.read() << 8);
				ints[n] |= (in.read() << 16);
				ints[n] |= (in.read() << 24);
			}
			break;
		case 10:
			int charCount = 0;
			charCount = in.read() | in.read() << 8;
			StringBuilder builder = new StringBuilder();
			for (int k = 0; k < charCount; k++)
				builder.append((char) ((char) in.read() | (char) in.read() << '\b'));
			result = new String(builder);
			break;
		case 11:
			int stringCount = in.read() | in.read() << 8;
			String[] strings = new String[stringCount];
			result = strings;
			for (int index = 0; index < stringCount; index++) {
				StringBuilder chars = new StringBuilder();
				int lowByte = in.read();
				// Each element has its own two-byte char count; a null element written by dumps
				// comes back as "".
				int charLength = lowByte | in.read() << 8;
				int k = 0;
				for (k = 0; k < charLength; k++)
					chars.append((char) ((char) in.read() | (char) in.read() << '\b'));
				strings[index] = chars.toString();
			}
			break;
		case 12:
			// Each byte is widened to long before shifting, so shifts of 32 and more keep their
			// bits.
			result = Long
					.valueOf(in.read() | (long) in.read() << 8 | (long) in.read() << 16 | (long) in.read() << 24
							| (long) in.read() << 32 | (long) in.read() << 40 | (long) in.read() << 48
							| (long) in.read() << 56);
			break;
		case 13:
		case 14:
			int entryCount = in.read();
			if (type == 14)
				entryCount |= in.read() << 8;
			HashMap map = new HashMap(entryCount);
			for (int k = 0; k < entryCount; k++)
				map.put(loads(in), loads(in));
			result = map;
		}
		return result;
	}

	/**
	 * Closing a ByteArrayInputStream has no effect, so the close only satisfies the stream
	 * contract.
	 */
	@SuppressWarnings("unchecked")
	public static Object loads(byte[] data) {
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		Object value = loads(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		return value;
	}

	/**
	 * Prints the relative file list of a fixed resource tree under a fixed root.
	 */
	public static void main(String[] args) throws Exception {
		generateLstFile(new File("/home/dev/papaya/branches-v138-game/assets/"), new File("/home/dev/papaya/branches-v138-game/assets/web-resources"));
	}

	/**
	 * Parses UTF-8 key=value lines into the given map or a new HashMap; lines starting with '#'
	 * and lines without '=' are skipped, and a later duplicate key overwrites an earlier one. On
	 * an error the failure is logged and the partly filled map is returned.
	 */
	public static Map<String, String> mapFromStream(InputStream input, Map<String, String> map) {
		if (map == null)
			map = new HashMap();
		if (input != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
				while (true) {
					String line = reader.readLine();
					if (line == null)
						break;
					String trimmed = line.trim();
					if (trimmed.startsWith("#"))
						continue;
					// Splits at the first '=' only: "a=b=c" gives key "a" and value "b=c"; spaces
					// around '=' stay in the key and value because only the whole line was
					// trimmed.
					int separator = trimmed.indexOf('=');
					if (separator == -1)
						continue;
					String key = trimmed.substring(0, separator);
					String value = trimmed.substring(separator + 1);
					map.put(key, value);
				}
			} catch (Exception e) {
				Logger.w("Faied to load string resources: " + e);
			} finally {
				close(reader);
			}
		}
		return map;
	}

	/**
	 * Does nothing while the connection is open; otherwise it connects a new socket to host and
	 * port with no local address, closing the socket and rethrowing if the connect fails.
	 */
	private void maybeOpenConnection() throws IOException {
		if ((this.connection != null) && (this.connection.isOpen()))
			return;
		BasicHttpParams localHttpParams = new BasicHttpParams();
		Socket localSocket = this.socketFactory.createSocket();
		try {
			localSocket = this.socketFactory.connectSocket(localSocket, this.host.getHostName(), this.host.getPort(), null, 0, localHttpParams);
		} catch (IOException localIOException) {
			localSocket.close();
			throw localIOException;
		}
		// Binding makes the DefaultHttpClientConnection use this socket for all requests and
		// responses until it is closed.
		this.connection.bind(localSocket, localHttpParams);
	}

	/**
	 * Hashes the UTF-8 bytes of the text.
	 */
	public static String md5(String text) {
		return md5(StringUtils.utf8Bytes(text));
	}

	/**
	 * Returns 32 lowercase hex digits, or null if the MD5 algorithm is unavailable.
	 */
	public static String md5(byte[] data) {
		String hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(data);
			data = digest.digest();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < data.length; i++) {
				// toHexString drops the leading zero, so 0x0A gives "a" and is padded to "0a" to
				// keep two digits per byte.
				String hex = Integer.toHexString(data[i] & 0xFF);
				if (hex.length() > 1)
					builder.append(hex);
				else
					builder.append('0').append(hex);
			}
			hash = builder.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	/**
	 * Only URIs with the web cache prefix can yield a descriptor: the rest of the URI is resolved
	 * under the cache directory and opened read-only. Asset URIs and any other URI give null, as
	 * does any exception while resolving or opening.
	 */
	public static ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ParcelFileDescriptor descriptor = null;
		try {
			String path = null;
			int isAsset = 0;
			String uriString = uri.toString();
			if (uriString.startsWith("file:///android_asset/")) {
				path = uriString.substring("file:///android_asset/".length());
				isAsset = 1;
			} else if (uriString.startsWith(WebCacheConstants.webCacheUriPrefix)) {
				path = uriString.substring(WebCacheConstants.webCacheUriPrefix.length());
			}
			if ((path != null) && (isAsset == 0)) {
				WebCache webCache = SocialManager.getInstance().getWebCache();
				File file = new File(webCache.getCacheDir(), path);
				file.exists();
				// Rejects paths that resolve outside the cache directory, such as one starting
				// with "../", so such a URI yields null.
				if (isInsideDir(new File(webCache.getCacheDir(), "."), file))
					descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			}
		} catch (Exception e) {
		}
		return descriptor;
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test.
	 */
	private static boolean isInsideDir(File paramDir, File paramFile) throws IOException {
		String dirPath = paramDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/cache2/x" matching the directory
		// "/data/cache".
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return paramFile.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Finds each url("...") in the stylesheet text, strips everything up to and including the
	 * first "../", and for each image missing under paramFile2 prints its path; the sizes of those
	 * found under paramFile1 are summed and the total is printed.
	 */
	private static void pickImage(String paramString, File paramFile1, File paramFile2) {
		Pattern localPattern = Pattern.compile("url\\(\\\"(.*?)\\\"\\)");
		Matcher localMatcher = localPattern.matcher(paramString);
		int i = 0;
		while (localMatcher.find()) {
			String str1 = localMatcher.group(1);
			// Example: url("../img/a.png") becomes "img/a.png".
			int j = str1.indexOf("../");
			if (j != -1)
				str1 = str1.substring(j + 3);
			if (!new File(paramFile2, str1).exists()) {
				System.out.println(str1);
				File file = new File(paramFile1, str1);
				if (!file.exists()) {
					System.out.printf("image %s, not found", new Object[] { str1 });
				} else {
					i = (int) (i + file.length());
				}
			}
		}
		System.out.println(i);
	}

	/**
	 * Decodes the whole stream as UTF-8 in 1024-char chunks; an IO error returns what was read so
	 * far, and the reader, and with it the stream, is closed.
	 */
	public static String stringFromStream(InputStream paramInputStream) {
		StringBuilder localStringBuilder = new StringBuilder();
		BufferedReader localBufferedReader = null;
		try {
			localBufferedReader = new BufferedReader(new InputStreamReader(paramInputStream, "UTF-8"));
			char[] arrayOfChar = new char[1024];
			while (true) {
				int i = localBufferedReader.read(arrayOfChar);
				if (i == -1)
					break;
				localStringBuilder.append(arrayOfChar, 0, i);
			}
		} catch (IOException localIOException) {
		} finally {
			close(localBufferedReader);
		}
		return localStringBuilder.toString();
	}

	/**
	 * Overwrites the file with the buffer's remaining bytes from its current position; returns
	 * false and logs on an IO error, with the channel closed in both cases.
	 */
	public static boolean writeBufferToFile(File paramFile, ByteBuffer paramByteBuffer) {
		FileChannel localFileChannel = null;
		try {
			localFileChannel = new FileOutputStream(paramFile).getChannel();
			localFileChannel.write(paramByteBuffer);
		} catch (IOException localIOException) {
			Logger.e(localIOException, "Failed to write buffer %s", new Object[] { paramFile });
			return false;
		} finally {
			close(localFileChannel);
		}
		return true;
	}

	/**
	 * Returns false for a null file or null data; otherwise it overwrites the file and logs any
	 * write failure.
	 */
	public static boolean writeBytesToFile(File paramFile, byte[] paramArrayOfByte) {
		if ((paramFile == null) || (paramArrayOfByte == null))
			return false;
		OutputStream localOutputStream = null;
		try {
			localOutputStream = new FileOutputStream(paramFile);
			localOutputStream.write(paramArrayOfByte);
		} catch (IOException localIOException) {
			Logger.e(localIOException, "Failed to write bytes %s", new Object[] { paramFile });
			return false;
		} finally {
			close(localOutputStream);
		}
		return true;
	}

	/**
	 * Copies the stream into the file in 1 KB chunks, overwriting it; both the file and the
	 * caller's input stream are closed whether or not the copy succeeds.
	 */
	public static boolean writeStreamToFile(File paramFile, InputStream paramInputStream) {
		OutputStream localOutputStream = null;
		try {
			byte[] arrayOfByte = new byte[1024];
			localOutputStream = new FileOutputStream(paramFile);
			while (true) {
				int i = paramInputStream.read(arrayOfByte);
				if (i == -1)
					break;
				localOutputStream.write(arrayOfByte, 0, i);
			}
		} catch (IOException localIOException) {
			Logger.e(localIOException, "Failed to write stream %s", new Object[] { paramFile });
			return false;
		} finally {
			close(localOutputStream);
			close(paramInputStream);
		}
		return true;
	}

	/**
	 * Only the request header is written, through the connection's buffer; nothing goes to the
	 * server until sendRequests flushes, which lets several requests be pipelined on one
	 * connection.
	 */
	public final void addRequest(HttpRequest paramHttpRequest) throws HttpException, IOException {
		maybeOpenConnection();
		this.connection.sendRequestHeader(paramHttpRequest);
	}

	/**
	 * Closing here means the next addRequest opens a fresh connection.
	 */
	public final void finishedCurrentRequests() {
		closeConnection();
	}

	/**
	 * Must be called before sendRequests, which calls this object for each response.
	 */
	public final void installCallbacks(Logger paramLogger) {
		this.callbacks = paramLogger;
	}

	/**
	 * Flushes pending requests and then reads responses in order: each 200 response has its body
	 * fully consumed and triggers requestSent, while the first other status stops the loop, is
	 * reported and closes the connection.
	 */
	public final void sendRequests() throws IOException, HttpException {
		this.connection.flush();
		HttpConnectionMetrics localHttpConnectionMetrics = this.connection.getMetrics();
		// Loops while the connection's metrics show fewer responses read than requests sent.
		while (localHttpConnectionMetrics.getResponseCount() < localHttpConnectionMetrics.getRequestCount()) {
			HttpResponse localHttpResponse = this.connection.receiveResponseHeader();
			// An HTTP/1.0 response cannot keep the connection alive, so pipelining is turned off
			// and the connection closes after this response.
			if (!localHttpResponse.getStatusLine().getProtocolVersion().greaterEquals(HttpVersion.HTTP_1_1)) {
				this.callbacks.pipelineModeChanged(false);
				this.keepAlive = false;
			}
			Header[] arrayOfHeader = localHttpResponse.getHeaders("Connection");
			if (arrayOfHeader != null) {
				for (Header localHeader : arrayOfHeader) {
					// The same applies when any Connection header says "close", compared without
					// regard to case.
					if ("close".equalsIgnoreCase(localHeader.getValue())) {
						this.callbacks.pipelineModeChanged(false);
						this.keepAlive = false;
					}
				}
			}
			this.statusCode = localHttpResponse.getStatusLine().getStatusCode();
			if (this.statusCode != 200) {
				this.callbacks.serverError(this.statusCode);
				// Remaining pipelined requests get no responses once the connection is closed
				// here.
				closeConnection();
				break;
			}
			// The body must be read and consumed so the next pipelined response header can be
			// parsed from the stream.
			this.connection.receiveResponseEntity(localHttpResponse);
			localHttpResponse.getEntity().consumeContent();
			this.callbacks.requestSent();
			// Keep reading only while the connection stays alive; otherwise close after this
			// response.
			if (this.keepAlive)
				continue;
			closeConnection();
			break;
		}
	}
}
