/*
 * Moves an emission point along a projectile path from a fixed origin and sheds Spark particles at
 * the points it passes. Callers set the angle, velocity and origin. Then, once per frame, they
 * call update to emit and move, and updateSparks to fade.
 */
package com.brivavan.revisited.gamewon.fireworks;

public class SparkEmitter {
    public static final int SPARK_COUNT = 20;

    private Spark[] sparks = new Spark[SPARK_COUNT];
    private float velocityX;
    private float velocityY;
    public float angle;
    public float cosAngle;
    public float sinAngle;
    private int positionX;
    private int positionY;
    private int originX;
    private int originY;

    private long lastLaunchTime;

    public SparkEmitter() {
        super();
        for (int n = 0; n < SPARK_COUNT; n++) {
            sparks[n] = new Spark();
        }
    }

    public Spark[] getSparks() {
        return sparks;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void deactivateAll() {
        for (int i = 0; i < sparks.length; i++) {
            sparks[i].setActive(false);
        }
    }

    /**
     * cos and sin are cached so update does not recompute them each frame.
     */
    public void setAngle(final float angle) {
        this.angle = angle;
        cosAngle = (float)Math.cos(this.angle);
        sinAngle = (float)Math.sin(this.angle);
    }

    public void setVelocity(final float velocityX, final float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
    }

    /**
     * Also resets the position, so getPosition returns the origin until the next update.
     */
    public void setOrigin(final int x, final int y) {
        this.originX = x;
        this.originY = y;
        this.positionX = x;
        this.positionY = y;
    }

    /**
     * A spark is launched at the position from the previous update before the point moves, so
     * sparks mark the trail behind it. The offsets are v·t·cos and v·t·sin minus ½·g·t². Because
     * screen y grows downward, a negative gravity pulls the point down.
     */
    public void update(final long intervalMillis, final long currentTimeMillis, final float totalTimeSeconds,
                       final float gravity) {
        lastLaunchTime =
            Spark.tryLaunch(sparks, positionX, positionY, intervalMillis, currentTimeMillis, lastLaunchTime);

        int offsetX = (int)(velocityX * totalTimeSeconds * cosAngle);
        int offsetY = (int)((velocityY * totalTimeSeconds * sinAngle) - (0.5f * gravity * totalTimeSeconds *
            totalTimeSeconds));

        positionX = originX + offsetX;
        positionY = originY + offsetY;
    }

    public void updateSparks(final long intervalMillis, final long currentTimeMillis) {
        for (int n = 0; n < sparks.length; n++) {
            sparks[n].updateAlpha(intervalMillis, currentTimeMillis);
        }
    }
}
