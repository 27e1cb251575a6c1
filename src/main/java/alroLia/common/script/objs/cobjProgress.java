/*
 * Exposes a cProgress to the script engine as an object of type "progress" with 23 named
 * properties. Each property has a fixed index (the PR_ constants), a name at that position in
 * PROPS_ID and a type/writability byte at that position in PROPS_TYPE, so all three must stay in
 * step when a property is added or moved. Scripts resolve a name to an index with getPropIndex,
 * then read through getPropValue or write through setPropValue, which switch on that index and
 * call the wrapped cProgress. Loading, saving and item access pass straight through to the same
 * wrapped object.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.objs.cElem;
import alroLia.common.objs.objs.cProgress;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjProgress implements IScriptObj
    {
    /**
     * Name reported by getType for every instance of this wrapper.
     */
    public final static String TYPE="progress";

    /**
     * Split a PROPS_TYPE byte: (byte)(0x80|4) is 0x84, so the type is 0x84 & 0x7f = 4 and 0x84 &
     * 0x80 marks it writable.
     */
    protected final static int MASK_TYPE=0x7f;
    protected final static int F_WRITABLE=0x80;

    /**
     * Each index must equal its name's position in PROPS_ID and PROPS_TYPE, e.g. PR_LENGTH=19
     * pairs with "length", or the getter and setter would act on the wrong property.
     */
    public final static int PR_ID=0;
    public final static int PR_DX=1;
    public final static int PR_DY=2;
    public final static int PR_ANCHOR_ELEM=3;
    public final static int PR_ANCHOR_ID=4;
    public final static int PR_ANCHOR_X=5;
    public final static int PR_ANCHOR_Y=6;
    public final static int PR_ANCHOR=7;
    public final static int PR_ORIGIN_X=8;
    public final static int PR_ORIGIN_Y=9;
    public final static int PR_ORIGIN=10;
    public final static int PR_ANCHOR_FLOAT=11;
    public final static int PR_X1=12;
    public final static int PR_Y1=13;
    public final static int PR_WIDTH=14;
    public final static int PR_HEIGHT=15;
    public final static int PR_VISIBLE=16;
    public final static int PR_LAYER=17;
    public final static int PR_POSITION=18;
    public final static int PR_LENGTH=19;
    public final static int PR_BLINKING=20;
    public final static int PR_X2=21;
    public final static int PR_Y2=22;

    /**
     * Wrapped progress. It can only be null when the wrapping constructor is given null, and then
     * the property accessors warn and do nothing.
     */
    private cProgress m_progress;

    /**
     * The length of this array drives getPropCount and every index bounds check.
     */
    public static String PROPS_ID[]=
        {"id","dx","dy","anchorElem","anchorId","anchorX","anchorY","anchor",
            "originX","originY","origin","anchorFloat","x1","y1","width","height", "visible","layer","position","length","blinking","x2","y2"};
    // low 7 bits hold the value type, 0x80 marks a writable property
    public static byte  PROPS_TYPE[]=
    	{(byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|4), 24,(byte)(0x80|4),   //anchor
         (byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|16),
         (byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|16),	 //origin
         (byte)(0x80|4),
         4,4,4,4,	 //sizes
         (byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|4),
         (byte)(0x80|4),4,4};	 //dynamic	 additional x2,y2

    /**
     * Keeps the given reference rather than a copy, so writes through setPropValue change the same
     * cProgress other holders see.
     */
    public cobjProgress(cProgress progr)
        {
        m_progress=progr;
        }

    /**
     * Creates its own cProgress so a default-built wrapper never has a null target.
     */
    public cobjProgress()
    {
    m_progress=new cProgress();
    }

    //---------------------------------------------------------------------------------------------
    public String opcode()
        {
        // Debug label from the identity hash in hex and the id, e.g. hash 255 and id 7 give
        // "progress(ff:7)".
        return "progress("+(m_progress==null? "null" : Integer.toHexString(m_progress.hashCode())+":"+ m_progress.getId() )+")";
        }

    //---------------------------------------------------------------------------------------------
    public String getType(cScriptContext sc) throws Throwable
        {
        return TYPE;
        }

    //---------------------------------------------------------------------------------------------
    public int getPropCount(cScriptContext sc) throws Throwable
        {
        return PROPS_ID.length;
        }

    //---------------------------------------------------------------------------------------------
    public int getPropIndex(cScriptContext sc,String propId,int hint) throws Throwable
        {
        // The hint is a previously found index. It is trusted only if the name at it matches, so
        // hint 18 with "position" returns 18 at once, while a stale hint falls back to a search of
        // PROPS_ID.
        if (U.isValidIndex(hint,PROPS_ID.length) && PROPS_ID[hint].equals(propId)) return hint;
        return U.ar_indexOf(propId,PROPS_ID);
        }

    //---------------------------------------------------------------------------------------------
    public String getPropId(cScriptContext sc,int index) throws Throwable
        {
        // An out-of-range index yields null rather than an exception.
        return U.isValidIndex(index,PROPS_ID.length) ? PROPS_ID[index]:null;
        }

    //---------------------------------------------------------------------------------------------
    public int getPropType(cScriptContext sc,int index) throws Throwable
        {
        // Strips the writable bit, e.g. 0x90 gives type 16. An out-of-range index reports type 0.
        return U.isValidIndex(index,PROPS_ID.length) ? (PROPS_TYPE[index] & MASK_TYPE) : 0;
        }

    //---------------------------------------------------------------------------------------------
    public boolean isPropWritable(cScriptContext sc,int index) throws Throwable
        {
        // Only the 0x80 bit decides. anchorElem, x1, y1, width, height, x2 and y2 lack it, so
        // setPropValue ignores them.
        return U.isValidIndex(index,PROPS_ID.length) && ((PROPS_TYPE[index] & F_WRITABLE)!=0);
        }

    //---------------------------------------------------------------------------------------------
    public cVariant getPropValue(cScriptContext sc,int index) throws Throwable
        {
        cVariant rc;
        // A null target produces a warning on the debug console and a NULL value instead of an
        // exception.
        if (m_progress == null)
            {
            sc.getDebugConsole().warning("null obj");
            rc= cVariant.NULL;
            }
        else
            {
            switch (index)
                {
                case PR_ID:         rc=new cVariant(m_progress.getId()); break;
                case PR_DX:         rc=new cVariant(m_progress.getDx()); break;
                case PR_DY:         rc=new cVariant(m_progress.getDy()); break;
                case PR_X1:  rc=new cVariant(m_progress.getX1()); break;
                case PR_Y1:  rc=new cVariant(m_progress.getY1()); break;

                // The anchor element goes through cElem.toVariant rather than a plain cVariant
                // constructor. Its type byte, 24, has no writable bit.
                case PR_ANCHOR_ELEM:rc= cElem.toVariant(m_progress.getAnchorElem()); break;
                case PR_ANCHOR_ID: rc=new cVariant(m_progress.getAnchorId()); break;

                case PR_ANCHOR_X: rc=new cVariant(m_progress.getAnchorX()); break;
                case PR_ANCHOR_Y: rc=new cVariant(m_progress.getAnchorY()); break;
                case PR_ANCHOR:   rc=new cVariant(m_progress.getAnchor()); break;

                case PR_ORIGIN_X: rc=new cVariant(m_progress.getOriginX()); break;
                case PR_ORIGIN_Y: rc=new cVariant(m_progress.getOriginY()); break;
                case PR_ORIGIN:   rc=new cVariant(m_progress.getOrigin()); break;

                // The boolean is exposed as 1 or 0, the same form the setter reads back with != 0.
                case PR_ANCHOR_FLOAT: rc=new cVariant(m_progress.isAnchorFloat() ? 1:0); break;

                // Right edge is width minus x1, e.g. x1=10 and w=50 give x2=40. The bottom edge is
                // the same with y1 and h.
                case PR_X2:         rc=new cVariant(- m_progress.getX1() + m_progress.getW()); break;
                case PR_Y2:         rc=new cVariant(- m_progress.getY1() + m_progress.getH()); break;

                case PR_WIDTH:         rc=new cVariant(m_progress.getW()); break;
                case PR_HEIGHT:         rc=new cVariant(m_progress.getH()); break;

                case PR_VISIBLE:    rc=new cVariant(m_progress.getVisibility()); break;
                case PR_LAYER:      rc=new cVariant(m_progress.getLayer()); break;
                case PR_POSITION:   rc=new cVariant(m_progress.getPosition()); break;
                case PR_LENGTH:   rc=new cVariant(m_progress.getLength()); break;
                // Blinking is passed to cVariant as the boolean itself, unlike anchorFloat's 1/0.
                case PR_BLINKING:   rc=new cVariant(m_progress.isBlinking()); break;

                // Reached only for indexes outside 0..22, which read as NULL.
                default:            rc= cVariant.NULL; break;
                }
            }
        return rc;
        }

    //---------------------------------------------------------------------------------------------
    public void setPropValue(cScriptContext sc,int index,cVariant value) throws Throwable
        {
        // A null target only warns. A read-only or out-of-range index returns silently, so the
        // switch below only sees writable indexes.
        if (m_progress==null) sc.getDebugConsole().warning("null objsprite");
        else if (!isPropWritable(sc,index)) return;
        else switch (index)
            {
            // Integers are read with getInt. The flags anchorFloat and blinking become true for
            // any non-zero value.
            case PR_ID:         m_progress.setId(value.getInt(sc));break;
            case PR_DX:         m_progress.setDx(value.getInt(sc));break;
            case PR_DY:         m_progress.setDy(value.getInt(sc));break;

            case PR_ANCHOR_ID: m_progress.setAnchorId(value.getInt(sc));break;
            case PR_ANCHOR_X: m_progress.setAnchorX(value.getInt(sc));break;
            case PR_ANCHOR_Y: m_progress.setAnchorY(value.getInt(sc));break;
            // Anchor and origin are the two string-typed (type 16) properties and are read with
            // getString.
            case PR_ANCHOR:   m_progress.setAnchor(value.getString(sc));break;

            case PR_ORIGIN_X: m_progress.setOriginX(value.getInt(sc));break;
            case PR_ORIGIN_Y: m_progress.setOriginY(value.getInt(sc));break;
            case PR_ORIGIN:   m_progress.setOrigin(value.getString(sc));break;
            case PR_ANCHOR_FLOAT: m_progress.setAnchorFloat(value.getInt(sc)!=0);break;

            case PR_VISIBLE:  m_progress.setVisibility(value.getInt(sc)); break;
            case PR_LAYER:    m_progress.setLayer(value.getInt(sc)); break;
            case PR_BLINKING: m_progress.setBlinking(value.getInt(sc)!=0); break;
            case PR_POSITION:  m_progress.setPosition(value.getInt(sc)); break;
            case PR_LENGTH:   m_progress.setLength(value.getInt(sc));break;

            }
        }

    //---------------------------------------------------------------------------------------------
    public Object getThis()
        {
        // Returns the wrapper itself, whereas getItem returns the wrapped cProgress.
        return this;
        }

    //---------------------------------------------------------------------------------------------
	@Override
	public void load(DataInputStream stm, cEngine engine, int version) throws IOException 
	{
	  // Delegates to cProgress with the stream's version. The engine argument is not used.
	  m_progress.load(stm,version);
	}

    //---------------------------------------------------------------------------------------------
	@Override
	public void save(DataOutputStream stm, cEngine engine) throws IOException 
	{
	  // Writes only the wrapped cProgress's own data. The engine argument is not used.
	  m_progress.save(stm);
	  
	}

	//----------------------------------   
    @Override
    public boolean isEnvReference() {
        // Reports that this object is not an environment reference.
        return false;
    }

  //----------------------------------
    @Override
    public IScriptObj getObj(cScriptContext sc) throws Throwable {
        // Already the object itself, so no lookup is needed.
        return this;
    }
    
  //----------------------------------
    @Override
    public void assign(cScriptContext sc,IScriptObj obj) {
    }
    
    //-----------------------------------
	@Override
	public Object getItem(cScriptContext sc) throws Throwable {
        // Hands out the raw cProgress, so callers can change it outside the property interface.
        return m_progress;
	}
		
	//-----------------------------------
	public cVariant unref(cScriptContext sc)
		{
		// The new variant holds this same wrapper, so the copy and the original share one
		// cProgress.
		return new cVariant(this);
		}

    }
