// Part of the stand-in for the game server, which is not rebuilt here: builds its style sheet and
// pages with the client's own classes, and compiles their scripts from source with the client's
// own compiler, as the real server side did.
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cPage;
import alroLia.common.objs.cTextItem;
import alroLia.common.objs.colors.cPalette;
import alroLia.common.objs.colors.cPalettes;
import alroLia.common.objs.font.cFontset;
import alroLia.common.objs.layers.cLayer;
import alroLia.common.objs.layers.cLayerFactory;
import alroLia.common.objs.layers.cLayerset;
import alroLia.common.objs.layers.cShapeLayer;
import alroLia.common.objs.style.cSkin;
import alroLia.common.objs.style.cStyle;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cArgDef;
import alroLia.common.script.cEngine;
import alroLia.common.script.cParseEnv;
import alroLia.common.script.cScript;
import alroLia.common.utils.cContentSettings;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFileProps;

public class Pages {

	public static final int STYLE_ID = 7;
	public static final int STYLE_VERSION = 1;

	public final Content content = new Content();
	public final int soundId;
	public final int imageId;
	private final cEngine m_engine;
	private final cStyleSheet m_styleSheet;
	private final byte[] m_styleSheetBytes;

	public Pages() throws Exception {
		File dir = new File("stubs/gameserver");
		soundId = content.add("click.wav", Files.readAllBytes(new File(dir, "click.wav").toPath()), 0, 0, cFileProps.F_TYPE_BINARY);
		imageId = content.add("box.png", Files.readAllBytes(new File(dir, "box.png").toPath()), 16, 16, cFileProps.F_TYPE_IMAGE);

		// cEngine._instance is the last engine made, and the client loads objects through it:
		// the stand-in's engine must not take the client's place.
		cEngine client = cEngine._instance;
		m_engine = cEngine.newEngine(content);
		if (client != null) {
			cEngine._instance = client;
		}

		m_styleSheet = new cStyleSheet(null, STYLE_ID, STYLE_VERSION, null);
		cPalettes palettes = m_styleSheet.getPalettes();
		int panel = palettes.colorRegister("panel");
		int button = palettes.colorRegister("button");
		int border = palettes.colorRegister("border");
		int alt = palettes.colorRegister("alt");
		cPalette palette = palettes.register("default");
		palette.setColorRgb(panel, 0x263238);
		palette.setColorRgb(button, 0x1565c0);
		palette.setColorRgb(border, 0x90caf9);
		palette.setColorRgb(alt, 0x2e7d32);
		// a second palette, for sys_palette_set
		palette = palettes.register("night");
		palette.setColorRgb(panel, 0x4a148c);
		palette.setColorRgb(button, 0xe65100);
		palette.setColorRgb(border, 0xffd54f);
		palette.setColorRgb(alt, 0x00838f);

		cSkin skin = new cSkin(m_styleSheet);
		skin.setId("default");
		skin.styleAdd(style(skin, "panel", layerset("panel", cShapeLayer.F_FILL, panel, panel)));
		int buttonLayerset = layerset("button", cShapeLayer.F_FILL | cShapeLayer.FF_BORDERS, button, border);
		skin.styleAdd(style(skin, "button", buttonLayerset));
		m_styleSheet.getSkins().add(skin);
		// a second skin, for sys_skin_set: its panel is filled with the colour "alt"
		cSkin altSkin = new cSkin(m_styleSheet);
		altSkin.setId("alt");
		altSkin.styleAdd(style(altSkin, "panel", layerset("panel_alt", cShapeLayer.F_FILL, alt, alt)));
		altSkin.styleAdd(style(altSkin, "button", buttonLayerset));
		m_styleSheet.getSkins().add(altSkin);

		m_styleSheet.getFontPool().fontsetFontRegister("normal");
		fontset("default", "font", new RasterFontMaker(16, 0xFFFFFFFF));
		// a second font set, for sys_fontset_set: yellow glyphs 24 pixels high
		fontset("large", "large", new RasterFontMaker(24, 0xFFFFEB3B));
		m_styleSheetBytes = m_styleSheet.getBytes();
	}

	/** A font set whose one font is the four content files a RasterFontMaker makes, named name.*. */
	private void fontset(String id, String name, RasterFontMaker font) {
		int image = content.add(name + ".png", font.png(), font.getImageWidth(), font.getImageHeight(), cFileProps.F_TYPE_IMAGE);
		int defs = content.add(name + ".defs", font.defs(), 0, 0, cFileProps.F_TYPE_BINARY);
		int table = content.add(name + ".table", font.table(), 0, 0, cFileProps.F_TYPE_BINARY);
		int file = content.add(name + ".rfnt", font.rfnt(image, defs, table), 0, 0, cFileProps.F_TYPE_BINARY);
		cFontset set = m_styleSheet.getFontPool().fontsetRegister(id);
		set.setFontFile(0, set.getUsedFiles().register(file, 1, 0, 0));
		set.setFontDefault(0);
	}

