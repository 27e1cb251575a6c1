/*
 * Renders one image tile taken from a list of file references. The tile's file id is looked up in
 * the style sheet's file cache on first render, and that position is remembered for later renders.
 * getFileIds exposes every id in the list, so a containing layerset can merge them into its own
 * list. Stored data is the cLayer fields, a signed short tile index, then the file list.
 */
package alroLia.common.objs.layers;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfoEx;
import alroLia.common.utils.cRenderUtils;

public class cTileLayer extends cLayer {

	private final cFilesInfoEx m_filesInfo; 
	private int m_fileTile;
	private int m_fileIndexTile;

	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC
	////////////////////////////////////////////////////////////////////////////////
	public Object getThis() {
		return this;
	}
	
	public int[] getFileIds() {
		return m_filesInfo.getId();
	}


	public ILayer newClassInstance(ILayerFactory factory) {
		return new cTileLayer();
	}

	protected void render(IGraphics g, int x, int y, int w, int h) {
		int currentTimeInteger = (int)System.currentTimeMillis()&0x7FFFFFFF;
		cFileCache fileCache = m_styleSheet.getFileCache();

		// The lookup runs only while m_fileIndexTile is -1. reset (called by load) sets it back to
		// -1, so a reloaded tile is looked up again, and a lookup that returns -1 is repeated on
		// every render.
		if (m_fileTile!=-1 && m_fileIndexTile==-1) {
			m_fileIndexTile = fileCache.indexOf(m_filesInfo.getId(m_fileTile));
		}
		cRenderUtils.renderTile(g, x, y, w, h, fileCache, m_fileIndexTile, m_filesInfo.getObjId(m_fileTile), true); 
	}
	
	public void reset() {
		m_fileTile = -1;
		m_fileIndexTile = -1;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// PUBLIC [qObject]
	////////////////////////////////////////////////////////////////////////////////
	public void load(DataInputStream in) throws IOException {
		reset();
		super.load(in);
		
		// A -1 tile index from reset or setFileTile survives writeShort and readShort unchanged.
		m_fileTile = in.readShort();
		m_filesInfo.load(in);
	}
	
	public void save(DataOutputStream out) throws IOException {
		super.save(out);
		out.writeShort(m_fileTile);
		m_filesInfo.save(out);
	}

	////////////////////////////////////////////////////////////
	// PUBLIC CUSTOM
	////////////////////////////////////////////////////////////
	public cFilesInfoEx getFilesInfo() {
		return m_filesInfo;
	}
	
	public int getFileTile() {
		return m_fileTile;
	}
	
	public void setFileTile(int fileTile) {
		m_fileTile = fileTile;
	}
	
	public cTileLayer() {
		m_filesInfo = new cFilesInfoEx();
	}
}
