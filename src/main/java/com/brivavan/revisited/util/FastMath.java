package com.brivavan.revisited.util;


/**
 * FastMath provides various fast math routines.
 */
public class FastMath
{
    public static final float PI =			3.1415927f;
    /**
     * fastSin and fastCos add or subtract one TAU to bring an angle into range.
     */
    public static final float TAU =			PI * 2.f;
    public static final float HALF_PI =		PI * 0.5f;
    public static final float QUARTER_PI =	PI * 0.25f;
    public static final float THREE_HALF_PI = (float)(3 * Math.PI / 2);
    public static final float E =			2.718281828459045235360287471352662497757f;

    public static int max (int i1, int i2)
    {
        return (i1 > i2 ? i1 : i2);
    }
    public static int min (int i1, int i2)
    {
        return (i1 < i2 ? i1 : i2);
    }
    /**
     * -0.0f is not below 0, so it comes back unchanged as -0.0f.
     */
    public static float abs(float a)
    {
        return (a < 0 ? -a : a);
    }
    public static int abs(int a)
    {
        // Integer.MIN_VALUE comes back negative, because negating it overflows.
        return (a < 0 ? -a : a);
    }
    // Values with a positive fractional part are stepped up by one; whole numbers stay.
    public static float ceil(float fnum){

        // The long cast truncates toward zero. So ceil(2.0f) = 2.0f, ceil(2.3f) = 3.0f,
        // ceil(-1.5f) = -1.0f.
        final float iceil = (long)fnum;
        return (fnum > iceil ? iceil + 1.0f : iceil);
    }
    // Negative values with a fractional part are stepped down by one; whole numbers stay.
    public static float floor(float fnum){

        // The long cast truncates toward zero. So floor(1.7f) = 1.0f, floor(-1.5f) = -2.0f,
        // floor(-2.0f) = -2.0f.
        final float ifloor = (long)fnum;
        return (fnum < ifloor ? ifloor - 1.0f : ifloor);
    }

    // Fast approximation of the two-parameter arc tangent of 'y' and 'x'.
    public static float atan2 (float y, float x)
    {
        float absY, ratio, angle;

        absY = abs(y) + 1e-10f;
        // x == 0 is handled separately, so both divisors below are strictly positive.
        if (x < 0)
        {
            ratio = (x + absY) / (absY - x);
            angle = 2.3561945f;
        }
        else if (x > 0)
        {
            ratio = (x - absY) / (x + absY);
            angle = QUARTER_PI;
        }
        else
        {
            if (y > 0)
            {
                return HALF_PI;
            }
            else if (y < 0)
            {
                return -HALF_PI;
            }
            else
            {
                return 0;
            }
        }

        angle = angle + (atan2_n1 * ratio * ratio - atan2_n0) * ratio;
        // The sign comes from y alone. For y == 0 with x < 0 the result is positive.
        if (y < 0)
        {
            return -angle;
        }
        else
        {
            return angle;
        }
    }
    private static final float atan2_n0 = 0.9817f;
    private static final float atan2_n1 = 0.1963f;

    private static final float atan2_s0 = 11.143f;
    private static final float atan2_s1 = 5.345f;
    private static final float atan2_s2 = 1.3732f;
    private static final float atan2_s3 = 22.005f;

    /**
     * @param x Angle, in radians, must be from  (-\pi to +\pi), inclusive
     */
    public static float fastSin(float x)
    {
        float sin;

        // Only one TAU is added or removed. Inputs must lie within about (-3π, 3π) to land in
        // range.
        if (x < -PI)
        {
            x += TAU;
        }
        else if (x > PI)
        {
            x -= TAU;
        }

        if (x < 0)
        {
            sin = 1.27323954f * x + 0.405284735f * x * x;

            if (sin < 0)
            {
                // For a negative value, sin * -sin equals sin * |sin|. Both branches thus apply
                // 0.225 * (s*|s| - s) + s.
                sin = 0.225f * (sin * -sin - sin) + sin;
            }
            else
            {
                sin = 0.225f * (sin * sin - sin) + sin;
            }
        }
        else
        {
            sin = 1.27323954f * x - 0.405284735f * x * x;

            if (sin < 0)
            {
                sin = 0.225f * (sin * -sin - sin) + sin;
            }
            else
            {
                sin = 0.225f * (sin * sin - sin) + sin;
            }
        }
        return sin;
    }

    /**
     * @param x Angle, in radians, must be from (-\pi to +\pi), inclusive
     */
    public static float fastCos(float x)
    {
        // modulus range to (-pi to +pi)
        if (x < -PI)
        {
            x += TAU;
        }
        else if (x > PI)
        {
            x -= TAU;
        }

        float cos;
        // shift by a quarter turn, computed in double precision
        x = (float)(x + 1.57079632);

        // After the shift x can reach about 1.5π. One subtraction brings it back into (-π, π].
        if (x > PI) // wrap around
        {
            x -= TAU;
        }

        if (x < 0)
        {
            cos = 1.27323954f * x + .405284735f * x * x;

            if (cos < 0)
            {
                cos = 0.225f * (cos * -cos - cos) + cos;
            }
            else
            {
                cos = 0.225f * (cos * cos - cos) + cos;
            }
        }
        else
        {
            cos = 1.27323954f * x - 0.405284735f * x * x;
            if (cos < 0)
            {
                cos = 0.225f * (cos * -cos - cos) + cos;
            }
            else
            {
                cos = 0.225f * (cos * cos - cos) + cos;
            }
        }
        return cos;
    }

    /**
     * Fast approximation of 1 / sqrt(val).
     */
    public static float inverseSqrt(float val)
    {
        float x = 0.5f * val;
        float y = Float.intBitsToFloat(0x5f375a86 - (Float.floatToRawIntBits(val) >> 1));
        // Each Newton step refines the bit-level estimate. Removing the second one costs accuracy.
        y = y * (1.5f - x * y * y);
        return y * (1.5f - x * y * y);
    }

    /**
     * Fast approximation of sqrt(val); 0 when the inverse is 0.
     */
    public static float sqrt(float val)
    {
        float inverse = inverseSqrt(val);
        // Guards against 1 / 0 producing infinity.
        if (inverse == 0.0f)
        {
            return 0.0f;
        }
        return 1.0f / inverse;
    }


    public static float fastTanh(float value)
    {
        final float ax = abs(value);
        final float x3 = ax * (atan2_s0 + ax * (atan2_s1 + ax * (atan2_s2 + ax)));
        // Works on |value| and then restores the sign, so the result is odd and fastTanh(0) = 0.
        // For finite x3, atan2_s3 being positive keeps the magnitude below 1. An infinite input
        // gives infinity / infinity, which is NaN.
        return value < 0 ? -x3 / (x3 + atan2_s3) : x3 / (atan2_s3 + x3);
    }

    /**
     * Tanh of twice the value.
     */
    public static float fastTanhDoubled(float value)
    {
        return fastTanh(value * 2.0f);
    }


}
