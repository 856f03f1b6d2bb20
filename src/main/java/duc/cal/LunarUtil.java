package duc.cal;

/**
 * Julian day numbers of Gregorian dates, and the names the calendar gives to a day: can chi,
 * good hours and stars.
 */
public class LunarUtil {
	private static final String[] CAN = {"Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân", "Nhâm",
		"Quý"};
	private static final String[] CHI = {"Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân",
		"Dậu", "Tuất", "Hợi"};
	/** The 28 stars, one a day; day 2451545 (1/1/2000) has Vị. */
	private static final String[] STARS = {"Giác", "Cang", "Đê", "Phòng", "Tâm", "Vĩ", "Cơ", "Đẩu", "Ngưu",
		"Nữ", "Hư", "Nguy", "Thất", "Bích", "Khuê", "Lâu", "Vị", "Mão", "Tất", "Chủy", "Sâm",
		"Tỉnh", "Quỷ", "Liễu", "Tinh", "Trương", "Dực", "Chẩn"};
	/** The twelve stars, following the day's chi from Thanh Long. */
	private static final String[] LUCKY_STARS = {"Thanh Long", "Minh Đường", "Thiên Hình", "Chu Tước",
		"Kim Quỹ", "Kim Đường", "Bạch Hổ", "Ngọc Đường", "Thiên Lao", "Huyền Vũ", "Tư Mệnh",
		"Câu Trận"};
	/**
	 * Good hours of Tý and Ngọ days, one mark per hour from Tý; each next pair of chi moves the
	 * marks two hours on.
	 */
	private static final String GOOD_HOURS = "110100101100";

	/**
	 * Julian day number of a Gregorian date, month 1..12.
	 */
	public static int jdFromDate(int day, int month, int year) {
		// a is 1 for January and February. They count as months 11 and 12 of the year before, so a
		// leap day falls at the end of the counted year.
		int a = (14 - month) / 12;
		int y = year + 4800 - a;
		int m = month + 12 * a - 3;
		// (153 * m + 2) / 5 is the number of days from 1 March to the start of month m; for
		// February, m = 11 gives 337.
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}

	/**
	 * Gregorian date of a Julian day number, as {day, month 1..12, year}.
	 */
	public static int[] jdToDate(int jd) {
		int a = jd + 32044;
		int b = (4 * a + 3) / 146097;
		int c = a - 146097 * b / 4;
		int d = (4 * c + 3) / 1461;
		int e = c - 1461 * d / 4;
		int m = (5 * e + 2) / 153;
		// m counts from March as 0; m / 10 is 1 only for January and February, which turns them
		// back to months 1 and 2 of the next year.
		return new int[] {e - (153 * m + 2) / 5 + 1, m + 3 - 12 * (m / 10),
			100 * b + d - 4800 + m / 10};
	}

	static String canChi(int can, int chi) {
		// Both arguments must be non-negative: Java's % keeps the sign, and a negative index
		// throws.
		return CAN[can % 10] + " " + CHI[chi % 12];
	}

	public static String getYearName(int lunarYear) {
		// For 2026, (2032 % 10, 2034 % 12) = (2, 6) gives Bính Ngọ.
		return canChi(lunarYear + 6, lunarYear + 8);
	}

	/**
	 * The day's hour Tý, whose can is twice the day's can.
	 */
	public static String getFirstHourName(int jd) {
		// The can index can reach 18; canChi reduces it mod 10. For jd 2461089, 2 * 8 = 16 gives
		// Canh.
		return canChi(2 * ((jd + 9) % 10), 0);
	}

	public static String getGoodHours(int jd, String separator) {
		// Day chi 10 (jd 2461089) gives shift 2 * 4 = 8, so hour Dần reads mark 6.
		int shift = 2 * ((jd + 1) % 12 % 6);
		StringBuffer sb = new StringBuffer();
		for (int hour = 0; hour < 12; hour++) {
			// Adding 12 keeps the index non-negative before the %.
			if (GOOD_HOURS.charAt((hour + 12 - shift) % 12) == '1') {
				if (sb.length() > 0) sb.append(separator);
				sb.append(CHI[hour]);
			}
		}
		return sb.toString();
	}

	public static String getStarName(int jd) {
		return STARS[(jd + 11) % 28];
	}

	/**
	 * Thanh Long falls on Tý days in lunar months 1 and 7, and two chi later in each next month.
	 */
	public static String getLuckyStar(LunarDate date) {
		// A leap month uses the number it repeats, so it shares that month's Thanh Long day.
		int thanhLong = 2 * ((date.getMonth() - 1) % 6);
		// For jd 2461089 in month 1: chi 10 minus 0 gives Tư Mệnh.
		return LUCKY_STARS[((date.getJd() + 1) % 12 - thanhLong + 12) % 12];
	}
}
