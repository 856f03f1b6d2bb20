/*
 * Pins Decimal's behaviour through its string form: a zero divisor, operands left as they were
 * after multiply, floor of negative values, and the digits kept when parsing.
 */
package astro.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DecimalTest {
	@Test
	public void zeroDivisorGivesNaN() {
		// A zero divisor gives a NaN value rather than throwing.
		assertTrue(new Decimal(5).divide(Decimal.ZERO).isNaN());
		assertEquals("0.25", Decimal.ONE.divideLong(4).toString());
	}

	@Test
	public void multiplyLeavesOperandsAsTheyWere() {
		assertEquals("9.86960438795880045", Decimal.PI.multiply(Decimal.PI).toString());
		// PI is read again after being used in multiply, so any change to the operand would show
		// here.
		assertEquals("3.141592653589793238", Decimal.PI.toString());
	}

	@Test
	public void floorRoundsNegativesDown() {
		assertEquals("-2", new Decimal(-125, -2).floor().toString());
		assertEquals("-1", new Decimal(-5, -20).floor().toString());
		assertEquals("1", new Decimal(15, -1).floor().toString());
		assertEquals("-10", new Decimal(-9000480373464993977L, -18).floor().toString());
	}

	@Test
	public void parseKeepsSignAndScale() {
		assertEquals("-0.5", Decimal.parse("-0.5", 10).toString());
		assertEquals("0.0001559", new Decimal("0.0001559").toString());
		// The expected text is the same as Decimal.PI's string at 274, so the longer input is cut
		// to those digits.
		assertEquals("3.141592653589793238", Decimal.parse("3.14159265358979323846264", 10).toString());
	}
}
