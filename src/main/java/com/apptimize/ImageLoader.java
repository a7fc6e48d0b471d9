/*
 * Loads images on the executor: loadInBackground and prefetch submit tasks, and loadImage looks on
 * disk, then downloads, and tells the listener only when a bitmap results. The disk cache is one
 * flat directory under the app's files dir, with one file per URI. uriTracker records which URIs
 * have been loaded. Every disk step lifts the thread's StrictMode policy and restores it in a
 * finally block.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageLoader
{
	private static final String tag = ImageLoader.class.getSimpleName();

	/**
	 * Receives every bitmap that loadImage produces, on the executor's thread.
	 */
	private ImageListener listener;

	Context context;
	/**
	 * Runs the cache setup, single loads and prefetches submitted by this class.
	 */
	private ExecutorService executor;
	private final NetworkStatus network;
	/**
	 * Records loaded URIs; for any URI it holds, downloadBitmap reads the disk and makes no
	 * network call.
	 */
	private final MemoryCache uriTracker;

	public ImageLoader(ImageListener listener, Context context, ExecutorService executor,
			NetworkStatus network, MemoryCache uriTracker)
	{
		this.listener = listener;
		this.context = context;
		this.executor = executor;
		this.network = network;
		this.uriTracker = uriTracker;

		// Submitted before any load, so an executor that runs tasks in order sets up the cache
		// first.
		executor.submit(new CacheInitTask(this));
	}

	public void loadInBackground(final URI uri, final int requestId)
	{
		// load the image on the executor so it happens in the background
		executor.submit(new LoadImageTask(this, uri, requestId));
	}

	void loadImage(final URI uri, final int requestId)
	{
		Bitmap bitmap = null;
		// Only network URIs try the disk first; any other scheme goes straight to downloadBitmap.
		if (isNetworkUri(uri)) {
			// first try to load from cache
			if ((bitmap = readCachedBitmap(uri)) != null) {
				// file was available locally, mark it as loaded
				uriTracker.markLoaded(uri);
			}
		}

		// if it wasn't available locally, try to fetch it again
		if (bitmap == null) {
			bitmap = downloadBitmap(uri);
			
			// No bitmap means no callback: the listener hears nothing of a failed load.
			if (bitmap == null) {
				return;
			}
			
			uriTracker.markLoaded(uri);
		}

		listener.onImageLoaded(uri, bitmap, requestId);
	}

	Bitmap downloadBitmap(URI uri)
	{
		// Offline returns null, even when a cached copy exists, because this check comes before
		// the uriTracker one.
		if (network.isOffline()) {
			// log and skip the uri
			Logger.warn(tag, strings[2]+uri);
			return null;
		}
		else if (uriTracker.contains(uri))
		{
			// A known URI is read from disk without a download; if the file is gone, the result is
			// null.
			uriTracker.markAccessed(uri);
			
			return readCachedBitmap(uri);
		}
		else
		{
			// MalformedURLException and SocketTimeoutException are both IOExceptions, so their
			// catches must come before the general one.
			try
			{
				EnvironmentUtils.setTrafficStatsTag();
				URLConnection connection = uri.toURL().openConnection();
				// Allows 15 seconds each to connect and to read; a timeout ends in the
				// SocketTimeoutException branch.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.connect();

				byte[] data = HashUtils.readFully(new BufferedInputStream(connection
						.getInputStream()));

				// The bytes are written before decoding, so data that BitmapFactory cannot decode
				// is still stored, and the result is then null.
				writeToDisk(uri, data);

				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			catch (MalformedURLException e)
			{
				Logger.error(tag, strings[5], e);
				return null;
			}
			catch (SocketTimeoutException e)
			{
				// log SocketTimeoutExceptions rather than throwing errors
				Logger.info(tag, strings[3]+uri);
				return null;
			}
			catch (IOException e)
			{
				Logger.warn(tag, strings[4],e);
				return null;
			}
		}
	}

	/**
	 * Loads a Bitmap from disk cache
	 */
	public Bitmap readCachedBitmap(URI key) {
		// The file name comes from toFileName, the same as in writeToDisk, so a URI maps to the
		// file it was saved under.
		final File file = new File(getCacheDir(context), toFileName(key));
		Bitmap bitmap = null;

		final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		
		try {
			// A missing file gives null without an error; decodeStream also gives null for bytes
			// it cannot decode.
			if (file.exists()) {
				InputStream in = null;
				try
				{
					in = new BufferedInputStream(new FileInputStream(file));
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
				catch (Exception e)
				{
					Logger.error(tag, strings[1] + key, e);
					try {
						if (in != null)
							in.close();
					} catch (Exception e2) {
						// ignored, null is returned anyway
					}
					// The outer finally still runs, so the policy is restored before null is
					// returned.
					return null;
				}
			}
		}
		finally
		{
			StrictMode.setThreadPolicy(oldPolicy);
		}

		return bitmap;
	}

	/**
	 * Writes an image to the disk cache
	 */

	public void writeToDisk(URI key, byte[] image) {
		final File file = new File(getCacheDir(context), toFileName(key));

		try {
			
			final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();

			try {
				// FileOutputStream replaces any earlier file of that name. If the cache directory
				// does not exist it throws, and the catch below logs it.
				final FileChannel channel = new FileOutputStream(file)
						.getChannel();
		
				try {
					channel.write(ByteBuffer.wrap(image));
				} finally {
					// Closing in a finally block releases the file even when the write fails.
					channel.close();
				}
				
			}
			finally
			{
				StrictMode.setThreadPolicy(oldPolicy);
			}
			
		} catch (Exception e) {
			// A failure is logged, never thrown, so a download still returns its decoded bitmap.
			Logger.error(tag, strings[0] + key, e);
		}

	}

	/**
	 * Tests if URI is loaded over network or not
	 */
	public boolean isNetworkUri(URI uri) {
		String scheme = uri.getScheme();
		// The scheme must equal one of two entries of strings.
		return scheme.equals(strings[7]) || scheme.equals(strings[8]);
	}

	/**
	 * Returns the directory used to store this app's cached images
	 */
	public static File getCacheDir(Context context) {
		
		final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		
		try
		{
			// The directory is a child of the app's files dir, named by strings[6]; this method
			// does not create it.
			return new File(context.getFilesDir().getPath(), strings[6]);
		}
		finally
		{
			StrictMode.setThreadPolicy(oldPolicy);
		}
	}

	/**
	 * Creates cache directory, if it hasn't already been created
	 */
	final void createCacheDir() {
		
		final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
		
		try
		{
		
			File dir = getCacheDir(context);
			
			// mkdir makes only this last level and returns false when the directory exists, so a
			// repeat call changes nothing.
			dir.mkdir();
			
		}
		finally
		{
			StrictMode.setThreadPolicy(oldPolicy);
		}
	}

	/**
	 * Translates uri to filename
	 */
	final String toFileName(URI uri) {
		// a/b/c.png becomes a_b_c.png, so the whole URI names one file in the flat cache
		// directory.
		return uri.toString().replace('/', '_');
	}

	public void prefetch(Set<URI> uris) {
		// The whole set goes into one task on the executor.
		executor.submit(new PrefetchTask(this, uris));
	}

	private static final String[] strings;
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		char[] key = { 63, 36, 20, 22, 2 };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] obfuscating = encoded[index].toCharArray();
			for (int charIndex = 0; charIndex < obfuscating.length; charIndex++) {
				// Cycles through the key's five chars: the sixth char of an entry uses key[0]
				// again.
				obfuscating[charIndex] ^= key[charIndex % 5];
			}
			// Interned, so equal entries share one instance.
			strings[index] = new String(obfuscating).intern();
		}
	}

}
