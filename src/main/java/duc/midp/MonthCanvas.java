/*
 * Draws one solar month as a grid of 42 cells, seven per row, beneath a month/year title and
 * weekday labels, with the selected day's lunar date on the last line. The selected day number
 * selectedDate is the shared state. Key and pointer handlers change it and pass it to
 * setSelectedDate, which reloads the cells through loadMonth when the solar month changes and then
 * scrolls via scrollToSelected. Sizes and the initial selection of today are set in layout on the
 * first paint, so getSelectedDate relies on a month having been loaded first.
 */
package duc.midp;

import duc.cal.LunarDate;
import duc.cal.LunarUtil;
import duc.cal.MonthCalculator;
import duc.cal.SolarMonthCalculator;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MonthCanvas extends Canvas {
	public static final String[] weekdayLabels = new String[]
			{"CN", "T2", "T3", "T4", "T5", "T6", "T7"};
	Amlich owner;
	/**
	 * initialMonth is zero-based as read from Calendar, while shownMonth is one-based. selectedDay
	 * is the day of month within the shown month.
	 */
	int initialMonth, todayDay;
	int todayYear, selectedDay, shownMonth;
	int shownYear, selectedDate;
	DayCell[] cells;
	int canvasWidth, canvasHeight;
	int cellWidth, rowHeight;
	int gridX, gridY, arrowWidth, visibleRows;
	/**
	 * firstWeekdayOffset is the cell index of day 1, from 0 to 6. firstVisibleCell is the first
	 * cell drawn and is always a multiple of 7.
	 */
	int firstWeekdayOffset, firstVisibleCell;
	Font normalFont, boldFont;
	boolean initialized = false;
	MonthCalculator calculator = new SolarMonthCalculator();
	LunarDate[] monthDays;
	
	public MonthCanvas (Amlich parent) {
		owner = parent;
		cells = new DayCell[42];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new DayCell();
		}
		Calendar c = Calendar.getInstance();
		todayDay = c.get(Calendar.DAY_OF_MONTH);
		initialMonth = c.get(Calendar.MONTH);
		todayYear = c.get(Calendar.YEAR);
	}
	
	/**
	 * The month reload is skipped when the new date stays in the shown month. shownMonth starts at
	 * 0, so the first call always loads.
	 */
	public void setSelectedDate(int newDate) {
		selectedDate = newDate;
		int[] solarDate = LunarUtil.jdToDate(selectedDate);
		selectedDay = solarDate[0];
		if (shownMonth != solarDate[1] || shownYear != solarDate[2]) 
			loadMonth(solarDate[1], solarDate[2]);
		scrollToSelected();
	}
	
	/**
	 * Maps day of month to its cell: with offset 3, day 1 is cell 3 and day 10 is cell 12.
	 */
	public LunarDate getSelectedDate() {
		return cells[firstWeekdayOffset + selectedDay - 1].getLunarDate();
	}
	
	private void loadMonth(int solarMonth, int solarYear) {
		shownMonth = solarMonth;
		shownYear = solarYear;
		monthDays = calculator.getMonthDays(solarMonth, solarYear);
		// An empty result leaves the cells and offset unchanged.
		if (monthDays.length <= 0) 
			return;
		// Day numbers rise by one per day, so (jd + 1) % 7 cycles 0 to 6 through the week and
		// serves as the column of day 1, in the order of weekdayLabels.
		firstWeekdayOffset = (monthDays[0].getJd() + 1) % 7;
		// Clearing first keeps a shorter month from showing the previous month's trailing days.
		for (int i = 0; i < cells.length; i++) {
			cells[i].clear();
		}
		for (int i = 0; i < monthDays.length; i++) {
			cells[firstWeekdayOffset + i].setLunarDate(monthDays[i]);
			cells[i + firstWeekdayOffset].setDayNumber(i + 1);
		}
	}
	
	private void layout() {
		
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		
		Font smallFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		// try to use medium font, if possible
		normalFont = smallFont;
		// Nine rows: the title, the weekday labels, up to six grid rows and the info line.
		if (9 * mediumFont.getHeight() <= canvasHeight) {
			normalFont = mediumFont;
		}
		boldFont = Font.getFont(normalFont.getFace(), Font.STYLE_BOLD,
				normalFont.getSize());
		arrowWidth = boldFont.stringWidth("<") * 3;	
		cellWidth = canvasWidth / 7;
		rowHeight = normalFont.getHeight() + 1;
		// try to show the whole month to fill canvas height
		visibleRows = (canvasHeight / rowHeight) - 3;
		if (visibleRows > 6) visibleRows = 6;

		// Runs after visibleRows is known, because setSelectedDate scrolls. The month is made
		// one-based for jdFromDate.
		setSelectedDate(LunarUtil.jdFromDate(todayDay, initialMonth + 1, todayYear));		
		initialized = true;
	}
	
	/**
	 * With fewer than six rows, this scrolls only when the selected day leaves the view, then
	 * centers its row within bounds. Example: visibleRows 3, offset 2 and day 20 give cell 21, row
	 * 3, and firstVisibleCell 7 * min(max(0, 2), 3) = 14.
	 */
	private void scrollToSelected() {
		if (visibleRows >= 6) {
			firstVisibleCell = 0;
			return;
		}
		/* keep selected date in the middle, except for the first 
		   & last row of month */
		int firstVisibleDay = firstVisibleCell - firstWeekdayOffset + 1;
		if (firstVisibleDay <= selectedDay
			&& selectedDay < firstVisibleDay + 7 * visibleRows) {
			// do nothing, selected day already in view
		} else {
			int selectedCell = firstWeekdayOffset + selectedDay - 1;
			int selectedRow = selectedCell / 7;
			firstVisibleCell = 7 * Math.min(
					Math.max(0, selectedRow - visibleRows / 2),
				6 - visibleRows);
		}
	}
	
	protected void paint(Graphics g) {
		// Layout needs the canvas size and fonts, so it runs lazily on the first paint.
		if (!initialized) layout();

		// erase frame
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		g.setColor(0);
		g.setFont(boldFont);
		int currentY = 1;
		g.drawString(shownMonth + "/" + shownYear, canvasWidth/2,
				currentY, Graphics.TOP | Graphics.HCENTER);
		
		// draw big arrows
		if (hasPointerEvents()) {
			g.setColor(0x0000FF);
			g.drawString("<<", canvasWidth/8, currentY, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString("<", canvasWidth/4, currentY, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString(">", canvasWidth - canvasWidth/4, currentY, 
					Graphics.TOP | Graphics.HCENTER);
			g.drawString(">>", canvasWidth - canvasWidth/8, currentY,
					Graphics.TOP | Graphics.HCENTER);
			g.setColor(0);
		}
		g.setFont(normalFont);		
		
		// draw weekday labels
		currentY += rowHeight;
		// Centers the grid in the pixels lost to integer division: width 130 with cellWidth 18
		// leaves 4, so gridX is 2.
		gridX = (canvasWidth - 7 * cellWidth) / 2;
		gridY = currentY + rowHeight;
		int currentX = gridX;
		for (int i = 0; i < 7; i++) {
			g.drawString(weekdayLabels[i], currentX + cellWidth/2, currentY,
					Graphics.TOP | Graphics.HCENTER);
			currentX = (currentX + cellWidth) % canvasWidth;
		}
		
		// draw day numbers
		for (int i = firstVisibleCell; 
            i < firstVisibleCell + 7 * visibleRows; i++) {
            if (i % 7 == 0) {
            	currentX = gridX;
            	currentY += rowHeight;
            }
            String dayNumberString = "";
            int dayNumber = cells[i].getDayNumber();
            LunarDate date = cells[i].getLunarDate();
    		// Padding cells hold -1, so comparing the day of month alone cannot match outside the
    		// month.
    		boolean selected = dayNumber == selectedDay;
    		// Lunar first days are underlined in red.
    		boolean holiday = date != null && date.getDay() == 1;
    		// cells outside the month have no day number
    		if (dayNumber > 0) {
    	        dayNumberString = dayNumber + "";
                if (holiday) {
                    g.setColor(0xFF0000);  // red
                    g.drawLine(currentX, currentY + rowHeight - 2,
                    		currentX + cellWidth - 2, 
                    		currentY + rowHeight - 2);
                }
                g.drawString(dayNumberString, currentX + cellWidth/2,
                		currentY, Graphics.TOP | Graphics.HCENTER);
                if (selected) { 
                    g.setColor(0xFF00FF);  // magenta
                    g.drawRect(currentX - 1, currentY - 1, cellWidth - 1,
                    		rowHeight - 1);
                }
                g.setColor(0);
            }
            currentX = (currentX + cellWidth) % canvasWidth;
		}
		
		currentY += rowHeight;
		currentX = gridX;
		
		// draw text explanation
		if (currentY + rowHeight/4 < canvasHeight - rowHeight)
			currentY += rowHeight / 4;
		LunarDate selectedLunarDate = 
				cells[firstWeekdayOffset + selectedDay - 1].getLunarDate();
		String leapMark = selectedLunarDate.isLeap() ? " N" : "";
		
		g.drawString(selectedDay + "/" + shownMonth + ": "
				+ selectedLunarDate.getDay() + "/" + selectedLunarDate.getMonth() + leapMark
				+ " " + LunarUtil.getYearName(selectedLunarDate.getYear()),
		        currentX, currentY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Game actions are checked first, and number keys only when getGameAction returns 0. Each move
	 * changes selectedDate by a fixed count of days, so 30 and 365 only approximate a month and a
	 * year; for example, 31 January plus 30 lands on 2 March in a common year.
	 */
	protected void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.FIRE) {
			owner.showDateForm();
			return;
		} else if (gameAction != 0) {
            if (gameAction == Canvas.RIGHT) {
                selectedDate = selectedDate + 1;
            } else if (gameAction == Canvas.LEFT) {
            	selectedDate = selectedDate - 1;
            } else if (gameAction == Canvas.UP) {
            	selectedDate = selectedDate - 7;
            } else if (gameAction == Canvas.DOWN) {
            	selectedDate = selectedDate + 7;
            } else if (gameAction == Canvas.GAME_A) {
                selectedDate = selectedDate - 30;
            } else if (gameAction == Canvas.GAME_B) {
            	selectedDate = selectedDate + 30;
            } else if (gameAction == Canvas.GAME_C) {
                selectedDate = selectedDate - 365;
            } else if (gameAction == Canvas.GAME_D) {
            	selectedDate = selectedDate + 365;
            }
            setSelectedDate(selectedDate);
            repaint();
            return;
        }
		switch (keyCode) {
		case Canvas.KEY_NUM7:     // jump 1 year backward
			selectedDate = selectedDate - 365;
			break;
		case Canvas.KEY_NUM9:     // jump 1 year forward
			selectedDate = selectedDate + 365;
			break;
		case Canvas.KEY_NUM1:     // jump 30 days backward
			selectedDate = selectedDate - 30;
			break;
		case Canvas.KEY_NUM3:     // jump 30 days forward
			selectedDate = selectedDate + 30;
			break;
		case Canvas.KEY_NUM0:       // help
			owner.showAbout();
			return;
		default:
			return;
		}
		setSelectedDate(selectedDate);
		repaint();
	}
	
	/**
	 * Holding a direction takes bigger steps, 30 days sideways and 365 vertically. Holding fire
	 * shows help instead of the date form, and other game actions still reload and repaint an
	 * unchanged date.
	 */
	protected void keyRepeated(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.FIRE) {
			owner.showAbout();
			return;
		} else if (gameAction != 0) {
            if (gameAction == Canvas.RIGHT) {
            	selectedDate = selectedDate + 30;
            } else if (gameAction == Canvas.LEFT) {
            	selectedDate = selectedDate - 30;
            } else if (gameAction == Canvas.UP) {
            	selectedDate = selectedDate - 365;
            } else if (gameAction == Canvas.DOWN) {
            	selectedDate = selectedDate + 365;
            }
            setSelectedDate(selectedDate);
            repaint();
		}
	}
	
	/**
	 * Key names come from the device's mapping of each game action, so the text varies by handset.
	 */
	String buildHelpText() {
		StringBuffer sb = new StringBuffer();
		sb.append("Di chuyển bằng phím:");
		sb.append("\n1 ngày: ").append(getKeyName(getKeyCode(Canvas.LEFT)));
		sb.append(" và ").append(getKeyName(getKeyCode(Canvas.RIGHT)));
		sb.append("\n7 tuần: ").append(getKeyName(getKeyCode(Canvas.UP)));
		sb.append(" và ").append(getKeyName(getKeyCode(Canvas.DOWN)));		
		sb.append("\n1 tháng: ").append(getKeyName(getKeyCode(Canvas.GAME_A)));
		sb.append(" và ").append(getKeyName(getKeyCode(Canvas.GAME_B)));
		sb.append("\n1 năm: ").append(getKeyName(getKeyCode(Canvas.GAME_C)));
		sb.append(" và ").append(getKeyName(getKeyCode(Canvas.GAME_D)));
		sb.append("\nXem ngày đang chọn: ").append(getKeyName(getKeyCode(Canvas.FIRE)));
		sb.append("\nXem hướng dẫn: ").append(getKeyName(Canvas.KEY_NUM0));
		return sb.toString();
	}
	
	/**
	 * Splits the screen by y into the arrow row, the weekday row and the grid. Taps below the
	 * visible rows are ignored.
	 */
	protected void pointerPressed(int x, int y) {
		if (y < gridY - rowHeight) {
			// controls area
			int newSelectedDate = selectedDate;
			// Each arrow's hit zone is arrowWidth wide, centered on the x where paint draws that
			// arrow.
			if (x >= canvasWidth/8 - arrowWidth/2 
				&& x <= canvasWidth/8 + arrowWidth/2) {
				// go back 12 months
				newSelectedDate -= 365;
			} else if (x >= canvasWidth/4 - arrowWidth/2
				&& x <= canvasWidth/4 + arrowWidth/2) {
				// go back a month
				newSelectedDate -= 30;
			} else if (x >= canvasWidth - canvasWidth/4 - arrowWidth/2
				&& x <= canvasWidth - canvasWidth/4 + arrowWidth/2) {
				// go forward a month
				newSelectedDate += 30;
			} else if (x >= canvasWidth - canvasWidth/8 - arrowWidth/2
				&& x <= canvasWidth - canvasWidth/8 + arrowWidth/2) {
				// go forward 12 months
				newSelectedDate += 365;
			}
			if (newSelectedDate != selectedDate) {
				setSelectedDate(newSelectedDate);
				repaint();
			}
			return;
		} else if (y < gridY && y > gridY - rowHeight) {
			// weekday labels row: show help
			owner.showAbout();
			return;
		} else if (y > gridY + visibleRows * rowHeight) {
			// below month grid, do nothing
			return;
		}
		// Assumes the title and label rows take exactly two rows: with rowHeight 16, gridY is 33,
		// and y 50 gives 3 - 2 = 1, the second visible row.
		int row = (y / rowHeight) - 2;
		int col = (x - (canvasWidth - 7 * cellWidth)/2) / cellWidth;
		// Clamping maps taps in the side margins to the edge columns.
		if (col < 0) col = 0;
		if (col > 6) col = 6;
		int cellIndex = firstVisibleCell + 7 * row + col;
		if (cellIndex < 0 || cellIndex >= cells.length) return;
		DayCell cell = cells[cellIndex];
		// Padding cells have no date and ignore taps.
		if (cell.getLunarDate() == null) return;
		int selectedDate = cell.getLunarDate().getJd();
		// A second tap on the selected day opens the date form.
		if (selectedDate == this.selectedDate) {
			owner.showDateForm();
		}
		else {
			setSelectedDate(selectedDate);
			repaint();
		}
	}
}
