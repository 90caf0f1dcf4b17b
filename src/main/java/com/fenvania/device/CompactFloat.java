/*
 * Packs a non-negative number into 16 bits, three exponent bits above a 13-bit mantissa, and
 * expands that pattern back to a float. The double constructor encodes its value, while the int
 * constructor stores the int's low 16 bits as the raw pattern.
 */
package com.fenvania.device;

public class CompactFloat {

    public char bits;

    public CompactFloat(int n) {
        setFromInt(n);
    }

    public CompactFloat(double n) {
        setFromDouble(n);
    }

    public static float toFloat(CompactFloat value) {
        float base = 0.0f;
        int exp = 0;
        // Exponent 0 yields m/65536. Otherwise the result is (1 + m/8192) * 2^(exp-4), so bits
        // 0x9000 (exp 4, m 4096) decode to 1.5.
        int m = value.bits & 0x1FFF;
        exp = value.bits >> 13;
        if (exp == 0) {
            base = (float) m / (float) (0x10000);
        } else {
            exp += 123;
            base = Float.intBitsToFloat(m << 10 | exp << 23);
        }
        return base;
    }

    public void setFromDouble(double n) {
        if (n > 0.0) {
            // Starting at exponent 4, n is halved or doubled into [1, 2). Values of 16 or more
            // saturate to 0xFFFF, and zero, negatives and NaN give 0.
            for (int exp = 4;;) {
                if (n >= 2.0) {
                    n /= 2.0;
                    exp++;
                    if (exp > 7) {
                        this.bits = 0xFFFF;
                        break;
                    }
                } else {
                    while (n < 1.0) {
                        exp--;
                        if (exp == 0) {
                            this.bits = (char) (8192.0 * n);
                            return;
                        }
                        n *= 2.0;
                    }
                    this.bits = (char) (exp << 13
                            | (char) ((n - 1.0) * 0x2000));
                    break;
                }
            }
        } else {
            this.bits = 0;
        }
    }

    public void setFromInt(int n) {
        this.bits = (char) n;
    }
}
