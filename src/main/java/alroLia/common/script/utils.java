/*
 * Provides text helpers for the script engine: decimal arithmetic on numbers kept as strings,
 * string operations, joining and formatting of binary strings that carry a file table, and number
 * display. The decimal helpers scale a text into a long by a power of ten from LOG10, add in that
 * form and write back with toRealText, and each comparison checks the sign of a difference built
 * with math_add and math_neg. Precision is the count of digits after the dot and, with a 16-entry
 * LOG10, must stay within 0 to 15.
 */
package alroLia.common.script;

import alroLia.common.objs.cRichText;
import alroLia.common.utils.cFilesInfoEx;

public class utils {

	public final static String DOT_ZEROES = ".0000000000000000000000000000000000000000000000000000000000000000";
	public final static String ZEROES = DOT_ZEROES.substring(1);

	/**
	 * Holds 10 to the powers 0 through 15, so LOG10[3] is 1000.
	 */
	public final static long[] LOG10 = new long[16];
	static {
		long m = 1;
		for (int i = 0; i < LOG10.length; i++) {
			LOG10[i] = m;
			m *= 10;
		}
	}

	public static final int precision(String x) {
		int p = x.indexOf('.');
		if (p == -1) {
			return 0;
		}
		return x.length() - p - 1;
	}

	/**
	 * Returns the value times 10^precision: "1.25" at precision 3 gives 1*1000 + 25*10 = 1250, and
	 * extra fraction digits are cut off, so "1.256" at precision 2 gives 100 + 256/10 = 125.
	 */
	public static final long parseRealText(String s, int precision) {
		int p = s.indexOf('.');
		int pp;
		if (p == -1) {
			pp = 0;
		} else {
			pp = s.length() - p - 1;
		}

		if (pp <= 0) {
			return Long.parseLong(s) * LOG10[precision];
		}

		long i;
		if (p == 0) {
			i = 0;
		} else {
			i = Long.parseLong(s.substring(0, p));
		}
		long f = Long.parseLong(s.substring(p + 1, s.length()));

		// The fraction takes the sign of the text: "-1.5" gives -1*10 + -5, "-0.5" gives 0 + -5.
		if (s.startsWith("-")) {
			f = -f;
		}

		if (precision >= pp) {
			return i * LOG10[precision] + f * LOG10[precision - pp];
		}

		return i * LOG10[precision] + f / LOG10[pp - precision];
	}

	public static final String toRealText(long value, int precision) {
		if (precision == 0) {
			return value + "";
		}
		// For example, 1500 at precision 3 gives "1.500", and 5 at precision 3 is padded to
		// "0.005"; -5 at precision 1 gives "-0.5".
		long i = (value / LOG10[precision]);
		String sf = Math.abs(value - i * LOG10[precision]) + "";
		return (value < 0 && i == 0 ? "-" : "") + i + "." + (sf.length() < precision ? ZEROES.substring(0, precision - sf.length()) + sf : sf);
	}

	/**
	 * Pads or cuts fraction digits as text without rounding: "2" at 2 becomes "2.00", "1.5" at 3
	 * becomes "1.500", "1.567" at 1 becomes "1.5", and precision 0 drops the dot.
	 */
	public static final String changeRealTextPrecision(String value, int newPrecision) {
		int p = value.indexOf('.');
		int pp;
		if (p == -1) {
			pp = 0;
		} else {
			pp = value.length() - p - 1;
		}
		if (pp != newPrecision) {
			if (pp == 0) { //zero, not pp==-1
				value += DOT_ZEROES.substring(0, newPrecision + 1);
			} else if (newPrecision == 0) {
				value = value.substring(0, p);
			} else if (newPrecision >= pp) {
				value += ZEROES.substring(0, newPrecision - pp);
			} else {
				value = value.substring(0, value.length() - (pp - newPrecision));
			}
		}
		return value;
	}

	//------------------- cmp

	public static final boolean math_cmp_e(String x, String y) {
		// Pads the shorter fraction first, so "1.5" and "1.50" compare equal; the texts are then
		// compared exactly.
		int px = precision(x), py = precision(y);
		if (px < py) {
			x = changeRealTextPrecision(x, py);
		} else if (px > py) {
			y = changeRealTextPrecision(y, px);
		}
		return x.equals(y);
	}

