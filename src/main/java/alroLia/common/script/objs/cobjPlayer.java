/*
 * Wraps a media cPlayer for scripts with an empty property table, so it offers no readable or
 * writable properties, only its identity and persistence. Its stored state is the player's file
 * id, file version and cache flag. save writes these three values and load reads them back in the
 * same order to build a new cPlayer.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.media.cPlayer;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjPlayer implements IScriptObj
{
	/**
	 * Null after the no-argument constructor; load always replaces it.
	 */
	private cPlayer m_player;
	
	protected static final int F_WRITABLE = (1 << 7);
	protected static final int MASK_TYPE = 127;
	
	public static final String TYPE = "player"; //$NON-NLS-1$
	/**
	 * Both tables are empty, so getPropCount returns 0 and getPropValue answers cVariant.NULL for
	 * any index.
	 */
	public static String[] PROPS_ID = { // 
		};
	
	public static byte[] PROPS_TYPE = { //
		};
	
	public cobjPlayer ()
	{
		super ();
	}
	
	public cobjPlayer (cPlayer list)
	{
		this.m_player = list;
	}
	
	@Override
	public String opcode ()
	{
		// String concatenation gives "player:null" when there is no player, and otherwise the
		// player's own string form.
		return TYPE + ":" + m_player;
	}
	
	@Override
	public String getType (cScriptContext context) throws Throwable
	{
		return TYPE;
	}
	
	@Override
	public int getPropCount (cScriptContext context) throws Throwable
	{
		return PROPS_ID.length;
	}
	
	@Override
	public int getPropIndex (cScriptContext context, String propId, int hintPropIndex) throws Throwable
	{
		if (U.isValidIndex (hintPropIndex, PROPS_ID.length) && PROPS_ID[hintPropIndex].equals (propId))
			return hintPropIndex;
		return U.ar_indexOf (propId, PROPS_ID);
	}
	
	@Override
	public String getPropId (cScriptContext context, int propIndex) throws Throwable
	{
		return U.isValidIndex (propIndex, PROPS_ID.length) ? PROPS_ID[propIndex] : null;
	}
	
	@Override
	public int getPropType (cScriptContext context, int propIndex) throws Throwable
	{
		return U.isValidIndex (propIndex, PROPS_ID.length) ? PROPS_TYPE[propIndex] & MASK_TYPE : 0;
	}
	
	@Override
	public boolean isPropWritable (cScriptContext context, int propIndex) throws Throwable
	{
		return (U.isValidIndex (propIndex, PROPS_ID.length) && ((PROPS_TYPE[propIndex] & F_WRITABLE) != 0));
	}
	
	@Override
	public cVariant getPropValue (cScriptContext context, int propIndex) throws Throwable
	{
		cVariant result;
		if (m_player == null)
		{
			// A missing player is logged as a warning before the NULL result.
			context.getDebugConsole ().warning ("null obj");
			result = cVariant.NULL;
		}
		else
		{
			switch (propIndex)
			{					
				default:
					result = cVariant.NULL;
					break;
			}
		}
		return result;
	}
	
	@Override
	public void setPropValue (cScriptContext context, int propIndex, cVariant value) throws Throwable
	{
		if (m_player == null)
		{
			context.getDebugConsole ().warning ("null item");
		}
		else
		if (isPropWritable (context, propIndex))
		{
			switch (propIndex)
			{
			
				default:
					break;
			}
		}
	}

	@Override
	public Object getThis ()
	{
		return this;
	}

	@Override
	public void load (DataInputStream os, cEngine engine, int version)
			throws IOException {
		// Fields are read in the order save writes them: id, version, cache flag. A stream saved
		// with no player holds -1, 0 and false, and these too become a new cPlayer.
		final int fileId = os.readInt();
		final int fileVer = os.readInt();
		final boolean cache = os.readBoolean();
		m_player = new cPlayer(fileId, fileVer, cache);
	}

	@Override
	public void save (DataOutputStream os, cEngine engine) throws IOException {
		if(m_player != null) {
			os.writeInt(m_player.getFileId());
			os.writeInt(m_player.getFileVer());
			os.writeBoolean(m_player.isCache());
		} else {
			// Placeholder values keep the record the same shape, so load can always read three
			// fields.
			os.writeInt(-1);
			os.writeInt(0);
			os.writeBoolean(false);
		}
	} 
	
	@Override
	public boolean isEnvReference() {
		// Holds its player directly rather than referring to context state, so getObj and unref
		// resolve to this wrapper.
		return false;
	}
	
	@Override
	public IScriptObj getObj(cScriptContext context) throws Throwable {
		return this;
	}

	/**
	 * Assignment is ignored; after construction, the wrapped player changes only through load.
	 */
	@Override
	public void assign(cScriptContext context, IScriptObj obj) {
	}
	
	@Override
	public Object getItem(cScriptContext context) throws Throwable {
		// The raw cPlayer, possibly null.
		return m_player;
	}

	@Override
	public cVariant unref (final cScriptContext context) {
		return new cVariant (this);
	}
	
	// ------------------------------------------------
	// Allgemeine getter & setter
	// ------------------------------------------------
	
	public cPlayer _getMedia () {
		// Returns the same player as getItem, typed as cPlayer and needing no context.
		return m_player;
	}
	
}
