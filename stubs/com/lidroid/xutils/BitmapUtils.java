/*
 * Stand-in for the xUtils image loader (com.lidroid.xutils), which no registry serves: hands the
 * image on to the app's own loader.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.lorvirel.edu.finance.imgloader.BitmapLoadManager;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public void display(ImageView container, String uri) {
        BitmapLoadManager.startLoadImage(uri, container);
    }
}
