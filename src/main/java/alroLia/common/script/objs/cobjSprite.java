/*
 * Exposes a cSprite to the script engine as an object of type "sprite" with 22 named properties.
 * The PR_ constants, PROPS_ID names and PROPS_TYPE bytes line up by position and must be edited
 * together. Scripts map a name to an index with getPropIndex, then getPropValue and setPropValue
 * switch on that index to call the wrapped cSprite. The property order differs from the progress
 * wrapper: anchor and origin precede their X/Y parts, and "pick" replaces position and length.
 */
package alroLia.common.script.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.objs.objs.cElem;
import alroLia.common.objs.objs.cSprite;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.utils.U;

public class cobjSprite implements IScriptObj
    {
    /**
     * Name reported by getType.
     */
    public final static String TYPE="sprite";

    /**
     * A PROPS_TYPE byte holds the type in its low 7 bits and writability in 0x80, e.g.
     * (byte)(0x80|16) is 0x90: type 16, writable.
     */
    protected final static int MASK_TYPE=0x7f;
    protected final static int F_WRITABLE=0x80;

    /**
     * Each index must match its name's position in PROPS_ID, e.g. PR_PICK=19 pairs with "pick".
     */
    public final static int PR_ID=0;
    public final static int PR_DX=1;
    public final static int PR_DY=2;
    public final static int PR_ANCHOR_ELEM=3;
    public final static int PR_ANCHOR_ID=4;
    public final static int PR_ANCHOR=5;
    public final static int PR_ANCHOR_X=6;
    public final static int PR_ANCHOR_Y=7;
    public final static int PR_ORIGIN=8;
    public final static int PR_ORIGIN_X=9;
    public final static int PR_ORIGIN_Y=10;
    public final static int PR_ANCHOR_FLOAT=11;
    public final static int PR_X1=12;
    public final static int PR_Y1=13;
    public final static int PR_WIDTH=14;
    public final static int PR_HEIGHT=15;
    public final static int PR_VISIBLE=16;
    public final static int PR_LAYER=17;
    public final static int PR_BLINKING=18;
    public final static int PR_PICK=19;
    public final static int PR_X2=20;
    public final static int PR_Y2=21;


    /**
     * Wrapped sprite. It can only be null if the wrapping constructor is given null, and then the
     * accessors warn instead of acting.
     */
    private cSprite m_sprite;

    /**
     * The length of this array sets getPropCount and the bounds for every index check.
     */
    public static String PROPS_ID[]=
        {"id","dx","dy","anchorElem","anchorId","anchor","anchorX","anchorY",
            "origin","originX","originY","anchorFloat","x1","y1","width","height", "visible","layer","blinking","pick","x2","y2"};
    // low 7 bits hold the value type, 0x80 marks a writable property
    public static byte  PROPS_TYPE[]=
    	{(byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|4), 24,(byte)(0x80|4),   //anchor
         (byte)(0x80|16),(byte)(0x80|4),(byte)(0x80|4),
         (byte)(0x80|16),(byte)(0x80|4),(byte)(0x80|4),	 //origin
         (byte)(0x80|4),
         4,4,4,4,	 //sizes
         (byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|4),(byte)(0x80|4),
         4,4};	 //dynamic


    /**
     * Stores the reference, so property writes affect the caller's cSprite.
     */
    public cobjSprite(cSprite item)
        {
        m_sprite=item;
        }

    /**
     * Builds its own cSprite so the default wrapper never has a null target.
     */
    public cobjSprite()
    {
    m_sprite=new cSprite();
    }

    //---------------------------------------------------------------------------------------------
    public String opcode()
        {
        // Debug label from the identity hash in hex and the id, e.g. hash 255 and id 3 give
        // "sprite(ff:3)".
        return "sprite("+(m_sprite==null? "null" : Integer.toHexString(m_sprite.hashCode())+":"+ m_sprite.getId() )+")";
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
        // The hint is used only if the name at that slot matches, so a wrong hint costs a search
        // of PROPS_ID rather than a wrong index.
        if (U.isValidIndex(hint,PROPS_ID.length) && PROPS_ID[hint].equals(propId)) return hint;
        return U.ar_indexOf(propId,PROPS_ID);
        }

    //---------------------------------------------------------------------------------------------
    public String getPropId(cScriptContext sc,int index) throws Throwable
        {
        // Out-of-range indexes give null.
        return U.isValidIndex(index,PROPS_ID.length) ? PROPS_ID[index]:null;
        }

    //---------------------------------------------------------------------------------------------
    public int getPropType(cScriptContext sc,int index) throws Throwable
        {
        // Masks off the writable bit. An invalid index reports type 0.
        return U.isValidIndex(index,PROPS_ID.length) ? (PROPS_TYPE[index] & MASK_TYPE) : 0;
        }

    //---------------------------------------------------------------------------------------------
    public boolean isPropWritable(cScriptContext sc,int index) throws Throwable
        {
        // Read-only here are anchorElem, x1, y1, width, height, x2 and y2. Their bytes lack 0x80.
        return U.isValidIndex(index,PROPS_ID.length) && ((PROPS_TYPE[index] & F_WRITABLE)!=0);
        }

    //---------------------------------------------------------------------------------------------
    public cVariant getPropValue(cScriptContext sc,int index) throws Throwable
        {
        cVariant rc;
        // A null target warns on the debug console and reads as NULL.
        if (m_sprite == null)
            {
            sc.getDebugConsole().warning("null obj");
            rc= cVariant.NULL;
            }
        else
            {
            switch (index)
                {
                case PR_ID:         rc=new cVariant(m_sprite.getId()); break;
                case PR_DX:         rc=new cVariant(m_sprite.getDx()); break;
                case PR_DY:         rc=new cVariant(m_sprite.getDy()); break;
                // x1 and y1 are reported with the sign of the cSprite values flipped, e.g. getX1()
                // = -10 reads as 10.
                case PR_X1:         rc=new cVariant(- m_sprite.getX1()); break;
                case PR_Y1:         rc=new cVariant(- m_sprite.getY1()); break;

                // The anchor element is converted by cElem.toVariant. Its type byte, 24, is not
                // writable.
                case PR_ANCHOR_ELEM:rc= cElem.toVariant(m_sprite.getAnchorElem()); break;
                case PR_ANCHOR_ID:  rc=new cVariant(m_sprite.getAnchorId()); break;
                case PR_ANCHOR_X:   rc=new cVariant(m_sprite.getAnchorX()); break;
                case PR_ANCHOR_Y:   rc=new cVariant(m_sprite.getAnchorY()); break;
                case PR_ANCHOR:     rc=new cVariant(m_sprite.getAnchor()); break;
                case PR_ORIGIN_X:   rc=new cVariant(m_sprite.getOriginX()); break;
                case PR_ORIGIN_Y:   rc=new cVariant(m_sprite.getOriginY()); break;
                case PR_ORIGIN:     rc=new cVariant(m_sprite.getOrigin()); break;
                // Exposed as 1 or 0, matching the setter's != 0 test.
                case PR_ANCHOR_FLOAT: rc=new cVariant(m_sprite.isAnchorFloat() ? 1:0); break;

                // Negated x1 plus width, e.g. getX1() = -10 and w = 50 give 60, which is the
                // reported x1 (10) plus the width.
                case PR_X2:         rc=new cVariant(- m_sprite.getX1() + m_sprite.getW()); break;
                case PR_Y2:         rc=new cVariant(- m_sprite.getY1() + m_sprite.getH()); break;

                case PR_WIDTH:         rc=new cVariant(m_sprite.getW()); break;
                case PR_HEIGHT:         rc=new cVariant(m_sprite.getH()); break;

                case PR_VISIBLE:    rc=new cVariant(m_sprite.getVisibility()); break;
                case PR_LAYER:      rc=new cVariant(m_sprite.getLayer()); break;
                case PR_BLINKING:   rc=new cVariant(m_sprite.isBlinking()); break;
                // Pickability is returned as a boolean cVariant, like blinking.
                case PR_PICK:       rc=new cVariant(m_sprite.isPickable()); break;

                // Only indexes outside 0..21 reach this and read as NULL.
                default:            rc= cVariant.NULL; break;
                }
            }
        return rc;
        }

    //---------------------------------------------------------------------------------------------
    public void setPropValue(cScriptContext sc,int index,cVariant value) throws Throwable
        {
        // A null target warns. Read-only or out-of-range indexes return silently before the
        // switch.
        if (m_sprite==null) sc.getDebugConsole().warning("null objsprite");
        else if (!isPropWritable(sc,index)) return;
        else switch (index)
            {
            // Integer properties use getInt. Anchor and origin use getString. The flags
            // anchorFloat, blinking and pick treat any non-zero value as true.
            case PR_ID:         m_sprite.setId(value.getInt(sc));break;
            case PR_DX:         m_sprite.setDx(value.getInt(sc));break;
            case PR_DY:         m_sprite.setDy(value.getInt(sc));break;

            case PR_ANCHOR_ID:  m_sprite.setAnchorId(value.getInt(sc));break;
            case PR_ANCHOR:     m_sprite.setAnchor(value.getString(sc));break;
            case PR_ANCHOR_X:   m_sprite.setAnchorX(value.getInt(sc));break;
            case PR_ANCHOR_Y:   m_sprite.setAnchorY(value.getInt(sc));break;
            case PR_ORIGIN:     m_sprite.setOrigin(value.getString(sc));break;
            case PR_ORIGIN_X:   m_sprite.setOriginX(value.getInt(sc));break;
            case PR_ORIGIN_Y:   m_sprite.setOriginY(value.getInt(sc));break;
            case PR_ANCHOR_FLOAT: m_sprite.setAnchorFloat(value.getInt(sc)!=0);break;

            case PR_VISIBLE:    m_sprite.setVisibility(value.getInt(sc)); break;
            case PR_LAYER:      m_sprite.setLayer(value.getInt(sc)); break;
            case PR_BLINKING:   m_sprite.setBlinking(value.getInt(sc)!=0); break;
            case PR_PICK:       m_sprite.setPickable(value.getInt(sc)!=0); break;
            }
        }

    //---------------------------------------------------------------------------------------------
    public Object getThis()
        {
        // Returns the wrapper, not the cSprite. getItem gives the latter.
        return this;
        }

    //---------------------------------------------------------------------------------------------
	@Override
	public void load(DataInputStream stm, cEngine engine, int version) throws IOException 
	{
	  // Delegates with the stream version. The engine argument is unused.
	  m_sprite.load(stm,version);
	}

    //---------------------------------------------------------------------------------------------
	@Override
	public void save(DataOutputStream stm, cEngine engine) throws IOException 
	{
	  // Writes only the cSprite's data. The engine argument is unused.
	  m_sprite.save(stm);
	  
	}

	//----------------------------------   
    @Override
    public boolean isEnvReference() {
        // Not an environment reference.
        return false;
    }

  //----------------------------------
    @Override
    public IScriptObj getObj(cScriptContext sc) throws Throwable {
        // Already the target object.
        return this;
    }
    
  //----------------------------------
    @Override
    public void assign(cScriptContext sc,IScriptObj obj) {
    }
    
    //-----------------------------------
	@Override
	public Object getItem(cScriptContext sc) throws Throwable {
        // Returns the raw cSprite, which can then be changed without going through the property
        // checks.
        return m_sprite;
	}
	
	//-----------------------------------
	public cVariant unref(cScriptContext sc)
		{
		// The resulting variant refers to this same wrapper, so both share one cSprite.
		return new cVariant(this);
		}
	
    }
