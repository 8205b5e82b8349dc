/*
 * A stroked five-pointed star drawable that grows, spins and fades in and out over a random
 * lifetime at a random spot. launch picks its size, spin, position, colour and timing. Each frame
 * the caller takes progress, sets the canvas matrix from transform, then draws the star.
 */
package com.brivavan.revisited.gamewon.geometricsplatter;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import java.util.Random;

public class SpinningStar extends ShapeDrawable {
    private long startTime = -1;
    private long endTime = -1;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private float scale = 100;
    private float rotation = 125;
    private int centerX = 120;
    private int centerY = 240;
    private boolean clockwise;

    public SpinningStar() {
        super();
        // Bounds of -1..1 fit the 100-unit path into a 2-unit box centred on the origin. So a
        // matrix scale of 75 draws the star 150 px wide, and rotation turns it about its centre.
        setBounds(-1, -1, 1, 1);
        paint.setStrokeWidth(9);
        paint.setStyle(Paint.Style.STROKE);
        Random r = new Random();
        // Chosen once, so every relaunch of this star spins the same way.
        clockwise = r.nextBoolean();
        getPaint().set(paint);

        Path path = new Path();
        path.moveTo(0.5f * 100, 0 * 100);
        path.lineTo(0.65f * 100, 0.29f * 100);
        path.lineTo(0.98f * 100, 0.36f * 100);
        path.lineTo(0.76f * 100, 0.59f * 100);
        path.lineTo(0.80f * 100, 0.94f * 100);
        path.lineTo(0.5f * 100, 0.8f * 100);
        path.lineTo(0.19f * 100, 0.93f * 100);
        path.lineTo(0.22f * 100, 0.59f * 100);
        path.lineTo(0 * 100, 0.36f * 100);
        path.lineTo(0.33f * 100, 0.29f * 100);
        path.lineTo(0.5f * 100, 0 * 100);
        path.lineTo(0.65f * 100, 0.29f * 100);

        setShape(new PathShape(path, 100, 100));
    }

    /**
     * Callers test isExpired first, which is true before any launch because both times start at
     * -1.
     */
    public float progress(final long currentTime) {
        return (float)(currentTime - startTime) / (float)(endTime - startTime);
    }

    public Matrix transform(final float progress) {
        matrix.reset();

        matrix.postScale(scale * progress, scale * progress);
        matrix.postRotate(rotation * progress);
        matrix.postTranslate(centerX, centerY);

        // Alpha follows a sine arch: 0 at the start and end, 255 at the midpoint, and about 180 at
        // progress 0.25.
        setAlpha((int)(255 * Math.sin(progress * Math.PI)));

        return matrix;
    }

    public boolean isExpired(final long currentTime) {
        return currentTime >= endTime;
    }

    public void launch(final int width, final int height) {
        long now = System.currentTimeMillis();
        Random r = new Random();

        // Scale is 50..149, rotation at full progress is 0..359°, the lifetime is 1000..2999 ms,
        // and each colour channel is 176..255.
        scale = r.nextInt(100) + 50;

        rotation = r.nextInt(360);
        if (!clockwise) {
            rotation = -rotation;
        }

        centerX = r.nextInt(width);
        centerY = r.nextInt(height);

        getPaint().setColor(
            Color.argb(0xFF, 0xFF - r.nextInt(80), 0xFF - r.nextInt(80),
                0xFF - r.nextInt(80))
        );

        startTime = now;
        endTime = now + r.nextInt(2 * 1000) + 1000;
    }
}
