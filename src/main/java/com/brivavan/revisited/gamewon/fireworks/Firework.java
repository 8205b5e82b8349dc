/*
 * Animates one firework on a Canvas: a rocket SparkEmitter climbs from near the bottom centre
 * leaving a fading red trail. Once progress passes one half, ten burst emitters fan out from the
 * rocket's last position and are drawn in green. launch sets the launch and explode times from
 * which progress is derived each frame, and draw switches between the two phases through the burst
 * flag. All drawing shares one spark bitmap, one static Paint and one reused Matrix.
 */
package com.brivavan.revisited.gamewon.fireworks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.brivavan.revisited.R;

import java.util.Random;

public class Firework {
    private static final boolean ENABLED = true;
    private static final int MIN_DELAY_MS = 1000;
    private static final int DELAY_RANDOM_MS = 2000;
    private static final int UNUSED_COUNT = 10;
    private static final float UNUSED_GRAVITY = -2.0f;
    private static final float BURST_GRAVITY = -20.0f;
    private static final float BURST_THRESHOLD = 0.5f;
    /**
     * Used as each spark's lifespan: a spark lives 200 ms and, with 20 per emitter, a new one can
     * start every 10 ms.
     */
    private static final long SPARK_INTERVAL_MS = 200;
    private static final long SPARK_LIFETIME_MS = 5 * 8 * 1000;
    /**
     * 10 / 2 = 5, so splatter gives each burst emitter a speed of one fifth of its
     * totalTimeSeconds argument.
     */
    private static final float SPLATTER_DIVISOR = UNUSED_COUNT / 2.0f;

    private static final float DRAG = -0.45f;
    private static final float LAUNCH_VELOCITY_Y = -2000f;

    /**
     * Both are -1 until launch; progress returns 0 while they are equal and isExpired is true, so
     * the first expiry check triggers a launch.
     */
    private long launchTime = -1;
    private long explodeTime = -1;
    private static Bitmap sparkBitmap;
    /**
     * Reused by the three matrix helpers, so each result must be drawn before the next helper call
     * overwrites it.
     */
    private Matrix matrix = new Matrix();
    private int color;
    private SparkEmitter rocket = new SparkEmitter();
    private SparkEmitter[] bursts = new SparkEmitter[UNUSED_COUNT];
    private boolean burst;
    /**
     * Static and changed before every drawBitmap, so its filter and alpha are set on each draw.
     */
    private static Paint paint = new Paint();

    int centerX;
    int targetY;
    int spreadX;
    int spreadY;

    LightingColorFilter redFilter = new LightingColorFilter(0xFFFF0000, 0x00000000);
    LightingColorFilter greenFilter = new LightingColorFilter(0xFF00FF00, 0x00000000);
    LightingColorFilter blueFilter = new LightingColorFilter(0xFF0000FF, 0x00000000);

