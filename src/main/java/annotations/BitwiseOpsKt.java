/*
 * Provides bitwise and, or, xor and inversion for byte and short values. Each operand widens to
 * int, the int operation runs, and a cast narrows the result back, keeping only the low 8 or 16
 * bits. Every method is private and marked InlineOnly.
 */
package annotations;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class BitwiseOpsKt {
    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final byte andByte(byte left, byte right) {
        // Sign extension of a negative byte sets only bits above bit 7, which the cast drops
        // again, so the result equals an 8-bit and.
        return (byte) (left & right);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final short andShort(short left, short right) {
        return (short) (left & right);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final byte invByte(byte value) {
        // Example: inverting byte 0x0F gives int 0xFFFFFFF0, which narrows to byte 0xF0, that is
        // -16.
        return (byte) (~value);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final short invShort(short value) {
        return (short) (~value);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final byte orByte(byte left, byte right) {
        return (byte) (left | right);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final short orShort(short left, short right) {
        return (short) (left | right);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final byte xorByte(byte left, byte right) {
        return (byte) (left ^ right);
    }

    @InlineOnly
    @SinceKotlin(version = "1.1")
    private static final short xorShort(short left, short right) {
        return (short) (left ^ right);
    }
}
