/*
 * Drives the client under Robolectric with native graphics through ClientRun. Each test builds its
 * pages with the server's Pages helper before run.start. It then sends touches and key events to
 * the platform canvas and polls with run.until for a condition on the focused form, an item's
 * value, an Android dialog or the pixels of the drawn screen. key, item, shown, showsNear and
 * dialog are the shared probes. item and shown read whichever form has the focus, so an open popup
 * takes the place of the main form for them. The layerset test draws without a running client, and
 * the appearance test uses two runs in a row.
 */
package android.impl.poker_release3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.impl.poker_release3.StandInTest.shows;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cContainers;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.objs.cTextItem;
import alroLia.common.objs.colors.cPalette;
import alroLia.common.objs.layers.ILayer;
import alroLia.common.objs.layers.cLayer;
import alroLia.common.objs.layers.cLayerFactory;
import alroLia.common.objs.layers.cLayerset;
import alroLia.common.objs.layers.cShapeLayer;
import alroLia.common.objs.objs.cObj;
import alroLia.common.objs.objs.cProgress;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.struc.cBounds;
import alroLia.common.utils.cAncBounds;
import gameserver.Pages;

/** The page jobs driven as the device drives them: touches and keys to the canvas, frames drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageJobsTest {

	/** A key held until what it does is seen (arrows are polled once a frame), then released. */
	static void key(ClientRun run, int code, String what, BooleanSupplier done) throws InterruptedException {
		run.platform().getCanvas().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// The select key is not waited on while held, so its effect is only awaited after release;
		// for the other keys the condition must already hold while the key is down, and the second
		// wait then passes at once.
		if (code != KeyEvent.KEYCODE_DPAD_CENTER) {
			run.until(what, done);
		}
		run.platform().getCanvas().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run.until(what, done);
	}

	/** An item of the form that has the focus (a popup over the main form, or the main form). */
	static cItem item(ClientRun run, String id) {
		// Reads from getFormFocused, so while a popup is open only its items are found; callers
		// check shown first where no form may have the focus yet.
		return run.view().getFormFocused().findById(id, null);
	}

	/** A pixel within 2 of the colour on each channel. */
	static boolean showsNear(Bitmap screen, int rgb) {
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				int p = screen.getPixel(x, y);
				// Red, green and blue come from bits 16 to 23, 8 to 15 and 0 to 7, and alpha is
				// ignored; with target 0x5398dd a pixel 0x5499dc passes, each channel being off by
				// 1.
				if (Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) <= 2 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) <= 2
						&& Math.abs((p & 255) - (rgb & 255)) <= 2) {
					// The scan stops at the first match; a bitmap with no close pixel is read in
					// full.
					return true;
				}
			}
		}
		return false;
	}

	static String shown(ClientRun run) {
		cForm form = run.view().getFormFocused();
		// Null while no form has the focus, so conditions can poll this before the first form
		// opens.
		return form == null ? null : form.getId();
	}

	@Test
	public void renderDrawsTextStyledBoxAndStateColours() throws Exception {
		try (ClientRun run = new ClientRun()) {
			Pages pages = run.server.pages;
			// The three colours given to bgcolor are per state of the item; this test checks the
			// first as drawn at rest and the last as drawn while pressed.
			cPage page = run.home("form_open(\"main\"); item(\"state\").bgcolor = \"00aa00,aa0000,0000aa\";");
			cContainer body = page.getForms().get(0).getContainers().get(0);
			pages.button(body, "box", "Box", "item(\"status\").value = \"box\";");
			// The state item is added before run.start, like every change to the page in these
			// tests.
			cTextItem state = new cTextItem(body, 0, false, "state", null);
			state.setValue("State");
			body.add(state);
			run.start();
			run.until("the page drawn", () -> shows(run.screen, 0x00aa00));
			assertTrue("glyphs", shows(run.screen, 0xFFFFFF));
			assertTrue("box fill", shows(run.screen, 0x1565c0));
			// the platform's Paint draws the hairline border anti-aliased: half of it over the fill
			assertTrue("box border", showsNear(run.screen, 0x5398dd));
			// The pressed colour must be absent before any touch, or the later wait would prove
			// nothing.
			assertFalse(shows(run.screen, 0x0000aa));

			cBounds b = item(run, "state").m_layout.bnd;
			// The touch lands at the centre of the item's laid-out bounds, (x + w/2, y + h/2).
			run.touch(MotionEvent.ACTION_DOWN, b.x + b.w / 2, b.y + b.h / 2);
			run.until("the pressed colour", () -> shows(run.screen, 0x0000aa));
			run.touch(MotionEvent.ACTION_UP, b.x + b.w / 2, b.y + b.h / 2);
			run.until("the pressed colour gone", () -> !shows(run.screen, 0x0000aa));
		}
	}

	/** A layerset as the client loads it from a style sheet, drawn as a pressed item's background. */
	@Test
	public void loadedLayersetKeepsItsStatesAndRoundBordersTheirSides() throws Exception {
		// Two colours are registered and given distinct RGB values in the default palette, so each
		// border side can be found by its pixels.
		cStyleSheet sheet = new cStyleSheet(null, 1, 1, null);
		int left = sheet.getPalettes().colorRegister("left"), other = sheet.getPalettes().colorRegister("other");
		cPalette palette = sheet.getPalettes().register("default");
		palette.setColorRgb(left, 0xff0000);
		palette.setColorRgb(other, 0x0000ff);
		sheet.addRef();
		cLayerset set = new cLayerset(cLayerFactory.instance, sheet);
		set.setId("round");
		// Only the left and top borders are flagged, and the second colour argument, the only one
		// set to left, is the one whose pixels must stay on the left side.
		cShapeLayer shape = new cShapeLayer(cShapeLayer.TYPE_ROUND | cShapeLayer.F_BORDER_LEFT | cShapeLayer.F_BORDER_TOP, other, left, other, other, other);
		// The layer is bound to ILayer.STATE_PRESSED, which the reloaded set must report from
		// getStateOn.
		shape.init(cLayer.parseCoord("wl"), cLayer.parseCoord("wt"), cLayer.parseCoord("wr"), cLayer.parseCoord("wb"), ILayer.STATE_PRESSED, 0, 0, 0);
		set.add(shape);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Saving and loading into a new set over the same sheet checks that states and flags
		// survive a round trip, not only the set built in memory.
		set.save(new DataOutputStream(bytes));
		cLayerset loaded = new cLayerset(cLayerFactory.instance, sheet);
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("the loaded layer's states", ILayer.STATE_PRESSED, loaded.getStateOn());

		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		cGraphics g = new cGraphics(null, bitmap);
		g.set(new Canvas(bitmap), 40, 40);
		cAncBounds bounds = new cAncBounds();
		// The window covers the whole 40 by 40 bitmap, so its halves split at 20.
		bounds.wnd.set(0, 0, 40, 40);
		loaded.render(g, bounds, ILayer.STATE_PRESSED);
		boolean leftSeen = false, topSeen = false;
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 40; x++) {
				// Alpha is masked off so only RGB is compared.
				int p = bitmap.getPixel(x, y) & 0xffffff;
				leftSeen |= p == 0xff0000;
				topSeen |= p == 0x0000ff;
				// Every pixel in the left colour must lie in the left half and every pixel in the
				// other colour in the top half; leftSeen and topSeen then prove that both were
				// drawn.
				assertTrue("left border at " + x + "," + y, p != 0xff0000 || x < 20);
				assertTrue("top border at " + x + "," + y, p != 0x0000ff || y < 20);
			}
		}
		assertTrue(leftSeen && topSeen);
	}

	@Test
	public void touchClicksMissesScrollsAndIgnoresLongPress() throws Exception {
		try (ClientRun run = new ClientRun()) {
			Pages pages = run.server.pages;
			cPage page = pages.newPage("demo", "home");
			// "main" is as high as its content, so the lower screen is outside any container
			cContainer main = pages.newForm(page, "main");
			main.setAlign(cContainer.ALIGN_TOP);
			pages.button(main, "hit", "Hit", "item(\"hit\").value = \"clicked\"; form_open(\"long\");");
			cForm form = page.getForms().get(0);
			// The miss handler belongs to the main form and runs on a click that hits no item.
			form.getScripts().put(pages.script(page, form, "on_pointer_miss_click", "item(\"hit\").value = \"missed\";"), null);
			cContainer list = pages.newForm(page, "long");
			// Eighty labels make the long form taller than the screen, so it can scroll.
			for (int i = 0; i < 80; i++) {
				pages.label(list, "l" + i, "Line " + i);
			}
			page.getScripts().put(pages.script(page, null, "on_start", "form_open(\"main\");"), null);
			run.server.servedPages.put("home", page);
			run.start();
			// The button's layout is awaited too, since its bounds are read next.
			run.until("main", () -> "main".equals(shown(run)) && item(run, "hit").m_layout != null);

			cBounds b = item(run, "hit").m_layout.bnd;
			run.touch(MotionEvent.ACTION_DOWN, b.x + b.w / 2, b.y + b.h / 2);
			// The pointer is held until its time is 100 past the click timeout, which makes this a
			// long press.
			run.until("held past the click time", () -> run.client().getPointerTime() > run.client().getClickTimeout() + 100);
			run.touch(MotionEvent.ACTION_UP, b.x + b.w / 2, b.y + b.h / 2);
			// Ten frames give the client time to act on the release before the value is checked
			// unchanged.
			for (int i = 0; i < 10; i++) {
				run.frame();
			}
			assertEquals("a long press is no click", "Hit", run.value("hit"));

			int h = run.platform().getHeight();
			// A point 10 in from the bottom-left corner lies below main's content, where no item
			// is.
			run.touch(MotionEvent.ACTION_DOWN, 10, h - 10);
			run.touch(MotionEvent.ACTION_UP, 10, h - 10);
			run.until("the miss handler", () -> "missed".equals(run.value("hit")));

			// This click runs the button's script, which also opens the long form.
			run.tap("hit");
			run.until("the long form", () -> "long".equals(shown(run)));
			cContainer top = run.view().getMainForm().getContainers().get(0);
			// The long form starts unscrolled.
			assertEquals(0, top.m_scroll.y);
			int x = run.platform().getWidth() / 2; // the labels are centred
			run.touch(MotionEvent.ACTION_DOWN, x, h - 20);
			// The finger moves up in steps of 20: with a screen height of 400 it goes from 380 to
			// moves at 360, 340 and so on down to 40, then lifts at 20, dragging the content up.
			for (int y = h - 40; y > 20; y -= 20) {
				run.touch(MotionEvent.ACTION_MOVE, x, y);
			}
			run.touch(MotionEvent.ACTION_UP, x, 20);
			run.until("scrolled", () -> top.m_scroll.y > 0);
		}
	}

	@Test
	public void keysMoveFocusSelectAndBack() throws Exception {
		try (ClientRun run = new ClientRun()) {
			Pages pages = run.server.pages;
			cPage page = run.home("form_open(\"main\");");
			cContainer body = page.getForms().get(0).getContainers().get(0);
			pages.button(body, "first", "First", "item(\"status\").value = \"first\";");
			pages.button(body, "second", "Second", "item(\"status\").value = \"second\";");
			// an item of game objects, none focused: select is a miss of its objects
			cTextItem field = pages.button(body, "field", "Field", "var(\"x\", 1);");
			// The one cObj is not focused, so select on the focused field goes to on_obj_misclick
			// rather than the button's own script.
			field.makeObjs().add(new cObj(field));
			field.getScripts().put(pages.script(page, page.getForms().get(0), "on_obj_misclick", "item(\"status\").value = \"obj miss\";"), null);
			// Hotkeys are matched by name: back for the Back key, x for the X key.
			pages.button(body, "close", "Close", "item(\"status\").value = \"back\";").setHotkey("back");
			pages.button(body, "four", "4", "item(\"status\").value = \"4\";").setHotkey("4");
			pages.button(body, "ex", "X", "item(\"status\").value = \"x\";").setHotkey("x");
			run.start();
			// shown is checked first because item needs a focused form.
			run.until("first focused", () -> shown(run) != null && item(run, "first") != null && item(run, "first").isFocused());

			key(run, KeyEvent.KEYCODE_DPAD_CENTER, "select clicked first", () -> "first".equals(run.value("status")));
			key(run, KeyEvent.KEYCODE_DPAD_DOWN, "focus down", () -> item(run, "second").isFocused());
			key(run, KeyEvent.KEYCODE_DPAD_UP, "focus up", () -> item(run, "first").isFocused());
			key(run, KeyEvent.KEYCODE_DPAD_DOWN, "focus down again", () -> item(run, "second").isFocused());
			// A second step down from second reaches the field.
			key(run, KeyEvent.KEYCODE_DPAD_DOWN, "focus on the objects", () -> item(run, "field").isFocused());
			key(run, KeyEvent.KEYCODE_DPAD_CENTER, "the key miss handler", () -> "obj miss".equals(run.value("status")));
			key(run, KeyEvent.KEYCODE_DPAD_DOWN, "focus past the objects", () -> item(run, "close").isFocused());
			// The Back key runs close's script through its hotkey, as the status shows.
			key(run, KeyEvent.KEYCODE_BACK, "the back hotkey", () -> "back".equals(run.value("status")));
			key(run, KeyEvent.KEYCODE_X, "the letter's hotkey", () -> "x".equals(run.value("status")));
		}
	}

	@Test
	public void formsOpenPopupCloseBackAndClearStack() throws Exception {
		try (ClientRun run = new ClientRun()) {
			Pages pages = run.server.pages;
			// form_loading_progress gives main a bar of width 100 whose fore style is button;
			// hasLoadingProgress is awaited because the home script runs only after start.
			cPage page = run.home("form_open(\"main\"); form_loading_progress(form(\"main\"), 0, 0, 100, 6, \"panel\", \"button\");");
			cContainer main = page.getForms().get(0).getContainers().get(0);
			pages.button(main, "next", "Next", "form_open(\"second\");");
			cContainer second = pages.newForm(page, "second");
			pages.button(second, "pop", "Popup", "form_popup(\"pop\", 20, 20, 200, 120);");
			pages.button(second, "drop", "Drop", "form_dropdown(item(\"drop\"), \"pop\", 150, 60);");
			pages.button(second, "back", "Back", "form_back();");
			pages.button(second, "clear", "Clear", "form_clear_stack(); form_back();");
			cContainer pop = pages.newForm(page, "pop");
			pages.button(pop, "close", "Close", "close_popup();");
			run.start();
			run.until("main", () -> "main".equals(shown(run)));
			cForm mainForm = run.view().getMainForm();
			run.until("the loading progress set", () -> mainForm.hasLoadingProgress());
			assertEquals(100, mainForm.getLoadProgressW());
			assertEquals("button", mainForm.getLoadProgressForeStyleId());

			run.tap("next");
			run.until("second", () -> "second".equals(shown(run)));
			run.tap("pop");
			// The popup becomes the focused form while the main form stays second.
			run.until("the popup", () -> "pop".equals(shown(run)));
			assertEquals("second", run.view().getMainForm().getId());
			run.tap("close");
			run.until("the popup closed", () -> "second".equals(shown(run)));
			// close_popup leaves no popup form behind.
			assertNull(run.view().getPopupForm());
			run.tap("drop");
			run.until("the dropdown", () -> "pop".equals(shown(run)));
			cItem drop = run.view().getMainForm().findById("drop", null);
			cForm dropped = run.view().getPopupForm();
			// The dropdown opens at the drop item's left cell edge and just below it, at the
			// offset of its cell height, with the width of 150 given to form_dropdown.
			assertEquals(drop.getTopContainerCellX(0), dropped.m_bounds.x);
			assertEquals(drop.getTopContainerCellY(drop.getCellHeight()), dropped.m_bounds.y);
			assertEquals(150, dropped.m_bounds.w);
			run.tap("close");
			run.until("the dropdown closed", () -> "second".equals(shown(run)));
			run.tap("back");
			run.until("back to main", () -> "main".equals(shown(run)));

			run.tap("next");
			run.until("second again", () -> "second".equals(shown(run)));
			// form_clear_stack empties the history, so the form_back that follows has nothing to
			// return to.
			run.tap("clear");
			// Twenty frames give it the chance to act before the form is checked unchanged.
			for (int i = 0; i < 20; i++) {
				run.frame();
			}
			assertEquals("no form left to go back to", "second", shown(run));
		}
	}

	@Test
	public void itemCommandsKeepFocusAndHiddenItemsAndProgressTakesAnchors() throws Exception {
		try (ClientRun run = new ClientRun()) {
			Pages pages = run.server.pages;
			// In order, the home script focuses c, moves x, removes b and sets the anchors of elem
			// 1 of obj 1 in status. It then reads the focused id once with h shown and once with h
			// hidden, tries to move the focus into quiet, and finally writes the anchor values
			// into status.
			cPage page = run.home("form_open(\"main\"); item_focus(item(\"c\"));"
					+ " item_move_to(item(\"x\"), container(\"body\"), 2); item_remove(item(\"b\"));"
					+ " elem(obj(item(\"status\"), 1), 1).anchor = \"left-bottom\"; elem(obj(item(\"status\"), 1), 1).origin = \"right-bottom\";"
					+ " elem(obj(item(\"status\"), 1), 1).anchorFloat = 1;"
					+ " item(\"h\").visible = 1; item(\"d\").value = container(\"body\").focusedItem.id;"
					+ " item(\"h\").visible = 0; item(\"d\").value = str_format(\"%1; %2;\", item(\"d\").value, container(\"body\").focusedItem.id);"
					+ " container_focus_prev(0, \"quiet\");"
					+ " item(\"status\").value = str_format(\"%1; %2; %3;\", elem(obj(item(\"status\"), 1), 1).anchor, elem(obj(item(\"status\"), 1), 1).origin,"
					+ " elem(obj(item(\"status\"), 1), 1).anchorFloat);");
			cContainer body = page.getForms().get(0).getContainers().get(0);
			// a form whose containers have nothing to focus
			cContainers quiet = pages.newForm(page, "quiet").getForm().getContainers();
			// quiet holds only an empty container, so container_focus_prev finds nothing to focus
			// there and the focus stays on c.
			quiet.add(new cContainer(pages.engine(), quiet, "more", "panel"));
			// Item 0 of body is status, whose obj 1 with progress elem 1 is what
			// elem(obj(item("status"), 1), 1) reaches.
			cObj obj = new cObj((cItem) body.getItem(0));
			obj.setId(1);
			cProgress bar = new cProgress();
			bar.setId(1);
			obj.getElems().add(bar);
			((cItem) body.getItem(0)).makeObjs().add(obj);
			// a and h start hidden; the script shows h and hides it again.
			pages.button(body, "a", "A", "").setVisibleFlag(false);
			pages.button(body, "h", "H", "").setVisibleFlag(false);
			for (String id : new String[] { "b", "c", "x", "d" }) {
				pages.button(body, id, id, "");
			}
			run.start();
			// The status gets its final value only at the end of the script, so the checks below
			// see all its effects.
			run.until("the anchors read back", () -> "left-bottom right-bottom 1".equals(run.value("status")));
			cContainer shown = run.view().getMainForm().getContainers().get(0);
			assertEquals("c", shown.getFocusedItem().getId());
			assertEquals("the focus kept as an item before it is shown and hidden", "c c", run.value("d"));
			assertEquals(4, shown.getVisibleCount()); // status, x, c, d
			assertEquals("x", shown.getVisibleItem(1).getId());
			assertEquals("c", shown.getVisibleItem(2).getId());
		}
	}

	static AlertDialog dialog(ClientRun run, String caption) throws InterruptedException {
		run.until("the input dialog " + caption, () -> {
			// Only the latest dialog is checked, and it must be showing with the given caption, so
			// an earlier dialog still open does not count.
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			return d != null && d.isShowing()
					&& caption.equals(((TextView) d.findViewById(R.id.textCaption)).getText().toString());
		});
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void inputDialogReturnsTypedTextCancelInsertAndPhone() throws Exception {
		// The contacts provider is registered first so the phone input has a contact to pick.
		Robolectric.setupContentProvider(DeviceTest.Device.class, "contacts");
		try (ClientRun run = new ClientRun()) {
			Pages pages = run.server.pages;
			// ask runs through exec_thread, and the buttons below are tapped while its input calls
			// wait for an answer.
			cPage page = run.home("form_open(\"main\"); exec_thread(\"ask\");");
			cContainer body = page.getForms().get(0).getContainers().get(0);
			pages.button(body, "ins", "Insert", "input_insert(\"cd\"); input_insert(\"xyz\");");
			pages.button(body, "stop", "Stop", "input_cancel();");
			page.getScripts().put(pages.script(page, null, "ask",
					"item(\"status\").value = is_null(input(\"no\", \"plain\", \"5\", \"Stop\", \"info\", \"OK\", \"Cancel\"));"
					+ "item(\"status\").value = input(\"ab\", \"plain\", \"5\", \"Name\", \"info\", \"OK\", \"Cancel\");"
					+ "item(\"status\").value = is_null(input(\"zz\", \"plain\", \"5\", \"Again\", \"info\", \"OK\", \"Cancel\"));"
					+ "item(\"status\").value = input(\"\", \"plain\", \"-1\", \"Free\", \"info\", \"OK\", \"Cancel\");"
					+ "item(\"status\").value = input(\"\", \"phone\", \"20\", \"Phone\", \"info\", \"OK\", \"Cancel\");"), null);
			run.start();

			AlertDialog stop = dialog(run, "Stop");
			InputMethodManager imm = (InputMethodManager) run.launcher.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// the platform keeps the dialog to take away once it has shown the keyboard for it
			run.until("the keyboard shown for it", () -> shadowOf(imm).isSoftInputVisible());
			// input_cancel from a button closes the open dialog with no answer.
			run.tap("stop");
			run.until("input_cancel's result", () -> "1".equals(run.value("status")));
			run.until("the cancelled dialog gone", () -> !stop.isShowing());

			AlertDialog d = dialog(run, "Name");
			EditText text = d.findViewById(R.id.inputText);
			assertEquals("ab", text.getText().toString());
			// A size of 5 lets "cd" in, giving "abcd", but "xyz" would make seven characters, so
			// it is refused whole rather than cut to "abcdx".
			run.tap("ins");
			run.until("the text inserted", () -> "abcd".equals(text.getText().toString()));
			// Ten frames give the refused insert time to show, had it gone in.
			for (int i = 0; i < 10; i++) {
				run.frame();
			}
			assertEquals("over the maximum size", "abcd", text.getText().toString());
			text.setText("hello");
			d.findViewById(R.id.ok).performClick();
			run.until("the typed text", () -> "hello".equals(run.value("status")));

			// Cancelling the dialog itself also gives null.
			dialog(run, "Again").cancel();
			// The wait is for any change from hello; the exact value is checked after.
			run.until("the cancel result", () -> !"hello".equals(run.value("status")));
			assertEquals("1", run.value("status"));

			// A maximum size of -1 sets no limit.
			AlertDialog free = dialog(run, "Free");
			((EditText) free.findViewById(R.id.inputText)).setText("no size limit");
			free.findViewById(R.id.ok).performClick();
			run.until("the text of a field with no maximum", () -> "no size limit".equals(run.value("status")));

			ShadowActivity activity = shadowOf(run.launcher);
			// The phone type opens the system contact picker; the result names a contact of the
			// provider registered above, whose number becomes the input's answer.
			run.until("the contact picker", () -> activity.peekNextStartedActivityForResult() != null);
			Intent pick = activity.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://contacts/phones/1")));
			run.until("the phone number", () -> "555 0101".equals(run.value("status")));
		}
	}

	/** Home with page texts in two languages and a button that switches the appearance. */
	static void appearancePage(ClientRun run) throws Exception {
		cPage page = run.home("form_open(\"main\"); item(\"status\").value = sys_text(\"greet\");");
		// English is the default language, so sys_text reads Hello until the switch sets de.
		page.getTexts().setDefaultLang("en");
		page.getTexts().putText("en", "greet", "Hello");
		page.getTexts().putText("de", "greet", "Hallo");
		run.server.pages.button(page.getForms().get(0).getContainers().get(0), "switch", "Switch",
				"sys_palette_set(\"night\"); sys_skin_set(\"alt\"); sys_fontset_set(\"large\"); sys_lang_set(\"de\");"
				+ "item(\"status\").value = sys_text(\"greet\");");
	}

	@Test
	public void appearanceSwitchesAndIsKeptForTheNextStart() throws Exception {
		// These three colours are expected only after the switch to the night palette, the alt
		// skin and the large font set.
		int night = 0xe65100, altPanel = 0x00838f, largeGlyphs = 0xffeb3b;
		try (ClientRun run = new ClientRun()) {
			appearancePage(run);
			run.start();
			// The default look is recognised by two of its colours before anything is tapped.
			run.until("the default look", () -> shows(run.screen, 0x1565c0) && shows(run.screen, 0x263238));
			assertEquals("Hello", run.value("status"));
			assertFalse(shows(run.screen, night) || shows(run.screen, altPanel) || shows(run.screen, largeGlyphs));
			run.tap("switch");
			run.until("the text in the language set", () -> "Hallo".equals(run.value("status")));
			run.until("the palette, skin and font set", () -> shows(run.screen, night) && shows(run.screen, altPanel)
					&& shows(run.screen, largeGlyphs));
			// After the switch the default colour must be gone.
			assertFalse(shows(run.screen, 0x1565c0));
		}
		// The second run builds the same page afresh and never taps switch, so Hallo and the
		// switched colours can only come from what the first run kept.
		try (ClientRun run = new ClientRun()) {
			appearancePage(run);
			run.start();
			run.until("the language kept", () -> "Hallo".equals(run.value("status")));
			run.until("the look kept", () -> shows(run.screen, night) && shows(run.screen, altPanel)
					&& shows(run.screen, largeGlyphs));
		}
	}
}
