package alroLia.common.utils;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cItem;

/** What a pointer hit: a container or an item, and the point in its own coordinates. */
public class cPickResult {
	public cContainer container;
	public cItem item;
	public int localX;
	public int localY;

	/**
	 * Stored as given; nothing here checks which of container and item is null.
	 */
	public cPickResult(cContainer container, cItem item, int localX, int localY) {
		this.container = container;
		this.item = item;
		this.localX = localX;
		this.localY = localY;
	}
}
