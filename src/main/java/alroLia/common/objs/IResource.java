package alroLia.common.objs;

/**
 * Аналог для дестрактора
 */
public interface IResource {
	/**
	 * Frees whatever the implementer holds; the Russian note calls this a destructor analogue.
	 */
	void release();
	Object getThis();
}
