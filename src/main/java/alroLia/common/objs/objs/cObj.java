/*
 * Holds one on-screen object: its position, a packed flag word, a small int value array, its
 * elements, four navigation ids and optional scripts. Focus state is kept by the owning cObjs
 * container, so focus queries and focus changes go through m_objs, which setObjs must set first.
 * load and save read and write the same field order, and the F_CUSTOM_NAVIGATION and F_SCRIPTS
 * bits in the flag word decide whether the optional navigation and script sections are present.
 * Change timestamps are passed up to the owning item, and click uses the group id with the
 * container to give checkbox and radio behaviour.
 */
package alroLia.common.objs.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import alroLia.common.objs.IPersistant;
import alroLia.common.objs.cItem;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScript;
import alroLia.common.script.cScripts;
import alroLia.common.utils.U;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cRenderObjsEnv;

public class cObj implements IPersistant
{
    /**
     * The flag bits use values 1 to 256, the low nine bits of m_flags, while the group id sits in
     * bits 16 to 23, so setting one never touches the other.
     */
    public static final int F_INVISIBLE = 1;
    public static final int F_DISABLED  = 2;
    public static final int F_PRESSED   = 4;
    public static final int F_NOT_FOCUSABLE = 8;
    public static final int F_CUSTOM_NAVIGATION = 16;
    public static final int F_SCRIPTS = 32;
    private static final int F_CHECKED = 64;
    private static final int F_RADIO = 128;
    private static final int F_UNCHECKABLE = 256;
    
    private static final int _SHIFT_GROUP = 16;
    /**
     * 0xff << 16 is 0x00FF0000, which limits group ids to 0..255.
     */
    private static final int _MASK_GROUP = 0xff << _SHIFT_GROUP;
    
    private int m_id;
    private int m_x; 
    private int m_y; 
    private int m_z;
    /**
     * The whole word is saved and loaded, so all flags and the group id persist together.
     */
    private int m_flags;
    
    /**
     * May be null, which getValueCount reports as zero values.
     */
    private int[]  m_values;
    
    private cItem m_item;    
    private cElems m_elems;
    private cObjs m_objs;

    /**
     * Zero means no explicit neighbour, and a nonzero value in any of these four turns on
     * F_CUSTOM_NAVIGATION through the setters.
     */
    private int m_leftObjId;
    private int m_rightObjId;
    private int m_topObjId;
    private int m_bottomObjId;

    private cScripts m_scripts;
    
    private long m_changed; //m_changedPartial >= m_changed 
    private long m_changedPartial;

    public cObj(cItem  item)
    {
        // A new object cannot take focus until setFocusable(true) is called or load replaces the
        // flag word.
        m_flags |= F_NOT_FOCUSABLE;
        m_item = item;
        m_elems = new cElems(this);
    }
    
    public cItem getItem()
    {
        return m_item;
    }
    
    public cFileCache getFileCache()
    {
        // Needs setObjs to have run, since m_objs is null until then.
        return m_objs.getFileCache();
    }    
    
    public cObjs getObjs()
    {
        return m_objs;
    }    
    
    void setObjs(cObjs  objs)
    {
        m_objs = objs;
    }
    
    public cElems getElems()
    {
        return m_elems;
    }    
    
    public int getId()
    {
        return m_id;
    }
    
    public void setId(final int  id)
    {
        m_id = id;
    }
    
    public int getX()
    {
        return m_x;
    }
    
    public void setX(int  x)
    {
        this.m_x = x;
    }
    
    public int getY()
    {
        return m_y;
    }
    
    public void setY(int  y)
    {
        this.m_y = y;
    }
    
    public void updatePartsState()     
    	{

	    }

    
    public int getZ()
    {
        return m_z;
    }
    
    public void setZ(int  z)
    {
        this.m_z = z;
    }
    
    //Flags    
    public boolean isVisible()
    {
        return (m_flags & F_INVISIBLE) == 0;
    }    
    
    public boolean isInvisible()
    {
        return (m_flags & F_INVISIBLE) != 0;
    }    
    
    public void setVisible(boolean  visible)
    {
        if(visible)
        	{
            	m_flags &= ~F_INVISIBLE;
        	}
        else
        	{
	            m_flags |= F_INVISIBLE;
        	}
    }  
    
