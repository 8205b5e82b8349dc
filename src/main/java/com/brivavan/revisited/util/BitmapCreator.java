/*
 * Creates bitmaps with each side raised to at least 8 pixels, and copies bitmaps through the
 * platform's createBitmap.
 */
package com.brivavan.revisited.util;

import android.graphics.Bitmap;

public class BitmapCreator
{
    public static Bitmap createBitmap(int w, int h, Bitmap.Config cfg)
    {
        // Bitmaps are never smaller than 8x8
        if (w < 8) {
            w = 8;
        }
        if (h < 8) {
            h = 8;
        }
        if (cfg != null) {
            cfg.toString();
        }
        // For example, a 3 by 20 request yields an 8 by 20 bitmap.
        return Bitmap.createBitmap(w,h,cfg);
    }

    public static Bitmap copyBitmap(Bitmap b)
    {
       if (b != null) {
           b.getWidth();
           b.getHeight();
       }
       Bitmap ret =  Bitmap.createBitmap(b);
       return ret;
    }

}
