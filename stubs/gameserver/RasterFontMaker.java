// Part of the stand-in for the game server, which is not rebuilt: makes the four content files of a raster font (RFNT header, glyph defs, char table, glyph PNG) from DejaVu Sans.
package gameserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Rasterizes printable ASCII (32..126) of DejaVu Sans into glyph cells of the given pixel height,
 * in the given colour on a transparent background. The client draws a glyph as the cell
 * (x, y, width, height) with its top at the text baseline minus the RFNT baseline, and advances by
 * width plus the pitch; with pitch 0 a cell's width is the glyph's advance.
 */
public class RasterFontMaker {

	static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	static final int FIRST_CHAR = 32;
	static final int LAST_CHAR = 126;

	// gap the client adds after each glyph
	static final int PITCH = 0;

	// cells wrap onto a new row past this image width; cells are 1 pixel apart
	static final int MAX_IMAGE_WIDTH = 512;

	int m_height, m_topline, m_baseline, m_spaceSize;
	short[] m_x, m_y;
	byte[] m_w;
	byte[] m_png;
	int m_imageW, m_imageH;

	/**
	 * pixelHeight is the height of a glyph cell and of the font (1..127); the font size is chosen
	 * so that ascent plus descent fill it. argbColor is the colour of the glyphs, alpha included.
	 */
	public RasterFontMaker(int pixelHeight, int argbColor) throws IOException {
		if (pixelHeight < 1 || pixelHeight > 127) {
			throw new IllegalArgumentException("pixelHeight must be 1..127: " + pixelHeight);
		}
		Font font;
		try {
			font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT_FILE));
		} catch (FontFormatException ex) {
			throw new IOException(ex);
		}

		String chars = "";
		for (int c = FIRST_CHAR; c <= LAST_CHAR; c++) {
			chars += (char) c;
		}

		// measure with the same hints as used for drawing
		Graphics2D g = hints(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics());
		FontRenderContext frc = g.getFontRenderContext();
		LineMetrics unit = font.getLineMetrics(chars, frc);
		font = font.deriveFont(font.getSize2D() * pixelHeight / (unit.getAscent() + unit.getDescent()));
		g.setFont(font);
		m_height = pixelHeight;
		m_baseline = Math.min(pixelHeight, Math.round(font.getLineMetrics(chars, frc).getAscent()));
		// top of the highest glyph ink, from the cell top
		double inkTop = font.createGlyphVector(frc, chars).getVisualBounds().getMinY();
		m_topline = Math.max(0, m_baseline + (int) Math.floor(inkTop));
		FontMetrics fm = g.getFontMetrics();
		m_spaceSize = fm.charWidth(' ');
		g.dispose();

		// lay out the cells
		int n = chars.length();
		m_x = new short[n];
		m_y = new short[n];
		m_w = new byte[n];
		int x = 0, y = 0;
		m_imageW = 1;
		for (int i = 0; i < n; i++) {
			int w = fm.charWidth(chars.charAt(i));
			if (x > 0 && x + w > MAX_IMAGE_WIDTH) {
				x = 0;
				y += pixelHeight + 1;
			}
			m_x[i] = (short) x;
			m_y[i] = (short) y;
			m_w[i] = (byte) w;
			m_imageW = Math.max(m_imageW, x + w);
			x += w + 1;
		}
		m_imageH = y + pixelHeight;

		// draw each glyph clipped to its cell
		BufferedImage image = new BufferedImage(m_imageW, m_imageH, BufferedImage.TYPE_INT_ARGB);
		g = hints(image.createGraphics());
		g.setFont(font);
		g.setColor(new Color(argbColor, true));
		for (int i = 0; i < n; i++) {
			g.setClip(m_x[i], m_y[i], m_w[i], pixelHeight);
			g.drawString(chars.substring(i, i + 1), m_x[i], m_y[i] + m_baseline);
		}
		g.dispose();
		// blending onto transparent pixels rounds the colour of faint edge pixels: keep their alpha
		// and set the colour exactly
		int rgb = argbColor & 0xFFFFFF;
		for (int py = 0; py < m_imageH; py++) {
			for (int px = 0; px < m_imageW; px++) {
				int alpha = image.getRGB(px, py) >>> 24;
				image.setRGB(px, py, alpha == 0 ? 0 : alpha << 24 | rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		m_png = png.toByteArray();
	}

	static Graphics2D hints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		return g;
	}

	/**
	 * RFNT header: magic, the ids of the image, defs and table files, then height, topline (top of
	 * the highest glyph ink in the cell), baseline (from the cell top), space width, and char and
	 * line pitch, each stored minus one.
	 */
	public byte[] rfnt(int imageId, int defsId, int tableId) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeInt(0x52464E54);
			dos.writeInt(imageId);
			dos.writeInt(defsId);
			dos.writeInt(tableId);
			dos.writeByte(m_height);
			dos.writeByte(m_topline);
			dos.writeByte(m_baseline);
			dos.writeByte(m_spaceSize);
			dos.writeByte(PITCH - 1);
			dos.writeByte(0 - 1); // line pitch 0, not read by the client
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		return bos.toByteArray();
	}

	/**
	 * Glyph defs: count, cell x and y as shorts, widths, then cell height, space width plus pitch,
	 * and pitch.
	 */
	public byte[] defs() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			int n = m_w.length;
			dos.writeShort(n);
			for (int i = 0; i < n; i++) {
				dos.writeShort(m_x[i]);
			}
			for (int i = 0; i < n; i++) {
				dos.writeShort(m_y[i]);
			}
			dos.write(m_w);
			dos.writeByte(m_height);
			dos.writeByte(m_spaceSize + PITCH);
			dos.writeByte(PITCH);
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
		return bos.toByteArray();
	}

	/**
	 * Char table: block count 0 (chars 0..127 only), block 0 for that slot, then one 128-byte
	 * block of glyph indexes, 0xFF for chars without a glyph.
	 */
	public byte[] table() {
		byte[] tbl = new byte[3 + 128];
		for (int c = 0; c < 128; c++) {
			tbl[3 + c] = (byte) (c >= FIRST_CHAR && c <= LAST_CHAR ? c - FIRST_CHAR : 0xFF);
		}
		return tbl;
	}

	public byte[] png() {
		return m_png.clone();
	}

	public int getImageWidth() {
		return m_imageW;
	}

	public int getImageHeight() {
		return m_imageH;
	}
}
