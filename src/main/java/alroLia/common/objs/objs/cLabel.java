/*
 * A text element that holds a string and a style id and, when preprocessed, builds a text parser
 * sized by its own width and height limits, which fall back to the owning item's bounds, and by
 * its line limit. The width and height it reports come from the parser and are zero until a parser
 * exists. setValue reprocesses only when the text really changes. render draws through the parser
 * at the element's coordinates and passes the owning object's enabled and focused states. Its
 * saved fields follow cElem's data, and the limits are read only from version 2 or later.
 */
package alroLia.common.objs.objs;

import client.IGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.cItem;
import alroLia.common.objs.style.cSkin;
import alroLia.common.objs.style.cStyle;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.objs.IScriptObj;
import alroLia.common.script.objs.cobjLabel;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cTextParser;

//----------------------------------------------------------------------------------------------------------------
public class cLabel extends cElem
{
    private String       m_value   ;
    private String       m_styleId ;
	private int          m_styleIndex;
    private cTextParser  m_parser;
	private int      	 m_maxW;
	private int          m_maxH;
	private int          m_maxLines;
	/**
	 * A script-side wrapper created once per label and returned by getThisElemObj.
	 */
	private cobjLabel    m_vobjThis = new cobjLabel(this);
	
    //------------------------------------------------------------------------------------------------------------
	public  String getType()      { return "label";          }
    private void   reset()        { m_value = m_styleId =""; }
    public  IElem  makeInstance() { return new cLabel();     }
    public  int    getX1()        { return 0;                }
    public  int    getY1()        { return 0;                }
    /**
     * Both are zero with no parser, so validatePickCoords never seeds the pick box with an empty
     * label.
     */
    public  int    getW()         { return m_parser == null ? 0 : m_parser.getLineMaxW(); }
    public  int    getH()         { return m_parser == null ? 0 : m_parser.getHeightLimitedWithAdvance();  }
	public  Object getThis()      { return this;             }
	
    //------------------------------------------------------------------------------------------------------------
    public void load(DataInputStream io,int version) throws IOException
    {
        reset();
        super.load(io,version);
        m_value       = io.readUTF();
        m_styleId     = io.readUTF();

		// Older data has no limits, so the fields keep their current values; on a fresh instance
		// that is 0, which means the item bounds are used.
		if (version >= 2)
		{
		    m_maxW        = io.readUnsignedShort();
		    m_maxH        = io.readUnsignedShort();
		    m_maxLines    = io.readUnsignedByte();
		}
    }

    //------------------------------------------------------------------------------------------------------------
	public void save(DataOutputStream io) throws IOException
    {
        super.save(io);
        io.writeUTF(m_value);
        io.writeUTF(m_styleId);
		// The limits are always written, so saved data uses the version-2 layout. Read back as
		// unsigned, the widths range from 0 to 65535 and the line count from 0 to 255.
		io.writeShort(m_maxW);
		io.writeShort(m_maxH);
		io.writeByte(m_maxLines);
	}

    //------------------------------------------------------------------------------------------------------------
    public String getStyleId()                { return m_styleId;               }
    public void   setStyleId(String styleId)  { this.m_styleId = styleId;       }
	public String getValue()
	{
		return m_value;
	}
	
	public boolean _setValue(String value)
	{
		// Two nulls or two equal strings count as unchanged: "a" to "a" gives false, null to ""
		// gives true and stores the new value.
		boolean bChanged = true;
			
		if (m_value == null && value == null) bChanged = false;
		else
		if (m_value != null && value != null)
			if (m_value.equals(value))        bChanged = false;

		if (bChanged)
			m_value  = value;
			
		return bChanged;
	}
	
	public void setValue(String value)
	{
		if (_setValue(value))
		{
		cItem item;
		cStyleSheet ss;
		    // If a parser exists, its style sheet and file cache are reused; otherwise they come
		    // from the item's page.
		    if (m_parser != null)
		    {
		        ss   = m_parser.getStyleSheet();
		        preprocess(m_parser.getFileCache(),ss);
		    }
		    else
			{
		        item = getItem();
		        ss   = item.getPage().getStyleSheet();
				preprocess(ss.getFileCache(),ss);
			}
			changed();
		}
	}

