/*
 * Decimal arithmetic on a long mantissa times ten to a long exponent. Add, subtract, multiply,
 * divide and the comparisons work on copies of the two mantissas and rescale them by powers of ten
 * so that intermediate values stay within a long, giving up low digits to keep range. NaN is a
 * sentinel pair that add returns when an aligned sum still overflows and divide returns for a zero
 * divisor. normalize rewrites an object's own fields in place without changing its value, and
 * toString calls it, so printing a value can change its stored form. parse and sin are built on
 * these operations.
 */
package astro.math;

/**
 * Decimal number stored as mantissa * 10^exponent, both held in longs.
 */
public final class Decimal {
    /**
     * isNaN tests for exactly this mantissa and exponent pair, and the arithmetic methods do not
     * test their operands for it.
     */
    public static final Decimal NaN;
    public static final Decimal PI;
    public static final Decimal ZERO;
    public static final Decimal ONE;
    public static final Decimal TWO_PI;
    /**
     * These fields are not final because normalize strips trailing zeros in place, which toString,
     * divide and parse rely on.
     */
    private long mantissa;
    private long exponent;
    /**
     * The alignment loops multiply a mantissa by 10 only while its magnitude is below this value,
     * so the product stays within a long. Otherwise they divide the other mantissa by 10 and drop
     * its last digit.
     */
    private static long scaleLimit;

    static {
        NaN = new Decimal(Long.MAX_VALUE, Long.MAX_VALUE);
        // ZERO and ONE are assigned before TWO_PI because multiply compares its operands with both
        // of them.
        ZERO = new Decimal();
        ONE = new Decimal(1L);
        // This is PI to 18 decimal places, held as a 19-digit mantissa with exponent -18.
        PI = new Decimal(3141592653589793238L, -18L);
        TWO_PI = PI.multiplyLong(2L);
        scaleLimit = 92233720368547758L;
    }

    public Decimal() {
        this.exponent = 0L;
        this.mantissa = 0L;
    }

    public Decimal(long mantissa) {
        this.mantissa = mantissa;
        this.exponent = 0L;
    }

    public Decimal(String numStr) {
        // This delegates to parse in base 10 and copies the normalized result.
        this(parse(numStr, 10));
    }

    public Decimal(long mantissa, long exponent) {
        this.mantissa = mantissa;
        // A zero mantissa forces exponent 0, so zero has a single stored form.
        if (this.mantissa == 0L)
            this.exponent = 0L;
        else
            this.exponent = exponent;
    }

    public Decimal(Decimal dec) {
        this.mantissa = dec.mantissa;
        if (this.mantissa == 0L)
            this.exponent = 0L;
        else
            this.exponent = dec.exponent;
    }

    /**
     * A negative exponent divides the mantissa, which truncates toward zero: (-125, -2) gives -12,
     * then -1. A positive exponent appends zeros, so (3, 2) gives 300.
     */
    public long toLong()
    {
        long ex = this.exponent;
        long m = this.mantissa;
        while (ex != 0L)
            if (ex < 0L)
            {
                m /= 10L;
                ex += 1L;
            }
            else {
                m *= 10L;
                ex -= 1L;
            }
        return m;
    }

    public boolean isNaN() {
        return (this.mantissa == NaN.mantissa) && (this.exponent == NaN.exponent);
    }

    public String toString()
    {
        String result;
        if (isNaN())
            return "NaN";
        // Trailing zeros are removed first, so the exponent decides the format. For example,
        // (12000, 0) becomes (12, 3).
        normalize();
        String tmp = Long.toString(this.mantissa);
        int l = tmp.length();
        boolean neg = false;
        if (this.mantissa < 0L)
        {
            neg = true;
            tmp = tmp.substring(1, l);
            l--;
        }
        StringBuffer sb = new StringBuffer();
        int ex;
        // (-125, -2) gives "-1.25". When the exponent is at least the digit count, zeros are
        // padded on the left: (5, -3) gives "0.005".
        if (this.exponent < 0L)
        {
            ex = (int)Math.abs(this.exponent);
            if (ex < l)
            {
                sb.append(tmp.substring(0, l - ex));
                sb.append(".");
                sb.append(tmp.substring(l - ex));
            }
            else
            {
                sb.append(tmp);
                for (int i = 0; i < ex - l; i++)
                    sb.insert(0, "0");
                sb.insert(0, "0.");
            }

        }
        else if (l + this.exponent > 6L)
        {
            sb.append(tmp.charAt(0));
            if (tmp.length() > 1)
            {
                sb.append(".");
                sb.append(tmp.substring(1));
            } else {
                sb.append(".0");
            }
            sb.append("E").append(l - 1 + this.exponent);
        }
        else
        {
            // Short whole numbers are written out, so (12, 3) gives "12000".
            sb.append(tmp);
            for (int i = 0; i < this.exponent; i++)
                sb.append("0");
        }
        tmp = null;
        result = sb.toString();
        if (neg)
            result = "-" + result;
        return result;
    }