    public Firework(final Context context) {
        super();
        if (sparkBitmap == null) {
            sparkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.whitespark);
        }
        for (int i = 0; i < UNUSED_COUNT; i++) {
            bursts[i] = new SparkEmitter();
        }
    }

    /**
     * Doubles the bitmap and moves its top-left to where the spark was emitted, so sparks stay
     * behind as a trail.
     */
    private Matrix sparkMatrix(final Spark s) {
        matrix.reset();
        matrix.postScale(2, 2);
        int x = s.getStartX();
        int y = s.getStartY();
        matrix.postTranslate(x, y);
        return matrix;
    }

    private Matrix rocketMatrix() {
        matrix.reset();
        matrix.postScale(2, 2);
        int x = rocket.getPositionX();
        int y = rocket.getPositionY();
        matrix.postTranslate(x, y);
        return matrix;
    }

    private Matrix burstMatrix(final SparkEmitter b) {
        matrix.reset();
        matrix.postScale(2, 2);
        int x = b.getPositionX();
        int y = b.getPositionY();
        matrix.postTranslate(x, y);
        return matrix;
    }

    /**
     * Every burst emitter restarts at the rocket's current position with no active sparks. Angles
     * start at 1.0 rad and step by 2π/10 ≈ 0.628 rad, spreading the ten emitters around a full
     * circle. Speed is totalTimeSeconds / 5; FireworkTextDrawer passes the view width here, so a
     * 1080 px view gives 216 on both axes.
     */
    private void splatter(final float totalTimeSeconds, final float gravity) {
        int effectiveX = rocket.getPositionX();
        int effectiveY = rocket.getPositionY();
        float angle = 1.0f;

        for (int n = 0; n < UNUSED_COUNT; n++) {
            SparkEmitter b = bursts[n];
            b.setOrigin(effectiveX, effectiveY);
            b.setAngle(angle);
            b.setVelocity(totalTimeSeconds / SPLATTER_DIVISOR, totalTimeSeconds / SPLATTER_DIVISOR);
            b.deactivateAll();
            angle += (float)(2 * Math.PI / UNUSED_COUNT);
        }

    }

    public void draw(final Canvas canvas, final long currentTime, final float totalTimeSeconds,
        final float gravity) {

        if (!ENABLED) {
            return;
        }

        // Fraction of the flight elapsed: launch at 0 and explode at 2000 ms makes 1500 ms give
        // 0.75.
        float progress = progress(currentTime);
        // The burst flag makes splatter run once per launch, on the first frame past one half.
        if (progress > BURST_THRESHOLD && !burst) {
            splatter(totalTimeSeconds, gravity);
            burst = true;
        }

        if (burst) {
            // Maps progress 0.5..1 onto 0..1 as the burst's own time; for example 0.75 becomes
            // 0.5.
            progress = (progress - BURST_THRESHOLD) * 2;
            for (int n = 0; n < UNUSED_COUNT; n++) {
                SparkEmitter b = bursts[n];
                b.update(SPARK_INTERVAL_MS, currentTime, progress, BURST_GRAVITY);
                b.updateSparks(SPARK_LIFETIME_MS, currentTime);

                Spark[] sparks = b.getSparks();
                for (int s = 0; s < sparks.length; s++) {
                    Spark spark = sparks[s];
                    if (spark.isActive()) {
                        Matrix m = sparkMatrix(spark);
                        paint.setColorFilter(greenFilter);
                        paint.setAlpha(0xFF);
                        canvas.drawBitmap(sparkBitmap, m, paint);
                    }
                }
                Matrix m = burstMatrix(b);
                paint.setColorFilter(greenFilter);
                paint.setAlpha(0xFF);
                canvas.drawBitmap(sparkBitmap, m, paint);
            }
        }
        else {
            // The rocket passes progress as time and -2000 as gravity, which adds 1000·t² pixels
            // downward against its upward velocity.
            rocket.update(SPARK_INTERVAL_MS, currentTime, progress, LAUNCH_VELOCITY_Y);
            rocket.updateSparks(SPARK_INTERVAL_MS, currentTime);

            Spark[] sparks = rocket.getSparks();
            for (int s = 0; s < sparks.length; s++) {
                Spark spark = sparks[s];
                if (spark.isActive()) {
                    Matrix m = sparkMatrix(spark);
                    paint.setColorFilter(redFilter);
                    paint.setAlpha((int) (spark.getAlpha() * 0xFF));
                    canvas.drawBitmap(sparkBitmap, m, paint);
                }
            }

            Matrix m = rocketMatrix();
            paint.setColorFilter(redFilter);
            paint.setAlpha(0xFF);
            canvas.drawBitmap(sparkBitmap, m, paint);
        }
    }

    public float progress(final long currentTime) {
        if (explodeTime - launchTime == 0) {
            return 0.0f;
        }
        return (float)(currentTime - launchTime) / (float)(explodeTime - launchTime);
    }

    public boolean isExpired(final long currentTime) {
        return currentTime >= explodeTime;
    }

    /**
     * Restarts the rocket from the current clock and picks a flight time of 1000 to 2999 ms.
     */
    public void launch(final int width, final int height) {
        long now = System.currentTimeMillis();
        Random r = new Random();

        centerX = r.nextInt(width + (width / 10) * 2) - (width / 10);
        targetY = height;

        // 2.0 rad gives cos ≈ -0.416 and sin ≈ 0.909, and the velocities below are negative. For
        // width 1000 and height 2000 at progress 0.5, the offsets are about +104 in x and -2020 +
        // 250 = -1770 in y.
        rocket.setAngle(2.0f);

        float horizontalVelocity = (float)width / UNUSED_GRAVITY;
        float verticalVelocity = (float)height / DRAG;
        rocket.setVelocity(horizontalVelocity, verticalVelocity);

        spreadX = r.nextInt(centerX + (width / (4 * 1))
            * 2) - (width / (4 * 1));
        spreadY = r.nextInt((height / 3) + (height / (10 * 1))) - (height / (10
                * 1));

        // The rocket starts at the horizontal centre and 95% of the height, for example (540,
        // 1824) in a 1080×1920 view.
        centerX = (int)(width / 2.0f);
        targetY = (int)((float)(height) * 0.95f);

        rocket.setOrigin(centerX, targetY);
        rocket.deactivateAll();

        burst = false;
        color = Color.argb(0xFF, 0xFF - r.nextInt(80),
                0xFF - r.nextInt(80), 0xFF - r.nextInt(80));

        launchTime = now;
        explodeTime = now + MIN_DELAY_MS + r.nextInt(DELAY_RANDOM_MS);
    }
}
