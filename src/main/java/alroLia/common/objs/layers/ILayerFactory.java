/*
 * Creates layers by id for a style sheet and maps a layer back to its class id.
 */
package alroLia.common.objs.layers;

import alroLia.common.objs.style.cStyleSheet;

public interface ILayerFactory {
    public int getCount();

    public ILayer createLayer(cStyleSheet ss, int layerId);
    public int getClassId(ILayer layer);
}