    public Decimal add(Decimal d)  {
        // Only a zero argument takes this shortcut. A zero receiver goes through alignment and
        // gives d's value.
        if (d.isEqualTo(ZERO)) {
            return new Decimal(this);
        }
        long exp1 = this.exponent;
        long exp2 = d.exponent;
        long m1 = this.mantissa;
        long m2 = d.mantissa;
        // Alignment lowers the larger exponent by scaling its mantissa up. For example, 1.5 (15,
        // -1) plus 2 (2, 0) turns 2 into (20, -1), and the sum is (35, -1).
        while (exp1 != exp2) {
            if (exp1 > exp2) {
                if (Math.abs(m1) < scaleLimit) {
                    m1 *= 10L;
                    exp1 -= 1L;
                }
                else {
                    m2 /= 10L;
                    exp2 += 1L;
                }
            }
            else if (exp1 < exp2) {
                if (Math.abs(m2) < scaleLimit) {
                    m2 *= 10L;
                    exp2 -= 1L;
                }
                else {
                    m1 /= 10L;
                    exp1 += 1L;
                }
            }
        }
        // If the aligned sum would pass a long's limit, one digit is dropped from both mantissas
        // and the test is repeated. A zero m1 cannot overflow, so it skips both tests.
        if (m1 > 0L) {
            if (m2 > Long.MAX_VALUE - m1) {
                m1 /= 10L;
                exp1 += 1L;
                m2 /= 10L;
                exp2 += 1L;
            }
        }
        else if (m1 < 0L) {
            if (m2 < Long.MIN_VALUE - m1) {
                m1 /= 10L;
                exp1 += 1L;
                m2 /= 10L;
                exp2 += 1L;
            }
        }
        if (m1 > 0L) {
            if (m2 > Long.MAX_VALUE - m1) {
                // This is reached only when the sum still overflows after one digit is dropped.
                return new Decimal(NaN);
            }
        }
        else if (m1 < 0L) {
            if (m2 < Long.MIN_VALUE - m1) {
                return new Decimal(NaN);
            }
        }
        return new Decimal(m1 + m2, exp1);
    }

    public Decimal subtract(Decimal d) {
        if (d.isEqualTo(ZERO)) {
            return new Decimal(this.mantissa, this.exponent);
        }
        // Subtraction is addition of d with its mantissa negated.
        return add(new Decimal(-d.mantissa, d.exponent));
    }

    public Decimal multiplyLong(long n) {
        return multiply(new Decimal(n, 0L));
    }

    public Decimal multiply(Decimal d)
    {
        if (d.isEqualTo(ZERO) || isEqualTo(ZERO)) {
            return new Decimal(ZERO);
        }

        if (d.isEqualTo(ONE)) {
            return new Decimal(this);
        }
        // Signs are removed before scaling so the overflow tests compare magnitudes. They are
        // restored before the product is formed. Both operands are copied first, so neither is
        // changed.
        long myMan = this.mantissa;
        long myExp = this.exponent;
        long argMan = d.mantissa;
        long argExp = d.exponent;
        boolean thisNeg = false;
        if (myMan < 0L) {
            thisNeg = true;
            myMan = -myMan;
        }
        boolean argNeg = false;
        if (argMan < 0L) {
                argNeg = true;
                argMan = -argMan;
            }

        // Scales the larger operand's copy down until the product fits in a long.
        while (true)
            if (argMan <= myMan) {
                // The test divides by argMan, which avoids overflowing the product it checks. For
                // example, 4e18 times 3 fails because MAX_VALUE / 3 is about 3.07e18, so 4e18
                // becomes 4e17 and the exponent rises by one.
                if (Long.MAX_VALUE / argMan >= myMan)
                    break;
                myMan /= 10L;
                myExp += 1L;
            } else {
                if (Long.MAX_VALUE / myMan >= argMan)
                    break;
                argMan /= 10L;
                argExp += 1L;
            }
        if (thisNeg) {
            myMan = -myMan;
        }
        if (argNeg) {
            argMan = -argMan;
        }
        // Exponents add, because (a * 10^x) * (b * 10^y) equals ab * 10^(x + y).
        long resultExp = myExp + argExp;
        long resultMan = myMan * argMan;
        return new Decimal(resultMan, resultExp);
    }

    public Decimal divideLong(long n) {
        return divide(new Decimal(n, 0L));
    }