    public boolean isEnabled()
    {
        return (m_flags & F_DISABLED) == 0;
    }    
    
    public boolean isDisabled()
    {
        return (m_flags & F_DISABLED) != 0;
    }    
    
    public void setEnabled(boolean  enabled)
    {
        if(enabled)
        	{
	            m_flags &= ~F_DISABLED;
        	}
        else
        	{
	            m_flags |= F_DISABLED;
        	}
    }     
    
    public boolean isPressed()
    {
        return (m_flags & F_PRESSED) != 0;
    }    
    
    public void setPressed(boolean  pressed)
    {
        if(pressed)
        	{
	            m_flags |= F_PRESSED;
        	}
        else
        	{
	            m_flags &= ~F_PRESSED;
        	}
    }
 
    public boolean isFucusedInactive()
    {
        // True when the container still points at this object but its item is not focused.
        return getItem().isFocused() == false && m_objs.getFocused() == this;
    }
    
    public boolean isFocused()
    {
        return getItem().isFocused() && m_objs.getFocused() == this;
    }
    
    public boolean isUnfocused()
    {
        // Checks only the container, so an object can be neither focused nor unfocused when its
        // item lacks focus.
        return m_objs.getFocused() != this;
    }
   
    public boolean isFocusable()
    {
    	return (m_flags & F_NOT_FOCUSABLE) == 0;
    }
    
    public void setFocusable(boolean val)
    {
        if(val)
        	{
	        	m_flags &= ~F_NOT_FOCUSABLE;
        	}
        else
        	{
	        	m_flags |= F_NOT_FOCUSABLE;
        	}
    }
    
    public boolean canFocus()
    {
        // A focusable but invisible object still cannot take focus.
        return isFocusable() && isVisible();
    }
   
    public void focus()
    {
        m_objs.setFocused(this);
    }
    
    public void unfocus()
    {
        // Clears the container's focus whether or not this object held it.
        m_objs.setFocused(null);
    }
    
    //Visual style    
    public void release()
    {
        m_elems.release();
    }
    
    public void render(cRenderObjsEnv  env, int  pass)
    {
        if(isInvisible() == false)
        	{
	            // Element drawing is offset by the environment bounds plus this object's position,
	            // and the pass number is forwarded unchanged.
	            m_elems.render(env.g, env.time, env.bndX + m_x, env.bndY  + m_y, pass);
        	}
    }    
    
    //IPersistant interface
    @Override
    public void load(DataInputStream stream, int version) throws Throwable
    {
        try
        {
	        //Header
	        m_id = stream.readInt();
	        // Flags must be read before the optional sections below, because their bits say
	        // whether those sections exist in the stream.
	        m_flags = stream.readInt();
	        // readShort sign-extends, so coordinates come back in the range -32768..32767.
	        m_x = stream.readShort();
	        m_y = stream.readShort();
	        m_z = stream.readShort();            
	        m_values = U.readIntArrayB(stream); 
	        //Elements
	        m_elems.load(stream, version);
	        //Navigation
	        if((m_flags & F_CUSTOM_NAVIGATION) != 0)
	        	{
		            m_leftObjId = stream.readInt();
		            m_rightObjId = stream.readInt();
		            m_topObjId = stream.readInt();
		            m_bottomObjId = stream.readInt();
	        	}
	        //Scripts
	        if((m_flags & F_SCRIPTS) != 0)
	        	{
		            if(m_scripts == null)
		            	{
			            	// Scripts are created only when needed, and an existing set is reused
			            	// and loaded into.
			            	m_scripts = new cScripts(cEngine._instance);
		            	}
		        	m_scripts.load(stream, version);
	        	}	         
	    } 
        catch (Throwable e)
        {
	        // A failure is printed and passed on, so the caller stops reading the misaligned stream.
	        e.printStackTrace();
	        throw e;
	    } 
    }
    
