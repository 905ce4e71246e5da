/*
 * Fetches one image URL over the network and decodes it with shared low-memory options. It hands
 * the bitmap to up to two handlers, so that display and caching happen on those handlers' threads.
 * The generic V lets the same task target any view type. equalsURL and getTargetView let a caller
 * check which URL and view a task is for.
 */
package com.lorvirel.edu.finance.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.AbstractMap;

/**
 * Downloads one image. The view handler receives (view, bitmap) with the URL in its data, and the
 * save handler receives (url, bitmap). BitmapLoadManager submits it to an executor, so run()
 * executes on a pool thread.
 */
public class BitmapDownloadThread<V> extends Thread {
	private static final String TAG = BitmapDownloadThread.class.getSimpleName();
	private String url;
	private V imgView;
	private Handler handler;
	private Handler savehandler;
	/**
	 * Shared by every download. RGB_565 uses two bytes per pixel instead of four, which halves the
	 * memory for opaque images.
	 */
	private static BitmapFactory.Options options = new BitmapFactory.Options();
	static {
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	public BitmapDownloadThread(V imgView,  String url) {
		super();
		this.imgView = imgView;
		this.url = url;
	}

	public V getTargetView(){
		return imgView;
	}
	public boolean equalsURL(String url){
		// A null or empty URL on either side never matches; otherwise this is plain string
		// equality.
		return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(this.url) ? this.url.equals(url) : false;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void setSaveHandler(Handler handler) {
		this.savehandler = handler;
	}

	@Override
	public void run() {
		InputStream is = null;
		int time=0;
		try {
			Log.d(TAG, "load time="+time++ + "; url:"+url);
			URL imageUrl = new URL(url);
			is = imageUrl.openStream();
			// decodeStream returns null for data it cannot decode, and in that case nothing is
			// posted.
			Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
			if (bmp != null && !bmp.isRecycled()) {
				post(bmp); // set image to View
			}
		} catch (Throwable ex) {
			Log.w(TAG, "load time="+time++ + "Couldn't load bitmap from url: " + url, ex);
		}finally{
			if(is != null){
				try {
					// A failed close is ignored, since the bitmap is already decoded or the load
					// has already failed.
					is.close();
				} catch (IOException e) {
				}
			}
		}
		

	}

	protected void post(Bitmap result) {
		// Nothing is sent without a target view, not even to the save handler.
		if (result != null && imgView != null) {
			if (handler != null) {
				Message msg = Message.obtain();
				AbstractMap.SimpleEntry<V, Bitmap> spe = new AbstractMap.SimpleEntry<V, Bitmap>(imgView, result);
				msg.obj = spe;
				// The URL travels in the message data so the receiver can compare it with the
				// view's current tag.
				msg.getData().putString("url", url);
				handler.sendMessage(msg);
			}
			if (savehandler != null) {
				Message msg = Message.obtain();
				AbstractMap.SimpleEntry<String, Bitmap> spe = new AbstractMap.SimpleEntry<String, Bitmap>(url, result);
				msg.obj = spe;
				savehandler.sendMessage(msg);
			}
		}
		
	}
	
}