    public Decimal divide(Decimal d) {
        if (d.isEqualTo(ONE)) {
            return new Decimal(this);
        }
        long myExp = this.exponent;
        long argExp = d.exponent;
        long argMan = d.mantissa;
        if (argMan == 0L) {
            // These returns give the shared NaN and ZERO instances, not copies.
            return NaN;
        }
        long myMan = this.mantissa;
        if (myMan == 0L) {
            return ZERO;
        }

        // This is long division one digit at a time. For example, 1/4: the quotient is 0 with
        // remainder 1, then 10/4 adds 2 with remainder 2, then 20/4 adds 5 with remainder 0. That
        // gives quot 25 and myExp -2, which is 0.25.
        long quot = 0L;
        while (true)
        {
            quot += myMan / argMan;
            myMan %= argMan;
            // The loop stops on an exact result, or when the quotient is large enough that
            // multiplying it by 10 again could leave a long.
            if ((myMan == 0L) || (Math.abs(quot) > 922337203685477580L))
                break;
            // A remainder too large to scale up is handled by dividing the divisor by 10 instead,
            // which gives up one digit of the divisor.
            if (Math.abs(myMan) > 922337203685477580L) {
                argMan /= 10L;
                argExp += 1L;
            } else {
                myMan *= 10L;
                myExp -= 1L;
            }
            quot *= 10L;
        }

        Decimal result = new Decimal(quot, myExp - argExp);
        result.normalize();
        return result;
    }

    private void normalize() {
        // Without this return the loop would never end, because 0 % 10 is 0. For example, (1200,
        // -4) becomes (12, -2).
        if (this.mantissa == 0L)
            return;
        while (this.mantissa % 10L == 0L) {
            this.mantissa /= 10L;
            this.exponent += 1L;
        }
    }

    public boolean greaterThan(Decimal d) {
        long exp1 = this.exponent;
        long exp2 = d.exponent;
        long m1 = this.mantissa;
        long m2 = d.mantissa;
        // Exponents are aligned as in add. Digits dropped on the way can make close values compare
        // as equal.
        while (exp1 != exp2) {
            if (exp1 > exp2) {
                if (Math.abs(m1) < scaleLimit) {
                    m1 *= 10L;
                    exp1 -= 1L;
                }
                else {
                    m2 /= 10L;
                    exp2 += 1L;
                }
            }
            else if (exp1 < exp2) {
                if (Math.abs(m2) < scaleLimit) {
                    m2 *= 10L;
                    exp2 -= 1L;
                }
                else {
                    m1 /= 10L;
                    exp1 += 1L;
                }
            }
        }
        return m1 > m2;
    }

    public boolean lessThan(Decimal d) {
        long exp1 = this.exponent;
        long exp2 = d.exponent;
        long m1 = this.mantissa;
        long m2 = d.mantissa;
        while (exp1 != exp2) {
            if (exp1 > exp2) {
                if (Math.abs(m1) < scaleLimit) {
                    m1 *= 10L;
                    exp1 -= 1L;
                }
                else {
                    m2 /= 10L;
                    exp2 += 1L;
                }
            }
            else if (exp1 < exp2) {
                if (Math.abs(m2) < scaleLimit) {
                    m2 *= 10L;
                    exp2 -= 1L;
                }
                else {
                    m1 /= 10L;
                    exp1 += 1L;
                }
            }
        }
        return m1 < m2;
    }

    public boolean isEqualTo(Decimal d) {
        if (this == d) {
            return true;
        }
        long exp1 = this.exponent;
        long exp2 = d.exponent;
        long m1 = this.mantissa;
        long m2 = d.mantissa;
        if (((m1 == 0L) && (m2 == 0L)) || ((m1 == m2) && (exp1 == exp2))) {
            return true;
        }
        // A mantissa has at most 19 digits, so two equal non-zero values differ in exponent by at
        // most 18. A larger gap means they are unequal, and alignment can be skipped.
        if ((exp1 - exp2 < -20L) || (exp1 - exp2 > 20L)) {
            return false;
        }
        while (exp1 != exp2) {
            if (exp1 > exp2) {
                if (Math.abs(m1) < scaleLimit) {
                    m1 *= 10L;
                    exp1 -= 1L;
                }
                else {
                    m2 /= 10L;
                    exp2 += 1L;
                }
            }
            else if (exp1 < exp2) {
                if (Math.abs(m2) < scaleLimit) {
                    m2 *= 10L;
                    exp2 -= 1L;
                }
                else {
                    m1 /= 10L;
                    exp1 += 1L;
                }
            }
        }
        return m1 == m2;
    }

    private Decimal negate() {
        return new Decimal(-this.mantissa, this.exponent);
    }

