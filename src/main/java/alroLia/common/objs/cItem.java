/*
 * Represents one element of a page's container tree: a plain, check or radio button that may own a
 * child container, scripts, serialisable objects, a slider track, and background colours and
 * tiles. Focus, visibility and press changes flow upward to the parent container and through the
 * form's view manager. Rendering flows downward into the child container or into a custom drawing
 * path. Geometry comes from the parent's grid cells and the item's layout, and scroll decisions
 * are made against the top container's client area and scroll offset. Persistence writes a mask of
 * present fields and then those fields in a fixed order, and makeCopy reuses that round trip.
 */
package alroLia.common.objs;

import client.IGraphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import alroLia.common.objs.objs.cObj;
import alroLia.common.objs.objs.cObjs;
import alroLia.common.objs.renderable.IRenderable;
import alroLia.common.objs.renderable.cCm;
import alroLia.common.objs.style.cSkin;
import alroLia.common.objs.style.cStyle;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cEngine;
import alroLia.common.script.cScripts;
import alroLia.common.struc.cBounds;
import alroLia.common.utils.Fn;
import alroLia.common.utils.IView;
import alroLia.common.utils.U;
import alroLia.common.utils.cAncBounds;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfo;
import alroLia.common.utils.cLayout;
import alroLia.common.utils.cRenderObjsEnv;
import alroLia.common.utils.cRenderUtils;

/**
 * Implements IPersistant through save and load, and IResource through getThis and release; release
 * hands back the file cache registrations held in m_fileIndexes.
 */
public class cItem  implements IPersistant, IResource {
	/**
	 * Bits of m_flags. The type occupies bits 2 and 3 (MASK_TYPE_FLAGS), so F_TYPE_BUTTON, being
	 * 0, means neither type bit is set. save writes m_flags as one byte, so only the low eight
	 * bits are stored.
	 */
	public static final int F_FOCUSABLE =			0x01;
	public static final int F_TYPE_BUTTON =			0x00;
	public static final int F_TYPE_CHECK_BUTTON =	0x04;
	public static final int F_TYPE_RADIO_BUTTON =	0x08;
	public static final int F_CUSTOM_UID =			0x10;
	public static final int F_NOT_VISIBLE =			0x20;

	public static final int SHIFT_FOCUS_FLAGS =	0;
	public static final int MASK_TYPE_FLAGS =	0x0C;
	
	public static final int SHIFT_TYPE_FLAGS =				2;
	
	/**
	 * Values returned by getFocusType; an item that is focused under a container reporting
	 * FOCUS_NONE is promoted to FOCUS_LOCAL.
	 */
	public static final int FOCUS_NONE =		0x00;
	public static final int FOCUS_GLOBAL =		0x02;
	public static final int FOCUS_LOCAL =		0x01;
	
	/**
	 * Bits of m_statesFlags, kept apart from m_flags; getState picks a colour or frame slot from
	 * the CHECKED, FOCUSED and DISABLED bits, in that priority.
	 */
	public static final int STATE_DEFAULT =		0x01;	
	public static final int STATE_LIGHTED =		0x02;
	public static final int STATE_FOCUSED =		0x04;
	public static final int STATE_DISABLED =	0x08;
	public static final int STATE_PRESSED =		0x10;
	public static final int STATE_CHECKED =		0x20;
	public static final int STATE_STATIC =		0x40;
	
	/**
	 * m_parentContainer holds this item and m_childContainer is the optional container nested
	 * inside it; upward walks such as getTopContainer alternate between a container and its parent
	 * item.
	 */
	private cContainer  m_parentContainer;
	private cContainer  m_childContainer;

	/**
	 * Stored by save and read by load only when F_CUSTOM_UID is set in m_flags.
	 */
	private int m_uid;
	private int m_statesFlags;
	private int m_flags;
	private String m_id;
	private String m_value;
	private int[] m_bgColors;
	private int[] m_bgColors2;
	private String m_styleId;
	private String m_hotkey;
	private cScripts m_scripts;
	//! не сохраняется в базу
	private int m_index = -1;
	/**
	 * Position among the parent's visible items, set and shifted through the package-private
	 * setters below and used by getCol and getRow; -1 means not placed.
	 */
	private int m_visibleIndex = -1;
	private String m_textId;

	// свойства размеров и положения элемента
	public int m_contentWidth = 0;
	public int m_contentHeight = 0;
	public int m_widthMin;
	public int m_heightMin;
	/**
	 * Saved as a short and only when non-zero; the same holds for m_height.
	 */
	private int m_width;
	private int m_height;
	
	/**
	 * Relative indexes into m_fileIndexes for the background tile, with -1 meaning none; the
	 * second one replaces the first for checked items when it is set.
	 */
	private int m_bgTileFile = -1;
	private int m_bgTileFile2 = -1;

	/**
	 * Last style index found by getStyle, handed back to the skin as a hint on the next lookup.
	 */
	private int m_hintStyle = -1;
	
	/**
	 * Window, client and content rectangles read by rendering, makeVisible, the cell visibility
	 * tests and the focus-move scroll logic.
	 */
	public cLayout m_layout;
	// персистентные данные
	private String m_data;

	/**
	 * Resource bound to m_value; setValue releases it before the value is replaced.
	 */
	public IResource m_resource;

	/**
	 * Reaches the file cache through the page and its view manager, and returns null if the item
	 * has no page or the page has no view manager; makeObjs hands this to cObjs.
	 */
	public cFileCache getFileCache() {
		cPage page = getPage();
		if ( page != null ) {
			IView viewManager = page.getViewManager();
			if ( viewManager != null )
				return viewManager.getFileCache();
		}
		return null;
	}
	
	//  информация об используемых файлах
	private cFilesInfo m_usedFiles;
	//  информация об относительных индексах файлов, к которым можно обратиться через cItem.getFileIndex()
	private int[] m_fileIndexes;
	// информация об изменении позиции ползунка
	private cTrackData m_trackData;
	// информация о сериализируемых данных
	private cObjs m_objs;

	/**
	 * Replaces the script set with a fresh empty one bound to the given engine, so any scripts
	 * held before are dropped.
	 */
	public void initScripts( cEngine engine )
	{
		m_scripts = new cScripts( engine );
	}

	public cScripts getScripts() {
		return m_scripts;
	}

	/**
	 *  Создаёт новый пустой элемент, используется при копировании.
	 */
	public cItem newInstance( cEngine engine )
	{
		// A subclass that overrides newInstance gets copies of its own class from makeCopy, which
		// loads the saved bytes into this object.
		return new cItem( engine );
	}

	/**
	 * Restores the fields that load rebuilds to their defaults: focusable flags, no uid, no
	 * strings or colours, empty scripts, unplaced indexes, zero size and no tile files. State
	 * flags, text id, child container, objects, used files and track data are not touched here, so
	 * they keep their earlier values unless the stream supplies them.
	 */
	private void reset()
	{
		m_flags = F_FOCUSABLE;
		m_uid = -1;
		m_id = null;
		m_value = null;
		m_bgColors = null;
		m_bgColors2 = null;
		m_styleId = null;
		m_hotkey = null;
		m_scripts.reset();
		m_index = -1;
		m_visibleIndex = -1;
		m_width = 0;
		m_height = 0;
		m_data = null;
		m_bgTileFile = -1;
		m_bgTileFile2 = -1;
	}

	// Элемент контейнера
	public cItem( cContainer  parent, int uid, boolean is_custom_uid, String id, String style_id )
	{
		// Needs a parent already attached to a page, because the scripts take the page's engine. A
		// custom uid also sets F_CUSTOM_UID, so save writes the uid.
		m_parentContainer = parent;
		m_uid = uid;
		m_flags = F_FOCUSABLE | ( is_custom_uid ? F_CUSTOM_UID : 0 );
		m_id = id;
		m_styleId = style_id;
		m_scripts = new cScripts( parent.getPage().getEngine() );
	}

	public cItem( cContainer  parent, String id, String style_id )
	{
		// Leaves m_flags at 0, so an item made here starts non-focusable with no custom uid; the
		// parent must already belong to a page for the engine lookup.
		m_parentContainer = parent;
		m_id = id;
		m_styleId = style_id;
		m_scripts = new cScripts( parent.getPage().getEngine() );
	}

	public cItem( cEngine engine )
	{
		// Detached item with no parent, as made by newInstance for copies; getPage, getForm and
		// getFileCache return null until a parent is set.
		m_scripts = new cScripts( engine );
	}

	public cContainer  getParentContainer() {
		return m_parentContainer;
	}
	public void setParentContainer( cContainer  value ) {
		m_parentContainer = value;
	}

	public boolean hasChildContainer() {
		return m_childContainer != null;
	}

	public cContainer  getChildContainer() {
		return m_childContainer;
	}
	public void setChildContainer( cContainer  value ) {
		m_childContainer = value;
	}

	public int getUid() {
		return m_uid;
	}
	public void setUid( int value ) {
		m_uid = value;
	}


	public String getId() {
		return m_id;
	}
	public void setId( String value ) {
		m_id = value;
	}


