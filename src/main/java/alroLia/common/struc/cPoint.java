/*
 * Mutable integer point whose equals compares coordinates with another cPoint and falls back to
 * identity for other objects.
 */
package alroLia.common.struc;

public class cPoint {
    public int x;
    public int y;

    public cPoint() {
    }

    public cPoint(int pX, int pY) {
        x = pX;
        y = pY;
    }

    public cPoint(cPoint pnt) {
        x = pnt.x;
        y = pnt.y;
    }

    public boolean equals(Object other) {
        return other instanceof cPoint ? ((cPoint) other).x == x && ((cPoint) other).y == y : super.equals(other);
    }
}