	public static final boolean math_cmp_ne(String x, String y) {
		return !math_cmp_e(x, y);
	}

	/**
	 * x is greater when y - x is negative: for "2" and "1.5", "1.5" + "-2" is -5 at precision 1,
	 * written "-0.5", so true; equal values give an unsigned zero and so false.
	 */
	public static final boolean math_cmp_g(String x, String y) {
		return math_is_neg(math_add(y, math_neg(x)));
	}

	public static final boolean math_cmp_ge(String x, String y) {
		return !math_is_neg(math_add(x, math_neg(y)));
	}

	public static final boolean math_cmp_l(String x, String y) {
		return !math_cmp_ge(x, y);
	}

	public static final boolean math_cmp_le(String x, String y) {
		return !math_cmp_g(x, y);
	}

	public static final boolean math_cmp_range(String value, String min, String max) {
		return math_cmp_ge(value, min) && math_cmp_le(value, max);
	}

	/**
	 * On a tie both math_min and math_max return x.
	 */
	public static final String math_min(String x, String y) {
		return math_cmp_le(x, y) ? x : y;
	}

	public static final String math_max(String x, String y) {
		return math_cmp_ge(x, y) ? x : y;
	}

	public static final String math_ensure_range(String value, String min, String max) {
		return math_cmp_l(value, min) ? min : (math_cmp_g(value, max) ? max : value);
	}

	public static final boolean math_is_neg(String x) {
		return (x.startsWith("-"));
	}

	public static final boolean math_is_zero(String x) {
		return math_cmp_e(x, "0");
	}

	public static final String math_neg(String x) {
		x = x.trim();
		if (x.startsWith("-")) {
			return x.substring(1, x.length());
		}
		return '-' + x;
	}

	/**
	 * Both operands are scaled to the larger precision and the sum is written at it, so "1.5" +
	 * "2.25" is 150 + 225 = 375, written "3.75".
	 */
	public static final String math_add(String x, String y) {
		int precision = Math.max(precision(x), precision(y));
		int maxPrecision = Math.max(precision(x), precision(y));
		long lx = parseRealText(x, maxPrecision);
		long ly = parseRealText(y, maxPrecision);
		long result = lx + ly;
		return precision < 0 ? (result + "") : toRealText(result, precision);
	}

	public static final String math_trunc(String x, int precision) {
		if (precision < 0) {
			precision = 0;
		}
		return changeRealTextPrecision(x, precision);
	}

	/**
	 * Adds half a unit at the target precision, away from zero, then truncates. For example, "1.26"
	 * at precision 1 becomes "1.31" and then "1.3", and "-1.26" becomes "-1.31" and then "-1.3".
	 */
	public static final String math_round(String x, int precision) {
		if (precision < 0) {
			precision = 0;
		}
		String delta = new StringBuffer(math_is_neg(x) ? "-0." : "0.").append(ZEROES.substring(0, precision)).append('5').toString();
		return changeRealTextPrecision(math_add(x, delta), precision);
	}

	public static final boolean str_cmp_e(String x, String y) {
		return x.equals(y);
	}

	public static final boolean str_cmp_ne(String x, String y) {
		return !str_cmp_e(x, y);
	}

	public static final int str_index(String x, String y) {
		return x.indexOf(y);
	}

	public static final String str_left(String x, int len) {
		return new cRichText(x).str_left(len);
	}

	public static final String str_right(String x, int len) {
		return new cRichText(x).str_right(len);
	}

	public static final String str_mid(String x, int pos, int len) {
		return new cRichText(x).str_mid(pos, len);
	}

	public static final String str_trim(String x) {
		return new cRichText(x).str_trim();
	}

	public static final int str_len(String x) {
		return new cRichText(x).str_length();
	}

	public static final String str_upper(String x) {
		return x.toUpperCase();
	}

	public static final String str_lower(String x) {
		return x.toLowerCase();
	}

