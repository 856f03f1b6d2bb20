/*
 * Drives the Lunar Calendar MIDlet in MicroEmulator and checks what it shows: the help screen and
 * first month at start, the grid layout through a recording Graphics, moves by keys and taps, and
 * the day details Form. All tests share a single running MIDlet and its canvas through static
 * fields, so each test either selects a date first or relies on the one the test before it left.
 * Every action goes through run(), which waits for the event thread to finish before the test
 * reads the screen.
 */
package duc.midp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import duc.cal.LunarUtil;

import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * What the MIDlet does in MicroEmulator's headless mode. Keys, taps and commands are handed in
 * on the event thread, as the phone does. Exit ends the MIDlet, so its test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AmlichTest {
	/**
	 * Set once in start() and shared by every test.
	 */
	static Amlich midlet;
	static Display display;
	static Displayable splash;
	static MonthCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		// The system class loader lets the cast on the next line work, because the MIDlet's class
		// is then the same one the test sees.
		Headless.main(new String[] {"--usesystemclassloader", "duc.midp.Amlich"});
		midlet = (Amlich) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		// The first screen shown after launch, which test1 expects to be the help Form.
		splash = run(() -> {});
		for (int i = 0; i < 50 && !(run(() -> {}) instanceof MonthCanvas); i++) {
			Thread.sleep(100);
		}
		canvas = (MonthCanvas) display.getCurrent();
	}

	/** Graphics that writes down each string, line and box that a paint draws. */
	static class Recorder extends Graphics {
		int color;
		/**
		 * Starts with a newline, so at() can match the first entry as "\n" + text + " " just like
		 * any other.
		 */
		StringBuffer log = new StringBuffer("\n");

		public void setColor(int rgb) {
			color = rgb;
		}

		/**
		 * Font and filled areas are not recorded. Only the colour is kept, so it can be logged
		 * with the next line, box or string.
		 */
		public void setFont(Font font) {
		}

		public void fillRect(int x, int y, int width, int height) {
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			// Logs only the starting x and the colour, which is all test2 compares.
			log.append("line " + x1 + " " + Integer.toHexString(color) + "\n");
		}

		public void drawRect(int x, int y, int width, int height) {
			log.append("box " + x + " " + Integer.toHexString(color) + "\n");
		}

		public void drawString(String s, int x, int y, int anchor) {
			log.append(s + " " + x + " " + y + " " + Integer.toHexString(color) + "\n");
		}

		/** {x, y} where the text was drawn. */
		int[] at(String s) {
			// The leading newline and trailing space keep at("2") from matching "22" or "2/..."
			// entries. Only the first entry with that text counts.
			int i = log.toString().indexOf("\n" + s + " ");
			assertTrue(s + " drawn", i >= 0);
			// Skips the newline, the text and its space, so parts[0] is x and parts[1] is y.
			String[] parts = log.toString().substring(i + s.length() + 2).split(" ");
			return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
		}
	}

	/** Runs the action on the event thread and gives the screen shown once it has settled. */
	static Displayable run(Runnable action) throws Exception {
		// A one-element array, because the lambda cannot assign a captured local variable.
		Throwable[] failure = {null};
		// The empty second step is queued after anything the action itself passed to callSerially,
		// so waiting for it lets that follow-on work finish too.
		for (Runnable step : new Runnable[] {action, () -> {}}) {
			CountDownLatch done = new CountDownLatch(1);
			display.callSerially(() -> {
				try {
					step.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				done.countDown();
			});
			// Blocks the test thread until the event thread has run the step.
			done.await();
		}
		// Rethrows on the test thread, because a throw on the event thread would not fail the
		// test.
		if (failure[0] != null) throw new AssertionError(failure[0]);
		return display.getCurrent();
	}

	static Recorder paint() throws Exception {
		Recorder g = new Recorder();
		run(() -> canvas.paint(g));
		return g;
	}

	static void select(int day, int month, int year) throws Exception {
		run(() -> {
			// setCurrent brings the canvas back if a Form or help screen was showing.
			canvas.setSelectedDate(LunarUtil.jdFromDate(day, month, year));
			display.setCurrent(canvas);
		});
	}

	static String selected() {
		int[] date = LunarUtil.jdToDate(canvas.getSelectedDate().getJd());
		return date[0] + "/" + date[1] + "/" + date[2];
	}

	static void key(int gameAction, String expected) throws Exception {
		// getKeyCode turns the game action into this device's key code, as a real key press would
		// send.
		run(() -> canvas.keyPressed(canvas.getKeyCode(gameAction)));
		assertEquals(expected, selected());
	}

	static Displayable tap(int[] at) throws Exception {
		return run(() -> canvas.pointerPressed(at[0], at[1] + 2));
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** The command of the shown screen with this label, as the phone's menu lists it. */
	static Command command(String label) {
		// The commands of the screen now shown, as CommandUI wrappers in a raw Vector.
		Vector commands = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		throw new AssertionError("no command " + label);
	}

	static Displayable choose(String label) throws Exception {
		Command c = command(label);
		// Delivered on the event thread against the current screen, as a menu pick would be.
		return run(() -> access().commandAction(c, display.getCurrent()));
	}

	static String details() {
		// Item 0 of the details Form is its DateField, and item 1 holds the text.
		return ((StringItem) ((Form) display.getCurrent()).get(1)).getText();
	}

	@Test
	public void test1StartShowsHelpThenTodaysMonth() throws Exception {
		assertEquals("Lunar Calendar", splash.getTitle());
		String help = ((StringItem) ((Form) splash).get(1)).getText();
		assertTrue(help, help.indexOf("1 ngày: LEFT và RIGHT") >= 0);
		Calendar today = Calendar.getInstance();
		String dayMonth = today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1);
		// The default selection is the system's today, so the expected text is built from Calendar
		// rather than fixed.
		assertTrue(paint().log.toString().indexOf("\n" + dayMonth + ": ") >= 0);
		assertEquals(dayMonth + "/" + today.get(Calendar.YEAR), selected());
	}

	@Test
	public void test2MonthViewLaysOutMarchOf2023() throws Exception {
		select(22, 3, 2023);
		Recorder g = paint();
		String log = g.log.toString();
		assertTrue(log, log.indexOf("\n3/2023 ") >= 0);
		// 1/3/2023 is a Wednesday (T4), and 22/3 begins the leap month 2 of Quý Mão.
		assertEquals(g.at("T4")[0], g.at("1")[0]);
		// 22/3/2023 shares the Wednesday column with the 1st because 21 days apart is whole weeks.
		assertEquals(g.at("T4")[0], g.at("22")[0]);
		assertTrue(g.at("CN")[0] < g.at("T2")[0] && g.at("T6")[0] < g.at("T7")[0]);
		int cellWidth = g.at("T5")[0] - g.at("T4")[0];
		// Exactly one red line is drawn, just before "22", at the day's x minus half a cell width.
		assertTrue(log, log.indexOf("\nline " + (g.at("22")[0] - cellWidth / 2) + " ff0000\n22 ") >= 0);
		// The first and last "line" entries are the same, so a single line was drawn.
		assertEquals(log.indexOf("\nline "), log.lastIndexOf("\nline "));
		assertTrue(log, log.indexOf(" ff0000\nbox ") >= 0);
		assertTrue(log, log.indexOf("\n22/3: 1/2 N Quý Mão ") >= 0);
	}

	@Test
	public void test3KeysMoveTheSelection() throws Exception {
		select(31, 12, 2025);
		// RIGHT/LEFT move one day, DOWN/UP seven, GAME_B/A thirty (31/12/2025 + 30 = 30/1/2026),
		// and GAME_D/C a year. Each pair undoes the other.
		key(Canvas.RIGHT, "1/1/2026");
		key(Canvas.LEFT, "31/12/2025");
		key(Canvas.DOWN, "7/1/2026");
		key(Canvas.UP, "31/12/2025");
		key(Canvas.GAME_B, "30/1/2026");
		key(Canvas.GAME_A, "31/12/2025");
		key(Canvas.GAME_D, "31/12/2026");
		key(Canvas.GAME_C, "31/12/2025");
		run(() -> {
			canvas.keyPressed(Canvas.KEY_NUM3);
			canvas.keyPressed(Canvas.KEY_NUM9);
		});
		assertEquals("30/1/2027", selected());
		run(() -> {
			canvas.keyPressed(Canvas.KEY_NUM7);
			canvas.keyPressed(Canvas.KEY_NUM1);
			// Repeated keys move the selection just as presses do.
			canvas.keyRepeated(canvas.getKeyCode(Canvas.LEFT));
			canvas.keyRepeated(canvas.getKeyCode(Canvas.UP));
		});
		assertEquals("1/12/2024", selected());
		// Key 0 opens the screen titled Lunar Calendar.
		assertEquals("Lunar Calendar", run(() -> canvas.keyPressed(Canvas.KEY_NUM0)).getTitle());
		// Brings the canvas back over that screen before FIRE is tried.
		select(15, 5, 2026);
		assertEquals("Lunar Calendar", run(() -> canvas.keyRepeated(canvas.getKeyCode(Canvas.FIRE))).getTitle());
		select(30, 1, 2027);
		run(() -> canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE)));
		// 30/1/2027 comes before Tết 2027, so the lunar year is still Bính Ngọ.
		assertTrue(details(), details().startsWith("ÂL: 23/12 Bính Ngọ"));
	}

	@Test
	public void test4TapsOnArrowsAndDays() throws Exception {
		select(15, 6, 2026);
		Recorder g = paint();
		int titleY = g.at("6/2026")[1];
		tap(new int[] {g.at("<<")[0], titleY});
		assertEquals("15/6/2025", selected());
		tap(new int[] {g.at(">>")[0], titleY});
		assertEquals("15/6/2026", selected());
		tap(new int[] {g.at("<")[0], titleY});
		// "<" steps back thirty days: 15/6 - 30 = 16/5.
		assertEquals("16/5/2026", selected());
		tap(new int[] {g.at(">")[0], titleY});
		assertEquals("15/6/2026", selected());
		// June 2026 ends on a Tuesday: the cell beside the 30th is empty.
		assertSame(canvas, tap(new int[] {g.at("T4")[0], g.at("30")[1]}));
		assertEquals("15/6/2026", selected());
		// The first tap on a day only selects it. A tap on the day already selected (593) opens
		// its details Form.
		assertSame(canvas, tap(g.at("20")));
		assertEquals("20/6/2026", selected());
		assertTrue(tap(g.at("20")) instanceof Form);
		// The Form opened by the tap before is replaced by the canvas again.
		select(20, 6, 2026);
		assertEquals("Lunar Calendar", tap(g.at("CN")).getTitle());
	}

	@Test
	public void test5DayDetailsOfTet2026() throws Exception {
		select(17, 2, 2026);
		Form form = (Form) choose("View current");
		Calendar c = Calendar.getInstance();
		c.setTime(((DateField) form.get(0)).getDate());
		assertEquals(17, c.get(Calendar.DAY_OF_MONTH));
		// The lines give the lunar date, the day's, month's and first hour's can chi, the solar
		// term, good hours, the day star and the lucky star.
		assertEquals("ÂL: 1/1 Bính Ngọ\nNgày Nhâm Tuất\nTháng Canh Dần\nGiờ đầu ngày: Canh Tý"
				+ "\nTiết: Lập xuân\nGiờ Hoàng Đạo: Dần Thìn Tỵ Thân Dậu Hợi\nSao: Thất"
				+ "\nSao Hoàng Đạo: Tư Mệnh", details());
	}

	@Test
	public void test6DateEditMovesTheGrid() throws Exception {
		select(1, 1, 2026);
		DateField field = (DateField) ((Form) choose("View current")).get(0);
		Calendar c = Calendar.getInstance();
		c.set(2023, Calendar.MARCH, 22);
		run(() -> {
			field.setDate(c.getTime());
			// The listener is called by hand: in MIDP, setDate from code does not raise
			// itemStateChanged.
			midlet.itemStateChanged(field);
		});
		assertEquals("22/3/2023", selected());
		assertEquals("ÂL: 1/2 Quý Mão\nNgày Kỷ Mão\nTháng Ất Mão\nGiờ đầu ngày: Giáp Tý"
				+ "\nTiết: Xuân phân\nGiờ Hoàng Đạo: Tý Dần Mão Ngọ Mùi Dậu\nSao: Bích"
				+ "\nSao Hoàng Đạo: Minh Đường", details());
	}

	@Test
	public void test7HelpOkAndExit() throws Exception {
		select(1, 1, 2026);
		// Help opens over the canvas, and its OK goes back to the same canvas.
		assertEquals("Lunar Calendar", choose("Help").getTitle());
		assertSame(canvas, choose("OK"));
		// Exit stops the event thread, so the command is not queued to it.
		access().commandAction(command("Exit"), canvas);
		// Once the MIDlet has ended, the bridge no longer reports it as current.
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