    @Override
    public void save(DataOutputStream stream) throws Throwable  
    {
        //Header
        stream.writeInt(m_id);
        // The field order here must stay identical to load, or every later field is read
        // misaligned.
        stream.writeInt(m_flags);
        // writeShort keeps only the low 16 bits, so an x of 70000 would load back as 4464.
        stream.writeShort(m_x);
        stream.writeShort(m_y);
        stream.writeShort(m_z);   
        U.writeIntArrayB(stream, m_values);        
        //Elements
        m_elems.save(stream);
        //Navigation
        if((m_flags & F_CUSTOM_NAVIGATION) != 0)
        	{
		        stream.writeInt(m_leftObjId);
		        stream.writeInt(m_rightObjId);
		        stream.writeInt(m_topObjId);
		        stream.writeInt(m_bottomObjId);
        	}
        //Scripts
        if((m_flags & F_SCRIPTS) != 0)
        	{
        		// m_scripts is not null here when F_SCRIPTS is set through addScript or load, as
        		// both create it before the flag is on.
        		m_scripts.save(stream);
        	}
    }
    
    public void preprocess(cStyleSheet style)
    {
        m_elems.preprocess(getFileCache(), style);
    }    
    
    public int getValueCount()
    {
        return m_values == null ? 0 : m_values.length;
    }   
    
    public int getValue(int  index)
    {
        int result = 0;
        // An index outside the array, or a null array, yields 0 rather than an exception.
        try
        {
            result = m_values[index];
	    }
        catch (Throwable e)
        {
            result = 0;
	    }

        return result;
    }
    
    public void setValueCount(int  count)
    {
        // Existing values up to count are kept. New slots start at 0.
        final int prev = getValueCount();
        // For values {5,6,7}, a count of 2 gives {5,6} and a count of 4 gives {5,6,7,0}.
        final int[] values = new int[count];

        if(prev > 0)
        	{
	            System.arraycopy(m_values, 0, values, 0, Math.min(prev, count));
        	}

        m_values = values;
    }
    
    public void setValue(int  index, int  value)
    {
        int count = getValueCount();
        // The array grows on demand only for indexes below 64: with 3 values, setValue(10, v)
        // grows it to 11 slots, while setValue(70, v) is ignored.
        if((index >= count) && (index < 64))
        	{
	            setValueCount(index + 1);
	            count = index + 1;
        	}

        if(index < count)
        	{
	            m_values[index] = value;
        	}
    }   
    
    public String getValuesString()
    {
        // Values {1,-2,3} give "1,-2,3", and no values give an empty string.
        final StringBuffer buff = new StringBuffer();
        final int count = getValueCount();
        for(int i = 0; i < count; i++)
        	{
	            if(i > 0)
	            	{
	                	buff.append(',');
	            	}
	            buff.append(m_values[i]);
        	}

        return buff.toString();
    }
    
    public boolean pick(int  x, int  y)
    {
        // Converts to this object's local coordinates before asking the elements.
        return m_elems.pick(x - m_x, y - m_y);
    }   
    
    //Timestamps
    public boolean isChanged(long  time)
    {
        // The comparison is strict, so a change stamped exactly at time is not reported as newer.
        return m_changed > time;
    }
    
    public boolean isChangedPartial(long  time)
    {
        return m_changedPartial > time;
    }
    
    private void changed()
    {
        // Stamps the change with the current wall-clock time in milliseconds.
        changed(System.currentTimeMillis());
    }
    
    public void changedNew()
    {
        this.changed();
    }
    
    public void changed(long  time)  
    {
        // A full change also sets the partial stamp through changedPartial, so partial checks see
        // it too.
        m_changed = time;
        changedPartial(time);
        notifyPartialChanges(time);
    }
    
    public void changedPartial(long  time) 
    {
        m_changedPartial = time;
        notifyPartialChanges(time);
    }    
    
    public void notifyPartialChanges(long  time) 
    {
        // Partial changes are passed up to the owning item so it can tell something inside it
        // changed.
        m_item.changedPartial(time);
    }

    public int getLeftObjId()
    {
        return m_leftObjId;
    }

    public void setLeftObjId(int leftObjId)
    {
        m_leftObjId = leftObjId;
        updateCustomNavigationFlag();
    }

    public int getRightObjId()
    {
        return m_rightObjId;
    }

    public void setRightObjId(int rightObjId)
    {
        m_rightObjId = rightObjId;
        updateCustomNavigationFlag();
    }

    public int getTopObjId()
    {
        return m_topObjId;
    }

