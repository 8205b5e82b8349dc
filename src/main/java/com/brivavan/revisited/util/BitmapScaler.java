/*
 * Scales images for display using one shared ratio from scaleFactor: the smaller of the
 * source-to-target width and height ratios. Dividing a source size by that ratio makes one side
 * match the target and the other side meet or exceed it, so the result always covers the target.
 * centerCrop uses it to fill an exact size and keep the middle. drawScaledInto uses it to draw at
 * a covering size from a rectangle's top-left corner. The two decode methods first read only the
 * image bounds, then decode again with the ratio truncated into a sample size.
 */
package com.brivavan.revisited.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Helpers for scaling, cropping and downsampling bitmaps.
 */
public class BitmapScaler
{
    /**
     * Scales a bitmap so that it covers the requested size and crops its
     * centre into a new bitmap of exactly that size.
     */
    public static Bitmap centerCrop(Bitmap original, int width, int height,
        Bitmap.Config cfg)
    {

        final int xWidth = original.getWidth();
        final int xHeight = original.getHeight();

        // The same instance is returned, not a copy, so the caller shares it with whoever passed
        // it in.
        if ((xWidth == width) && (xHeight == height))
        {
            return original;
        }

        // Worked example: a 400x300 original and a 100x100 target give ratios 4 and 3, so scale is
        // 3.
        final float scale = scaleFactor((float) xWidth, (float) xHeight,
            (float) width, (float) height);

        // Continuing the example, the scaled size is 133x100, with the fraction of 133.33 dropped
        // by the cast.
        final int scaledWidth = (int) (xWidth / scale);
        final int scaledHeight = (int) (xHeight / scale);

        // This is the offset of the target window inside the scaled image: x = 66 - 50 = 16 and y
        // = 50 - 50 = 0.
        int x = (scaledWidth / 2) - (width / 2);
        int y = (scaledHeight / 2) - (height / 2);

        x = (x < 0) ? 0 : x;
        y = (y < 0) ? 0 : y;

        // Right and bottom are capped at the scaled size, so the window stays inside the scaled
        // image; the example gives right 116 and bottom 100.
        final int right = (x + width <= scaledWidth) ? x + width : scaledWidth;
        final int bottom = (y + height <= scaledHeight) ? y + height : scaledHeight;

        final Bitmap resizedBitmap = BitmapCreator.createBitmap(width, height, cfg);

        final Canvas cv = new Canvas(resizedBitmap);

        final Rect src;

        // Multiplying by scale maps the window back to original pixels: (48, 0, 348, 300), a
        // 300x300 area that is drawn into the 100x100 destination.
        src = new Rect((int) (x * scale), (int) (y * scale),
            (int) (right * scale), (int) (bottom * scale));
        final Rect dst = new Rect(0, 0, width, height);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        cv.drawBitmap(original, src, dst, paint);

        return resizedBitmap;
    }

    public static void drawScaledInto(Canvas cv, Bitmap original, Rect dst)
    {
        final int xWidth = original.getWidth();
        final int xHeight = original.getHeight();

        // The scaled image covers dst, so one side equals dst and the other can pass beyond its
        // right or bottom edge.
        final float scale = scaleFactor((float) xWidth, (float) xHeight,
            (float) dst.width(), (float) dst.height());
        
        final Rect real = new Rect(dst);


        // Only right and bottom are moved, so the image keeps dst's top-left corner; a 400x300
        // bitmap in a 100x100 dst becomes 133x100.
        real.right = (int) (real.left + (xWidth/scale));
        real.bottom = (int) (real.top + (xHeight/scale));

        
        cv.drawBitmap(original, null , real, defaultPaint);
    }

    /**
     * One shared paint with filtering and anti-aliasing, built once in the static block for every
     * drawScaledInto call.
     */
    private static final Paint defaultPaint;
    static {
        defaultPaint = new Paint();
        defaultPaint.setFilterBitmap(true);
        defaultPaint.setAntiAlias(true);
    }



    protected static float scaleFactor(float xWidth, float xHeight,
        float width, float height)
    {
        // Both ratios are source over target, so a target larger than the source gives a value
        // below 1.
        return Math.min(xWidth/width, xHeight/height);
    }

    /**
     * Reads the image behind a content uri, downsampled towards the
     * requested size.
     *
     * @return the decoded bitmap, or null if the image bounds could not be read
     */
    public static Bitmap decodeUri(ContentResolver cr, Uri uri, 
    		int reqWidth, int reqHeight) 
    			throws FileNotFoundException
    {
    	 // First decode with inJustDecodeBounds=true to check dimensions
    	InputStream input = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try
        {
            // First, read in the image dimensions
        	input = cr.openInputStream(uri);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
        }
        finally {
        	FileUtils.closeQuietly(input);
        
        }

        // Ok, did it decode?
        if ((options.outHeight <= 0) || (options.outWidth <= 0))
        {
            return null;
        }
        final float scale = scaleFactor(options.outWidth, options.outHeight,
            reqWidth, reqHeight);

        final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        // The cast truncates: a 4000x3000 image requested at 1000x1000 gives ratios 4 and 3, so
        // the sample size is 3. A request larger than the image gives 0, which BitmapFactory
        // treats as no downsampling.
        sampleOptions.inSampleSize = (int) scale;
        Log.d("PatienceRevisited","BitmapScaler: Resample rate:"+sampleOptions.inSampleSize);
        Bitmap ret;
        try
        {
        	input = cr.openInputStream(uri);
            // The second pass uses fresh options without inJustDecodeBounds, so this call returns
            // pixels, or null if decoding fails.
            ret = BitmapFactory.decodeStream(input, null, sampleOptions);
        }
        finally
        {
        	FileUtils.closeQuietly(input);
        }
        
        if (ret != null) Log.d("PatienceRevisited","Bitmap after downsampling: Width="+ret.getWidth()+", height="+ret.getHeight());
        return ret;

    }
    public static Bitmap decodeResource(Resources res, int resId,
        int reqWidth, int reqHeight)
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are filled in here; no pixel memory is allocated for this pass.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Ok, did it decode?
        if ((options.outHeight <= 0) || (options.outWidth <= 0))
        {
            return null;
        }
        final float scale = scaleFactor(options.outWidth, options.outHeight,
            reqWidth, reqHeight);

        final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        // The sample size is derived the same way as in decodeUri, truncated from the covering
        // ratio.
        sampleOptions.inSampleSize = (int) scale;

        // Can return null if the resource fails to decode on this second pass.
        return BitmapFactory.decodeResource(res, resId, sampleOptions);

    }

}
