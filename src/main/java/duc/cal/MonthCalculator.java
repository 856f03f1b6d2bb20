package duc.cal;

/**
 * Gives the lunar dates of a solar month.
 */
public interface MonthCalculator {
	/**
	 * One date for each day of the solar month (1..12) of the given year, day d at index d - 1.
	 */
	LunarDate[] getMonthDays(int solarMonth, int solarYear);
}
