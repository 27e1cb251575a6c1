package alroLia.consts;

/**
 * Flags are 1 << command: up is 2 for command 1, back is 512 for command 9.
 */
public class cKeyConst {
	/** Triples of platform key code, key flag bit (1 << command) and view key command. */
	public static final int[] _keyMap = {
		-1, 2, 1,	// up
		-2, 4, 2,	// down
		-3, 8, 3,	// left
		-4, 16, 4,	// right
		-5, 32, 5,	// select
		-11, 512, 9,	// back
	};
}
