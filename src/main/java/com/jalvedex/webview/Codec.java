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
	public static final class Logger {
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

		public static void e(String paramString, Object... paramArrayOfObject) {
			e(null, paramString, paramArrayOfObject);
		}

		public static void e(Throwable paramThrowable, String paramString, Object... paramArrayOfObject) {
			try {
				if ((paramArrayOfObject == null) || (paramArrayOfObject.length == 0))
					log(6, paramString, paramThrowable);
				else
					log(6, StringUtils.format(paramString, paramArrayOfObject), paramThrowable);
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
					log(4, paramString, paramThrowable);
				else
					log(4, StringUtils.format(paramString, paramArrayOfObject), paramThrowable);
			} catch (Exception localException) {
				Log.e("PPYSocial", "Failed to i: " + localException.getMessage());
			}
		}

		public static void log(int paramInt, String paramString, Throwable paramThrowable) {
			try {
				Log.println(paramInt, "PPYSocial", paramString + "\n" + Log.getStackTraceString(paramThrowable));
			} catch (Exception localException) {
				Log.e("PPYSocial", "Failed to log: " + localException.getMessage());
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
					log(5, paramString, paramThrowable);
				else
					log(5, StringUtils.format(paramString, paramArrayOfObject), paramThrowable);
			} catch (Exception localException) {
				Log.e("PPYSocial", "Failed to w: " + localException.getMessage());
			}
		}

		public static void warnIncomplete() {
			Log.println(5, "PPYSocial", "incomplete implementation");
		}

		public final void pipelineModeChanged(boolean paramBoolean) {
			if (paramBoolean) {
				this.session.pipelineDepth = 30;
				return;
			}
			this.session.pipelineDepth = 1;
		}

		public final void requestSent() {
			if (this.session.queue == null)
				return;
			PendingEvent localPendingEvent = this.session.queue.removeNextEvent();
			if (localPendingEvent == null)
				return;
			this.session.dispatcher.eventDispatched(localPendingEvent.payload);
		}

		public final void serverError(int paramInt) {
			this.session.statusCode = paramInt;
		}
	}

	private DefaultHttpClientConnection connection;
	private HttpHost host;
	private boolean keepAlive;
	private Logger callbacks;
	private SocketFactory socketFactory;
	private int statusCode;

	private Codec() {
	}

	public Codec(HttpHost paramHttpHost) {
		this(paramHttpHost, new PlainSocketFactory());
	}

	public Codec(HttpHost paramHttpHost, SocketFactory paramSocketFactory) {
		this.connection = new DefaultHttpClientConnection();
		this.keepAlive = true;
		this.host = paramHttpHost;
		this.socketFactory = paramSocketFactory;
	}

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
		File[] arrayOfFile = paramFile.listFiles();
		if (arrayOfFile != null)
			for (File localFile : arrayOfFile)
				checkGarbage(paramString, localFile, paramValueHolder);
		else
			System.err.println("no sub files, " + paramFile.getAbsolutePath());
	}

	public static void clearDir(File paramFile) {
		if ((!paramFile.exists()) || (!paramFile.isDirectory()))
			return;
		File[] arrayOfFile = paramFile.listFiles();
		for (File localFile : arrayOfFile)
			deleteFileOrDir(localFile);
	}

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

	private void closeConnection() {
		if ((this.connection == null) || (!this.connection.isOpen()))
			return;
		try {
			this.connection.close();
		} catch (IOException localIOException) {
		}
	}

	public static boolean copy(File paramFile1, File paramFile2) {
		paramFile2.getParentFile().mkdirs();
		FileChannel localFileChannel1 = null;
		FileChannel localFileChannel2 = null;
		try {
			localFileChannel1 = new FileInputStream(paramFile1).getChannel();
			localFileChannel2 = new FileOutputStream(paramFile2).getChannel();
			localFileChannel1.transferTo(0L, localFileChannel1.size(), localFileChannel2);
			return true;
		} catch (FileNotFoundException localFileNotFoundException) {
			localFileNotFoundException.printStackTrace();
			return false;
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		} finally {
			if (localFileChannel1 != null)
				try {
					localFileChannel1.close();
				} catch (IOException localIOException) {
					localIOException.printStackTrace();
				}
			if (localFileChannel2 != null)
				try {
					localFileChannel2.close();
				} catch (IOException localIOException) {
					localIOException.printStackTrace();
				}
		}
		return false;
	}

	public static byte[] dataFromFile(File paramFile) {
		byte[] arrayOfByte = null;
		if ((paramFile != null) && (paramFile.exists()))
			try {
				arrayOfByte = dataFromStream(new FileInputStream(paramFile));
			} catch (FileNotFoundException localFileNotFoundException) {
			}
		return arrayOfByte;
	}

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

	public static String decodeData(byte[] paramArrayOfByte, String paramString) {
		try {
			String str = new String(paramArrayOfByte, paramString);
			return str;
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		return new String(paramArrayOfByte);
	}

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

	public static byte[] decompressZlib(InputStream paramInputStream) {
		boolean bool = false;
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
			bool = true;
		} finally {
			close(localInflaterInputStream);
			close(localByteArrayOutputStream);
		}
		return bool != false ? null : localByteArrayOutputStream.toByteArray();
	}

	public static boolean deleteFile(File paramFile) {
		boolean bool = true;
		if (paramFile != null)
			if ((paramFile.isFile()) && (paramFile.exists()))
				bool = paramFile.delete();
			else if (paramFile.exists())
				bool = false;
		return bool;
	}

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
	public static int dumplen(Object paramObject) {
		int i = 0;
		if (paramObject == null)
			i = 1;
		else if ((paramObject instanceof Integer)) {
			int j = ((Integer) paramObject).intValue();
			if ((j >= -128) && (j <= 127))
				i = 2;
			else if ((j >= -32768) && (j <= 32767))
				i = 3;
			else
				i = 5;
		} else if ((paramObject instanceof List)) {
			List localList = (List) paramObject;
			i = 2;
			if (localList.size() > 255)
				i++;
			for (int k = 0; k < localList.size(); k++)
				i += dumplen(localList.get(k));
		} else if ((paramObject instanceof byte[])) {
			byte[] arrayOfByte = (byte[]) paramObject;
			i = 2;
			if (arrayOfByte.length > 255)
				if (arrayOfByte.length <= 65535)
					i = 3;
				else
					i = 5;
			i += arrayOfByte.length;
		} else if ((paramObject instanceof int[])) {
			i = 3 + 4 * ((int[]) paramObject).length;
		} else if ((paramObject instanceof String)) {
			i = 3 + 2 * ((String) paramObject).length();
		} else if ((paramObject instanceof String[])) {
			String[] arrayOfString = (String[]) paramObject;
			i = 3;
			for (int m = 0; m < arrayOfString.length; m++)
				if (arrayOfString[m] != null)
					i = i + 2 + 2 * arrayOfString[m].length();
				else
					i += 2;
		} else if ((paramObject instanceof Long)) {
			i = 9;
		} else if ((paramObject instanceof Map)) {
			Map localMap = (Map) paramObject;
			i = 2;
			if (localMap.size() > 255)
				i++;
			for (Map.Entry localEntry : (Set<Map.Entry>) localMap.entrySet())
				i = i + dumplen(localEntry.getKey()) + dumplen(localEntry.getValue());
		}
		return i;
	}

	// Writes the object as a type tag followed by little-endian data; loads reads it back.
	public static void dumps(OutputStream paramOutputStream, Object paramObject) throws IOException {
		if (paramObject == null) {
			paramOutputStream.write(0);
		} else if ((paramObject instanceof Integer)) {
			int i = ((Integer) paramObject).intValue();
			if ((i >= -128) && (i <= 127)) {
				paramOutputStream.write(1);
				paramOutputStream.write(i & 0xFF);
			} else if ((i >= -32768) && (i <= 32767)) {
				paramOutputStream.write(2);
				paramOutputStream.write(i & 0xFF);
				paramOutputStream.write(i >> 8 & 0xFF);
			} else {
				paramOutputStream.write(3);
				paramOutputStream.write(i & 0xFF);
				paramOutputStream.write(i >> 8 & 0xFF);
				paramOutputStream.write(i >> 16 & 0xFF);
				paramOutputStream.write(i >> 24 & 0xFF);
			}
		} else {
			if ((paramObject instanceof List)) {
				List localList = (List) paramObject;
				if (localList.size() <= 255) {
					paramOutputStream.write(4);
					paramOutputStream.write(localList.size());
				} else {
					paramOutputStream.write(5);
					paramOutputStream.write(localList.size() & 0xFF);
					paramOutputStream.write(localList.size() >> 8 & 0xFF);
				}
				for (int j = 0; j < localList.size(); j++)
					dumps(paramOutputStream, localList.get(j));
			} else if ((paramObject instanceof byte[])) {
				byte[] arrayOfByte = (byte[]) paramObject;
				if (arrayOfByte.length <= 255) {
					paramOutputStream.write(6);
					paramOutputStream.write(arrayOfByte.length);
				} else if (arrayOfByte.length <= 65535) {
					paramOutputStream.write(7);
					paramOutputStream.write(arrayOfByte.length & 0xFF);
					paramOutputStream.write(arrayOfByte.length >> 8 & 0xFF);
				} else {
					paramOutputStream.write(8);
					paramOutputStream.write(arrayOfByte.length & 0xFF);
					paramOutputStream.write(arrayOfByte.length >> 8 & 0xFF);
					paramOutputStream.write(arrayOfByte.length >> 16 & 0xFF);
					paramOutputStream.write(arrayOfByte.length >> 24 & 0xFF);
				}
				paramOutputStream.write(arrayOfByte);
			} else if ((paramObject instanceof int[])) {
				int[] arrayOfInt = (int[]) paramObject;
				paramOutputStream.write(9);
				paramOutputStream.write(arrayOfInt.length & 0xFF);
				paramOutputStream.write(arrayOfInt.length >> 8 & 0xFF);
				for (int m = 0; m < arrayOfInt.length; m++) {
					paramOutputStream.write(arrayOfInt[m]);
					paramOutputStream.write(arrayOfInt[m] >> 8);
					paramOutputStream.write(arrayOfInt[m] >> 16);
					paramOutputStream.write(arrayOfInt[m] >> 24);
				}
			} else if ((paramObject instanceof String)) {
				String str = (String) paramObject;
				paramOutputStream.write(10);
				paramOutputStream.write(str.length() & 0xFF);
				paramOutputStream.write(str.length() >> 8 & 0xFF);
				for (int k = 0; k < str.length(); k++) {
					paramOutputStream.write(str.charAt(k));
					paramOutputStream.write(str.charAt(k) >> '\b');
				}
			} else if ((paramObject instanceof String[])) {
				String[] arrayOfString = (String[]) paramObject;
				paramOutputStream.write(11);
				paramOutputStream.write(arrayOfString.length & 0xFF);
				paramOutputStream.write(arrayOfString.length >> 8 & 0xFF);
				for (int n = 0; n < arrayOfString.length; n++) {
					String str;
					if (arrayOfString[n] != null) {
						str = arrayOfString[n];
						paramOutputStream.write(str.length() & 0xFF);
						paramOutputStream.write(str.length() >> 8 & 0xFF);
						for (int i1 = 0; i1 < str.length(); i1++) {
							paramOutputStream.write(str.charAt(i1));
							paramOutputStream.write(str.charAt(i1) >> '\b');
						}
					} else {
						paramOutputStream.write(0);
						paramOutputStream.write(0);
					}
				}
			} else if ((paramObject instanceof Long)) {
				long l = ((Long) paramObject).longValue();
				paramOutputStream.write(12);
				paramOutputStream.write((int) (l & 255L));
				paramOutputStream.write((int) (l >> 8 & 255L));
				paramOutputStream.write((int) (l >> 16 & 255L));
				paramOutputStream.write((int) (l >> 24 & 255L));
				paramOutputStream.write((int) (l >> 32 & 255L));
				paramOutputStream.write((int) (l >> 40 & 255L));
				paramOutputStream.write((int) (l >> 48 & 255L));
				paramOutputStream.write((int) (l >> 56 & 255L));
			} else if ((paramObject instanceof Map)) {
				Map localMap = (Map) paramObject;
				if (localMap.size() <= 255) {
					paramOutputStream.write(13);
					paramOutputStream.write(localMap.size());
				} else {
					paramOutputStream.write(14);
					paramOutputStream.write(localMap.size() & 0xFF);
					paramOutputStream.write(localMap.size() >> 8 & 0xFF);
				}
				Iterator localIterator = localMap.entrySet().iterator();
				while (localIterator.hasNext()) {
					Map.Entry localEntry = (Map.Entry) localIterator.next();
					dumps(paramOutputStream, localEntry.getKey());
					dumps(paramOutputStream, localEntry.getValue());
				}
			}
		}
	}

	public static byte[] dumps(Object paramObject) {
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		try {
			dumps(localByteArrayOutputStream, paramObject);
			localByteArrayOutputStream.close();
		} catch (IOException localIOException) {
		}
		return localByteArrayOutputStream.toByteArray();
	}

	public static boolean exist(File paramFile) {
		return (paramFile != null) && (paramFile.exists());
	}

	public static void generateLstFile(File paramFile1, File paramFile2) {
		if (paramFile2.getName().equals(".svn"))
			return;
		if (paramFile2.isFile()) {
			System.out.println(paramFile2.getAbsolutePath().substring(paramFile1.getAbsolutePath().length() + 1));
		} else {
			File[] arrayOfFile = paramFile2.listFiles();
			for (File localFile : arrayOfFile)
				generateLstFile(paramFile1, localFile);
		}
	}

	public static AssetFileDescriptor getAssetFileDescriptor(AssetManager paramAssetManager, String paramString) {
		AssetFileDescriptor localAssetFileDescriptor = null;
		try {
			if (paramString != null)
				localAssetFileDescriptor = paramAssetManager.openFd(paramString);
		} catch (Exception localException) {
		}
		return localAssetFileDescriptor;
	}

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

	@SuppressWarnings("unchecked")
	public static Object loads(ByteArrayInputStream paramByteArrayInputStream) {
		Object result = null;
		int i = paramByteArrayInputStream.read();
		switch (i) {
		case 0:
			break;
		case 1:
			result = Integer.valueOf((byte) paramByteArrayInputStream.read());
			break;
		case 2:
			result = Integer.valueOf((short) (paramByteArrayInputStream.read() | paramByteArrayInputStream.read() << 8));
			break;
		case 3:
			result = Integer
					.valueOf(paramByteArrayInputStream.read() | paramByteArrayInputStream.read() << 8 | paramByteArrayInputStream.read() << 16 | paramByteArrayInputStream.read() << 24);
			break;
		case 4:
		case 5:
			int j = paramByteArrayInputStream.read();
			if (i == 5)
				j |= paramByteArrayInputStream.read() << 8;
			List localList = new ArrayList(j);
			for (int k = 0; k < j; k++)
				localList.add(loads(paramByteArrayInputStream));
			result = localList;
			break;
		case 6:
		case 7:
		case 8:
			int m = paramByteArrayInputStream.read();
			if (i == 7)
				m |= paramByteArrayInputStream.read() << 8;
			else if (i == 8)
				m = m | paramByteArrayInputStream.read() << 8 | paramByteArrayInputStream.read() << 16 | paramByteArrayInputStream.read() << 24;
			byte[] arrayOfByte = new byte[m];
			result = arrayOfByte;
			try {
				paramByteArrayInputStream.read(arrayOfByte);
			} catch (IOException localIOException1) {
			}
			break;
		case 9:
			int n = 0;
			int i1 = paramByteArrayInputStream.read();
			i1 |= (paramByteArrayInputStream.read() << 8);
			int[] arrayOfInt1 = new int[i1];
			result = arrayOfInt1;
			for (n = 0; n < arrayOfInt1.length; n++) {
				arrayOfInt1[n] = paramByteArrayInputStream.read();
				arrayOfInt1[n] |= (paramByteArrayInputStream.read() << 8);
				arrayOfInt1[n] |= (paramByteArrayInputStream.read() << 16);
				arrayOfInt1[n] |= (paramByteArrayInputStream.read() << 24);
			}
			break;
		case 10:
			int i2 = 0;
			i2 = paramByteArrayInputStream.read() | paramByteArrayInputStream.read() << 8;
			StringBuilder localStringBuilder1 = new StringBuilder();
			for (int i3 = 0; i3 < i2; i3++)
				localStringBuilder1.append((char) ((char) paramByteArrayInputStream.read() | (char) paramByteArrayInputStream.read() << '\b'));
			result = new String(localStringBuilder1);
			break;
		case 11:
			int i4 = paramByteArrayInputStream.read() | paramByteArrayInputStream.read() << 8;
			String[] arrayOfString = new String[i4];
			result = arrayOfString;
			for (int i5 = 0; i5 < i4; i5++) {
				StringBuilder localStringBuilder2 = new StringBuilder();
				int lowByte = paramByteArrayInputStream.read();
				int i7 = lowByte | paramByteArrayInputStream.read() << 8;
				int i8 = 0;
				for (i8 = 0; i8 < i7; i8++)
					localStringBuilder2.append((char) ((char) paramByteArrayInputStream.read() | (char) paramByteArrayInputStream.read() << '\b'));
				arrayOfString[i5] = localStringBuilder2.toString();
			}
			break;
		case 12:
			result = Long
					.valueOf(paramByteArrayInputStream.read() | (long) paramByteArrayInputStream.read() << 8 | (long) paramByteArrayInputStream.read() << 16 | (long) paramByteArrayInputStream.read() << 24
							| (long) paramByteArrayInputStream.read() << 32 | (long) paramByteArrayInputStream.read() << 40 | (long) paramByteArrayInputStream.read() << 48
							| (long) paramByteArrayInputStream.read() << 56);
			break;
		case 13:
		case 14:
			int i6 = paramByteArrayInputStream.read();
			if (i == 14)
				i6 |= paramByteArrayInputStream.read() << 8;
			HashMap localHashMap = new HashMap(i6);
			for (int i7 = 0; i7 < i6; i7++)
				localHashMap.put(loads(paramByteArrayInputStream), loads(paramByteArrayInputStream));
			result = localHashMap;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static Object loads(byte[] paramArrayOfByte) {
		ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte);
		Object localObject = loads(localByteArrayInputStream);
		try {
			localByteArrayInputStream.close();
		} catch (IOException localIOException) {
		}
		return localObject;
	}

	public static void main(String[] paramArrayOfString) throws Exception {
		generateLstFile(new File("/home/dev/papaya/branches-v138-game/assets/"), new File("/home/dev/papaya/branches-v138-game/assets/web-resources"));
	}

	public static Map<String, String> mapFromStream(InputStream paramInputStream, Map<String, String> paramMap) {
		if (paramMap == null)
			paramMap = new HashMap();
		if (paramInputStream != null) {
			BufferedReader localBufferedReader = null;
			try {
				localBufferedReader = new BufferedReader(new InputStreamReader(paramInputStream, "UTF-8"));
				while (true) {
					String str1 = localBufferedReader.readLine();
					if (str1 == null)
						break;
					String str2 = str1.trim();
					if (str2.startsWith("#"))
						continue;
					int i = str2.indexOf('=');
					if (i == -1)
						continue;
					String str3 = str2.substring(0, i);
					String str4 = str2.substring(i + 1);
					paramMap.put(str3, str4);
				}
			} catch (Exception localException) {
				Logger.w("Faied to load string resources: " + localException);
			} finally {
				close(localBufferedReader);
			}
		}
		return paramMap;
	}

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
		this.connection.bind(localSocket, localHttpParams);
	}

	public static String md5(String paramString) {
		return md5(StringUtils.utf8Bytes(paramString));
	}

	public static String md5(byte[] paramArrayOfByte) {
		String str = null;
		try {
			MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
			localMessageDigest.reset();
			localMessageDigest.update(paramArrayOfByte);
			paramArrayOfByte = localMessageDigest.digest();
			StringBuilder localStringBuilder = new StringBuilder();
			for (int i = 0; i < paramArrayOfByte.length; i++) {
				String hex = Integer.toHexString(paramArrayOfByte[i] & 0xFF);
				if (hex.length() > 1)
					localStringBuilder.append(hex);
				else
					localStringBuilder.append('0').append(hex);
			}
			str = localStringBuilder.toString();
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
		}
		return str;
	}

	public static ParcelFileDescriptor openFile(Uri paramUri, String paramString) throws FileNotFoundException {
		ParcelFileDescriptor localParcelFileDescriptor = null;
		try {
			String str1 = null;
			int i = 0;
			String str3 = paramUri.toString();
			if (str3.startsWith("file:///android_asset/")) {
				str1 = str3.substring("file:///android_asset/".length());
				i = 1;
			} else if (str3.startsWith(WebCacheConstants.webCacheUriPrefix)) {
				str1 = str3.substring(WebCacheConstants.webCacheUriPrefix.length());
			}
			if ((str1 != null) && (i == 0)) {
				WebCache localWebCache = SocialManager.getInstance().getWebCache();
				File file = new File(localWebCache.getCacheDir(), str1);
				file.exists();
				if (isInsideDir(new File(localWebCache.getCacheDir(), "."), file))
					localParcelFileDescriptor = ParcelFileDescriptor.open(file, 268435456);
			}
		} catch (Exception localException) {
		}
		return localParcelFileDescriptor;
	}

	private static boolean isInsideDir(File paramDir, File paramFile) throws IOException {
		String dirPath = paramDir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return paramFile.getCanonicalPath().startsWith(dirPath);
	}

	private static void pickImage(String paramString, File paramFile1, File paramFile2) {
		Pattern localPattern = Pattern.compile("url\\(\\\"(.*?)\\\"\\)");
		Matcher localMatcher = localPattern.matcher(paramString);
		int i = 0;
		while (localMatcher.find()) {
			String str1 = localMatcher.group(1);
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

	public final void addRequest(HttpRequest paramHttpRequest) throws HttpException, IOException {
		maybeOpenConnection();
		this.connection.sendRequestHeader(paramHttpRequest);
	}

	public final void finishedCurrentRequests() {
		closeConnection();
	}

	public final void installCallbacks(Logger paramLogger) {
		this.callbacks = paramLogger;
	}

	public final void sendRequests() throws IOException, HttpException {
		this.connection.flush();
		HttpConnectionMetrics localHttpConnectionMetrics = this.connection.getMetrics();
		while (localHttpConnectionMetrics.getResponseCount() < localHttpConnectionMetrics.getRequestCount()) {
			HttpResponse localHttpResponse = this.connection.receiveResponseHeader();
			if (!localHttpResponse.getStatusLine().getProtocolVersion().greaterEquals(HttpVersion.HTTP_1_1)) {
				this.callbacks.pipelineModeChanged(false);
				this.keepAlive = false;
			}
			Header[] arrayOfHeader = localHttpResponse.getHeaders("Connection");
			if (arrayOfHeader != null) {
				for (Header localHeader : arrayOfHeader) {
					if ("close".equalsIgnoreCase(localHeader.getValue())) {
						this.callbacks.pipelineModeChanged(false);
						this.keepAlive = false;
					}
				}
			}
			this.statusCode = localHttpResponse.getStatusLine().getStatusCode();
			if (this.statusCode != 200) {
				this.callbacks.serverError(this.statusCode);
				closeConnection();
				break;
			}
			this.connection.receiveResponseEntity(localHttpResponse);
			localHttpResponse.getEntity().consumeContent();
			this.callbacks.requestSent();
			if (this.keepAlive)
				continue;
			closeConnection();
			break;
		}
	}
}
