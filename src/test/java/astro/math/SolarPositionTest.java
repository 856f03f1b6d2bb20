package astro.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolarPositionTest {
	@Test
	public void sectorChangesAtTheEquinoxOf2026() {
		// The equinox falls in the evening of 20/3/2026 at UTC+7: days 2461120 and 2461121.
		SolarPosition sun = new SolarPosition();
		// Day 2461120 begins before the equinox, in sector 23; the next day begins in sector 0.
		assertEquals(23, sun.solarHour(2461120, 420));
		assertEquals(0, sun.solarHour(2461121, 420));
		// 15/1/1990 lies in Tiểu hàn; its longitude before the wrap is far below zero.
		assertEquals(19, sun.solarHour(2447907, 420));
	}
}
