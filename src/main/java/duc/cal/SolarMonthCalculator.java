package duc.cal;

import astro.math.SolarPosition;

/**
 * Lunar dates at UTC+7. A lunar month begins on the local day that holds the new moon, and month
 * 11 holds the winter solstice. In a year of 13 months, the first month after month 11 in which
 * the sun enters no new 30-degree sign is a leap month with the number of the month before it.
 */
public class SolarMonthCalculator implements MonthCalculator {
	/**
	 * newMoonDay adds 7 / 24.0 of a day for the same offset, so both must change together.
	 */
	private static final int TIME_ZONE_MINUTES = 420;
	private SolarPosition sun = new SolarPosition();

	/**
	 * Works out each lunar month that the solar month touches once, then numbers its days.
	 */
	public LunarDate[] getMonthDays(int solarMonth, int solarYear) {
		int first = LunarUtil.jdFromDate(1, solarMonth, solarYear);
		// jdFromDate only takes months 1..12, so December's end is 1 January of the next year.
		int next = solarMonth == 12 ? LunarUtil.jdFromDate(1, 1, solarYear + 1)
				: LunarUtil.jdFromDate(1, solarMonth + 1, solarYear);
		LunarDate[] days = new LunarDate[next - first];
		int jd = first;
		while (jd < next) {
			int[] month = findMonth(jd);
			// Fills the days of one lunar month; jd is left at month[1], so the next findMonth
			// call returns the following lunar month.
			for (; jd < next && jd < month[1]; jd++) {
				// The new moon day is day 1.
				days[jd - first] = new LunarDate(jd - month[0] + 1, month[2], month[3],
						month[4] == 1, jd);
			}
		}
		return days;
	}

	/**
	 * The lunar month that holds day jd, as {first day, first day of the next month, number,
	 * lunar year, 1 if leap}.
	 */
	private int[] findMonth(int jd) {
		int year = LunarUtil.jdToDate(jd)[2];
		int from = month11(year - 1);
		int to = month11(year);
		// From this year's month 11 on, jd belongs to the window that ends with next year's month
		// 11.
		if (newMoonDay(to) <= jd) {
			from = to;
			to = month11(++year);
		}
		int i = 0;
		// i = 0 is month 11 itself.
		while (newMoonDay(from + i + 1) <= jd) {
			i++;
		}
		// A year of 12 months has no leap month: index 12 is then never reached.
		int leap = 12;
		// Thirteen new moons between two month-11 starts make thirteen months.
		if (to - from == 13) {
			// Each month's end sign is the next month's start sign, so each is computed once.
			int start = sign(newMoonDay(from + 1));
			for (leap = 1; leap < 12; leap++) {
				int end = sign(newMoonDay(from + leap + 1));
				// The sun is in the same sign at both ends, so it entered no new sign in month
				// leap.
				if (start == end)
					break;
				start = end;
			}
		}
		// Index 0 is month 11, 1 is month 12 and 2 is month 1. In 2023, leap = 4, so indexes 3 and
		// 4 are both numbered 2 and index 5 is 3.
		int month = (i < leap ? i : i - 1) + 10;
		month = month % 12 + 1;
		// Months numbered 11 and 12, leap ones included, belong to the lunar year before.
		return new int[] {newMoonDay(from + i), newMoonDay(from + i + 1), month,
			month >= 11 ? year - 1 : year, i == leap ? 1 : 0};
	}

	/**
	 * Number of the new moon that begins month 11 in December of the given solar year.
	 */
	private int month11(int year) {
		// Mean number of synodic months from new moon 0 to 31 December.
		int k = (int) Math.floor((LunarUtil.jdFromDate(31, 12, year) - 2451550.1) / 29.530588853);
		// A sign of 9 or more means the sun has already passed 270 degrees (the solstice) when day
		// k begins, so month 11 began one new moon earlier.
		return sign(newMoonDay(k)) >= 9 ? k - 1 : k;
	}

	/**
	 * The 30-degree sign (9 starts at 270 degrees) of the sun at the start of local day jd.
	 */
	private int sign(int jd) {
		// solarHour gives 15-degree sectors 0..23; halving pairs them into twelve 30-degree signs.
		return sun.solarHour(jd, TIME_ZONE_MINUTES) / 2;
	}

	/**
	 * Local day of new moon k, k = 0 being that of 6 January 2000 (Meeus, ch. 49).
	 */
	private static int newMoonDay(int k) {
		// t is in Julian centuries from the epoch of k = 0.
		double t = k / 1236.85;
		double e = 1 - 0.002516 * t;
		double m = Math.toRadians(2.5534 + 29.10535670 * k);
		double mp = Math.toRadians(201.5643 + 385.81693528 * k + 0.0107582 * t * t);
		double f = Math.toRadians(160.7108 + 390.67050284 * k - 0.0016118 * t * t);
		double omega = Math.toRadians(124.7746 - 1.56375588 * k);
		double jde = 2451550.09766 + 29.530588861 * k + 0.00015437 * t * t
				- 0.40720 * Math.sin(mp) + 0.17241 * e * Math.sin(m)
				+ 0.01608 * Math.sin(2 * mp) + 0.01039 * Math.sin(2 * f)
				+ 0.00739 * e * Math.sin(mp - m) - 0.00514 * e * Math.sin(mp + m)
				+ 0.00208 * e * e * Math.sin(2 * m) - 0.00111 * Math.sin(mp - 2 * f)
				- 0.00057 * Math.sin(mp + 2 * f) + 0.00056 * e * Math.sin(2 * mp + m)
				- 0.00042 * Math.sin(3 * mp) + 0.00042 * e * Math.sin(m + 2 * f)
				+ 0.00038 * e * Math.sin(m - 2 * f) - 0.00024 * e * Math.sin(2 * mp - m)
				- 0.00017 * Math.sin(omega);
		// Adding 0.5 moves the day boundary from noon to midnight; 7 / 24.0 moves it to local
		// UTC+7 time.
		return (int) Math.floor(jde + 0.5 + 7 / 24.0);
	}
}
