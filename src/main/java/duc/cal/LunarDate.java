package duc.cal;

/**
 * One day of the lunar calendar. The lunar year is numbered by the solar year in which its month
 * 1 begins.
 */
public class LunarDate {
	private int day, month, year, jd;
	private boolean leap;

	LunarDate(int day, int month, int year, boolean leap, int jd) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.leap = leap;
		this.jd = jd;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public boolean isLeap() {
		return leap;
	}

	public int getJd() {
		return jd;
	}

	/**
	 * The can chi of the day, of the month and of the year, in that order.
	 */
	public String[] getCanChi() {
		// A leap month shares the month can chi of the number it repeats. For 17/2/2026 (jd
		// 2461089, month 1 of 2026) this gives day Nhâm Tuất and month Canh Dần.
		return new String[] {
			LunarUtil.canChi(jd + 9, jd + 1),
			LunarUtil.canChi(12 * year + month + 3, month + 1),
			LunarUtil.getYearName(year)
		};
	}
}
