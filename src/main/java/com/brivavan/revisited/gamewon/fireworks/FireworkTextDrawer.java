/*
 * Draws one firework behind lines of centred white text and relaunches the firework whenever it
 * expires. The text size is fixed once in the constructor from the first line and the view size.
 * draw paints the firework first so the text stays on top.
 */
package com.brivavan.revisited.gamewon.fireworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

public class FireworkTextDrawer {
    private static final int FIREWORK_COUNT = 1;

    private Firework[] fireworks = null;
    private int width;
    private int height;
    private String[] lines = null;
    private TextPaint textPaint = new TextPaint();
    private int baseline = -1;

    public FireworkTextDrawer(final Context context, int viewWidth, int viewHeight, String[] textLines) {
        super();
        width = viewWidth;
        height = viewHeight;
        lines = textLines;
        fireworks = new Firework[FIREWORK_COUNT];
        fireworks[0] = new Firework(context);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(10, 10, 10, Color.BLACK);
        textPaint.setFakeBoldText(true);

        // Portrait allows 60% of each dimension and landscape 30%; a 1080×1920 view gives a
        // 648×1152 box.
        int maximumWidth = viewWidth < viewHeight ? (viewWidth * 6) / 10 : (viewWidth * 3) / 10;
        int maximumHeight = viewWidth < viewHeight ? (viewHeight * 6) / 10 : (viewHeight * 3) / 10;

        textPaint.setTextSize(fitTextSize(lines[0], textPaint, maximumWidth, maximumHeight));
        // Line spacing is the font's ascent, taken as a positive number.
        baseline = (int)(-textPaint.getFontMetrics().ascent);
    }

    /**
     * Grows the size in steps of 20, starting at 20, while the text's bounds fit inside both
     * limits. It returns the first size that reaches either limit, so the result may overshoot by
     * up to one step.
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

        Firework firework = fireworks[0];

        // Both checks use the same time. Before the first launch explodeTime is -1, so the first
        // frame skips drawing and launches.
        if (!firework.isExpired(currentTime)) {
            firework.draw(canvas, currentTime, width, height);
        }
        if (firework.isExpired(currentTime)) {
            launch(firework);
        }

        canvas.restore();

        // Text starts at the height divided by the line count, for example 960 for two lines in a
        // 1920 px view, and each following line sits one ascent lower.
        int bottom = height / lines.length;

        for (final String line : lines) {
            canvas.drawText(line, width / 2, bottom, textPaint);
            bottom += baseline;
        }
    }

    public void launch(final Firework firework) {
        firework.launch(width, height);
    }

}
