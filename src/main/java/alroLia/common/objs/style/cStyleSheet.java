/*
 * Holds a style sheet's fonts, palettes, layer sets and skins, and reads and writes them as a
 * versioned binary block that may be zip-compressed. load resets the active selections and then
 * reads the four parts in the same order that save writes them. Reference counting through addRef
 * and delRef activates the palette colours, fontset and skin on the first reference and releases
 * them on the last. The static preprocessText turns brace markup in text into private-use
 * characters that refer to fonts and to entries of an image table, and that table is prepended to
 * the result.
 */
package alroLia.common.objs.style;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.colors.cPalette;
import alroLia.common.objs.colors.cPalettes;
import alroLia.common.objs.font.cFont;
import alroLia.common.objs.font.cFontPool;
import alroLia.common.objs.font.cFontset;
import alroLia.common.objs.layers.cLayersets;
import alroLia.common.struc.cId;
import alroLia.common.utils.IFileRegistry;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.U;
import alroLia.common.utils.cContentInfo;
import alroLia.common.utils.cContentSettings;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfo;
import alroLia.common.utils.cFilesInfoEx;

import zip.qZip;

public class cStyleSheet extends cId {

	/**
	 * load rejects any stream whose leading unsigned short differs from this value.
	 */
	public static final int	FORMAT_VERSION	= 8;
	/**
	 * Bit in the header flags int; when set, a raw length, a compressed length and the compressed
	 * body follow.
	 */
	public static final int	F_ZIPPED		= 1;

	public Object			m_info;
	/**
	 * Not synchronized; addRef and delRef compare it with 1 and 0 to decide when to register and
	 * unregister.
	 */
	public int				m_useCounter;

	/**
	 * Cleared whenever the skin or fontset changes or is released; isPrepared needs both flags
	 * set.
	 */
	private boolean			m_skinPrepared;
	private boolean			m_fontsetPrepared;

	private int				m_version;
	private String			m_url;
	private String			m_baseUrl;

	private String			m_imageBaseUrl;

	private cFileCache		m_fileCache;

	private cFontPool		m_fontPool;
	/**
	 * Font array of the active fontset, indexed by font index; null until a fontset has been
	 * activated.
	 */
	private cFont[]			m_fonts;
	private cFontset		m_fontset;
	/**
	 * Copied from the fontset on activation; -1 makes getFontDefault return null.
	 */
	private int				m_fontDefaultIndex;

	private cSkins			m_skins;
	private cSkin			m_skin;

	private cPalettes		m_palettes	= new cPalettes();

	/**
	 * Colours of the active palette; set by register and _setPalette, cleared by reset and
	 * unregister.
	 */
	private int[]			m_colors;

	private cLayersets		m_layersets	= new cLayersets(this);

	/**
	 * Filled on the first getBytes call and returned unchanged on every later call.
	 */
	private byte[]			m_bytes;

	public String getImageBaseUrl() {
		return m_imageBaseUrl;
	}

	public void setImageBaseUrl(String imageBaseUrl) {
		m_imageBaseUrl = imageBaseUrl;
	}

	public cFileCache getFileCache() {
		return m_fileCache;
	}

	public String getUrl() {
		return m_url;
	}

	public String getBaseUrl() {
		return m_baseUrl;
	}

	public cPalettes getPalettes() {
		return m_palettes;
	}

	public int[] getColors() {
		return m_colors;
	}

	public int getColor(int index) {
		// Throws NullPointerException while no palette is active, because m_colors is null then.
		return m_colors[index];
	}

	public cLayersets getLayersets() {
		return m_layersets;
	}

	public cFontPool getFontPool() {
		return m_fontPool;
	}

	public int getFontDefaultIndex() {
		return m_fontDefaultIndex;
	}

	public void setFontDefaultIndex(int index) {
		m_fontDefaultIndex = index;
	}

	public cFont getFontDefault() {
		return ((m_fonts != null) && (m_fontDefaultIndex != -1)) ? m_fonts[m_fontDefaultIndex] : null;
	}

