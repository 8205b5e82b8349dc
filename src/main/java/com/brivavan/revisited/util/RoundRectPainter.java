package com.brivavan.revisited.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.brivavan.revisited.PatienceRevisited;

public class RoundRectPainter
{
    /**
     * This one rect is reused for every arc so drawing allocates nothing; its contents matter only
     * within a call.
     */
    static private RectF arcBounds = new RectF();

    /*
     * Draws a rounded rectangle; debug builds also draw each corner arc.
     */
    public static void drawRoundedRect(Canvas canvas, RectF rect,
        float rx, float ry, Paint paint)
    {
                canvas.drawRoundRect(rect, rx, ry,
                  paint);

      // Each corner arc sits in a 2rx by 2ry box and sweeps 90 degrees. For rect (0,0,100,50) with
      // radii 10 and 5, the bottom-right box is (80,40,100,50).
      if (PatienceRevisited.debugBuild) {
          float sweep = 90f;
          
          // draw bottom right corner
          arcBounds.set(rect.right-rx-rx, rect.bottom-ry-ry,rect.right, rect.bottom);
          canvas.drawArc(arcBounds, 0, sweep,false,paint);
          
          // draw bottom left corner
          arcBounds.set(rect.left, rect.bottom-ry-ry,rect.left+rx+rx, rect.bottom);
          canvas.drawArc(arcBounds, 90, sweep,false,paint);
          
          // draw top left corner
          arcBounds.set(rect.left, rect.top, rect.left+rx+rx, rect.top+ry+ry);
          canvas.drawArc(arcBounds, 180, sweep,false,paint);
          
          // draw top right corner
          arcBounds.set(rect.right-rx-rx, rect.top, rect.right, rect.top+ry+ry);
          canvas.drawArc(arcBounds, 270, sweep,false,paint);
      }
      
    }
    
    /**
     * Convenience overload taking integer corner radii.
     */
    public static void drawRoundRectSimple(Canvas canvas, RectF rect, int rx,
        int ry, Paint paint)
    {
        drawRoundedRect(canvas, rect, (float)rx, (float)ry, paint);
        
    }

}