	public String getValue()
	{
		return m_value;
	}
	public void setValue( String value )
	{
		// The field is cleared before release runs, so m_resource never points at a resource that
		// is being or has been released.
		IResource  rp = m_resource;
		m_resource = null;
		if ( rp != null )
			rp.release();
		m_value = value;
	}

	public boolean isCustomUid()
	{
		return ( m_flags & F_CUSTOM_UID ) != 0;
	}

	public boolean getVisibleFlag()
	{
		return ( m_flags & F_NOT_VISIBLE ) == 0;
	}
	public void setVisibleFlag( boolean value ) {
		// XOR of the old and new value, so the parent hears about visibility only when the flag
		// actually flips.
		boolean modified = getVisibleFlag() ^ value;
		if ( value )
			m_flags &= ~F_NOT_VISIBLE;
		else
			m_flags |= F_NOT_VISIBLE;
		if ( modified ) {
			if ( m_parentContainer != null )
				m_parentContainer.changedVisibility( this );
		}
	}

	public int getType()	{
		// Returns the raw masked bits (0x00, 0x04, 0x08 or 0x0C), not a shifted number; compare
		// the result with the F_TYPE_ constants.
		return ( m_flags & MASK_TYPE_FLAGS );
	}
	public boolean isButton() {
		return getType() == F_TYPE_BUTTON;
	}
	public boolean isCheckButton() {
		return getType() == F_TYPE_CHECK_BUTTON;
	}
	public boolean isRadioButton() {
		return getType() == F_TYPE_RADIO_BUTTON;
	}
	public void setType( int value )
	{
		// Clears the two type bits and sets only the masked bits of value, so other flags are
		// kept. For example, flags 0x25 with F_TYPE_RADIO_BUTTON become 0x21 | 0x08 = 0x29.
		m_flags = (m_flags & ~MASK_TYPE_FLAGS) | (value & MASK_TYPE_FLAGS);
	}
	public void setTypeButton() {
		setType( F_TYPE_BUTTON );
	}
	public void setCheckButton() {
		setType( F_TYPE_CHECK_BUTTON );
	}
	public void setRadioButton() {
		setType( F_TYPE_RADIO_BUTTON );
	}

	public String getTextId() {
		return m_textId;
	}
	public void setTextId( String value ) {
		m_textId = value;
	}

	/**
	 * A non-focusable item passes the request to its parent container and returns that result.
	 * Otherwise, if the item is not yet focused, it marks itself changed and sends an exit event
	 * for the previous item, or for the deepest focused container if there was none. It then
	 * becomes focused in its parent, focuses a pickable object when needed, and sends the enter
	 * event. Returns true whenever the item is focusable.
	 */
	public boolean focus()
	{
		if ( !isFocusable() ) {
			boolean result = false;
			if ( m_parentContainer != null )
				result = m_parentContainer.focus();
			return result;
		}

		// The form supplies both the view manager and the previously focused item, so a focusable
		// item must sit inside a form here.
		cForm form = getForm();

		if ( !isFocused() ) {

			changed();

			IView vm = form.getPage().getViewManager();

			// The previous focus is captured before focusItem below replaces it, and it is also
			// passed on to onItemEnter.
			cItem itemOut = form.getFocusedItem();
			cContainer containerOut = null;
			if ( itemOut != null )
				vm.onItemExit( itemOut );
			else {
				containerOut = form.getFocusedContainerDeep();
				if ( containerOut != null )
					vm.onContainerExit( containerOut );
			}

			
			// The item becomes the parent's focused item before the parent container itself is
			// focused.
			if ( m_parentContainer != null ) {
				m_parentContainer.focusItem( this );
				m_parentContainer.focus();
			}
			// When the item holds objects and none of them has focus, the first pickable object
			// found is focused through the view manager.
			if ( m_objs != null ) {
				if ( m_objs.count() > 0 ) {
					if ( m_objs.getFocused() == null ) {
						cObj obj_pick = m_objs.findPickableObj();
						if ( obj_pick != null )
							getPage().getViewManager().obj_focus( obj_pick );
					}
				}
			}
			vm.onItemEnter( this, itemOut, containerOut );
		}
		return true;
	}

	/**
	 * Returns the deepest focused container below this item: the child's own focused container, or
	 * the child itself when it reports none, and null when there is no child.
	 */
	public cContainer  getFocusedContainer()
	{
		if ( m_childContainer == null )
			return null;
		cContainer  result = m_childContainer.getFocusedContainer();
		if ( result == null  )
			result  = m_childContainer;
		return result;
	}

	/**
	 * Descends through the child container to the deepest focused item, and falls back to this
	 * item when there is no child or the child has no focused item.
	 */
	public cItem getFocusedDeep()
	{
		cItem item = this;
		if ( m_childContainer != null ) {
			item = m_childContainer.getFocusedDeep();
			if ( item == null )
				item = this;
		}
		return item;
	}

	//0, FOCUS_NONE			Фокус не настроен вообще
	//1, FOCUS_LOCAL		Локальный фокус
	//2, FOCUS_GLOBAL		Глобальный фокус
	public int getFocusType()
	{
		// Items without a parent, and items that are not focused, report FOCUS_NONE.
		int	focus_type = 0;
		if ( m_parentContainer != null && isFocused() ) {
			focus_type = m_parentContainer.getFocusType( );
			if ( focus_type == FOCUS_NONE )
				focus_type = FOCUS_LOCAL;
		}
		return focus_type;
	}

