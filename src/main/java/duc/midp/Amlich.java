/*
 * Runs the lunar calendar MIDlet and switches among three screens: a help form that doubles as a
 * splash, the MonthCanvas grid, and a date form holding a DateField and a text summary. The canvas
 * owns the selected date. The date form reads it when shown and writes it back through
 * setSelectedDate whenever the DateField changes, then describes the canvas's lunar date for that
 * day. Commands on the canvas and forms route through commandAction to the show methods, and the
 * canvas also calls showAbout and showDateForm directly.
 */
package duc.midp;

import duc.cal.LunarDate;
import duc.cal.LunarUtil;
import astro.math.SolarPosition;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Amlich extends MIDlet implements CommandListener, ItemStateListener {
	private Display display;
	private Form helpForm, dateForm;
	private DateField dateField;
	private StringItem infoItem;
	private MonthCanvas monthView;
	private Command exitCommand;
	private Command helpCommand;
	private Command okCommand;
	private Command viewCommand;
	/**
	 * Used only by describeDay, whose result indexes solarTerms.
	 */
	private SolarPosition solarTermCalc;

	/**
	 * Twenty-four names indexed by SolarPosition.solarHour in describeDay, so that call must
	 * return 0 to 23 or the lookup throws.
	 */
	public static final String[] solarTerms =
		{"Xuân phân", "Thanh minh", "Cốc vũ", "Lập hạ", "Tiểu mãn", "Mang chủng",
        "Hạ chí", "Tiểu thử", "Đại thử", "Lập thu", "Xử thử", "Bạch lộ",
        "Thu phân", "Hàn lộ", "Sương giáng", "Lập đông", "Tiểu tuyết", "Đại tuyết",
        "Đông chí", "Tiểu hàn", "Đại hàn", "Lập xuân", "Vũ Thủy", "Kinh trập"
    };

	/**
	 * Builds every screen up front. monthView must exist before its key help text is appended to
	 * helpForm. okCommand is shared by both forms, so either one returns to the month view.
	 */
	public Amlich () {
		display = Display.getDisplay(this);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		viewCommand = new Command("View current", Command.SCREEN, 2);
		helpCommand = new Command("Help", Command.HELP, 3);
		okCommand = new Command("OK", Command.BACK, 4);
		helpForm = new Form("Lunar Calendar");
		helpForm.append("Âm lịch VN v1.5\n(c) 2003\nTrần Văn An\nhttp://calendar.example");
		helpForm.addCommand(okCommand);
		helpForm.setCommandListener(this);
		
		monthView = new MonthCanvas(this);
		monthView.addCommand(exitCommand);
		monthView.addCommand(viewCommand);
		monthView.addCommand(helpCommand);
		monthView.setCommandListener(this);
		helpForm.append("\n" + monthView.buildHelpText());
		
		infoItem = new StringItem(null, "");
		dateField = new DateField(null, DateField.DATE);
		dateForm = new Form("Lunar Calendar 1.5");
		dateForm.append(dateField);
		dateForm.append(infoItem);
		dateForm.addCommand(okCommand);
		dateForm.setCommandListener(this);
		dateForm.setItemStateListener(this);
		solarTermCalc = new SolarPosition();
	}

	protected void pauseApp() {
	}

	protected void startApp() throws MIDletStateChangeException {
		try {
			showAbout();
			// The help form stays up as a splash for one second before the month view. A timer
			// waits, so that startApp returns and the form gets painted.
			new Timer().schedule(new TimerTask() {
				public void run() {
					showMonthView();
				}
			}, 1000L);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable s) {
		if (c == helpCommand) {
			showAbout();
		} else if (c == okCommand) {
			showMonthView();
		} else if (c == viewCommand) {
			showDateForm();
		}
		else if (c == exitCommand) {
			destroyApp(false);
			notifyDestroyed();
		}
	}
		
	/**
	 * Only DateField edits matter. Calendar.MONTH is zero-based, hence the +1 before the day
	 * number is computed. The text is built from the canvas cell after setSelectedDate has loaded
	 * that month.
	 */
	public void itemStateChanged(Item item) {
		if (item == dateField) {
			Calendar c = Calendar.getInstance();
			c.setTime(dateField.getDate());
			int day = c.get(Calendar.DAY_OF_MONTH);
			int month = c.get(Calendar.MONTH) + 1;
			int year = c.get(Calendar.YEAR);
			int selectedDate = LunarUtil.jdFromDate(day, month, year);
			monthView.setSelectedDate(selectedDate);
			infoItem.setText(describeDay(monthView.getSelectedDate()));
		}		
	}
	
	/**
	 * Inverse of itemStateChanged: jdToDate yields day, month and year in that order, and the
	 * month goes back to zero-based for Calendar.
	 */
	void showDateForm() {
		
		LunarDate date = monthView.getSelectedDate();
		int[] solarDate = LunarUtil.jdToDate(date.getJd());
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, solarDate[0]);
		c.set(Calendar.MONTH, solarDate[1] - 1);
		c.set(Calendar.YEAR, solarDate[2]);
		dateField.setDate(c.getTime());
		infoItem.setText(describeDay(date));
		display.setCurrent(dateForm);
	}
	
	void showAbout() {
		display.setCurrent(helpForm);
	}
	
	void showMonthView() {
		display.setCurrent(monthView);
	}
	
	/**
	 * Builds the multi-line summary from LunarDate and the LunarUtil helpers keyed by its day
	 * number. canChi element 2 follows the lunar day/month, and elements 0 and 1 go under the day
	 * and month labels.
	 */
	private String describeDay(LunarDate date) {
		StringBuffer sb = new StringBuffer();
		String[] canChi = date.getCanChi();
		sb.append("ÂL: ").append(date.getDay()).append("/").append(date.getMonth());
		sb.append(" ").append(canChi[2]);
		sb.append("\nNgày ").append(canChi[0]);		
		sb.append("\nTháng ").append(canChi[1]);
		sb.append("\nGiờ đầu ngày: ").append(LunarUtil.getFirstHourName(date.getJd()));
		
		sb.append("\nTiết: ").append(solarTerms[solarTermCalc.solarHour(date.getJd() + 1, 420)]);
		String goodHours = LunarUtil.getGoodHours(date.getJd(), " ");
		sb.append("\nGiờ Hoàng Đạo: ").append(goodHours);
		sb.append("\nSao: ").append(LunarUtil.getStarName(date.getJd()));
		sb.append("\nSao Hoàng Đạo: ").append(LunarUtil.getLuckyStar(date));
		return sb.toString();
	}
}
