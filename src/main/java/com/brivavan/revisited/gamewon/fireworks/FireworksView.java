/*
 * Full-view Android View that shows the firework animation with two string-resource labels and
 * redraws itself continuously.
 */
package com.brivavan.revisited.gamewon.fireworks;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.brivavan.revisited.R;

public class FireworksView extends View {
    private boolean animating = true;
    private FireworkTextDrawer drawer = null;
    private String[] labels;

    public FireworksView(final Context context) {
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

        // Built on the first draw, when getWidth and getHeight give the laid-out size; it keeps
        // that size afterwards.
        if (drawer == null) {
            drawer = new FireworkTextDrawer(getContext(), getWidth(), getHeight(), labels);
        }

        drawer.draw(canvas);

        // invalidate schedules another onDraw, so while animating is true each frame requests the
        // next one.
        if (animating) {
            invalidate();
        }
    }

    public FireworksView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadLabels(context);
    }
}
