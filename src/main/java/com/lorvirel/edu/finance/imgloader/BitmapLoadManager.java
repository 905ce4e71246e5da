/*
 * Loads images into views from three tiers in turn: an in-memory LRU cache, files in a folder on
 * external storage, and finally a network download run on a cached thread pool. Display always
 * goes through a main-looper handler. Downloaded bitmaps also go through a second handler that
 * puts them in memory and writes them to storage. A list of keys mirrors the LRU cache so that
 * membership can be checked and cleared. The storage folder is pruned by age past 130 MB, or when
 * free space falls below 10 MB.
 */
package com.lorvirel.edu.finance.imgloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapLoadManager implements Handler.Callback {
	private static final String TAG = BitmapLoadManager.class.getSimpleName();
	/**
	 * Both limits are in megabytes and are compared against results from byteToMb and
	 * freeSpaceOnSd.
	 */
	private static final int				FREE_SD_SPACE_NEEDED_TO_CACHE	= 10;
	private static final int				SD_SPACE_MAX	= 130;
	
	private static final String				SDCard_DIR			= "HuanTV_Edu/AsyncImage";
	
	/**
	 * Created eagerly when the class is initialized, and the private constructor keeps it the only
	 * instance.
	 */
	private static BitmapLoadManager intance = new BitmapLoadManager();
	/**
	 * Handler(this) binds to the looper of the thread that initializes the class, so that thread
	 * must have one. handleMessage's caching and file writes run on that thread.
	 */
	private Handler handler = new Handler(this);
	private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean flag = false;
			if(msg != null && msg.obj != null && msg.obj instanceof AbstractMap.SimpleEntry){
				@SuppressWarnings("unchecked")
				AbstractMap.SimpleEntry<ImageView, Bitmap> spe = (AbstractMap.SimpleEntry<ImageView, Bitmap>) msg.obj;
				// A download carries its URL; one the view no longer waits for is not shown.
				String url = msg.peekData() == null ? null : msg.peekData().getString("url");
				// setImg messages carry no URL, so cache and storage hits are always shown.
				// Downloads are shown only if the view's tag still equals their URL.
				if(url == null || url.equals(spe.getKey().getTag())){
					spe.getKey().setImageBitmap(spe.getValue());
				}
				// Any entry message is reported as handled, even when its bitmap was skipped.
				flag = true;
			}
			return flag;
		}
	});
	private ExecutorService excutorService;
	@SuppressLint("NewApi")
	private LruCache<String, Bitmap> lruCache;
	/**
	 * Mirrors the keys added through putCache. It learns of LRU evictions only through getCache's
	 * cleanup.
	 */
	private ArrayList<String> keyCache = new ArrayList<String>();
	private BitmapLoadManager() {
		excutorService = Executors.newCachedThreadPool();
		// Each entry counts with its bitmap's bytes, so the cache holds up to 8 MB of bitmaps.
		lruCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@SuppressLint("NewApi")
	public void putCache(String key, Bitmap bitmap){
		boolean isCached = false;
		for(String mkey : keyCache){
			if(mkey.equals(key)){
				isCached = true;
				key = mkey;
				break;
			}
		}
		if(!isCached){
			keyCache.add(key);
		}
		lruCache.put(key, bitmap);
	}
	
	@SuppressLint("NewApi")
	public Bitmap getCache(String key){
		if(!keyCache.isEmpty()){
			for(String mkey : keyCache){
				if(mkey.equals(key)){
					key = mkey;
					break;
				}
			}
			// Gives null for a key that was evicted or never stored.
			Bitmap bitmap = lruCache.get(key);
			// drop keys whose bitmaps were evicted from the LRU cache
			if(bitmap == null && keyCache.contains(key)){
				keyCache.remove(key);
			}
			return bitmap;
		}else{
			return null;
		}
		
	}
	
	@SuppressLint("NewApi")
	public void clearCache(){
		for(String key : keyCache){
			lruCache.remove(key);
		}
		keyCache.clear();
	}
	
	/**
	 * Checks only the key list, so a key evicted from the LRU cache still counts as cached until
	 * getCache prunes it.
	 */
	public boolean isCached(String url){
		boolean isCached = false;
		if(!keyCache.isEmpty()){
			for(String key : keyCache){
				if(key.equals(url)){
					isCached = true;
					break;
				}
			}
		}
		return isCached;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean flag = false;
		if(msg != null && msg.obj != null && msg.obj instanceof AbstractMap.SimpleEntry){
			@SuppressWarnings("unchecked")
			AbstractMap.SimpleEntry<String, Bitmap> spe = (AbstractMap.SimpleEntry<String, Bitmap>) msg.obj;
			Bitmap bitmap = spe.getValue();
			putCache(spe.getKey(), bitmap);
			saveBmpToSd(spe.getKey(), bitmap);
			flag = true;
		}
		return flag;
	}
	public static BitmapLoadManager getIntance() {
		return intance;
	}

	public static void startLoadImage(String url, ImageView imageView){
		// Uses the manager's main-looper handler, which checks the view's tag before showing a
		// download.
		startLoadImage(url, imageView, getIntance().mainHandler);
	}
	
	public static void startLoadImage(String url, View imageView, Handler mainHandler){
		// The literal text "null" is rejected, as are empty or null URLs.
		if(!TextUtils.isEmpty(url) && !url.equals("null")){
			// The view remembers the URL it asked for last, so an earlier download that comes
			// back later is not shown on it.
			imageView.setTag(url);
			// Memory is tried first, then storage, then the network. setImg returns false for a
			// missing or recycled bitmap, which moves on to the next tier.
			if(!getIntance().setImg(getIntance().getCache(url), imageView, mainHandler)){
				// A bitmap read from storage is shown but is not put into the memory cache.
				if(!getIntance().setImg(getIntance().loadBitmapFromSD(url), imageView, mainHandler)){
					BitmapDownloadThread<View> bdt = new BitmapDownloadThread<View>(imageView, url);
					bdt.setSaveHandler(getIntance().handler);
					bdt.setHandler(mainHandler);
					getIntance().excutorService.submit(bdt);
				}
			}
		}else{
			Log.w(TAG, "URL is empty url=" + url);
		}
		
	}

	public  boolean setImg(Bitmap img, View imageView, Handler mainHandler){
		boolean flag = false;
		// The bitmap is only queued here, so the view changes later on the handler's thread.
		if(img != null && ! img.isRecycled()){
			Message msg = Message.obtain();
			AbstractMap.SimpleEntry<View, Bitmap> spe = new AbstractMap.SimpleEntry<View, Bitmap>(imageView, img);
			msg.obj = spe;
			mainHandler.sendMessage(msg);
			flag = true;
		}
		return flag;
	}
	
	private  final Bitmap loadBitmapFromSD(String url) {
		Bitmap bitmap= null;
		if (!TextUtils.isEmpty(url) && BitmapLoadManager.externalMemoryAvailable()) {
			try {
				String fileName = convertUrlToFileName(url);
				String dir = getDirectory();
				String pathFileName = dir + "/" + fileName;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution. decodeFile gives null for an
				// absent file, which sends startLoadImage on to the network.
				options.inSampleSize = 1;
				bitmap  = BitmapFactory.decodeFile(pathFileName, options);
			} catch (Throwable th) {
				Log.w(TAG, th);
			}
		}
		return bitmap;
	}
	
	private final void saveBmpToSd(String url, Bitmap bm) {
		if (bm != null && !TextUtils.isEmpty(url) && externalMemoryAvailable()) {
			Log.d(this.getClass().getSimpleName(), "saveBmpToSd url:" + url);
			// With less than 10 MB free, the whole folder is wiped and this bitmap is not written
			// at all.
			if (BitmapLoadManager.freeSpaceOnSd() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
				Log.w(this.getClass().getSimpleName(), "Low free space on sd, do not cache FreeSspace=" + BitmapLoadManager.freeSpaceOnSd()
					+ "Mb");
				BitmapLoadManager.getIntance().clearCacheSD();
			} else {
				String fileName = convertUrlToFileName(url);
				String dir = getDirectory();
				// Pruning runs before each write, so the folder is checked against its limits
				// every time.
				removeExpiredImageCache();
				File f = new File(dir + "/" + fileName);
				try {
					f.createNewFile();
					OutputStream outStream = new FileOutputStream(f);
					try {
						// Stored as JPEG at quality 100 whatever the source format, so any
						// transparency is lost.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						outStream.flush();
					} finally {
						outStream.close();
					}
				} catch (FileNotFoundException e) {
					Log.w(this.getClass().getSimpleName(), "FileNotFoundException");
				} catch (IOException e) {
					Log.w(this.getClass().getSimpleName(), "IOException");
				}
			}
		}
	}
	private String convertUrlToFileName(String url) {
		// The file name is the last path segment prefixed by the one before it. For example,
		// x/poster/12.jpg becomes poster12.jpg, so same-named images in different folders get
		// different files.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		String[] tempStrs = url.split("/");
		fileName = tempStrs[tempStrs.length - 2] + fileName;
		Log.i(TAG, "bitmap filename==" + fileName);
		return fileName;
	}
	private  String getDirectory() {
		String sdCardDir = Environment.getExternalStorageDirectory().toString();
		String dirPath = sdCardDir + "/" + SDCard_DIR;
		File dirFile = new File(dirPath);
		// Creates the folder and any missing parents, and the path is returned whether or not
		// creation succeeded.
		dirFile.mkdirs();
		dirFile = new File(dirPath);
		dirFile.mkdir();
		return dirPath;
	}

	private void removeExpiredImageCache() {
		File dir = new File(BitmapLoadManager.getIntance().getDirectory());
		File[] files = dir.listFiles();
		if (files != null) {
			int filesTotalSize = 0;
			for (int i = 0; i < files.length; i++)
				filesTotalSize += files[i].length();
			// File sizes are summed over the whole folder. Either a total over 130 MB or free
			// space under 10 MB triggers pruning.
			if (BitmapLoadManager.byteToMb(filesTotalSize) > SD_SPACE_MAX  || BitmapLoadManager.freeSpaceOnSd() < FREE_SD_SPACE_NEEDED_TO_CACHE) {
				// The oldest 40 percent by modification time are deleted. With 50 files the 20
				// oldest go; with 2 files none go, since 0.8 truncates to 0.
				int removeCount = (int) (0.4 * files.length);
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File file1, File file2) {
						if (file1.lastModified() > file2.lastModified()) {
							return 1;
						} else if (file1.lastModified() == file2.lastModified()) {
							return 0;
						} else {
							return -1;
						}
					}

				});
				Log.i(this.getClass().getSimpleName(), "Clear some album covers cache files. FilesSize=" + BitmapLoadManager.byteToMb(filesTotalSize)
					+ "Mb");
				for (int i = 0; i < removeCount; i++) {
					files[i].delete();
				}
			}
		}
	}

	private void clearCacheSD() {
		// Deletes every file in the folder regardless of age, while any subfolder that is not
		// empty stays.
		String sdCardDir = Environment.getExternalStorageDirectory().toString();
		String dirPath = sdCardDir + "/" + SDCard_DIR;
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}
	
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	public static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The block count is widened to long before multiplying, so a large card does not overflow
		// int.
		long sdFreeBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		// The cast truncates, so 9.9 MB free counts as 9.
		return (int) BitmapLoadManager.byteToMb(sdFreeBytes);
	}
	public static final double byteToMb(long bt) {
		// Divides by 1048576, so 1048576 bytes gives 1.0.
		return bt / Math.pow(1024, 2);
	}
}
