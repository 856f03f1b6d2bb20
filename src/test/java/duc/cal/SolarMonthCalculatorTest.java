/*
 * Checks the lunar day, month, leap flag and year name that SolarMonthCalculator gives around
 * lunar new years and leap months, and that jdFromDate and jdToDate undo each other.
 */
package duc.cal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SolarMonthCalculatorTest {
	private MonthCalculator calculator = new SolarMonthCalculator();

	/**
	 * Gives "day/month[ N] year yearName, n days", where n is the length of the solar month's
	 * array. It also asserts that index day - 1 holds that date's Julian day.
	 */
	private String lunar(int day, int month, int year) {
		LunarDate[] days = calculator.getMonthDays(month, year);
		LunarDate date = days[day - 1];
		assertEquals(LunarUtil.jdFromDate(day, month, year), date.getJd());
		return date.getDay() + "/" + date.getMonth() + (date.isLeap() ? " N " : " ")
				+ date.getYear() + " " + date.getCanChi()[2] + ", " + days.length + " days";
	}

	@Test
	public void newYearsAndLeapMonthsFallOnTheirDays() {
		// Tết 1985 at UTC+7; the day before ends month 12 of Giáp Tý.
		assertEquals("1/1 1985 Ất Sửu, 31 days", lunar(21, 1, 1985));
		// The lunar year is that of the month 1 it follows, so the last day before Tết 1985 still
		// belongs to 1984.
		assertEquals("30/12 1984 Giáp Tý, 31 days", lunar(20, 1, 1985));
		assertEquals("1/1 2007 Đinh Hợi, 28 days", lunar(17, 2, 2007));
		assertEquals("1/1 2025 Ất Tỵ, 31 days", lunar(29, 1, 2025));
		assertEquals("1/1 2026 Bính Ngọ, 28 days", lunar(17, 2, 2026));
		// A leap month repeats the number before it, and the month after it goes on from there.
		assertEquals("1/2 N 2023 Quý Mão, 31 days", lunar(22, 3, 2023));
		// After leap month 2, numbering goes on with 3 rather than repeating the leap month's
		// number.
		assertEquals("1/3 2023 Quý Mão, 30 days", lunar(20, 4, 2023));
		assertEquals("1/6 N 2025 Ất Tỵ, 31 days", lunar(25, 7, 2025));
		// Month 11 begins in December 2026. findMonth moves on to year 2027 there, and month >= 11
		// gives back year 2027 - 1 = 2026.
		assertEquals("13/11 2026 Bính Ngọ, 31 days", lunar(21, 12, 2026));
		// 2024 is a leap year, so February has 29 days.
		assertEquals("20/1 2024 Giáp Thìn, 29 days", lunar(29, 2, 2024));
	}

	@Test
	public void julianDayNumbersRoundTrip() {
		assertEquals(2451545, LunarUtil.jdFromDate(1, 1, 2000));
		// Steps through the range thirteen days at a time, in both directions of the conversion.
		for (int jd = 2415021; jd < 2488070; jd += 13) {
			int[] date = LunarUtil.jdToDate(jd);
			assertEquals(jd, LunarUtil.jdFromDate(date[0], date[1], date[2]));
		}
	}
}