    public Decimal floor() {
        long m = this.mantissa;

        if (this.exponent < 0L) {
            // Here the magnitude is below 1, because the mantissa has at most 19 digits. The
            // result is therefore -1 for a negative value and 0 for a positive one, since a zero
            // mantissa always has exponent 0.
            if (this.exponent <= -19L) {
                if (m < 0L) {
                    return ONE.negate();
                }
                return ZERO;
            }

            // The exponent is between -18 and -1 here, so multFac, at most 10^18, fits in a long.
            long multFac = 1L;
            for (long i = 0L; i < -this.exponent; i += 1L) {
                multFac *= 10L;
            }
            // Truncating division rounds toward zero, so a negative value with a remainder steps
            // down one more unit. For example, -1.25 (-125, -2) gives -1, then -2. The whole
            // number keeps exponent 0, so that no mantissa near a long's limit overflows.
            m = this.mantissa / multFac;
            if (this.mantissa - m * multFac < 0L) {
                m -= 1L;
            }
            return new Decimal(m, 0L);
        }
        // A non-negative exponent is already a whole number.
        return new Decimal(m, this.exponent);
    }

    /**
     * Sine of an angle in radians: reduces it to [-PI, PI] and sums the Taylor series up to x^11.
     */
    public static Decimal sin(Decimal d) {
        Decimal myX = d;

        // Steps by TWO_PI into [-PI, PI], since the truncated series is only close near zero.
        while (myX.greaterThan(PI)) {
            myX = myX.subtract(TWO_PI);
        }
        while (myX.lessThan(PI.negate())) {
            myX = myX.add(TWO_PI);
        }

        // Each odd power is the previous one times x twice. The divisors are 3!, 5!, 7!, 9! and
        // 11!.
        Decimal cube = myX.multiply(myX.multiply(myX));
        Decimal term1 = cube.divideLong(6L);
        Decimal fifth = myX.multiply(myX.multiply(cube));
        Decimal term2 = fifth.divideLong(120L);
        Decimal seventh = myX.multiply(myX.multiply(fifth));
        Decimal term3 = seventh.divideLong(5040L);
        Decimal ninth = myX.multiply(myX.multiply(seventh));
        Decimal term4 = ninth.divideLong(362880L);
        Decimal term5 = myX.multiply(myX.multiply(ninth)).divideLong(39916800L);
        Decimal sum = myX.subtract(term1).add(term2).subtract(term3).add(term4).subtract(term5);
        // Sums beyond ±0.999999 are snapped to ±1, and sums within ±0.0005 are snapped to 0.
        if (sum.lessThan(new Decimal(-999999L, -6L))) {
            return new Decimal(-1L);
        }
        if (sum.greaterThan(new Decimal(999999L, -6L))) {
            return new Decimal(1L);
        }
        if ((sum.greaterThan(new Decimal(-5L, -4L))) && (sum.lessThan(new Decimal(5L, -4L))))
        {
            return new Decimal(0L);
        }
        return sum;
    }

    public static Decimal parse(String inStr, int radix) {
        String numStr = inStr;

        boolean neg = false;
        // An empty string throws StringIndexOutOfBoundsException here.
        if (numStr.charAt(0) == '-') {
            neg = true;
            numStr = numStr.substring(1);
        }
        int p = numStr.indexOf(".");
        long e = 0L;
        int expPos = numStr.indexOf('E');
        if (expPos == -1) {
            expPos = numStr.indexOf('e');
        }
        // The exponent part is read and cut off first, so only mantissa digits remain for the
        // point handling.
        if (expPos != -1) {
            String expStr = numStr.substring(expPos + 1);
            e = Long.parseLong(expStr);
            numStr = numStr.substring(0, expPos);
        }
        // Each digit after the point lowers e by one, and then the point is removed. For example,
        // "12.50E3" gives "1250" with e = 1, which normalizes to (125, 2), that is 12500.
        if (p != -1) {
            for (int i = p + 1; (i < numStr.length()) && (Character.isDigit(numStr.charAt(i))); i++) {
                e -= 1L;
            }
            numStr = numStr.substring(0, p) + numStr.substring(p + 1);
            while ((numStr.length() > 1) && (numStr.charAt(0) == '0') && (numStr.charAt(1) != '.')) {
                numStr = numStr.substring(1);
            }
        }
        long lngVal = 0L;
        int numDigits = numStr.length();
        StringBuffer sb = new StringBuffer(numStr);
        // Drops trailing digits until the value fits in a long.
        while (true) {
            // Each dropped digit raises e by one, which keeps the value at its scale. For example,
            // 20 digits too large for a long lose their last digit.
            if (numDigits > 20) {
                sb = sb.deleteCharAt(numDigits - 1);
                e += 1L;
                numDigits--;
            } else {
                try {
                    lngVal = Long.parseLong(sb.toString(), radix);
                } catch (Exception nfe) {
                    sb = sb.deleteCharAt(numDigits - 1);
                    e += 1L;
                    numDigits--;
                    continue;
                }
                break;
            }
        }

        if (neg) {
            lngVal = -lngVal;
        }
        sb = null;
        Decimal result = new Decimal(lngVal, e);
        result.normalize();
        return result;
    }
}