	public cFont getFont(int index) {
		// -1 maps to null; any other index must lie within the active fontset's array.
		return ((index == -1) || (m_fonts == null)) ? null : m_fonts[index];
	}

	public cFont[] getFonts() {
		return m_fonts;
	}

	public cSkins getSkins() {
		return m_skins;
	}

	public cSkin getSkin() {
		return m_skin;
	}

	public int getVersion() {
		return m_version;
	}

	public void setVersion(int version) {
		m_version = version;
	}

	/**
	 * Used before load, which supplies the real id and version; no url or base url is set.
	 */
	public cStyleSheet(cFileCache fileCache) {
		super(-1);

		m_fileCache = fileCache;

		m_fontPool = new cFontPool(this);
		m_skins = new cSkins(this);
	}

	public cStyleSheet(cFileCache fileCache, int id, int version, String url) {
		super(id);

		m_fileCache = fileCache;
		m_version = version;

		// Backslashes become forward slashes before the base url is derived.
		m_url = U.replace(url, '\\', '/');

		if (null != m_url) {
			int pos = m_url.indexOf("://");

			int posSlash = m_url.lastIndexOf('/');
			if ((-1 != posSlash) && ((pos + 3) < posSlash)) {
				m_baseUrl = m_url.substring(0, posSlash + 1);
			}
		}

		m_fontPool = new cFontPool(this);
		m_skins = new cSkins(this);
	}

	/**
	 * Called by load so the pools start empty before they are read again.
	 */
	private void reset() {
		_setFontset(null);
		_setSkin(null);

		m_colors = null;

		m_fontPool.reset();
		m_palettes.reset();
		m_layersets.reset();
		m_skins.reset();
	}

	/**
	 * Header layout: unsigned short format, int id, int version, int flags, then either the four
	 * parts directly or the compressed block.
	 */
	public void load(DataInputStream stream) throws IOException {
		reset();

		int formatVersion = stream.readUnsignedShort();
		if (formatVersion != FORMAT_VERSION) throw new IOException("invalid style format version " + formatVersion);

		_setId(stream.readInt());
		m_version = stream.readInt();

		int flags = stream.readInt();
		if ((flags & F_ZIPPED) != 0) {
			int rawLen = stream.readInt();
			int zippedLen = stream.readInt();
			byte[] bytes = readBytes(stream, zippedLen);
			DataInputStream dataInputStream = qZip.getUnzipStream(new ByteArrayInputStream(bytes));
			bytes = readBytes(dataInputStream, rawLen);
			// Replaces the parameter so the four loads below read the inflated copy held in
			// memory.
			stream = new DataInputStream(new ByteArrayInputStream(bytes));
		}

		// This order must match the order in save.
		m_fontPool.load(stream);
		m_palettes.load(stream);
		m_layersets.load(stream);
		m_skins.load(stream);
	}

	/**
	 * Reads exactly len bytes in chunks of at most 8192, so a large length is never allocated in
	 * one step; readFully throws EOFException if the stream ends early. Example: len 20000 reads
	 * 8192, 8192, then 3616. A length of 0 gives an empty array.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		if (len < 0) throw new IOException("invalid style data length " + len);
		byte[] buf = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		while (len > 0) {
			int n = Math.min(len, buf.length);
			in.readFully(buf, 0, n);
			out.write(buf, 0, n);
			len -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Activates skin only if m_skins contains it: it unregisters the old skin, moves the pool
	 * index and registers the new one. Returns true when it switches or the skin is already
	 * active, and false for null or an unknown skin.
	 */
	public synchronized boolean _setSkin(cSkin skin) {
		boolean result = false;

		if (skin != null) {
			if (skin == m_skin) return true;

			int index = m_skins.indexOf(skin);
			if (index != -1) {
				if (m_skin != null) {
					m_skin.unregister();
				}

				m_skinPrepared = false;
				m_skins.setIndex(index);
				m_skin = skin;

				if (skin != null) {
					skin.register();
					m_skinPrepared = false;
				}

				result = true;
			}
		}

		return result;
	}

