/*
 * Four insets whose opposite sides are summed by hsize and vsize; for example, left 3 plus right 5
 * gives 8.
 */
package alroLia.common.struc;

/** Insets on four sides. */
public class cRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public cRect() {
	}

	public int hsize() {
		return left + right;
	}

	public int vsize() {
		return top + bottom;
	}

	public void clear() {
		left = top = right = bottom = 0;
	}
}