    //------------------------------------------------------------------------------------------------------------
	public void preprocess(cFileCache fc,cStyleSheet ss)
    {
        // The old parser is released first; a null or empty value leaves m_parser null, so nothing
        // renders and the size reads 0.
        release();
        
        if (m_value != null && m_value.length() > 0)
        {
			cSkin skin = ss.getSkin();
			
			m_styleIndex = skin.styleIndex(m_styleId,m_styleIndex);
				
			cStyle style = skin.styleGet(m_styleIndex);
			// An unknown style falls back to the skin's default.
			if (style == null)
					style = skin.getStyleDefault();
				
			int w2 = m_maxW;
			int h2 = m_maxH;

			// unset limits fall back to the item bounds
			if (w2 <= 0 || h2 <= 0)
			{
				cItem item = (cItem)getItem();
				if (w2 <= 0) w2 = item.m_bounds.w;
				if (h2 <= 0) h2 = item.m_bounds.h;
			}
            m_parser = new cTextParser(ss,style,m_value,w2,h2,fc,m_maxLines);
			// Cached coordinates are dropped because the text size may have changed.
			invalidateCahcedCoords();
        }
		// Runs even when the value is empty and no parser was built.
		changed();
    }

    //------------------------------------------------------------------------------------------------------------
    public void release()
    {
        if (m_parser != null)
        {
            m_parser.release();
            m_parser = null;
        }
    }

    //------------------------------------------------------------------------------------------------------------
    public void render(IGraphics g,int ofsAnimX,int ofsX,int ofsY)
    {
        if (m_parser != null)
        {
            cStyle so = m_parser.getStyle();
			int w     = m_parser.getLineMaxW();
			int h     = m_parser.getHeightLimitedWithAdvance();
			
			boolean bEnabled = false;
			boolean bFocused = false;
			
								
			cObj obj = getObj();
			if (obj !=  null)
			{
				getObj().isPressed();
				bEnabled = getObj().isEnabled();
				bFocused = getObj().isFocused();
			}
			
			// Coordinates are made current before getCoordX and getCoordY are read.
			validateCoords();
			
            // The current clip rectangle is passed as the clip area, and the text box is placed at
            // the offsets plus the element coordinates.
            m_parser.render(
				g,
				g.getClipX ()  ,g.getClipY(),g.getClipW(),g.getClipH(),
				ofsX+getCoordX(),ofsY+getCoordY(),   w,h,
				true,true,so,
				0,0,bEnabled,bFocused,ofsAnimX
			);
        }
    }

    //------------------------------------------------------------------------------------------------------------
    public void reprocess()
    {
		cItem item = (cItem)getItem();
        // Takes the cache from the item and the sheet from the item's style, not from the page as
        // setValue does.
        preprocess(item.getFileCache(),item.getStyle().getStyleSheet());
    }
	
	public void animStart(int animId) { }
	/**
	 * Labels do not animate, so they always report completion.
	 */
	public boolean isAnimCompleted()  { return true; } 
	public IScriptObj getThisElemObj()
	{
		return m_vobjThis;
	}

	public int getMaxW() 
	{
		return m_maxW;
	}

	public int getMaxH() 
	{
		return m_maxH;
	}
	
	public int getMaxLines() 
	{
		return m_maxLines;
	}

	/**
	 * The setters only store values; they take effect at the next preprocess or reprocess.
	 */
	public void setMaxW(int w)
	{
		m_maxW  = w;
	}

	public void setMaxH(int h)
	{
		m_maxH  = h;
	}

	public void setMaxLines(int maxLines)
	{
		m_maxLines  = maxLines;
	}
}
//----------------------------------------------------------------------------------------------------------------
