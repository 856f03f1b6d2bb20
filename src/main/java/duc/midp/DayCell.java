/*
 * Holds one grid slot of the month view: the day-of-month number and its LunarDate, which clear
 * resets to -1 and null for padding slots.
 */
package duc.midp;

import duc.cal.LunarDate;

public class DayCell {
	private int dayNumber;
	private LunarDate lunarDate;
	
	public int getDayNumber() {
		return dayNumber;
	}
	
	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}
	
	public LunarDate getLunarDate() {
		return lunarDate;
	}
	
	public void setLunarDate(LunarDate lunarDate) {
		this.lunarDate = lunarDate;
	}

	void clear() {
		lunarDate = null;
		dayNumber = -1;		
	}
}