    public void setTopObjId(int topObjId)
    {
        m_topObjId = topObjId;
        updateCustomNavigationFlag();
    }

    public int getBottomObjId()
    {
        return m_bottomObjId;
    }

    public void setBottomObjId(int bottomObjId)
    {
        m_bottomObjId = bottomObjId;
        updateCustomNavigationFlag();
    }

    private void updateCustomNavigationFlag()
    {
        // For example, setting the left id to 5 turns the flag on, and setting it back to 0 while
        // the other three are 0 turns it off.
        if((m_leftObjId != 0) || (m_rightObjId != 0) || (m_topObjId != 0) || (m_bottomObjId != 0))
        	{
	            m_flags |= F_CUSTOM_NAVIGATION;
        	}
        else
        	{
	            m_flags &= ~F_CUSTOM_NAVIGATION;
        	}
    }
    
    private void updateScriptsFlag()
    {
        // The flag is set only when at least one script is stored, so save writes no script
        // section for an empty set.
        if((m_scripts != null) && (m_scripts.count() > 0))
        	{
	            m_flags |= F_SCRIPTS;
        	}
        else
        	{
	            m_flags &= ~F_SCRIPTS;
        	}
    }
    
    public cScript findScript(String name)
    {
        return m_scripts != null ? m_scripts.find(name) : null;
    }
    
    public void addScript(cScript script, cDebugConsole console)
    {
        // Null or empty scripts are ignored and never create the script set.
        if((script != null) && (script.isEmpty() == false))
        	{
	            if(m_scripts == null)
	            	{
	                	m_scripts = new cScripts(cEngine._instance);
	            	}
	
	            m_scripts.put(script, null);
	
	            updateScriptsFlag();
        	}
    }
    
    @Override
    public String toString()
    {
        return "[obj id:" + m_id + "]";
    }
    
    public int getGroupId()
    { 
    	// The unsigned shift after masking returns the 8-bit group id alone.
    	return (m_flags & _MASK_GROUP) >>> _SHIFT_GROUP; 
    }
    
    public void setGroupId(int groupId)
	{ 
		// Ids wider than 8 bits are truncated: 300 is 0x12C, and only 0x2C, that is 44, is stored.
		m_flags = (m_flags & ~_MASK_GROUP) |
                  ((groupId << _SHIFT_GROUP) & _MASK_GROUP);
	}

    public boolean isChecked()
    { 
    	return (m_flags & F_CHECKED) != 0; 
    }
    
    public void setChecked(boolean flag)
	{ 
		if(flag)
			{
				m_flags |= F_CHECKED; 
			}
		else
			{
				m_flags &= ~F_CHECKED; 
			}
	}
    
    public boolean isRadio()
    {
    	return (m_flags & F_RADIO) != 0;
    }
    
	public void setRadio(boolean val)
	{
		if(val)
			{
				m_flags |= F_RADIO;
			}
		else
			{
				m_flags &= ~F_RADIO;
			}
	}
    
    public boolean isUncheckable()
    {
    	return (m_flags & F_UNCHECKABLE) != 0;
    }
    
	public void setUncheckable(boolean val)
	{
		if(val)
			{
				m_flags |= F_UNCHECKABLE;
			}
		else
			{
				m_flags &= ~F_UNCHECKABLE;
			}
	}
	    
    public void click()
    {
		// Objects with group id 0 ignore clicks entirely.
		if(getGroupId() != 0)
			{
		    	if(isRadio())
		    		{
			    		if(!isChecked())
			    			{
			    				// The group is passed to checkGroup with false before this object
			    				// is checked, so this object ends up checked after the call.
			    				m_objs.checkGroup(getGroupId(), false);
			    				setChecked(true);
			    			}
			    		else
			    			{
			    				// A checked radio ignores the click unless it is uncheckable, in
			    				// which case only the group call with false runs and setChecked is
			    				// not called.
			    				if(isUncheckable())
			    					{
					    				m_objs.checkGroup(getGroupId(), false);			    						
			    					}
			    			}		    			
		    		}
		    	else
		    		{
    					// A grouped object that is not a radio toggles its own checked state
    					// without touching the rest of the group.
    					setChecked(!isChecked());
		    		}
			}
    }    
}
