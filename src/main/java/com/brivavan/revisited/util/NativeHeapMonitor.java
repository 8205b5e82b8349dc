/*
 * Logs native heap usage to the Android log under one fixed tag. The constructor records a
 * baseline. Each logHeapDelta call then reports the current allocated size, the change since the
 * previous report, the growth since the baseline and the free size. Calling captureBaseline again
 * restarts both measurements.
 */
package com.brivavan.revisited.util;

import android.os.Debug;
import android.util.Log;

public class NativeHeapMonitor
{
	private boolean enabled = true;

	private long baselineBytes = -1;
	private long lastBytes = -1;
	
	public NativeHeapMonitor( boolean enabled )
	{
		captureBaseline();
	}

	public void captureBaseline()
	{
        // Both values are reset together, so the next delta and the next growth are measured from
        // the same point.
        lastBytes = baselineBytes = Debug.getNativeHeapAllocatedSize();
        Log.d( "PatienceRevisited", "Native heap baseline captured=" +
                baselineBytes / 1024 + "kb" );
	}

	public void logHeapDelta( String prefix )
	{
		if( !enabled )
			return;
		
		long heapSize = Debug.getNativeHeapAllocatedSize();
		long heapDelta = heapSize - lastBytes;
		long heapGrowth = heapSize - baselineBytes; 
		long heapFree = Debug.getNativeHeapFreeSize();
		// Each value is divided by 1024 in long arithmetic, which truncates toward zero: a delta
		// of 1500 bytes prints as 1kb and one of -500 bytes prints as 0kb.
		Log.d( "PatienceRevisited",
                (prefix != null ? prefix + "; " : "") +
                "Native Heap=" + heapSize / 1024 + "kb; Delta=" + heapDelta / 1024 +
                "kb; Growth over baseline=" + heapGrowth / 1024 + "kb; Reported free native heap=" +
                heapFree / 1024 + "kb" );
		// This runs after logging, so the next delta covers only the interval since this call.
		lastBytes = heapSize;
	}
}
