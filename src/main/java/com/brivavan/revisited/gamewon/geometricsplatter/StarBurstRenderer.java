/*
 * Animates twenty spinning stars behind centred labels and relaunches each star as soon as it
 * expires, so the number on screen stays steady. The constructor fixes the text size from the
 * first label and the view size. draw handles all the stars first, then the text.
 */
package com.brivavan.revisited.gamewon.geometricsplatter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

public class StarBurstRenderer {
    public static final int STAR_COUNT = 20;

    private SpinningStar[] stars = null;
    private int width;
    private int height;
    private String[] labels = null;
    private TextPaint textPaint = new TextPaint();
    private int baseline = -1;

    public StarBurstRenderer(int viewWidth, int viewHeight, String[] textLines) {
        super();
        width = viewWidth;
        height = viewHeight;
        labels = textLines;
        stars = new SpinningStar[STAR_COUNT];
        for (int n = 0; n < stars.length; n++) {
            stars[n] = new SpinningStar();
        }

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(10, 10, 10, Color.BLACK);
        textPaint.setFakeBoldText(true);

        // Portrait allows 60% of each side and landscape 30%; a 1080×1920 view gives a 648×1152
        // box.
        int maximumWidth = viewWidth < viewHeight ? (viewWidth * 6) / 10 : (viewWidth * 3) / 10;
        int maximumHeight = viewWidth < viewHeight ? (viewHeight * 6) / 10 : (viewHeight * 3) / 10;

        textPaint.setTextSize(fitTextSize(labels[0], textPaint, maximumWidth, maximumHeight));
        baseline = (int)(-textPaint.getFontMetrics().ascent);
    }

    /**
     * Grows from 20 in steps of 20 while both bounds stay below the limits. It returns the first
     * size that reaches one of them, which may exceed it by up to one step.
     */
    private float fitTextSize(final String text, final TextPaint textPaint, final int maximumWidth,
                              final int maximumHeight) {
        Rect rect = new Rect();
        float currentFontHeight = (float) 20.0;
        textPaint.setTextSize(currentFontHeight);
        textPaint.getTextBounds(text, 0, text.length(), rect);

        while (rect.width() < maximumWidth && rect.height() < maximumHeight) {
            currentFontHeight += 20;
            textPaint.setTextSize(currentFontHeight);
            textPaint.getTextBounds(text, 0, text.length(), rect);
        }
        return currentFontHeight;
    }

    public void draw(final Canvas canvas) {
        long currentTime = System.currentTimeMillis();
        canvas.save();

        for (int n = 0; n < STAR_COUNT; n++) {
            SpinningStar star = stars[n];

            if (!star.isExpired(currentTime)) {
                float progress = star.progress(currentTime);
                // setMatrix replaces the whole canvas matrix with each star's own, so stars do not
                // compound one another; the save/restore pair brings back the original matrix
                // before the text.
                canvas.setMatrix(star.transform(progress));
                star.draw(canvas);
            }

            // Rechecked with the same time, so a star that expires this frame, or was never
            // launched, is relaunched at once.
            if (star.isExpired(currentTime)) {
                launch(star);
            }
        }

        canvas.restore();

        // Two labels in a 1920 px view start at y 960, and the next one sits one ascent lower.
        int bottom = height / labels.length;

        for (final String line : labels) {
            canvas.drawText(line, width / 2, bottom, textPaint);
            bottom += baseline;
        }
    }

    public void launch(final SpinningStar star) {
        star.launch(width, height);
    }
}