	/**
	 * Replaces non-overlapping matches left to right, resuming after each one, so "aa" to "b" in
	 * "aaa" gives "ba"; null or empty txt or old returns txt unchanged.
	 */
	public static final String str_replace(String txt, String old, String newValue) {
		if (txt == null || txt.length() == 0 || old == null || old.length() == 0) {
			return txt;
		}

		StringBuffer sb = new StringBuffer(txt.length() + 1000);

		int startOld = 0;
		int lenTxt = txt.length();
		int lenOld = old.length();
		int pos;

		while (startOld < lenTxt) {
			pos = txt.indexOf(old, startOld);

			if (pos == -1) {
				sb.append(txt.substring(startOld));
				break;
			}

			sb.append(txt.substring(startOld, pos));
			startOld = pos + lenOld;
			sb.append(newValue);
		}

		return sb.toString();
	}

	/**
	 * Joins two strings; either may be a binary (rich) string, whose file tables are merged.
	 */
	public static final String str_join(String x, String y, cScriptContext ctx) {
		boolean x_isnull = (x == null || x.length() == 0);
		boolean y_isnull = (y == null || y.length() == 0);

		if (x_isnull) {
			return y;
		} else if (y_isnull) {
			return x;
		}

		char special_x_first = x.charAt(0);
		char special_y_first = y.charAt(0);

		boolean x_is_binary = (special_x_first == '\uE300');
		boolean y_is_binary = (special_y_first == '\uE300');

		// A plain y is appended as is; a binary y after a plain x puts y's file string in front of
		// the whole result.
		if (!y_is_binary) {
			x = x + y;
		} else if (!x_is_binary) {
			cRichText txtY = new cRichText(y);
			x = txtY.getFilesString() + x + txtY.getText();
			new cRichText(x).getText();
		} else {
			// Each file of y is matched in x's table by id and object id, or added to it, and
			// order records its index there; in y's text the char 0xE400 + i refers to file i, so
			// those chars are renumbered to x's indexes.
			cRichText txtX = new cRichText(x);
			cRichText txtY = new cRichText(y);

			cFilesInfoEx filesX = txtX.getFiles();
			cFilesInfoEx filesY = txtY.getFiles();
			boolean append = false;
			int nX = filesX.count();
			int nY = filesY.count();
			String strY = txtY.getText();
			int[] order = new int[nY];
			int n = nX + nY;

			int xx, idX, objIdX, widthX, heightX;

			for (int i = 0; i < nY; i++) {
				xx = -1;
				idX = filesY.getId(i);
				objIdX = filesY.getObjId(i);
				widthX = filesY.getWidth(i);
				heightX = filesY.getHeight(i);

				for (int j = 0; j < nX; j++) {
					if (filesX.getId(j) == idX && filesX.getObjId(j) == objIdX) {
						xx = j;
						break;
					}
				}

				if (xx == -1) {
					xx = filesX.put(idX, objIdX, filesY.getVersion()[i], widthX, heightX, filesY.getFlag(i));
					append = true;
				}

				order[i] = xx;

				// file order chars are first moved past all used indexes to avoid clashes
				strY = strY.replace((char) (0xE400 + i), (char) (0xE400 + n + xx));
			}

			// If y's files 0 and 1 map to x's 1 and 0, replacing directly would turn 0 into 1 and
			// then both into 0; going through n + 1 and n + 0 keeps them apart.
			for (int i = 0; i < nY; i++) {
				xx = order[i];
				strY = strY.replace((char) (0xE400 + n + xx), (char) (0xE400 + xx));
			}

			// A file added to x's table means the table must be written again ahead of x's text;
			// otherwise x already carries every file y's text uses.
			if (append) {
				x = filesX.toMetaString() + txtX.getText() + strY;
			} else {
				x = x + strY;
			}

		}

		return x;
	}

