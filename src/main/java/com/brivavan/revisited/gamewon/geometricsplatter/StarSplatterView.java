/*
 * Android View that shows the spinning-star animation with two string-resource labels and redraws
 * itself continuously.
 */
package com.brivavan.revisited.gamewon.geometricsplatter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.brivavan.revisited.R;

public class StarSplatterView extends View {
    private boolean animating = true;
    private StarBurstRenderer renderer = null;
    private String[] labels;

    public StarSplatterView(final Context context) {
        super(context);
        loadLabels(context);
    }

    protected void loadLabels(final Context context) {
        labels = new String[] {
                context.getString(R.string.myMoves),
                context.getString(R.string.yourMoves),
        };
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Created on the first draw, once the view has its laid-out size; later size changes keep
        // the first size.
        if (renderer == null) {
            renderer = new StarBurstRenderer(getWidth(), getHeight(), labels);
        }

        renderer.draw(canvas);

        // invalidate queues another onDraw, so each frame requests the next one while animating is
        // true.
        if (animating) {
            invalidate();
        }
    }

    public StarSplatterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadLabels(context);
    }
}