	/**
	 * Same pattern as _setSkin, and it also takes the default font index and font array from the
	 * new set, so the font getters follow it.
	 */
	public synchronized boolean _setFontset(cFontset set) {
		boolean result = false;

		if (set != null) {
			if (set == m_fontset) return true;

			int index = m_fontPool.fontsetIndex(set);
			if (index != -1) {

				if (m_fontset != null) {
					m_fontset.unregister();
				}

				m_fontPool.fontsetSetIndex(index);
				m_fontset = set;
				m_fontset.register();
				m_fontDefaultIndex = m_fontset.getFontDefault();
				m_fontsetPrepared = false;
				m_fonts = m_fontset.getFonts();

				result = true;
			}
		}

		return result;
	}

	/**
	 * Unlike skins and fontsets, palettes are not registered; only the pool index and m_colors
	 * change.
	 */
	public synchronized boolean _setPalette(cPalette palette) {
		boolean result = false;

		if (null != palette) {
			if (m_palettes.getActive() == palette) return true;

			int index = m_palettes.indexOf(palette);
			if (index != -1) {
				m_palettes.setIndex(index);
				m_colors = palette.getColors();
				result = true;
			}
		}

		return result;
	}

	/**
	 * The parts go into memory first so they can be compressed as one block and the smaller form
	 * chosen.
	 */
	public void save(DataOutputStream stream) throws IOException {
		stream.writeShort(FORMAT_VERSION);
		stream.writeInt(getId());
		stream.writeInt(m_version);

		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

		m_fontPool.save(dataOutputStream);
		m_palettes.save(dataOutputStream);
		m_layersets.save(dataOutputStream);
		m_skins.save(dataOutputStream);

		byte[] rawBytes = byteOutputStream.toByteArray();
		byteOutputStream.reset();

		qZip zip = new qZip();

		zip.getZipStream().write(rawBytes);
		byte[] zippedBytes = zip.close();

		// store zipped only when it saves enough bytes
		int overhead = 50;

		// Example: raw 1000 and zipped 940 gives 990 < 1000, so the zipped form is written; zipped
		// 960 gives 1010, so the raw form is written. The raw form writes flags 0 with no length
		// fields.
		if ((zippedBytes.length + overhead) < rawBytes.length) {
			stream.writeInt(F_ZIPPED);
			stream.writeInt(rawBytes.length);
			stream.writeInt(zippedBytes.length);
			stream.write(zippedBytes);
		} else {
			stream.writeInt(0);
			stream.write(rawBytes);
		}
	}

