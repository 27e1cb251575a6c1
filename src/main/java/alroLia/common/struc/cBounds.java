/*
 * Integer rectangle with a half-open extent, x..x+w-1 by y..y+h-1, as isInside shows. It also
 * measures overlap and centre distance against another rectangle.
 */
package alroLia.common.struc;

public class cBounds {
    public int x;
    public int y;
    public int w;
    public int h;

    public cBounds() {
    }

    public cBounds(int pX, int pY, int pW, int pH) {
        set(pX, pY, pW, pH);
    }

    public void set(int pX, int pY, int pW, int pH) {
        x = pX;
        y = pY;
        w = pW;
        h = pH;
    }

    public void set(cBounds other) {
        x = other.x;
        y = other.y;
        w = other.w;
        h = other.h;
    }

    public boolean isInside(int pX, int pY) {
        return x <= pX && pX < x + w && y <= pY && pY < y + h;
    }

    public int right() {
        return x + w;
    }

    public int bottom() {
        return y + h;
    }

    public int x2() {
        return x + w;
    }

    public int y2() {
        return y + h;
    }

    /**
     * Overlap length along x, clamped to 0 for disjoint spans; e.g. [0,10) and [5,15) give 10-5 =
     * 5.
     */
    public int xintersection(cBounds other) {
        int sx = Math.max(x, other.x);
        int sx2 = Math.min(x2(), other.x2());
        return Math.max(sx2 - sx, 0);
    }

    public int yintersection(cBounds other) {
        int sy = Math.max(y, other.y);
        int sy2 = Math.min(y2(), other.y2());
        return Math.max(sy2 - sy, 0);
    }

    /**
     * Manhattan distance between centres, using integer halving, so odd sizes round each centre
     * down.
     */
    public int centerDistance(cBounds other) {
        int dx = x + w / 2 - (other.x + other.w / 2);
        int dy = y + h / 2 - (other.y + other.h / 2);
        return Math.abs(dx) + Math.abs(dy);
    }
}