	private int layerset(String id, int flags, int fill, int border) {
		cLayerset set = new cLayerset(cLayerFactory.instance, m_styleSheet);
		set.setId(id);
		cShapeLayer shape = new cShapeLayer(flags, fill, border, border, border, border);
		shape.init(cLayer.parseCoord("wl"), cLayer.parseCoord("wt"), cLayer.parseCoord("wr"),
				cLayer.parseCoord("wb"), 0, 0, 0, 0);
		shape.setStyleSheet(m_styleSheet);
		set.add(shape);
		m_styleSheet.getLayersets().add(set);
		return m_styleSheet.getLayersets().count() - 1;
	}

	private static cStyle style(cSkin skin, String id, int layerset) {
		cStyle style = new cStyle(skin, id);
		style.setBackLayerSetIndex(cStyle.TYPE_WINDOW, layerset);
		return style;
	}

	public cEngine engine() {
		return m_engine;
	}

	public cStyleSheet styleSheet() {
		return m_styleSheet;
	}

	public byte[] styleSheetBytes() {
		return m_styleSheetBytes;
	}

	public cPage newPage(String app, String name) {
		cPage page = new cPage(m_engine, m_styleSheet);
		page.setAppName(app);
		page.setName(name);
		page.setAppBaseUrl(Content.BASE_URL);
		return page;
	}

	/** A form whose one container fills the screen; items go into the returned container. */
	public cContainer newForm(cPage page, String id) {
		cForm form = new cForm(page, id, null);
		page.getForms().add(form);
		cContainer body = new cContainer(m_engine, form.getContainers(), "body", "panel");
		body.setAlign(cContainer.ALIGN_CLIENT);
		form.getContainers().add(body);
		return body;
	}

	public cTextItem label(cContainer parent, String id, String text) {
		cTextItem item = new cTextItem(parent, id, null);
		item.setValue(text);
		parent.add(item);
		return item;
	}

	/** A focusable item in the button style whose on_click runs the given source. */
	public cTextItem button(cContainer parent, String id, String text, String onClick) throws Exception {
		cTextItem item = new cTextItem(parent, 0, false, id, "button");
		item.setValue(text);
		parent.add(item);
		item.getScripts().put(script(parent.getPage(), parent.getForm(), "on_click", onClick), null);
		return item;
	}

	/**
	 * Compiles source with the client's compiler; args are string arguments the script reads as
	 * @name. A compile error throws with the console's report.
	 */
	public cScript script(cPage page, cForm form, String id, String source, String... args) throws Exception {
		cScript script = new cScript(m_engine, id);
		script.activate();
		for (String arg : args) {
			script.getArgDefs().add(cArgDef.newArgString(arg));
		}
		cDebugConsole console = new cDebugConsole(false, false);
		script.m_parseEnv = new cParseEnv(this, content, new cContentSettings(), console, page, form, id, null);
		script.parseSourceCode(source, 0);
		if (console.getErrorCount() > 0) {
			throw new Exception("script " + id + ": " + console.m_errors);
		}
		return script;
	}

	/** The manifest's home page: labels, and buttons whose scripts change what the page shows. */
	public cPage home(String app, String name) throws Exception {
		cPage page = newPage(app, name);
		cContainer body = newForm(page, "main");
		label(body, "title", "Home of " + app);
		label(body, "status", "Tap a button");
		button(body, "hello", "Say hello", "item(\"status\").value = \"Hello!\";");
		button(body, "bye", "Say goodbye", "item(\"status\").value = \"Goodbye!\";");
		page.getScripts().put(script(page, null, "on_start", "form_open(\"main\");"), null);
		return page;
	}

	/** Any other page: shows the page name asked for and the request's name/value pairs. */
	public cPage echo(String app, String name, String[] names, String[] values) throws Exception {
		cPage page = newPage(app, name);
		cContainer body = newForm(page, "main");
		label(body, "page", name);
		for (int i = 0; i < names.length; i++) {
			label(body, "arg" + i, names[i] + "=" + values[i]);
		}
		page.getScripts().put(script(page, null, "on_start", "form_open(\"main\");"), null);
		return page;
	}

	/** A type-5 payload, which is also a whole stored page file. */
	public static byte[] bytes(cPage page) throws Throwable {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		page.save(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}
}