	/**
	 * Returns null if save throws an IOException.
	 */
	public byte[] getBytes() {

		try {
			byte[] bytes = m_bytes;

			if (bytes == null) {
				ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

				save(dataOutputStream);

				m_bytes = bytes = byteOutputStream.toByteArray();
			}
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String toString() {
		return super.toString() + " " + getId();
	}

	/**
	 * Copies text, replacing each "{code}" with preprocessBBcode's output. "{{" gives a literal
	 * "{", and a "{" with no closing brace is copied as is together with the rest of the text.
	 * Null text returns null.
	 */
	public static String preprocessText(cStyleSheet style, cStyle defaultStyle, String text, cFilesInfo filesInfo, IFileRegistry fileRegistry, cDebugConsole console, cContentSettings contentDefaults, Object resResolver) {
		if (text != null) {
			cFilesInfoEx caches = new cFilesInfoEx();

			StringBuffer out = new StringBuffer();

			int pos = 0;
			int len = text.length();
			while (pos < len) {
				int end = 0;

				int pos0 = text.indexOf('{', pos);
				if (-1 == pos0) {
					out.append(text.substring(pos));
					break;
				}

				out.append(text.substring(pos, pos0));

				// Example: "a{{b" becomes "a{b".
				if (((pos0 + 1) < len) && (text.charAt(pos0 + 1) == '{')) {
					out.append('{');
					pos = pos0 + 2;
					continue;
				}

				StringBuffer srcBBcode = new StringBuffer();

				pos = pos0 + 1;
				end = text.indexOf('}', pos);
				if (end != -1) {
					srcBBcode.append(text.substring(pos, end));

					pos = end + 1;
					// A doubled "}}" inside markup adds one literal "}" and keeps reading.
					// Example: "{*:x}}y}" collects "*:x}y", which the "*" code then returns as
					// "{x}y}".
					while ((pos < len) && (text.charAt(pos) == '}')) {
						srcBBcode.append('}');
						pos++;
						end = text.indexOf('}', pos);
						if (end == -1) break;
						srcBBcode.append(text.substring(pos, end));
						pos = end + 1;
					}
				}

				// Reached when no closing brace is found; the text from the opening brace onward
				// is copied unchanged.
				if (-1 == end) {
					out.append(text.substring(pos0, len));
					break;
				}

				out.append(preprocessBBcode(srcBBcode.toString(), style, defaultStyle, caches, filesInfo, fileRegistry, console, contentDefaults, resResolver));
			}

			caches.truncate();

			if (caches.count() > 0) {
				try {
					ByteArrayOutputStream writer0 = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(writer0);

					caches.save(dos);

					// Pads the serialized table to an even byte count; the length prefix written
					// below includes this pad.
					if ((writer0.size() & 1) == 1) dos.write(0);

					byte[] bytes = writer0.toByteArray();

					ByteArrayOutputStream writer = new ByteArrayOutputStream();
					DataOutputStream dos2 = new DataOutputStream(writer);

					dos2.writeInt(bytes.length);
					dos2.write(bytes);
					bytes = writer.toByteArray();
					writer.reset();

					// Result layout: marker U+E300, the length-prefixed table encoded by
					// U.fromBytes, then the processed text.
					return "\ue300" + U.fromBytes(bytes) + out.toString();
				} catch (IOException e) {
					// On failure the text is returned without the table.
					e.printStackTrace();
					console.error("error while preprocessText text " + e.toString());
				}
			}

			return out.toString();
		}

		return null;
	}

	/**
	 * Maps each code name to its output; unknown or failing codes log to the console and yield an
	 * empty string, so the rest of the text is still processed.
	 */
	private static String preprocessBBcode(String bbcode, cStyleSheet style, cStyle defaultStyle, cFilesInfoEx caches, cFilesInfo filesInfo, IFileRegistry fileRegistry, cDebugConsole console, cContentSettings contentDefaults, Object resResolver) {
		String code = U.leftPart(bbcode, ':');
		String params = U.rightPart(bbcode, ':');

		if (code.equals("n")) {
			return "\n";
		} else if (code.equals("*")) {
			return "{" + params + "}";
		} else if (code.equals("quote")) {
			return "'";
		} else if (code.equals("quotes")) {
			return "\"";
		} else if (code.equals("left")) {
			return "\ue301";
		} else if (code.equals("right")) {
			return "\ue303";
		} else if (code.equals("center")) {
			return "\ue302";
		} else if (code.equals("fnt")) {
			// Font codes need a style sheet instance; static callers that pass null get an error
			// and an empty string.
			if (style != null) return style.preprocessBBcodeFnt(bbcode, params, defaultStyle, console);
			console.error("cant preprocess bbcode fnt if style not assigned in page");
			return "";
		} else if (code.equals("img")) {
			// Any Throwable, including number parse errors from the id or src_size values, becomes
			// an empty string.
			try {
				return preprocessBBcodeImg(bbcode, params, caches, filesInfo, fileRegistry, console, contentDefaults, resResolver);
			} catch (Throwable e) {
				e.printStackTrace();
				console.error("invalid img-bbcode " + bbcode);
				return "";
			}
		} else {
			console.error("unknown bbcode " + bbcode);
			return "";
		}
	}

	/**
	 * Font markers are char 57345 + index, so index 2 gives U+E003 and a default index of -1 gives
	 * U+E000. "default" prefers the page's default style over this sheet's default.
	 */
	private String preprocessBBcodeFnt(String bbcode, String param, cStyle defaultStyle, cDebugConsole console) {
		if (param.equals("default")) {
			if (defaultStyle != null) return "" + (char) (defaultStyle.getFontIndexEx() + 57345);
			return "" + (char) (getFontDefaultIndex() + 57345);
		} else {
			int index = m_fontPool.fontsetFontIndex(param);
			if (index != -1) return "" + (char) (index + 57345);
		}

		console.error("unknown font id in bbcode" + bbcode);
		return "";
	}

	/**
	 * params are ';'-separated name=value pairs: id, url, obj, src_size as WIDTHxHEIGHT, and cache
	 * (on or 1 gives 32, off or 0 gives 0). The image is registered, added to caches, and replaced
	 * by char 58368 + its cache index.
	 */
	private static String preprocessBBcodeImg(String bbcode, String params, cFilesInfoEx caches, cFilesInfo filesInfo, IFileRegistry fileRegistry, cDebugConsole console, cContentSettings contentDefaults, Object resResolver) {
		String imageUrl = null;
		int imageId = -1;
		String obj = null;
		int objIndex = -1;
		int srcWidth = 0;
		int srcHeight = 0;
		int cacheFlags = 0;

		String[] datas = U.split(params, ';');
		String[] parms = U.splitNames(datas, '=');
		String[] vals = U.splitValues(datas, '=');

		for (int i = 0; i < parms.length; i++) {
			String param = parms[i];
			String val = vals[i];

			if (param.equals("id")) {
				imageId = Integer.parseInt(val);

			} else if (param.equals("url")) {
				String url = vals[i];

				// "//app/path" resolves app to that app's base url through the registry, then
				// joins the path onto it.
				if (url.startsWith("//")) {
					url = url.substring(2);
					String app = U.leftPart(url, '/');

					String appBaseUrl = fileRegistry.getAppBaseUrl(app);
					if (appBaseUrl == null) {
						console.error("unknown app in img-bbcode  " + bbcode);
						return null;
					}

					url = U.toUrl(appBaseUrl, U.rightPart(url, '/'));
				}

				// Every url is then joined with the content defaults' base url and image folder.
				imageUrl = U.toUrl(contentDefaults.m_baseUrl, contentDefaults.m_imageFolder, url);

			} else if (param.equals("obj")) {
				obj = val;
			} else if (param.equals("src_size")) {
				String sw = U.leftPart(val, 'x');
				String sh = U.rightPart(val, 'x');

				srcWidth = Integer.parseInt(sw);
				srcHeight = Integer.parseInt(sh);
			} else if (param.equals("cache")) {
				if (val.equals("on") || val.equals("1")) {
					cacheFlags = 32;
				} else if (val.equals("off") || val.equals("0")) {
					cacheFlags = 0;
				} else {
					console.error("invalid cache value img-bbcode " + bbcode);
				}
			}
		}

		// the url may carry the object name after '#'
		if (obj == null) {
			// With no obj parameter, a "#name" suffix on the url supplies the object name and is
			// removed from the url.
			if ((imageUrl != null) && (imageUrl.lastIndexOf('#') != -1)) {
				obj = U.extractObj(imageUrl);
				imageUrl = U.extractUrl(imageUrl);
			}
		}

		cContentInfo contentInfo = null;
		// Registration order of preference: id first, then url with src_size through
		// registerQuick, then url alone.
		if (imageId != -1) {// has id
			contentInfo = fileRegistry.register(imageId, console, resResolver);
		} else {
			if ((srcWidth > 0) && (srcHeight > 0)) // has src_size
			{
				contentInfo = fileRegistry.registerQuick(imageUrl, srcWidth, srcHeight, console, resResolver);
			} else // url only
			{
				contentInfo = fileRegistry.register(imageUrl, console, resResolver);
			}
		}

		if (contentInfo != null) {
			int id = contentInfo.getId();
			int width = contentInfo.m_width;
			int height = contentInfo.m_height;
			int version = contentInfo.m_version;

			if (obj != null) {

				objIndex = contentInfo.objIndex(obj);

				// A known object's size replaces the whole image size; an empty unknown name keeps
				// the full size without an error.
				if (objIndex != -1) {
					width = contentInfo.getObjWidth(objIndex);
					height = contentInfo.getObjHeight(objIndex);
				} else if (obj.length() > 0) {
					console.error("unknown obj name in img-bbcode " + bbcode);
				}
			}

			if (filesInfo != null) {
				filesInfo.put(id, version, width, height, cacheFlags);
			}

			int cacheIndex = caches.put(id, objIndex, version, width, height, cacheFlags);

			if (filesInfo != null) {
				fileRegistry.use(filesInfo, contentInfo.getReferedIds(), cacheFlags, console, resResolver);
			}
			// caches receives only the 0x20 cache bit, the same bit that cache=on sets.
			fileRegistry.use(caches, contentInfo.getReferedIds(), cacheFlags & 0x20, console, resResolver);

			// Example: cache index 3 gives U+E403.
			return "" + (char) (58368 + cacheIndex);
		}

		console.error("broken image url in img-bbcode " + bbcode);
		return "";
	}

	/**
	 * Sums the prepare results of the active fontset and skin; 0 when neither is active.
	 */
	public int prepare() {
		int res = 0;
		res += (m_fontset != null) ? m_fontset.prepare() : 0;
		res += (m_skin != null) ? m_skin.prepare() : 0;
		return res;
	}

	/**
	 * Activates the palette colours and the fontset and skin currently selected in their pools.
	 */
	public void register() {
		if (m_palettes != null) {
			m_colors = m_palettes.getColors();
		}

		_setFontset(m_fontPool != null ? m_fontPool.fontset() : null);
		_setSkin(m_skins != null ? m_skins.skin() : null);
	}

	public void unregister() {
		// Cleared outside the lock; the fontset and skin are released inside it.
		m_colors = null;
		synchronized (this) {
			if (m_fontset != null) {
				m_fontset.unregister();
				m_fontset = null;
				m_fontsetPrepared = false;
			}
			if (m_skin != null) {
				m_skin.unregister();
				m_skin = null;
				m_skinPrepared = false;
			}
		}
	}

	public void addRef() {
		m_useCounter++;
		if (m_useCounter == 1) {
			register();
		}
	}

	/**
	 * Dropping below zero only traces an error; unregister runs just once, at the step to zero.
	 */
	public void delRef() {
		m_useCounter--;
		if (m_useCounter == 0) {
			unregister();
		}
		if (m_useCounter < 0) {
			TRACE.error("too many delRef calls");
		}
	}

	/**
	 * Forwards to each non-null font of the active fontset.
	 */
	public void reduceCachedObjsUse() {
		if (m_fonts != null) {
			for (int i = m_fonts.length - 1; i >= 0; i--) {
				cFont f = m_fonts[i];
				if (null != f) {
					f.reduceCachedObjsUse();
				}
			}
		}
	}

	public boolean isFontsetPrepared() {
		return m_fontsetPrepared;
	}

	public boolean isSkinPrepared() {
		return m_skinPrepared;
	}

	public boolean isPrepared() {
		return isFontsetPrepared() && isSkinPrepared();
	}

	public static cStyleSheet createDefault(cFileCache fileCache) {
		// Id -1, version 0 and no url, so no base url is derived; its single new skin is made
		// active.
		cStyleSheet default_style = new cStyleSheet(fileCache, -1, 0, null);

		cSkin skin = new cSkin(default_style);
		default_style.getSkins().add(skin);
		default_style._setSkin(skin);

		return default_style;
	}
}