	/**
	 * 
	 * @param inputString maybe binary string
	 * @param argv binary array
	 * @return binary string
	 */
	public static final String str_format(String inputString, String[] argv, cScriptContext ctx) throws Throwable {
		if (inputString == null || inputString.length() == 0 || argv == null || argv.length == 0) {
			return inputString;
		}

		// Replaces each "%N;" with argv[N-1] and "%%" with "%": "a%1;b" with argv {"X"} gives
		// "aXb". A trailing lone "%" is dropped, a "%" with no later ";" is copied along with the
		// rest, a non-integer index is reported through ctx when present and adds nothing, and an
		// index outside 1 to argv.length is not caught here.
		StringBuffer sb = new StringBuffer();
		String mv;
		int p1 = 0, p2, n = inputString.length();

		while (p1 < n) {
			p2 = inputString.indexOf('%', p1);
			if (p2 > p1) {
				sb.append(inputString.substring(p1, p2));
			}
			//p2 -> pos of next %
			if (p2 == -1) {
				sb.append(inputString.substring(p1));
				break;
			} else {
				if (p2 + 1 == inputString.length()) {
					break;
				}
				p1 = p2 + 1; // pos of next char after %
				if (inputString.charAt(p1) == '%') {
					p1++;
					sb.append('%');
				} else {
					p2 = inputString.indexOf(';', p1);
					if (p2 == -1) {
						sb.append(inputString.substring(p1 - 1));
						break;
					}
					//p2 -> pos of ;
					mv = inputString.substring(p1, p2);
					try {
						int idx = Integer.parseInt(mv);

						// The whole output so far is joined with the argument, because a binary
						// argument may need its file table placed before everything already built.
						String s = str_join(sb.toString(), argv[idx - 1], ctx);

						sb.setLength(0);
						sb.append(s);

					} catch (NumberFormatException ex) {
						if (ctx != null) {
							ctx.error("[str_format] ca'nt parse argument index '" + mv + "' as integer");
						}
					}
					p1 = p2 + 1; // pos of char after ;
				}
			}

		}

		return sb.toString();
	}

	//-------------------

	private static final String _str_num_short(long num, String decimal, String separator, int mul, char letter) {
		// Null sends the caller to a smaller unit. The remainder is kept in truncated hundredths
		// of the unit: per million, 1250000 gives "1" + decimal + "25", 1500000 gives 50, written
		// "5", and 1050000 gives 5, written "05".
		if (num < mul) {
			return null;
		}
		long q = num / mul;
		String s = q + "";
		long rest = num - q * mul;
		if (rest > 0) {
			long d = rest / (mul / 100);
			if (d < 10) {
				s += decimal + "0" + d;
			} else {
				if (d % 10 == 0L) {
					s += decimal + (d / 10L);
				} else {
					s += decimal + d;
				}
			}
		}
		return s + letter;
	}

	/**
	 * Tries billions, millions and thousands with suffixes chars 2, 1 and 0, so suffixes needs at
	 * least three chars; a number below 1000, including any negative one, comes back as plain
	 * digits.
	 */
	public static final String str_num_short(long num, String decimal, String separator, String suffixes) {
		String res = _str_num_short(num, decimal, separator, 1000 * 1000 * 1000, suffixes.charAt(2));
		if (res == null) {
			res = _str_num_short(num, decimal, separator, 1000 * 1000, suffixes.charAt(1));
			if (res == null) {
				res = _str_num_short(num, decimal, separator, 1000, suffixes.charAt(0));
				if (res == null) {
					res = num + "";
				}
			}
		}
		return res;
	}

	/**
	 * Groups digits in threes from the right: for 1234567 the loop takes "567" and "234", pos ends
	 * at -2 and "1" is added with a separator, giving "1,234,567"; for -123456 the leftover is
	 * only "-", so no separator follows it. A length that is a multiple of three ends at -3 with
	 * nothing left over.
	 */
	public static final String str_num_fmt(long num, char separator) {
		String str = num + "";

		if (str == null || str.length() <= 3) {
			return str;
		}

		int pos = str.length() - 3;
		String res = "";
		while (pos >= 0) {
			if (res.length() > 0) {
				res = str.substring(pos, pos + 3) + separator + res;
			} else {
				res = str.substring(pos, pos + 3);
			}
			pos -= 3;
		}

		if (pos >= -2 && pos < 0) {
			pos += 3;
			res = str.substring(0, pos) + (pos == 1 && num < 0 ? "" : separator + "") + res;
		}

		return res;
	}

	public static final String str_num_fmt(long num, String separator) {
		String str = num + "";

		if (str == null || str.length() <= 3) {
			return str;
		}

		int pos = str.length() - 3;
		String res = "";
		while (pos >= 0) {
			if (res.length() > 0) {
				res = str.substring(pos, pos + 3) + separator + res;
			} else {
				res = str.substring(pos, pos + 3);
			}
			pos -= 3;
		}

		if (pos >= -2 && pos < 0) {
			pos += 3;
			res = str.substring(0, pos) + (pos == 1 && num < 0 ? "" : separator) + res;
		}

		return res;
	}

}