	/**
	 * True only when the top container is the focused one among its containers and, walking
	 * upward, every non-composite container has the current item as its focused item. The current
	 * item is this item first, then each parent item in turn; composite containers skip the check.
	 * The walk ends with true at the first container that has no parent item.
	 */
	public boolean isFocused() {
		if ( m_id != null && m_id.equals( "play" ) ) {
		}

		cItem item = this;
		cContainer  top = getTopContainer();
		if ( top != null ) {
			cContainers containers = top.getContainers();
			if ( containers != null && containers.getFocused() == top ) {
				cContainer  parent = m_parentContainer;
				while ( parent != null ) {
					if ( !parent.isCompositeItem() && parent.getFocusedItem() != item )
						return false;
					item = parent.getParentItem();
					if ( item == null )
						return true;
					parent = item.getParentContainer();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Same upward walk as isFocused, but the top container must NOT be the focused one among its
	 * containers. The item therefore lies on the focus path of a container that is not itself
	 * active. Without a top container or its container list, the result is false.
	 */
	public boolean isSelecetd() {
		cItem item = this;
		cContainer  top = getTopContainer();
		if ( top != null ) {
			cContainers containers = top.getContainers();
			if ( containers != null && containers.getFocused() != top ) {
				cContainer  parent = m_parentContainer;
				while ( parent != null ) {
					if ( !parent.isCompositeItem() && parent.getFocusedItem() != item )
						return false;
					item = parent.getParentItem();
					if ( item == null )
						return true;
					parent = item.getParentContainer();
				}
				return true;
			}
		}
		return false;
	}

	public boolean isFocusable()
	{
		return (m_flags & F_FOCUSABLE) != 0;
	}
	public void setFocusable( boolean value )
	{
		// Only a real change updates the bit and notifies the parent through changedFocusable.
		if ( isFocusable() ^ value  ) {
			if ( value )
				m_flags |= F_FOCUSABLE;
			else
				m_flags &= ~F_FOCUSABLE;

			if ( m_parentContainer != null ) {
				m_parentContainer.changedFocusable( this );
			}
		}
	}

	public boolean isEnabledState()
	{
		return ( m_statesFlags & STATE_DISABLED ) == 0;
	}
	/**
	 * Stored inverted as STATE_DISABLED, and no change notification is sent, unlike
	 * setCheckedState.
	 */
	public void setEnabledState( boolean value )
	{
		if ( value )
			m_statesFlags &= ~STATE_DISABLED;
		else
			m_statesFlags |= STATE_DISABLED;
	}
	
	public boolean isCheckedState()
	{
		return ( m_statesFlags & STATE_CHECKED ) != 0;
	}
	public void setCheckedState( boolean value ) {
		// changed() is sent only when the checked bit actually flips.
		if ( isCheckedState() ^ value  ) {
			if ( value )
				m_statesFlags |= STATE_CHECKED;
			else
				m_statesFlags &= ~STATE_CHECKED;
			changed();
		}
	}

	public boolean isPressedState()
	{
		return ( m_statesFlags & STATE_PRESSED ) != 0;
	}
	public void setPressedState( boolean value ) {
		
		// On a real change the parent is told through pressParent or unpressParent before the
		// change timestamp goes out.
		if ( isPressedState() ^ value ) {
			if ( value )
				m_statesFlags |= STATE_PRESSED;
			else
				m_statesFlags &= ~STATE_PRESSED;
			
			if ( value ) {
				if ( m_parentContainer != null )
					m_parentContainer.pressParent( this );
			} else {
				if ( m_parentContainer != null )
					m_parentContainer.unpressParent( this );
			}
			
			changed();
		}
	}

	public boolean isDefaultState()
	{
		return ( m_statesFlags & STATE_DEFAULT ) != 0;
	}
	/**
	 * _setDefaultState changes only the bit; setDefaultState also notifies the parent, so it needs
	 * a parent container.
	 */
	public void _setDefaultState( boolean value ) {
		if ( value )
			m_statesFlags |= STATE_DEFAULT;
		else
			m_statesFlags &= ~STATE_DEFAULT;
	}
	public void setDefaultState( boolean value ) {
		_setDefaultState( value );
		m_parentContainer.changedItemDefaultState( this );
	}

	public boolean isLightedState()
	{
		return ( m_statesFlags & STATE_LIGHTED ) != 0;
	}
	public void setLightedState( boolean value )
	{
		if ( value )
			m_statesFlags |= STATE_LIGHTED;
		else
			m_statesFlags &= ~STATE_LIGHTED;
	}
	
	public boolean isFocusedState()
	{
		return ( m_statesFlags & STATE_FOCUSED ) != 0;
	}
	public void setFocusedState( boolean value )
	{
		if ( value )
			m_statesFlags |= STATE_FOCUSED;
		else
			m_statesFlags &= ~STATE_FOCUSED;
	}
	
	/**
	 * Derived from the scripts, not from STATE_STATIC: an item with no scripts counts as static.
	 */
	public boolean isStatic() {
		return getScripts().count() == 0;
	}
	
	public boolean isStaticState()
	{
		return ( m_statesFlags & STATE_STATIC ) != 0;
	}
	public void setStaticState( boolean value )
	{
		if ( value )
			m_statesFlags |= STATE_STATIC;
		else
			m_statesFlags &= ~STATE_STATIC;
	}
	
	public String getStyleId(){
		return m_styleId;
	}
	
	public void setStyleId( String value ){
		m_styleId = value;
	}

	public String getHotkey() {
		return m_hotkey;
	}
	public void setHotkey( String value ) {
		m_hotkey = value;
	}

	public String getData()	{
		return m_data;
	}
	public void setData( String value ) {
		m_data = value;
	}

	/**
	 * Presence bits for save and load. Each set bit means its field follows in the stream, in the
	 * order of these bits. The custom uid is the exception: it has no bit of its own and follows
	 * whenever F_CUSTOM_UID is set in the saved flags.
	 */
	private static final int CD_FLAGS =					(1 << 0);
	private static final int CD_STATES_FLAGS =			(1 << 1);
	private static final int CD_ID =					(1 << 2);
	private static final int CD_VALUE =					(1 << 3);
	private static final int CD_STYLE_ID =				(1 << 4);
	private static final int CD_BG_COLORS =				(1 << 5);
	private static final int CD_HOTKEY =				(1 << 6);
	private static final int CD_SCRIPTS =				(1 << 7);
	private static final int CD_CONTAINER =				(1 << 8);
	private static final int CD_TEXT_ID =				(1 << 9);
	private static final int CD_OBJS =					(1 << 10);
	private static final int CD_WIDTH =					(1 << 11);
	private static final int CD_HEIGHT =				(1 << 12);
	private static final int CD_DATA =					(1 << 13);
	private static final int CD_BG_TILE_FILE =			(1 << 14);
	private static final int CD_BG_TILE_FILE2 =			(1 << 15);
	private static final int CD_USED_FILES_INFO =		(1 << 16);
	private static final int CD_TRACK_DATA =			(1 << 17);

	/**
	 * Writes an int presence mask, then each present field in a fixed order. Flags and state flags
	 * are single bytes, width, height and tile files are shorts, and strings are modified UTF. An
	 * empty text id or data string counts as absent. Exceptions inside are printed and not
	 * rethrown.
	 */
	@Override
	public void save( DataOutputStream s ) throws Throwable
	{
try {
		int cd = 0;
		// The mask uses exactly the same conditions as the writes below; if the two disagreed,
		// every later field would be read at the wrong offset.
		if ( m_flags != 0 )
			cd |= CD_FLAGS;
		if ( m_statesFlags != 0 )
			cd |= CD_STATES_FLAGS;
		if ( m_id != null )
			cd |= CD_ID;
		if ( m_value != null )
			cd |= CD_VALUE;
		if ( m_styleId != null )
			cd |= CD_STYLE_ID;
		if ( m_bgColors != null )
			cd |= CD_BG_COLORS;
		if ( m_hotkey != null )
			cd |= CD_HOTKEY;
		if ( m_scripts.count() > 0 )
			cd |= CD_SCRIPTS;
		if ( m_childContainer != null )
			cd |= CD_CONTAINER;
		if ( m_textId != null && m_textId.length() > 0 )
			cd |= CD_TEXT_ID;
		if ( m_objs != null && m_objs.count() > 0 )
			cd |= CD_OBJS;
		if ( m_width != 0 )
			cd |= CD_WIDTH;
		if ( m_height != 0 )
			cd |= CD_HEIGHT;
		if ( m_data != null && m_data.length() > 0 )
			cd |= CD_DATA;
		if ( m_bgTileFile != -1 )
			cd |= CD_BG_TILE_FILE;
		if ( m_bgTileFile2 != -1 )
			cd |= CD_BG_TILE_FILE2;
		if ( m_usedFiles != null )
			cd |= CD_USED_FILES_INFO;
		if ( hasTrack() )
			cd |= CD_TRACK_DATA;
		s.writeInt( cd );

		if ( m_flags != 0 )
			s.writeByte( m_flags );
		if ( m_statesFlags != 0 )
			s.writeByte( m_statesFlags );
		// The uid is tied to the custom-uid flag rather than to a CD bit, so load can only know to
		// read it after restoring the flags.
		if ( isCustomUid() )
			s.writeInt( m_uid );
		if ( m_id != null )
			U.writeNullOrUTF( s, m_id );
		if ( m_value != null )
			U.writeNullOrUTF( s, m_value );
		if ( m_styleId != null )
			U.writeNullOrUTF( s, m_styleId );
		if ( m_bgColors != null )
			U.writeIntArrayB( s, m_bgColors );
		if ( m_hotkey != null )
			U.writeNullOrUTF( s, m_hotkey );
		if ( m_scripts.count() > 0 )
			m_scripts.save( s );
		if ( m_childContainer != null )
			m_childContainer.save( s );
		if ( m_textId != null && m_textId.length() > 0 )
			s.writeUTF( m_textId );
		if ( m_objs != null && m_objs.count() > 0 )
			m_objs.save( s );
		if ( m_width != 0 )
			s.writeShort( m_width );
		if ( m_height != 0 )
			s.writeShort( m_height );
		if ( m_data != null && m_data.length() > 0 )
			s.writeUTF( m_data );
		if ( m_bgTileFile != -1 )
			s.writeShort( m_bgTileFile );
		if ( m_bgTileFile2 != -1 )
			s.writeShort( m_bgTileFile2 );
		if ( m_usedFiles != null )
			m_usedFiles.save( s );


		// Track layout: file index and pressed file index as shorts; position, minimum and maximum
		// as longs; value id and format, each as a boolean marker followed by UTF when present;
		// then the step as a long and the separator as a char.
		if ( hasTrack() ) {
			s.writeShort( m_trackData.getTrackFileIndex() );
			s.writeShort( m_trackData.getTrackPressedFileIndex() );
			s.writeLong( m_trackData.getTrackPosition() );
			s.writeLong( m_trackData.getTrackPositionMin() );
			s.writeLong( m_trackData.getTrackPositionMax() );
			if ( m_trackData.getTrackValueId() != null ) {
				s.writeBoolean( true );
				s.writeUTF( m_trackData.getTrackValueId() );
			} else
				s.writeBoolean( false );
			if ( m_trackData.getTrackValueFmt() != null ) {
				s.writeBoolean( true );
				s.writeUTF( m_trackData.getTrackValueFmt() );
			} else
				s.writeBoolean( false );
			s.writeLong( m_trackData.getTrackStep() );
			s.writeChar( m_trackData.getTrackValueSep() );
		}
}
catch ( Throwable e ) {e.printStackTrace();}
	}

	/**
	 * Reads back the layout written by save. reset sets F_FOCUSABLE, so m_flags is zeroed again,
	 * because a stream without CD_FLAGS was saved with flags 0. A field whose bit is absent keeps
	 * the value reset gave it, or its earlier value where reset leaves it alone.
	 */
	@Override
	public void load( DataInputStream s, int modifiers ) throws Throwable
	{
		reset();
		m_flags = 0;

		int cd = s.readInt();
		if ( ( cd & CD_FLAGS ) != 0 ) 
			m_flags = s.readUnsignedByte();

		if ( ( cd & CD_STATES_FLAGS ) != 0 )
			m_statesFlags = s.readUnsignedByte();

		// Must come after the flags, since only the restored F_CUSTOM_UID says whether a uid int
		// follows.
		if ( isCustomUid() )
			m_uid = s.readInt();
		if ( ( cd & CD_ID ) != 0 )
			m_id = U.readNullOrUTF( s );
		if ( ( cd & CD_VALUE ) != 0 )
			m_value = U.readNullOrUTF( s );
		if ( ( cd & CD_STYLE_ID ) != 0 )
			m_styleId = U.readNullOrUTF( s );
		if ( ( cd & CD_BG_COLORS ) != 0 )
			m_bgColors = U.readIntArrayB( s );
		if ( ( cd & CD_HOTKEY ) != 0 )
			m_hotkey = U.readNullOrUTF( s );
		if ( ( cd & CD_SCRIPTS ) != 0 )
			m_scripts.load( s, modifiers );
		// A new child container owned by this item and bound to the scripts' engine is created
		// before its data is read, and it replaces any earlier child.
		if ( ( cd & CD_CONTAINER ) != 0 ){
			m_childContainer = new cContainer( getScripts().getEngine(), this );
			m_childContainer.load( s, modifiers );
		}
		if ( ( cd & CD_TEXT_ID ) != 0 )
			m_textId = s.readUTF();
		if (  (cd & CD_OBJS ) != 0 ) {
			makeObjs();
			m_objs.load( s, modifiers );
		}
		if ( ( cd & CD_WIDTH ) != 0 )
			m_width = s.readShort();
		if ( ( cd & CD_HEIGHT ) != 0 )
			m_height = s.readShort();
		if ( ( cd & CD_DATA ) != 0 )
			m_data = s.readUTF();
		// Read unsigned, so a stored 0xFFFF is turned back into -1, the no-tile value.
		if ( ( cd & CD_BG_TILE_FILE ) != 0 ){
			m_bgTileFile = s.readUnsignedShort();
			if ( m_bgTileFile == 0xFFFF )
				m_bgTileFile = -1;
		}
		if ( ( cd & CD_BG_TILE_FILE2 ) != 0 ){
			m_bgTileFile2 = s.readUnsignedShort();
			if ( m_bgTileFile2 == 0xFFFF )
				m_bgTileFile2 = -1;
		}
		if ( ( cd & CD_USED_FILES_INFO ) != 0 ){
			makeUsedFiles();
			m_usedFiles.load( s );
		}

		// createTrackData reuses an existing track record, so the values are written into it in
		// place.
		if ( ( cd & CD_TRACK_DATA ) != 0 ){
			cTrackData trackData = createTrackData();
			trackData.setTrackFileIndex( s.readShort() );
			trackData.setTrackPressedFileIndex( s.readShort() );
			trackData.setTrackPosition( s.readLong() );
			trackData.setTrackPositionMin( s.readLong() );
			trackData.setTrackPositionMax( s.readLong() );
			if ( s.readBoolean() ) 
				trackData.setTrackValueId( s.readUTF() );
			else
				trackData.setTrackValueId( null );
			if ( s.readBoolean() ) 
				trackData.setTrackValueFmt( s.readUTF() );
			else
				trackData.setTrackValueFmt( null );
			trackData.setTrackStep( s.readLong() );
			trackData.setTrackValueSep( s.readChar() );
		}
	}

	/**
	 *  Ссылка на страницу.
	 */
	public cPage getPage() {
		return m_parentContainer == null ? null : m_parentContainer.getPage();
	}

	/**
	 * A child container's style wins. Otherwise the style is looked up in the page's skin by
	 * m_styleId, passing the cached m_hintStyle and storing the index that comes back. Returns
	 * null if the item has no page, style sheet or skin.
	 */
	public cStyle getStyle()
	{
		cStyle result = null;
		if ( m_childContainer != null )
			result = m_childContainer.getStyle();
		else {
			cPage page = getPage();
			if ( page != null ) {
				cStyleSheet style_sheet = page.getStyleSheet();
				if ( style_sheet != null ) {
					cSkin skin = style_sheet.getSkin();
					if ( skin != null )	{
						m_hintStyle = skin.styleIndex( m_styleId, m_hintStyle );
						result = skin.styleGetEx( m_hintStyle );
					}
				}
			}
		}
		return result;
	}

	public int getIndex() {
		return m_index;
	}
	public void setIndex( int value )
	{
		m_index = value;
	}
	/**
	 * Package-private, so only code in this package shifts the stored index.
	 */
	void incIndex()
	{
		m_index++;
	}
	void decIndex()
	{
		m_index--;
	}

	public int getVisibleIndex()
	{
		return m_visibleIndex;
	}

	void setVisibleIndex( int value )
	{
		m_visibleIndex = value;
	}
	void incVisibleIndex()
	{
		m_visibleIndex++;
	}
	void decVisibleIndex()
	{
		m_visibleIndex--;
	}

	@Override
	public String toString() {
		return "[item "
				+ " uid:" + m_uid
				+ ( m_id != null ? " id:" + m_id : "" )
				+ ( m_styleId != null ? " style:" + m_styleId : "" )
				+ ( m_hotkey != null ? " hotkey:" + m_hotkey  : "" )
				+ ( m_textId != null ? " textId:" + m_textId  : "" )
				+ " value:" + m_value
				+ "]";
	}

	/**
	 * Picks a slot in a per-state array of states_count entries: checked 2, focused 1, disabled 3,
	 * otherwise 0, in that priority. A slot past the array falls back: disabled and focused go to
	 * 0, checked to 1 if there are at least two slots, else 0. For example, three colours with
	 * STATE_CHECKED|STATE_FOCUSED give 2; one colour with STATE_CHECKED gives 0; states_count 0
	 * always gives 0.
	 */
	public static int getState( int states_count, int statesFlags ) {
		int state = 0;
		if ( states_count != 0 ) {
			if ( ( statesFlags & STATE_CHECKED ) != 0 )
				state = 2;
			else if ( ( statesFlags & STATE_FOCUSED ) != 0 )
				state = 1;
			else if ( ( statesFlags & STATE_DISABLED ) != 0 )
				state = 3;
			else
				state = 0;
			if ( state >= states_count ) {
				switch ( state ) {
				case 3:
					state = 0;
					break;
				case 1:
					state = 0;
					break;
				case 2:
					state = states_count < 2 ? 0 : 1;
					break;
				}
			}
		}
		return state;
	}

	/**
	 * Uses the item's own colours first (the checked set when check is true and that set exists),
	 * then the style's. Returns 0 when neither supplies a non-empty array, and _renderCustom
	 * treats 0 as no fill. For example, colours {A,B,C} with only STATE_FOCUSED give B.
	 */
	public int getBgColorEx( boolean check, int statesFlags ) {
		int[] bgColors = getBgColorsEx( check );
		if ( bgColors == null ) {
			cStyle style = getStyle();
			if ( style != null )
				bgColors = style.getBgColorsEx( check );
		}
		int cl = 0;
		if ( bgColors != null ) {
			if ( bgColors.length > 0 ) {
				cl = bgColors[ getState( bgColors.length, statesFlags ) ];
			}
		}
		return cl;
	}

	/**
	 * When check is true, the second set replaces the first only if it is set.
	 */
	public int[] getBgColorsEx( boolean check ){
		if ( check )
			return m_bgColors2 == null ? m_bgColors : m_bgColors2;
		return m_bgColors;
	}

	public int[] getBgColors(){
		return m_bgColors;
	}
	/**
	 * Only the primary colours send a change notification; setBgColors2 does not.
	 */
	public void setBgColors( int[] value ) {
		m_bgColors = value;
		changed();
	}

	public int[] getBgColors2(){
		return m_bgColors2;
	}
	public void setBgColors2( int[] value ){
		m_bgColors2 = value;
	}

	boolean isFocusableAndVisible() {
		return isFocusable() && getVisibleFlag();
	}
	boolean isNotFocusableAndVisible() {
		return !isFocusableAndVisible();
	}

	/**
	 * Refuses hidden or non-focusable items. If a child container can take focus on its first
	 * entry, that is used; otherwise this item is focused itself. Returns true in both cases.
	 */
	boolean moveFocusFirst() {
		if  ( isNotFocusableAndVisible() )
			return false;
		if ( m_childContainer != null ) {
			if ( m_childContainer.moveFocusFirst() )
				return true;
		}
		focus();
		return true;
	}

	/**
	 * Mirror of moveFocusFirst that asks the child container for its last focusable entry.
	 */
	boolean moveFocusLast() {
		if  ( isNotFocusableAndVisible() )
			return false;
		if ( m_childContainer != null ) {
			if ( m_childContainer.moveFocusLast() )
				return true;
		}
		focus();
		return true;
	}

	/**
	 * Needs an attached item, since getPage returns null when there is no parent container.
	 */
	public cEngine getEngine() {
		return getPage().getEngine();
	}

	/**
	 * Visible only if this item's flag and the flag of every ancestor item up the container chain
	 * are set; whether the cell is scrolled into view is not considered.
	 */
	public boolean isVisibleEx() {
		if ( !getVisibleFlag() )
			return false;
		if ( m_parentContainer != null && m_parentContainer.getParentItem() != null )
			return m_parentContainer.getParentItem().isVisibleEx();
		return true;
	}

	/**
	 * Climbs from the parent container through each parent item to that item's container, stopping
	 * at a container with no parent item or an item with no container; returns null for an item
	 * without a parent.
	 */
	public cContainer  getTopContainer() {
		cContainer  top = m_parentContainer;
		while ( top != null ) {
			if ( top.getParentItem() == null )
				break;
			cContainer  parent = top.getParentItem().getParentContainer();
			if ( parent == null )
				break;
			top = parent;
		}
		return top;
	}
	public cForm getForm() {
		return m_parentContainer != null ? m_parentContainer.getForm() : null;
	}

	/**
	 * Copies the item by saving into a byte buffer and loading into an object from newInstance.
	 * Parent links, indexes, layout, bounds and file indexes are not part of the stream, so the
	 * copy starts detached. Exceptions are printed, and the copy is returned as far as it was
	 * loaded.
	 */
	public cItem makeCopy( cEngine engine ) {
		cItem item = newInstance( engine );
		try {
			ByteArrayOutputStream bsout = new ByteArrayOutputStream();
			DataOutputStream s = new DataOutputStream( bsout );
			save( s );
			byte[] b = bsout.toByteArray();
			DataInputStream ds = new DataInputStream( new ByteArrayInputStream( b ) );
			item.load( ds, 2 );
		}
		catch ( Throwable e ) {e.printStackTrace();}
		return item;
	}

	/**
	 * Fallback size for the cell width and height when the item is not in a visible cell of a
	 * parent, and the line size used by the base getNextLineX/Y.
	 */
	public cBounds m_bounds = new cBounds();

	/**
	 * @param dst
	 * @return bounds in parent container coordinates.
	 */
	public cBounds containerBounds( cBounds dst ){
		// Hidden items get null whatever dst is. Otherwise the rectangle comes from the parent's
		// column and row arrays at the item's visible cell; without a parent it is placed at (0,0)
		// with the size of m_bounds. dst is filled in place when given, or a new cBounds is made.
		if ( !getVisibleFlag() ) {
			dst = null;
		} else {
			cContainer c = m_parentContainer;
			int x = 0, y = 0, w = m_bounds.w, h = m_bounds.h;
			if ( c != null ) {
				int index = c.visibleIndexOf( this );
				int col = c.getCellCol( index );
				int row = c.getCellRow( index );
				x = c.m_colX[ col ];
				y = c.m_rowY[ row ];
				w = c.m_colSize[ col ];
				h = c.m_rowSize[ row ];
			}
			if ( dst == null )
				dst = new cBounds( x, y, w, h );
			else
				dst.set( x, y, w, h );
		}
		return dst;
	}
	
	/**
	 * An item with a child container reports the child's content size instead of its own fields;
	 * getContentHeight does the same.
	 */
	public int getContentWidth() {
		if ( m_childContainer == null ) {
			return m_contentWidth;
		}
		return m_childContainer.getContentWidth();
	}
	public int getContentHeight() {
		if ( m_childContainer == null ) {
			return  m_contentHeight;
		}
		return m_childContainer.getContentHeight();
	}
	
	/**
	 * Returns 0 when there is no parent or the item is not among the parent's visible items (index
	 * -1); getCellY behaves the same.
	 */
	public int getCellX() {
		int x = 0;
		if ( m_parentContainer != null ) {
			int index = m_parentContainer.visibleIndexOf( this );
			if ( index != -1 ) {
				int col = m_parentContainer.getCellCol( index ); 
				x = m_parentContainer.getColX( col );
			}
		}
		return x;
	}
	public int getCellY() {
		int y = 0;
		if ( m_parentContainer != null ) {
			int index = m_parentContainer.visibleIndexOf( this );
			if ( index != -1 ) {
				int row = m_parentContainer.getCellRow( index ); 
				y = m_parentContainer.getRowY( row );
			}
		}
		return y;
	}
	
	/**
	 * Falls back to m_bounds when the item is not placed in a visible cell; getCellHeight does the
	 * same with the height.
	 */
	public int getCellWidth() {
		if ( m_parentContainer == null ) {
			return m_bounds.w;
		}
		int index = m_parentContainer.visibleIndexOf( this );
		if ( index == -1 ) {
			return m_bounds.w;
		}
		int col = m_parentContainer.getCellCol( index );
		return m_parentContainer.getColWidth( col );
	}
	public int getCellHeight() {
		if ( m_parentContainer == null ) {
			return m_bounds.h;
		}
		int index = m_parentContainer.visibleIndexOf( this );
		if ( index == -1 ) {
			return m_bounds.h;
		}
		int row = m_parentContainer.getCellRow( index );
		return m_parentContainer.getRowHeight( row );
	}
	
	/**
	 * False unless the item occupies a visible cell of its parent; the parent then decides whether
	 * that cell is shown.
	 */
	public boolean isParentCellVisible() {
		boolean visible = false;
		if ( m_parentContainer != null ) {
			int index = m_parentContainer.visibleIndexOf( this );
			if ( index != -1 ) {
				visible = m_parentContainer.isCellVisible( index );
			}
		}
		return visible; 
	}
	
	public boolean isParentCellVisibleFully() {
		boolean visible = false;
		if ( m_parentContainer != null ) {
			int index = m_parentContainer.visibleIndexOf( this );
			if ( index != -1 ) {
				visible = m_parentContainer.isCellVisibleFully( index );
			}
		}
		return visible; 
	}
	
	/**
	 * Tests the item's column only; the vertical variant below tests its row.
	 */
	public boolean isParentCellVisibleFullyHorz() {
		boolean visible = false;
		if ( m_parentContainer != null ) {
			int index = m_parentContainer.visibleIndexOf( this );
			if ( index != -1 ) {
				int col = m_parentContainer.getCellCol( index );
				visible = m_parentContainer.isCellVisibleFullyHorz( col );
			}
		}
		return visible; 
	}
	
	public boolean isParentCellVisibleFullyVert() {
		boolean visible = false;
		if ( m_parentContainer != null ) {
			int index = m_parentContainer.visibleIndexOf( this );
			if ( index != -1 ) {
				int row = m_parentContainer.getCellRow( index );
				visible = m_parentContainer.isCellVisibleFullyVert( row );
			}
		}
		return visible; 
	}
	
	
	
	/**
	 * Turns a cell-relative x into top-container coordinates by adding the cell origin and letting
	 * the parent apply its own translation; requires a parent.
	 */
	public int getTopContainerCellX( int offsetX ) {
		return m_parentContainer.getTopContainerX( getCellX() + offsetX );
	}

	public int getTopContainerCellY( int offsetY ) {
		return m_parentContainer.getTopContainerY( getCellY() + offsetY );
	}

	/**
	 * The Wnd and Client variants stack offsets. For example, clientX 4, wndX 2, cell x 50 and
	 * offset 0 reach getTopContainerCellX(6), so the parent translates 56. These variants read
	 * m_layout.
	 */
	public int getTopContainerWndX( int offsetX ) {
		return getTopContainerCellX( m_layout.wndX() + offsetX );
	}

	public int getTopContainerWndY( int offsetY ) {
		return getTopContainerCellY( m_layout.wndY() + offsetY );
	}

	public int getTopContainerClientX( int offsetX ) {
		return getTopContainerWndX( m_layout.clientX() + offsetX );
	}

	public int getTopContainerClientY( int offsetY ) {
		return getTopContainerWndY( m_layout.clientY() + offsetY );
	}

	/**
	 * Line-step hooks for moveFocusUp and moveFocusDown. The base item counts as a single line:
	 * the previous line starts at 0 and the next one at the full height, and delta is ignored.
	 */
	public int getPrevLineY( int delta ) {
		return 0;
	}
	public int getNextLineY( int delta ) {
		return m_bounds.h;
	}

	public int getPrevLineX( int delta ) {
		return 0;
	}
	public int getNextLineX( int delta ) {
		return m_bounds.w;
	}

	public void changedNew() {
		changed();
	}

	/**
	 * Stamps the current time and forwards it to the parent as a partial change; changed(long) and
	 * changedPartial forward in the same way, and a detached item drops the notice.
	 */
	private void changed() {
		changed( System.currentTimeMillis() );
	}
		
	public void changed( long when ) {
		cContainer container = getParentContainer();
		if ( container != null ) {
			container.changedPartial( when );
		}
	}

	public void changedPartial( long when ) {
		cContainer container = getParentContainer();
		if ( container != null ) {
			container.changedPartial( when );
		}
	}
	
	/**
	 * False as soon as this item or any ancestor container reports itself disabled.
	 */
	public boolean isEnabledRecursive() {
		if ( !isEnabledState() )
			return false;
		cContainer container = getParentContainer();
		if ( container != null )
			return container.isEnabledRecursive();
		return true;
	}
	
	public int getStateFlags()
	{
		boolean fl = isSelecetd();
		boolean focused = !fl && isFocused(); 
		boolean disabled = !isEnabledRecursive();
		boolean checked = isCheckedState();
		boolean pressed = isPressedState();
		int flags = 0;
		if ( focused )		flags |= STATE_FOCUSED;
		else if ( fl )		flags |= STATE_DISABLED;
		if ( disabled )		flags |= STATE_PRESSED;
		if ( checked )		flags |= STATE_STATIC;
		if ( pressed )		flags |= STATE_CHECKED;
		return flags;
	}
	/**
	 * Scrolls the top container so that this item's layout box comes into its client area.
	 * Vertically, overflow below takes precedence over overflow above; horizontally, right takes
	 * precedence over left. For example, a client area at y 0..100 and an item at 150..180 after
	 * scrolling give dy = 180 - 100 = 80. Returns true whenever a top container and a layout
	 * exist, whether or not it scrolled.
	 */
	public boolean makeVisible( boolean instantly ) {
		boolean ok = false;
		cContainer topContainer = getTopContainer();
		if ( topContainer != null ) {
			if ( m_layout != null ) {
				
				int dx, dy;

				int cx = topContainer.m_layout.bndClient.x;
				int cy = topContainer.m_layout.bndClient.y;
				int cw = topContainer.m_layout.bndClient.w;
				int ch = topContainer.m_layout.bndClient.h;
				int cx2 = cx + cw;
				int cy2 = cy + ch;

				// The item box is moved into the top container's visible coordinates by
				// subtracting the container's scroll offset.
				int ix = m_layout.bnd.x - topContainer.m_scroll.x;
				int iy = m_layout.bnd.y - topContainer.m_scroll.y;
				int iw = m_layout.bnd.w;
				int ih = m_layout.bnd.h;
				int ix2 = ix + iw;
				int iy2 = iy + ih;
				
				// True when the item box encloses the whole client area on both axes; then no
				// scroll is made.
				if ( ix <= cx && ix2 >= cx2 &&
					 iy <= cy && iy2 >= cy2 ) {
					ok = true;
				} else {
					if ( iy2 > cy2 )
						dy = iy2 - cy2;
					else
						if ( iy < cy )
							dy = iy - cy;
						else
							dy = 0;

					if ( ix2 > cx2 )
						dx = ix2 - cx2;
					else
						if ( ix < cx )
							dx = ix - cx;
						else
							dx = 0;

					if ( dx != 0 || dy != 0 )
						topContainer.moveScrollEx( dx, dy, instantly );
					ok = true;
				}
			}
		}
		return ok;
	}

	/**
	 * Row-major position from the visible index: with 3 columns, index 7 is column 7 % 3 = 1 in
	 * row 7 / 3 = 2. Items that are unplaced or have no parent report 0, as getRow does.
	 */
	public int getCol() {
		if ( m_parentContainer == null )
			return 0;
		if ( m_visibleIndex == -1 )
			return 0;
		return m_visibleIndex % m_parentContainer.getColCount();
	}

	public int getRow() {
		if ( m_parentContainer == null )
			return 0;
		if ( m_visibleIndex == -1 )
			return 0;
		return m_visibleIndex / m_parentContainer.getColCount();
	}

	/**
	 * True when the item box, shifted by the top container's scroll, overlaps the client area;
	 * false when there is no layout.
	 */
	public final boolean isCellVisible() {
		boolean ok = false;
		if ( m_layout != null ) {
			cContainer projectionContainer = getTopContainer();

			int cx = projectionContainer.m_layout.bndClient.x;
			int cy = projectionContainer.m_layout.bndClient.y;
			int cw = projectionContainer.m_layout.bndClient.w;
			int ch = projectionContainer.m_layout.bndClient.h;
			int cx2 = cx + cw;
			int cy2 = cy + ch;

			int ix = m_layout.bnd.x - projectionContainer.m_scroll.x;
			int iy = m_layout.bnd.y - projectionContainer.m_scroll.y;
			int iw = m_layout.bnd.w;
			int ih = m_layout.bnd.h;
			int ix2 = ix + iw;
			int iy2 = iy + ih;

			if ( ix2 >= cx && ix < cx2 && iy2 > cy && iy < cy2 ) {
				ok = true;
			}
		}
		return ok;
	}
	
	/**
	 * Requires the scrolled box to lie completely inside the client area on both axes.
	 */
	public final boolean isCellVisibleFully() {
		cContainer projectionContainer = getTopContainer();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cx2 = cx + cw;
		int cy2 = cy + ch;

		int ix = m_layout.bnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bnd.w;
		int ih = m_layout.bnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		return ix >= cx && ix2 <= cx2 &&
		iy >= cy && iy2 <= cy2;
	}
	
	/**
	 * Horizontal containment only; the Vert variant below checks only the vertical extent.
	 */
	public final boolean isCellVisibleFullyHorz() {
		cContainer projectionContainer = getTopContainer();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cy2 = cy + ch;

		int ix = m_layout.bnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bnd.w;
		int ih = m_layout.bnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		return ix >= cx && ix2 <= cx + cw;
	}
	
	public final boolean isCellVisibleFullyVert() {
		cContainer projectionContainer = getTopContainer();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cx2 = cx + cw;

		int ix = m_layout.bnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bnd.w;
		int ih = m_layout.bnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		return iy >= cy && iy + ih <= cy + ch;
	}
	
	/**
	 * Size-only tests: whether the box could fit the client area at all, ignoring where it is now.
	 */
	public final boolean canCellVisibleFully() {
		cContainer projectionContainer = getTopContainer();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cx2 = cx + cw;
		int cy2 = cy + ch;

		int ix = m_layout.bnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bnd.w;
		int ih = m_layout.bnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		return iw <= cw && ih <= ch;
	}

	public final boolean canCellVisibleFullyHorz() {
		cContainer projectionContainer = getTopContainer();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cx2 = cx + cw;
		int cy2 = cy + ch;

		int ix = m_layout.bnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bnd.w;
		int ih = m_layout.bnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		return iw <= cw;
	}

	public final boolean canCellVisibleFullyVert() {
		cContainer projectionContainer = getTopContainer();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cx2 = cx + cw;
		int cy2 = cy + ch;

		int ix = m_layout.bnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bnd.w;
		int ih = m_layout.bnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		return ih <= ch;
	}
	
	/**
	 * Base items have no links: nextLink reports none and makeLinkVisible does nothing.
	 */
	public boolean nextLink() {
		return false;
	}

	public void makeLinkVisible(){
		
	}
	
	/**
	 * Handles an upward step. The child container is asked first; if it moved focus, the newly
	 * focused deepest item is scrolled into view. Otherwise the top container's scroll is adjusted
	 * against this item's window box. The negation of outside is passed on as the instant-scroll
	 * choice.
	 */
	public boolean moveFocusUp( boolean outside ) {
		if ( hasChildContainer() ) {
			cContainer container = getChildContainer();
			if ( container.moveFocusUp( false, outside ) ) {
				cItem item = container.getFocusedDeep(); 
				item.makeVisible( !outside );
				return true;
			}
		}

		cContainer projectionContainer = getTopContainer();

		boolean smooth = projectionContainer.hasSmoothScrollFlag();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cx2 = cx + cw;
		int cy2 = cy + ch;

		int ix = m_layout.bndWnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bndWnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bndWnd.w;
		int ih = m_layout.bndWnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		boolean isPartiallyVisible = ix2 >= cx && ix < cx2 && iy2 > cy && iy < cy2;
		boolean isHorzlyVisible = iw <= cw;
		boolean isHorzlyCompletelyVisible = ix >= cx && ix2 <= cx2;
		boolean isVertlyVisible = ih <= ch;
		boolean isVertlyCompletelyVisible = iy >= cy && iy2 <= cy2;		
		
		// Without smooth scrolling, an item that is entirely out of view is brought in and the
		// method returns. An item with no focusable children that could fit on an axis but is cut
		// off there is also made visible, and processing continues.
		if ( !smooth ) {
			if ( !isPartiallyVisible ) {
				makeVisible( !outside );
				return true;
			}

			if ( !hasChildContainer() ||
				 getChildContainer().getFocusableCount() == 0 ) {
				if ( isHorzlyVisible && !isHorzlyCompletelyVisible ||
					 isVertlyVisible && !isVertlyCompletelyVisible ) {
					makeVisible( !outside );
				}
			}
		}
	
		int dy;
		// The box starts above the client area. Only smooth scrolling, or a box too tall to fit,
		// steps by lines. Here ps is the layout's top padding and dy the hidden height. With the
		// base getPrevLineY returning 0, cy 0, iy -50 and ps 5 give dy = 5 + 0 - 50 = -45, an
		// upward scroll of 45.
		if ( iy < cy ) {
			if ( !smooth && isVertlyVisible ) {
			} else {
				int ps = m_layout.bndClient.y - m_layout.bnd.y;
				int pf = m_layout.bnd.y2() - m_layout.bndClient.y2();
				int bcs = m_layout.bnd.h - pf;
				dy = cy - iy;
				if ( dy == 0 )
					return false;
				dy = ps + getPrevLineY( Math.min( bcs, dy ) - ps ) - dy;
				if ( dy < 0 ) {
					projectionContainer.moveScrollEx( 0, dy, !outside );
					return true;
				}
			}
		} else if ( iy >= cy2 ) {
			// The box lies at or below the bottom edge: scroll down until its bottom meets the
			// client bottom.
			dy = iy2 - cy2;
			projectionContainer.moveScrollEx( 0, dy, !outside );
			return true;
		}
		return false;
	}

	/**
	 * Downward counterpart of moveFocusUp. Here an item with a child container returns the child's
	 * answer and never scrolls itself.
	 */
	public boolean moveFocusDown( boolean outside ) {
		if ( hasChildContainer() ) {
			cContainer container = getChildContainer();
			if ( container.moveFocusDown( false, outside ) ) {
				cItem item = container.getFocusedDeep(); 
				item.makeVisible( !outside );
				return true;
			}
			return false;
		}

		cContainer projectionContainer = getTopContainer();

		boolean smooth = projectionContainer.hasSmoothScrollFlag();

		int cx = projectionContainer.m_layout.bndClient.x;
		int cy = projectionContainer.m_layout.bndClient.y;
		int cw = projectionContainer.m_layout.bndClient.w;
		int ch = projectionContainer.m_layout.bndClient.h;
		int cx2 = cx + cw;
		int cy2 = cy + ch;

		int ix = m_layout.bndWnd.x - projectionContainer.m_scroll.x;
		int iy = m_layout.bndWnd.y - projectionContainer.m_scroll.y;
		int iw = m_layout.bndWnd.w;
		int ih = m_layout.bndWnd.h;
		int ix2 = ix + iw;
		int iy2 = iy + ih;

		//Пересечение зоны курсора и зоны контейнера
		boolean isPartiallyVisible = ix2 >= cx && ix < cx2 && iy2 > cy && iy < cy2;
		boolean isHorzlyVisible = iw <= cw;
		//Зона курсора горизонтально целиком внутри зоны контейнера
		boolean isHorzlyCompletelyVisible = ix >= cx && ix2 <= cx2;
		boolean isVertlyVisible = ih <= ch;
		//Зона курсора вертикально целиком внутри зоны контейнера
		boolean isVertlyCompletelyVisible = iy >= cy && iy2 <= cy2;		
		
		
		if ( !smooth ) {
			
			if ( !isPartiallyVisible ) {
				makeVisible( !outside );
				return true;
			}

			if ( !hasChildContainer() ||
				 getChildContainer().getFocusableCount() == 0 ) {
				if ( isHorzlyVisible && !isHorzlyCompletelyVisible ||
					 isVertlyVisible && !isVertlyCompletelyVisible ) {
					makeVisible( !outside );
				}
			}
		}
	
		int dy;
		// The box extends past the bottom. The step is ps plus the next-line offset, minus the
		// visible height cy2 - iy. With the base getNextLineY returning m_bounds.h: cy2 100, iy
		// 60, ps 5 and height 80 give max(5, 40) = 40, then 5 + 80 - 40 = 45, a downward scroll of
		// 45.
		if ( iy2 > cy2 ) {
			if ( !smooth && isVertlyVisible ) {
			} else {
				int ps = m_layout.bndClient.y - m_layout.bnd.y;
				dy = cy2 - iy;
				dy = Math.max( ps, dy );
				dy = ps + getNextLineY( dy - ps );
				dy -= cy2 - iy;
				if ( dy > 0 ) {
					projectionContainer.moveScrollEx( 0, dy, !outside );
					return true;
				}
			}
		} else if ( iy2 < cy ) {
			// The box lies entirely above the client top: scroll up until its top meets it.
			dy = iy - cy;
			projectionContainer.moveScrollEx( 0, dy, !outside );
			return true;
		}
		return false;
	}

	public cObjs getObjs() {
		return m_objs;
	}
	/**
	 * Replaces any existing object set with an empty one bound to the current file cache, which is
	 * null for an item not attached to a page.
	 */
	public cObjs makeObjs() {
		m_objs = new cObjs( getFileCache(), this );
		return m_objs;
	}
	public void removeObjs() {
		m_objs = null;
	}

	/**
	 * Draws into the area (x,y,w,h), clipped against the scroll rectangle (sx,sy,sw,sh). A pressed
	 * item shifts its text by the style's pressed offsets. Base items draw through the child
	 * container, which gets the intersection rectangle as both clip and area; items with
	 * hasCustomRender use _renderCustom instead. Objects are drawn last, and only in the cursor
	 * pass.
	 */
	public void render( IGraphics g, int cx, int cy, int cw, int ch, int x, int y, int w, int h, int sx, int sy, int sw, int sh,  boolean render_background, boolean render_content, boolean render_cursor, boolean render_form_background, boolean render_form_cursor, int renderOptionColors, int textDx, int textDy ) {
		if ( isPressedState() ) {
			cStyle style = getStyle();
			if ( style != null ) {
				textDx += style.getPressedTextDx();
				textDy += style.getPressedTextDy();
			}
		}

		// Intersection of item area and scroll rectangle: x 10, w 50 with sx 30, sw 100 give cx2 =
		// 30 and cw2 = min(60, 130) - 30 = 30; a size of zero or less means there is no overlap.
		int cx2 = Math.max( x, sx );
		int cy2 = Math.max( y, sy );
		int cw2 = Math.min( x + w, sx + sw ) - cx2;
		int ch2 = Math.min( y + h, sy + sh ) - cy2;

		if ( hasCustomRender() ) {
			_renderCustom( g, cx, cy, cw, ch, x, y, w, h, sx, sy, sw, sh, render_background, render_content, render_cursor, render_form_background, render_form_cursor, renderOptionColors, textDx, textDy );
		} else {
			cContainer c = getChildContainer();
			if ( c != null ) {
				c.render( g, cx2, cy2, cw2, ch2, cx2, cy2, cw2, ch2, sx, sy, sw, sh,  render_background, render_content, render_cursor, render_form_background, render_form_cursor, renderOptionColors, textDx, textDy );
			}
		}

		cObjs objs = m_objs;
		if ( objs != null && render_cursor ) {
			// setClip's result gates the drawing, so an empty clip skips the objects.
			if ( g.setClip( cx2, cy2, cw2, ch2 ) ) {
				cRenderObjsEnv env = new cRenderObjsEnv( g, sx, sy, sw, sh, renderOptionColors );
				objs.render( env );
			}
		}
	}

	public boolean hasCustomRender() {
		return false;
	}

	/**
	 * Draws background, slider, content and cursor in that order from m_layout, and draws nothing
	 * without a layout. The background and cursor passes call into the item's style, so a style
	 * must resolve for a custom-rendered item.
	 */
	public void _renderCustom( IGraphics g, int cx, int cy, int cw, int ch, int x, int y, int w, int h, int sx, int sy, int sw, int sh, boolean render_background, boolean render_content, boolean render_cursor, boolean render_form_background, boolean render_form_cursor, int parentColorOption, int textDx, int textDy ) {

		cLayout layout = m_layout;
		if ( layout != null ) {
			// окно элемента внутри ячейки
			int wx = sx + layout.wndX();
			int wy = sy + layout.wndY();
			int ww = layout.wndW();
			int wh = layout.wndH();

			cStyle style = getStyle();

			// Anchor bounds pair the scroll rectangle with the item window for the style renderer.
			cAncBounds ab = new cAncBounds();
			ab.bnd.set( sx, sy, sw, sh );
			ab.wnd.set( wx, wy, ww, wh );
			int flags = getStateFlags();

			int color;
			boolean checked_state = isCheckedState();
			// Files come from the style sheet's cache, not from getFileCache.
			cFileCache file_cache = getStyle().getStyleSheet().getFileCache();
			if ( render_background ) {

				g.setClip( x, y, w, h );

				// A colour of 0 means no fill.
				color = getBgColorEx( checked_state, flags );
				if ( color != 0 ) {
					g.setColor( color );
					g.fillRect( wx, wy, ww, wh );
				}
				// The style's tile, mapped through the skin's file table, is the default. An item
				// tile (the checked variant when checked and set) overrides it and is mapped
				// through this item's m_fileIndexes instead. Either can end as -1, which
				// renderBgTile ignores.
				int styleTankFileIndex = style.getBgTileFile();
				int tankFileIndexMeta = -1;
				if ( styleTankFileIndex != -1 )
					tankFileIndexMeta = style.getSkin().getFileIndex( styleTankFileIndex );
				int tankFileIndex = 
					tankFileIndexMeta;
				int bgTileFileEx = getBgTileFileEx( checked_state );
				if ( bgTileFileEx != -1 )
					tankFileIndex = getFileIndex( bgTileFileEx );
				renderBgTile( file_cache, 	tankFileIndex, flags, ( this ), wx, wy, ww, wh, g );
				
				g.setClip( x, y, w, h );
				style.render( false, flags, g, ab, layout, 0, 0 );
			}

			// The slider is drawn only when the track has a file and its maximum exceeds its
			// minimum; the pressed image replaces the normal one while the item is pressed. The
			// file index is relative and is resolved through m_fileIndexes.
			cTrackData trackData = m_trackData;
			if ( trackData != null ) {
				int trackFileIndex = trackData.getTrackFileIndex();
				long trackPosition = trackData.getTrackPosition();
				long trackPositionMin = trackData.getTrackPositionMin();
				long trackLength = trackData.getTrackPositionMax();
				trackLength -= trackPositionMin;
				if ( trackLength > 0 && trackFileIndex != -1 ) {

					int trackPressedFileIndexMeta = trackData.getTrackPressedFileIndex();
					int 
					trackFileIndexMeta = trackFileIndex;
					if ( isPressedState() && trackPressedFileIndexMeta != -1 )
						trackFileIndexMeta = trackPressedFileIndexMeta;

					int tankFileIndexMeta = m_fileIndexes[ trackFileIndexMeta ];
					IRenderable renderable = Fn.getRenderable( file_cache, tankFileIndexMeta, null );
					if ( renderable != null ) {
						if ( g.setClip( x, y, w, h ) ) {
							int image_w = renderable.getWidth( -1 );
							int image_h = renderable.getHeight( -1 );
							if ( trackLength > 0 ) {
								long distance = trackPosition - trackPositionMin;

								// шкала ползунка: первая половина до trackLength/kx1, затем четверть до trackLength/kx2, затем последняя четверть
								int kx1 = 20;
								int kx2 = 5;

								// Factors by track length against window width: under ww use 5 and
								// 2, under ten times ww use 10 and 3, otherwise keep 20 and 5.
								if ( trackLength < ww ) {
									kx1 = 5;
									kx2 = 2;
								} else if ( trackLength < ww * 10 ) {
									kx1 = 10;
									kx2 = 3;
								}

								// dx is the thumb's free travel. Example: ww 100, image 20 and
								// length 2000 (factors 20 and 5) give dx 80 and breakpoints 100
								// and 400. Distance 50 gives +20; 250 gives 40 + 150*80/4/300 =
								// +50; 1200 gives 60 + 800*80/4/1600 = +70; beyond 2000 gives +80.
								// A negative distance leaves the thumb at the left edge.
								int dx = ww - image_w;
								if ( distance >= 0 ) {
									if ( distance <= trackLength/kx1 ) {
										if ( trackLength/kx1 > 0 )
											wx = (int)( distance * dx / 2 / (trackLength/kx1) + wx );
									} else if ( distance <= trackLength/kx2 ) {
										long start = wx + dx/2;
										wx = (int)( (distance - trackLength/kx1) * dx / 4 / (trackLength/kx2 - trackLength/kx1) + start );
									} else if ( distance <= trackLength ) {
										long start = 3*dx/4 + wx;
										wx = (int)( (distance - trackLength/kx2) * dx / 4 / (trackLength - trackLength/kx2) + start );
									} else {
										wx += dx;
									}									
								}
								// The thumb is centred vertically in the window.
								renderable.render( g, -1, parentColorOption, wx, wy + (wh - image_h)/2 );
							}
						}
					}
				}
			}
			// The content clip is the client rectangle cut down to the item area (x,y,w,h).
			if ( render_content ) {
				int cx3 = sx + layout.contentX();
				int cy3 = sy + layout.contentY();

				int cx4 = sx + layout.clientX();
				int cy4 = sy + layout.clientY();
				int cw2 = layout.clientW();
				int ch2 = layout.clientH();

				int cx5 = Math.max( x, cx4 );
				int cy5 = Math.max( y, cy4 );
				int cw5 = Math.min( x + w, cx4 + cw2 ) - cx5;
				int ch5 = Math.min( y + h, cy4 + ch2 ) - cy5;

				int cx6, cy6, cw6, ch6;
				// Per axis, the content rectangle is used when it starts after the client
				// rectangle; otherwise the client rectangle and its size are used.
				if ( cx3 > cx4 ) {
					cx6 = cx3; cw6 = layout.contentW;
				} else {
					cx6 = cx4; cw6 = cw2;
				}
				if ( cy3 > cy4 ) {
					cy6 = cy3; ch6 = layout.contentH;
				} else {
					cy6 = cy4; ch6 = ch2;
				}

				if ( g.setClip( cx5, cy5, cw5, ch5 ) ) {
					renderContent( g, cx5, cy5, cw5, ch5, cx6, cy6, cw6, ch6, render_cursor, render_form_background, render_form_cursor, parentColorOption, textDx, textDy );
				}
			}

			// The cursor pass is clipped to the outer area (cx,cy,cw,ch), not to the item area.
			if ( render_cursor ) {
				if ( g.setClip( cx, cy, cw, ch ) ) {
					style.render( true, flags, g, ab, layout, 0, 0 );
				}
			}
		}
	}

	/**
	 * A cCm source is treated as nine frames per state: objCount/9 states, getState picks one, and
	 * its frames start at state*9. For example, 27 frames with STATE_CHECKED give state 2 and
	 * frames 18..26. Frame +4 goes to renderBorderEx first, then the other eight in order. Other
	 * renderables are tiled whole, and -1 or an unresolved file draws nothing.
	 */
	public static void renderBgTile( cFileCache fileCache, int tankFileIndex, int flags, Object this_obj, int x, int y, int w, int h, IGraphics g )
	{
		if ( tankFileIndex != -1 ) {
			IRenderable renderable = Fn.getRenderable( fileCache, tankFileIndex, this_obj );
			if ( renderable != null ) {
			
				Object render = renderable.getThis();
				if ( render instanceof cCm ) {
					// 9 кадров рамки на каждое состояние
					int cssStatesCount = ( (cCm) render ).objCount/9;
					int state = getState( cssStatesCount, flags );
					int frame = state * 9;
					cRenderUtils.renderBorderEx( g, x, y, w, h, fileCache, tankFileIndex, frame + 4, tankFileIndex, frame + 0, tankFileIndex, frame + 1, tankFileIndex, frame + 2, tankFileIndex, frame + 3, tankFileIndex, frame + 5, tankFileIndex, frame + 6, tankFileIndex, frame + 7, tankFileIndex, frame + 8, true );
				} else {
					cRenderUtils.renderTile( g, x, y, w, h, fileCache, tankFileIndex, -1, true );
				}
			}
		}
	}

	/**
	 * Empty in the base item; _renderCustom calls it with the content clip and the chosen content
	 * rectangle.
	 */
	protected void renderContent( IGraphics g, int cx, int cy, int cw, int ch, int x, int y, int w, int h, boolean render_cursor, boolean render_form_bg, boolean render_form_cursor, int color_option, int textDx, int textDy ) {
	}

	public int getWidth() {
		return m_width;
	}
	public void setWidth( int value ) {
		m_width = value;
	}

	public int getHeight() {
		return m_height;
	}
	public void setHeight( int value ) {
		m_height = value;
	}

	
	public void unpress() {
	}

	@Override
	public Object getThis()
	{
		return this;
	}

	/**
	 * A checked item uses the second tile when it is set, otherwise the first.
	 */
	public int getBgTileFileEx( boolean check )
	{
		return check ? m_bgTileFile2 == -1 ? m_bgTileFile : m_bgTileFile2 : m_bgTileFile;
	}

	public int getBgTileFile()
	{
		return m_bgTileFile;
	}
	public void setBgTileFile( int value )
	{
		m_bgTileFile = value;
	}

	public int getBgTileFile2()
	{
		return m_bgTileFile2;
	}
	public void setBgTileFile2( int value )
	{
		m_bgTileFile2 = value;
	}

	/**
	 * Creates the info object only when it is missing, so load reuses an existing one.
	 */
	public void makeUsedFiles() {
		if ( m_usedFiles == null ) {
			m_usedFiles = new cFilesInfo();
		}		
	}

	public cFilesInfo getUsedFiles() {
		return m_usedFiles;
	}
	public void setUsedFiles( cFilesInfo usedFiles ) {
		m_usedFiles = usedFiles;
	}
	
	/**
	 * Maps an item-relative file index to a cache index through m_fileIndexes. Returns -1 for
	 * index -1, a missing table, or an index outside the table, in which case the exception is
	 * swallowed.
	 */
	public int getFileIndex( int index )
	{
		int file_index = -1;
		try {
			if ( m_fileIndexes != null && index != -1 ) {
				file_index = m_fileIndexes[ index ];
			}
		} catch ( Throwable e ) {
		}
		return file_index;
	}

	public int[] getFileIndexes() {
		return m_fileIndexes;
	}
	/**
	 * The old indexes are unregistered from the style sheet's file cache before the new table is
	 * stored; the new table is stored as given, with no registration here.
	 */
	public void setFileIndexes( int[] value ) {
		_unregisterUsedFiles();
		m_fileIndexes = value;
	}

	/**
	 * The field is cleared before unregistering, so a repeat call, such as release after
	 * setFileIndexes, finds nothing left. When a table exists, a style must resolve to reach the
	 * file cache.
	 */
	public void _unregisterUsedFiles() {
		int[] file_indexes = m_fileIndexes;
		if ( file_indexes != null ) {
			m_fileIndexes = null;
			cFileCache file_cache = getStyle().getStyleSheet().getFileCache();
			for ( int i = 0; i < file_indexes.length; i++ ) {
				file_cache.unregister( file_indexes[ i ] );
			}
		}
	}

	@Override
	public void release()
	{
		_unregisterUsedFiles();
	}	
	
	public boolean hasTrack() {
		return m_trackData != null;
	}
	
	/**
	 * Creates the track record only when it is missing; load goes through here, so a loaded track
	 * fills an existing record.
	 */
	public cTrackData createTrackData() {
		if ( m_trackData == null )
			m_trackData = new cTrackData();
		return m_trackData;
	}
	
	public cTrackData getTrackData() {
		return m_trackData;
	}
	
	/**
	 * Finds the item that shows the track's value. A cached item is returned directly; otherwise
	 * the item is looked up by the track's value id in the top container and cached, even when the
	 * lookup finds nothing. Requires track data.
	 */
	public cItem getTrackValue() {
		cItem value = m_trackData.getTrackValue();
		if ( value == null ) {
			String trackValueId = m_trackData.getTrackValueId(); 
			if ( trackValueId != null ) {
				cContainer topContainer = getTopContainer();
				value = topContainer.findById( trackValueId );
				m_trackData.setTrackValue( value );
			}
		}
		return value;
	}
}
