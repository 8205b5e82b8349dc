/*
 * Measures frame rate over three-second windows: start opens a window if none is open, and onFrame
 * counts frames and, once the window has passed, logs the rate and closes the window.
 */
package com.brivavan.revisited.util;

import android.util.Log;

public class FpsCounter
{

    private static final int SAMPLE_SECONDS = 3;
    private long windowStart = 0;
    private long windowEnd;
    private int frameCount = -1;


    public void start()
    {
        if(windowStart == 0) {
            windowStart = System.currentTimeMillis();
            windowEnd = windowStart + (1000 * SAMPLE_SECONDS);
            frameCount = 0;
        }
    }
    
    public void onFrame()
    {
        if (System.currentTimeMillis() > windowEnd ) {
            // Integer division: 200 frames over 3 seconds logs 66.
            Log.d("PatienceRevisited", "FPS = "+frameCount/SAMPLE_SECONDS);
            windowStart = 0;
        }
        frameCount++;
    }
}
