/*
 * Turns a page of forms into pixel rectangles for every container and item, then frees the cached
 * text resources it created. Each form first takes the view rectangle, and its containers are
 * docked into it one after another. Each container then measures a grid of columns and rows from
 * its visible items. preprocessItem sizes an item's text with a cTextParser, or recurses into the
 * item's child container. updateLayout then turns those sizes into window, client and content
 * rectangles and places every item in its cell. All results live in fields on the page, containers
 * and items, so measuring must run before updateLayout, which reads the column and row arrays it
 * fills.
 */
package alroLia.common.utils;

import client.IClientPlatform;

import alroLia.common.objs.IResource;
import alroLia.common.objs.cContainer;
import alroLia.common.objs.cContainers;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cForms;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.objs.cTextItem;
import alroLia.common.objs.font.cFont;
import alroLia.common.objs.objs.cObjs;
import alroLia.common.objs.style.cStyle;
import alroLia.common.struc.cBounds;
import alroLia.common.struc.cRect;

public class cPreprocessor
{
	/**
	 * Supplies the view rectangle that forms are laid into, the language used for text lookup and
	 * the file cache that item files are registered in.
	 */
	private IView m_view;
	public cPreprocessor(IView view)
	{
		m_view = view;
	}

	/**
	 * Releasing first drops every cached text parser, so each text item is parsed again instead of
	 * reusing a parser sized for the old layout.
	 */
	public void reprocessPage(cPage page) throws Throwable
	{
		release(page);
		preprocessPage(page);
	}

	/**
	 * Compares the platform size with the one recorded by the last preprocessPage; for example,
	 * parsed 320x480 against a current 480x320 triggers a full release and relayout, while an
	 * equal size does nothing.
	 */
	public void reprocessPageIfSizeChanged(cPage page) throws Throwable
	{
		IClientPlatform platform = page.getViewManager().getPlatform();

		int w = platform.getWidth();
		int h = platform.getHeight();
		if (page.m_parsedW != w || page.m_parsedH != h)
		{
			release(page);
			preprocessPage(page);
		}
	}

	/**
	 * A null page is ignored; the platform size is recorded only after every form is laid out, so
	 * a failure part way leaves the old size and a later size check still relays the page.
	 */
	public void preprocessPage(cPage page) throws Throwable
	{
		if (page == null)
			return;

		IClientPlatform platform = page.getViewManager().getPlatform();

		int w = platform.getWidth();
		int h = platform.getHeight();
		
		cForms forms = page.getForms();
		int length = forms.count();

		for (int i = 0; i < length; i++)
		{
			cForm form = forms.get(i);			
			preprocessForm(form);
		}

		page.m_parsedW = w;
		page.m_parsedH = h;

		TRACE.trace("page preprocessed");
	}
	
	public void preprocessForm(cForm form) throws Throwable
	{
		// Each form is given the view rectangle, not the platform size recorded below.
		int x = m_view.getViewX();
		int y = m_view.getViewY();
		int w = m_view.getViewW();
		int h = m_view.getViewH();
		preprocessForm(form, x, y, w, h);
	}
	
	/**
	 * Unlike reprocessPage, nothing is released here, so text parsers whose text and width still
	 * fit are reused.
	 */
	public void reprocessForm(cForm form) throws Throwable
	{
		int x = m_view.getViewX();
		int y = m_view.getViewY();
		int w = m_view.getViewW();
		int h = m_view.getViewH();
		preprocessForm(form, x, y, w, h);
	}
	
	/**
	 * Re-measures a container inside its current bounds without docking it again.
	 */
	public void reprocessContainer(cContainer container) throws Throwable
	{
		preprocessContainer(container);
	}
	
	/**
	 * Bounds are set first because docking reads the form rectangle; fixScroll runs last, once
	 * container sizes are known.
	 */
	public void preprocessForm(cForm form, int x, int y, int w, int h) throws Throwable
	{
		form.m_bounds.set(x, y, w, h);
		preprocessContainers(form);
		form.fixScroll();
	}

    public void preprocessContainers(cForm form) throws Throwable
    {
    	// on failure the layout is attempted once more
    	try
    	{
    		_preprocessContainers(form);
    	}
    	catch (Throwable throwable)
    	{
    		throwable.printStackTrace();
    		// If this second attempt also throws, the exception reaches the caller.
    		_preprocessContainers(form);
    	}
    }
    
	/**
	 * Docks containers in order into a shrinking free rectangle (bnd_*): for example, a 320x480
	 * form whose first container is top with height 50 gives it (0,0,320,50) and leaves y=50,
	 * h=430; a following left container of width 100 gets (0,50,100,430) and leaves x=100, w=220.
	 */
	public void _preprocessContainers(cForm form) throws Throwable
	{
		cContainers cntrs = form.getContainers();

		int bnd_x = form.m_bounds.x;
		int bnd_y = form.m_bounds.y;
		int bnd_w = form.m_bounds.w;
		int bnd_h = form.m_bounds.h;
				
		int length = cntrs.count();
		
		for (int i = 0; i < length; i++)
		{
			cContainer cnt = cntrs.get(i);
			cStyle style = cnt.getStyle();

			cBounds btCnt = cnt.m_bounds;
			
			// Without a style a container asks for the whole free width and height; a computed
			// size of 0 is also widened to the whole free size below.
			int cnt_w = style == null ? bnd_w : style.getHSize().calc(bnd_w);
			int cnt_h = style == null ? bnd_h : style.getVSize().calc(bnd_h);
			
			if(cnt_w == 0)
			{
				cnt_w = bnd_w;
			}
			
			if(cnt_h == 0)
			{
				cnt_h = bnd_h;
			}
			
			// Once earlier containers have used up the free width or height, this container is
			// zeroed and the whole docking pass is aborted with an exception.
			if (bnd_w <= 0 || bnd_h <= 0)
			{
				btCnt.x = 0;
				btCnt.y = 0;
				btCnt.w = 0;
				btCnt.h = 0;
				throw new Exception("[ERROR] NOT ENOUGHT SPACE FOR CONTAINER (form:"+form.getId()+" container_index:"+i+")");
			}
		
			boolean needFix = false;
			
			// Any align value outside 0 to 4 leaves the container's bounds as they were from an
			// earlier layout; fill (4) does not shrink the free rectangle, so a later container
			// lands on the same area.
			switch (cnt.getAlign())
			{
				case 0: // left
				
					btCnt.x = bnd_x;
					btCnt.y = bnd_y;
					btCnt.w = cnt_w;
					btCnt.h = bnd_h;
					
					bnd_x += btCnt.w;
					bnd_w -= btCnt.w;
					
					break;
					
				case 1: // right
				
					// A right container sits flush with the free rectangle's right edge; only the
					// free width shrinks, not its x.
					btCnt.x = bnd_x + bnd_w - cnt_w;
					btCnt.y = bnd_y;
					btCnt.w = cnt_w;
					btCnt.h = bnd_h;
					
					bnd_w -= btCnt.w;
					
					break;
					
				case 2: // top
				
					btCnt.x = bnd_x;
					btCnt.y = bnd_y;
					btCnt.w = bnd_w;
					btCnt.h = cnt_h;
					
					bnd_y += btCnt.h;
					bnd_h -= btCnt.h;
					
					break;
			
				case 3: // bottom
				
					btCnt.x = bnd_x;
					// A bottom container sits flush with the free rectangle's bottom edge; only
					// the free height shrinks.
					btCnt.y = bnd_y + bnd_h - cnt_h;
					btCnt.w = bnd_w;
					btCnt.h = cnt_h;
					
					bnd_h -= btCnt.h;
					
					break;
					
				case 4: // fill
				
					btCnt.x = bnd_x;
					btCnt.y = bnd_y;
					btCnt.w = bnd_w;
					btCnt.h = bnd_h;
					
					break;
			}
			
			// The docked size is kept so the style can later shrink the container relative to the
			// space it was first given.
			int remember_w = cnt.m_bounds.w;
			int remember_h = cnt.m_bounds.h;
			// Measuring fills m_widthMin and m_heightMin, which decide below whether the container
			// can give space back.
			preprocessContainer(cnt);
			
			switch (cnt.getAlign())
			{
				case 0:
				case 1:
					
				
						// Shrink to fit: if a side container's content needs less than it was
						// given, it is narrowed and the spare width goes back to the free
						// rectangle; for a left container of width 100 narrowed to 60, delta is
						// 40, bnd_x moves back from 100 to 60 and bnd_w grows by 40.
						needFix = cnt.m_widthMin < cnt.m_bounds.w;
						if(needFix)
						{
							int widthPrepare = style == null ? cnt.m_widthMin : style.getHSize().calc(cnt.m_widthMin, remember_w);
							needFix = widthPrepare < cnt.m_bounds.w;

							if(needFix)
							{
								int delta_width = cnt.m_bounds.w - widthPrepare;
								
								// A left container advanced bnd_x by its full width, so bnd_x
								// moves back; a right container instead moves its own x right to
								// stay on the right edge.
								if(cnt.getAlign() == 0)
									bnd_x -= delta_width;
								else
									cnt.m_bounds.x += delta_width;
								bnd_w += delta_width;
								
								cnt.m_bounds.w = widthPrepare;
							}
						}
						
					 break;
					 
				case 2:
				case 3:
				
						// Same shrink rule vertically: a top container pulls bnd_y back, a bottom
						// container moves its own y down.
						needFix = cnt.m_heightMin < cnt.m_bounds.h;
						
						if(needFix)
						{
							int heightPrepare = style == null ? cnt.m_heightMin : style.getVSize().calc(cnt.m_heightMin, remember_h);

							if(heightPrepare < cnt.m_bounds.h)
							{
								int delta_height = cnt.m_bounds.h - heightPrepare;
								
								if(cnt.getAlign() == 2)
									bnd_y -= delta_height;
								else
									cnt.m_bounds.y += delta_height;
								
								bnd_h += delta_height;
								
								cnt.m_bounds.h = heightPrepare;
								
								needFix = true;
							}
							else
							{
								needFix = false;
							}	
						}
					
					break;
				
				default:
				
					break;
				
			}
			
			// The grid was measured for the larger size, so a shrunk container is measured again
			// at its final size.
			if(needFix)
			{
				preprocessContainer(cnt);
			}
		}
	}
	
	/**
	 * The level is passed on as the width argument: 0 for a container that has sub-containers
	 * selects the outer-pass rules, including updateLayout; any other container gets 1.
	 */
	public void preprocessContainer(cContainer container)
	{
		int level = container.getContainers() == null ? 1 : 0;
		
		int br_x = container.m_bounds.x;
		int br_y = container.m_bounds.y;
		int br_w = container.m_bounds.w;
		int br_h = container.m_bounds.h;
	
		// Scroll flags are cleared so the first measurement uses the full content area without
		// scrollbars.
		container.m_scrollHorz = false;
		container.m_scrollVert = false;	
		
		preprocessContainer(container, level);
		
		// When content overflows and the style allows a scrollbar (a null style allows both), the
		// original bounds are restored and the grid is measured again with the scroll flags set,
		// so the content area excludes the scrollbar size.
		if(level == 0 && container.isNeedScroll())
		{
			cStyle style = container.getStyle();
				
			boolean hscroll = style == null ? true : style.hasHScroll();
			boolean vscroll = style == null ? true : style.hasVScroll();

			if(hscroll || vscroll)
			{
				container.m_bounds.set(br_x, br_y, br_w, br_h);			
				container.m_scrollHorz = container.isNeedScrollHorz() && hscroll;
				container.m_scrollVert = container.isNeedScrollVert() && vscroll;
				
				preprocessContainer(container, level);
			}
		}
	}
	
	public void preprocessContainer(cContainer ctr, int width)
	{
		preprocessContainer(ctr, width, 0);		
	}
	
	/**
	 * Measures a container's grid. width is 0 only on an outer pass; nested child containers
	 * receive their parent's value plus one. width_limit 0 runs a full measurement, while a
	 * positive value squeezes the relative columns of an already measured vertical grid toward
	 * that width.
	 */
	public void preprocessContainer(cContainer ctr, int width, int width_limit)
	{
		cStyle style = ctr.getStyle();
		
		if(style.getId() != null && style.getId().equals("msg"))
		{
		}
		
		cSizeLimit hSize = style.getHSize();
		cSizeLimit vSize = style.getVSize();
		cRect margin = style.getMargin();
		cRect padding = style.getPadding();
		
		int w = ctr.m_bounds.w;
		int h = ctr.m_bounds.h;
		
		// Outer box minus margin; on the outer pass this is only clamped at 0, on nested passes
		// the style's size limit also applies.
		int all_w = width == 0 ? Math.max(0, w - margin.hsize()) : hSize.calc(w - margin.hsize());
		int all_h = width == 0 ? Math.max(0, h - margin.vsize()) : vSize.calc(h - margin.vsize());
		
		// Total margin plus padding, added back to the content size to get the container's minimum
		// sizes.
		int space_w = margin.hsize() + padding.hsize();
		int space_h = margin.vsize() + padding.vsize();
		
		// A vertical scrollbar takes width and a horizontal scrollbar takes height from the
		// content area.
		int content_w = all_w - padding.hsize() - (ctr.m_scrollVert ? style.getScrollSize() : 0);
		int content_h = all_h - padding.vsize() - (ctr.m_scrollHorz ? style.getScrollSize() : 0);
		
		// Fixed cell sizes may be relative, so they are resolved against the content area.
		int fixed_cell_w = cRelative.toAbsolute(ctr.getFixedCellWidth(), content_w);
		int fixed_cell_h = cRelative.toAbsolute(ctr.getFixedCellHeight(), content_h);
		
		short[] sz_cols = ctr.getFixedColSizes();
		ctr.getFixedRowSizes();
		
		int cell_w = content_w;
		int cell_h = content_h;
		
		if(width_limit == 0)
		{
			// Grid dimensions depend on the available cell size; the arrays below are reallocated
			// only when a count changes, otherwise the old arrays and their values are reused.
			ctr.updateColsAndRows(cell_w, cell_h);
			
			int col_count = ctr.getColCount();
			int row_count = ctr.getRowCount();
			
			if(ctr.m_colX == null || ctr.m_colX.length != col_count)
			{
				ctr.m_colX = new int[col_count];
			}
			
			if(ctr.m_colSize == null || ctr.m_colSize.length != col_count)
			{
				ctr.m_colSize = new int[col_count];
			}
			
			if(ctr.m_colSizeMin == null || ctr.m_colSizeMin.length != col_count)
			{
				ctr.m_colSizeMin = new int[col_count];
			}
			
			if(ctr.m_rowY == null || ctr.m_rowY.length != row_count)
			{
				ctr.m_rowY = new int[row_count];
			}
			
			if(ctr.m_rowSize == null || ctr.m_rowSize.length != row_count)
			{
				ctr.m_rowSize = new int[row_count];
			}
			
			// Only vertical grids are measured here; other containers keep their column and row
			// arrays as they are.
			if(ctr.isVertical())
			{
				if(fixed_cell_h > 0)
				{
					cell_h = fixed_cell_h;
				}
				
				int all_fixed_count_cols = sz_cols == null ? 0 : Math.min(sz_cols.length, col_count);				
				
				// With a fixed cell width every column gets that width as both its size and its
				// minimum, and items are measured at the cell size.
				if(fixed_cell_w > 0)
				{ 
					cell_w = fixed_cell_w;
					
					for(int col_index = 0; col_index < col_count; col_index++)
					{
						ctr.m_colSize[col_index] = cell_w;
						ctr.m_colSizeMin[col_index] = cell_w;
						
						for(int row_index = 0; row_index < row_count; row_index++)
						{			
							int item_index = ctr.getCellIndex(col_index, row_index);
							cItem item = ctr.getVisibleItem(item_index);
							
							if(item != null)
							{
								preprocessItem(item, cell_w, cell_h, width, 0);
							}
						}
					}
				}
				else
				{
					// Otherwise each column is classed by its fixed size entry as absolute,
					// relative (percent of content width) or float; columns without an entry are
					// float.
					int relative_cols_count = 0;
				
					int width_summ_A = 0;
					int width_summ_B = 0;
						
					int width_pref = 0;
					
					int fltCount = 0;
					int fltMin = 0;
					int fltSize = 0;
					
					int relCount = 0;
					int relSize = 0;
					int relMin = 0;
					int relPercent = 0;
					
					for(int col_index = 0; col_index < col_count; col_index++)
					{
						boolean is_float = false;
						boolean is_relative = false;
						boolean is_absolute = false;
						
						if(col_index < all_fixed_count_cols)
						{
							short sz = sz_cols[col_index]; 
							is_absolute = cRelative.isAbsolutePositive(sz); 
							
							if(is_absolute)
							{
								fltCount++;
								
								cell_w = cRelative.toAbsolute(sz, content_w);
							}
							else if(cRelative.isRelative(sz))
							{
								is_relative = true;
								
								relCount++;
								relPercent += cRelative.toPercent(sz);
								
								cell_w = cRelative.toAbsolute(sz, content_w);
							}
							else
							{
								is_float = true;
								
								relative_cols_count++;
								
								cell_w = content_w;
							}
						}
						else
						{
							is_float = true;
							is_relative = false;
							is_absolute = false;
							
							relative_cols_count++;
							
							cell_w = content_w;
						}
						
						int item_w = 0;
						
						// Relative columns are skipped in this first loop, so their minimum stays
						// 0 until their widths have been shared out below.
						if(!is_relative)
						{
							for(int row_index = 0; row_index < row_count; row_index++)
							{
								int item_index = ctr.getCellIndex(col_index, row_index);
							
								cItem item = ctr.getVisibleItem(item_index);
								
								if(item != null)
								{
									preprocessItem(item, cell_w, cell_h, width, 0);
									item_w = Math.max(item_w, item.m_widthMin);	
								}				
							}
						}
						
						if(is_absolute)
						{
							fltMin += item_w;
							fltSize += cell_w;
							
							width_summ_A += cell_w;
							width_summ_B += cell_w;
						}
						
						if(is_relative)
						{
							relMin += item_w;
							relSize += cell_w;
						}
						
						// A float column is measured at the full content width to find its widest
						// item minimum, then its items are measured again at exactly that width,
						// so nested grids are squeezed to it; the column takes that width.
						if(is_float)
						{
							width_summ_A += cell_w;
							width_summ_B += cell_w;
							
							for(int row_index = 0; row_index < row_count; row_index++)
							{
								int item_index = ctr.getCellIndex(col_index, row_index);
							
								cItem item = ctr.getVisibleItem(item_index);
								
								if(item != null)
								{
									preprocessItem(item, item_w, cell_h, width, item_w);
								}
							}
							
							cell_w = item_w;
						}
						
						if(is_float)
						{
							width_pref += cell_w;
						}						
							
						ctr.m_colSize[col_index] = cell_w;
						ctr.m_colSizeMin[col_index] = item_w;
					}
					
					// When the columns ask for more than the content width and percents total 100
					// or less, the width left after absolute and float columns is shared among
					// relative columns by their share of relPercent, and the last one takes the
					// remainder; for 200 pixels split 30% and 20%, the first gets 60 * 200 / 100 =
					// 120 and the second gets the remaining 80.
					if(width_pref + fltSize + relSize - content_w > 0 && relPercent <= 100)
					{
						int c_width = content_w - fltSize - width_pref;
						int relFindCount = relCount;
						
						for(int col_index = 0; col_index < all_fixed_count_cols; col_index++)
						{
							short sz = sz_cols[col_index];
							
							if(cRelative.isRelative(sz))
							{	
								int p = cRelative.toPercent(sz) * 100 / relPercent;
								int col_w = relFindCount == 1 ? c_width : (p * c_width) / 100;
								
								ctr.m_colSize[col_index] = col_w;
								
								relFindCount--;
								c_width -= col_w;									
							}
						}
					}
					
					// Relative columns are measured at their shared width, and k becomes the
					// largest ratio of item minimum to column width, in units of 1/10000 rounded
					// up; for a 120-wide column with minimum 90, m = (900000 + 119) / 120 = 7500.
					relSize = 0;
			        int relPercentMin = 0;
					int k = relCount == 0 ? 10000 : 0;
						
					for(int col_index = 0; col_index < all_fixed_count_cols; col_index++)
					{
						short sz = sz_cols[col_index]; 
								
						boolean is_relative = cRelative.isRelative(sz);
						
						if(is_relative)
						{
							int col_w = ctr.m_colSize[col_index];
							int min_w = 0;
							
							for(int row_index = 0; row_index < row_count; row_index++)
							{
								int item_index = ctr.getCellIndex(col_index, row_index);
							
								cItem item = ctr.getVisibleItem(item_index);
								if(item != null)
								{
									preprocessItem(item, col_w, cell_h, width, 0);	
									min_w = Math.max(min_w, item.m_widthMin);
								}				
							}
								
							relSize += col_w;
							relPercentMin += min_w;
								
							width_summ_A += min_w;
							width_summ_B += col_w;
								
							ctr.m_colSize[col_index] = col_w;
							ctr.m_colSizeMin[col_index] = min_w;
		
							int m = (col_w == 0 && min_w == 0) ? 0 : 10000;
							if(col_w > 0 && (col_w - min_w) >= 0)
								m = ((min_w * 10000) + col_w - 1) / col_w;
								
							k = Math.max(k, m);								
						}
					}
					
					// Each relative column's minimum becomes its width scaled by k, rounded up,
					// but only if that is not below its measured minimum, so relative columns keep
					// their proportions when squeezed; with k = 7500 a 120 column gets a minimum
					// of 90, and an 80 column with minimum 40 gets 60.
					for(int col_index = 0; col_index < all_fixed_count_cols; col_index++)
					{
						short sz = sz_cols[col_index]; 
								
						boolean is_relative = cRelative.isRelative(sz);
						
						if(is_relative)
						{
							int col_w = ctr.m_colSize[col_index];
							col_w = ((col_w * k + 10000 - 1) / 10000);
							
							if(col_w >= ctr.m_colSizeMin[col_index])
							{
								ctr.m_colSizeMin[col_index] = col_w;
							}
						}
					}
					
					// On the outer pass, when the style limit resolves the range from summed
					// minimums to summed widths down to the minimums, relative columns shrink to
					// their minimums; items are re-measured using the row sizes already in
					// m_rowSize, which still hold the last measurement's heights or zeros in a new
					// array.
					if(width == 0)
					{
						if(width_summ_A < width_summ_B && width_summ_A == hSize.calc(width_summ_A, width_summ_B))
						{
							for(int col_index = 0; col_index < all_fixed_count_cols; col_index++)
							{
								short sz = sz_cols[col_index]; 
								
								boolean is_relative = cRelative.isRelative(sz);
								
								if(is_relative)
								{
									int col_w = ctr.m_colSizeMin[col_index];
									
									for(int row_index = 0; row_index < row_count; row_index++)
									{
										int item_index = ctr.getCellIndex(col_index, row_index);
									
										cItem item = ctr.getVisibleItem(item_index);
										
										if(item != null)
										{
											preprocessItem(item, col_w, ctr.m_rowSize[row_index], width, col_w);
										}
									}
									
									ctr.m_colSize[col_index] = col_w;
								}
							}
						}
					}
				}
				
				// Column positions are running sums of column sizes: sizes 100 and 120 give m_colX
				// 0 and 100 and a content width of 220; the minimum width counts minimums for
				// relative, unset and unlisted columns and full sizes for the rest.
				ctr.m_widthOriginal = 0 + space_w;
				ctr.m_widthMin = 0 + space_w;

				ctr.m_contentW = 0;
				
				for(int col_index = 0, x = 0; col_index < col_count; col_index++)
				{
					int col_size = ctr.m_colSize[col_index];
					
					int col_width = 0;
					
					if(col_index < all_fixed_count_cols)
					{
						short sz = sz_cols[col_index];
						col_width = (sz == 0 || cRelative.isRelative(sz)) ? ctr.m_colSizeMin[col_index] : col_size;
					}
					else
						col_width = ctr.m_colSizeMin[col_index];
				
					ctr.m_contentW += col_size;
					
					ctr.m_colX[col_index] = x;
										
					x += col_size;
					ctr.m_widthOriginal += col_size;
					ctr.m_widthMin += col_width;
				}
				
				// The unclamped minimum is kept for the squeeze pass, which compares it with
				// m_widthOriginal.
				ctr.m_widthMinOriginal = ctr.m_widthMin;
				
				if(width != 0)
				{
					// Nested passes clamp the minimum with the style limit against the current
					// bounds; on the outer pass a relative lower limit makes the minimum the full
					// bounds width.
					ctr.m_widthMin = hSize.calc(ctr.m_widthMin, ctr.m_bounds.w);
				}
				else
				{
					if(cAncRelative.isRelative(hSize.m_min))
					{
						ctr.m_widthMin = ctr.m_bounds.w;
					}
				}

				if(style.getId() != null && style.getId().equals("msg"))
				{
				}

				// Each row is as tall as the fixed cell height or, without one, its tallest item's
				// minimum; m_rowY holds the running sums.
				ctr.m_contentH = 0;
				
				for(int row_index = 0, y = 0; row_index < row_count; row_index++)
				{
					int row_h = fixed_cell_h > 0 ? fixed_cell_h : 0;
					
					if(row_h == 0)
					{
						for(int col_index = 0; col_index < col_count; col_index++)
						{
							int item_index = ctr.getCellIndex(col_index, row_index);
							
							cItem item = ctr.getVisibleItem(item_index);
							
							if(item != null)
							{
								row_h = Math.max(row_h, item.m_heightMin);
							}
						}
					}
					
					ctr.m_rowY[row_index] = y;
					ctr.m_rowSize[row_index] = row_h;
					
					ctr.m_contentH += row_h;

					y += row_h;
				}
				
				ctr.m_heightMin = ctr.m_contentH + space_h;
				if(width == 0)
				{
					ctr.m_heightMin = vSize.calc(ctr.m_heightMin, ctr.m_bounds.h);
				}
				else
				{
					ctr.m_heightMin = vSize.calcAbs(ctr.m_heightMin, ctr.m_bounds.h);
				}
				
				if(style.getId() != null && style.getId().equals("msg"))
				{
				}
				
				// Every visible item's height is set to the whole content height here; on the
				// outer pass updateLayout later sets each item to its own row height.
				for(int row_index = 0; row_index < row_count; row_index++)
				{	
					int row_height = ctr.m_rowSize[row_index];
					
					for(int col_index = 0; col_index < col_count; col_index++)
					{
						int item_index = ctr.getCellIndex(col_index, row_index);
					
						cItem item = ctr.getVisibleItem(item_index);
						if(item != null)
						{
							item.m_bounds.h = ctr.m_contentH;
						}				
					}
				}
				
				// Nested containers take their height from their content, which preprocessItem
				// then copies onto the parent item.
				if(width > 0)
				{
					ctr.m_bounds.h = ctr.m_contentH + space_h;
				}
				
			}
			
			// Only the outer pass positions items; nested containers are positioned when
			// updateLayout reaches their parent item.
			if(width == 0)
			{
				updateLayout(ctr);
			}
		}
		else if(width_limit > 0 && ctr.isVertical())
		{
			// Squeezing works on the slack between preferred and minimum width: with original 300,
			// minimum 200 and limit 250, k = 50 * 10000 / 100 = 5000, so a relative column of size
			// 120 and minimum 80 loses ceil(40 * 0.5) = 20 and becomes 100, then grows again to
			// any item minimum above that.
			int k_reprocess = ctr.m_widthOriginal - ctr.m_widthMinOriginal;
		
			if(k_reprocess > 0)
			{
				if(width_limit < ctr.m_widthOriginal)
				{
					int col_count = ctr.getColCount();
					int row_count = ctr.getRowCount();				

					int all_fixed_count_cols = sz_cols == null ? 0 : Math.min(sz_cols.length, col_count);
					int k = (ctr.m_widthOriginal - width_limit)*10000/k_reprocess;
					
					for(int col_index = 0; col_index < all_fixed_count_cols; col_index++)
					{
						short sz = sz_cols[col_index]; 
								
						boolean is_relative = cRelative.isRelative(sz);
						
						if(is_relative)
						{
							int w_k = ((ctr.m_colSize[col_index] - ctr.m_colSizeMin[col_index])*k + 10000 - 1)/10000;
								
							int col_width = ctr.m_colSize[col_index] - w_k;
							
							for(int row_index = 0; row_index < row_count; row_index++)
							{
								int item_index = ctr.getCellIndex(col_index, row_index);
							
								cItem item = ctr.getVisibleItem(item_index);
								if(item != null)
								{
									if(item.m_widthMin > col_width)
									{
										col_width = item.m_widthMin;
									}
								}				
							}
							
							for(int row_index = 0; row_index < row_count; row_index++)
							{
								int item_index = ctr.getCellIndex(col_index, row_index);
							
								cItem item = ctr.getVisibleItem(item_index);
								
								if(item != null)
								{
									preprocessItem(item, col_width, ctr.m_rowSize[row_index], width, col_width);
								}
							}					
							ctr.m_colSize[col_index] = col_width;
						}
					}
					
					// m_widthOriginal is left unchanged, so a later squeeze starts from the same
					// preferred widths.
					ctr.m_widthMin = 0 + space_w;
					ctr.m_contentW = 0;
					
					for(int col_index = 0, x = 0; col_index < col_count; col_index++)
					{
						int col_width = ctr.m_colSize[col_index];
						ctr.m_contentW += col_width;
						ctr.m_colX[col_index] = x;
										
						x += col_width;				
						ctr.m_widthMin += col_width;
					}
					
					ctr.m_widthMin = hSize.calc(ctr.m_widthMin, ctr.m_bounds.w);
				}
			}
		}	

		// Runs after every pass, whether it measured, squeezed or did nothing.
		ctr.changedNew();
	}
	
	/**
	 * Sizes one item for a cell of show_w by show_h. width marks the nesting depth, and width_calc
	 * is passed to a child container as its squeeze limit. The steps are to localise text,
	 * register files, measure text, add margin and padding, then let a child container or a fixed
	 * item size replace the result.
	 */
	public void preprocessItem(cItem item, int show_w, int show_h, int width, int width_calc)
	{		
		if(item.getId() != null && item.getId().equals("1786"))
		{
		}
		
		String textId = item.getTextId();
		
    	if (textId != null)
    	{
    		// The text is looked up in the view's language; a missing or empty translation keeps
    		// the current value.
    		String value = item.getPage().getText(m_view.getLang(), textId);
    	
    		if (value != null && value.length() > 0)
    			item.setValue(value);
    	}

		cFilesInfo filesInfo = item.getUsedFiles();
		if (filesInfo != null)
		{
			cFileCache files = m_view.getFileCache();
	    	// File indexes are stored in the same order as the item's file list, one per entry.
	    	int[] fileIndexes = new int[filesInfo.count()];
	    	for (int i = 0; i < fileIndexes.length; i++)
	    		fileIndexes[i] = files.register(filesInfo.getId(i), filesInfo.getVersion(i), filesInfo.getWidth(i), filesInfo.getHeight(i), filesInfo.getFlags(i));
	    	item.setFileIndexes(fileIndexes);
		}

		cStyle style = item.getStyle();
		
		cRect margin = style.getMargin();
		cRect padding = style.getPadding();
		cSizeLimit hSize = style.getHSize();
		cSizeLimit vSize = style.getVSize();

		int padding_w = padding.left + padding.right;
		int padding_h = padding.top + padding.bottom;
		
		int reprocess_w = padding_w + margin.left + margin.right;
		int reprocess_h = margin.top + margin.bottom + padding_h;
		
		// Both ends of the range are the cell size; w_prepare is the width text is wrapped to once
		// margin and padding are removed.
		int w = hSize.calc(show_w, show_w);
		int h = vSize.calc(show_h, show_h);
		
		int w_prepare = w - reprocess_w;
		int h_prepare = h - reprocess_h;
		
		if (item instanceof cTextItem)
        {
        	try 
        	{
				preprocessTextItem((cTextItem)item, w_prepare, h_prepare);
			}
        	catch (Throwable throwable)
        	{
        		throwable.printStackTrace();
        		preprocessTextItem((cTextItem)item, w_prepare, h_prepare);
			}
        }
		
		// Margin and padding are added to the content minimums so they cover the whole item box.
		item.m_widthMin += reprocess_w;
		item.m_heightMin += reprocess_h;
		
		item.m_bounds.w = hSize.calc(item.m_widthMin, show_w);
		
		// The minimums are clamped by the style limit only when that limit has an absolute
		// positive part; otherwise they keep their natural size.
		if(cRelative.hasAbsolutePositiveSizeLimit(hSize))
		{
			item.m_widthMin = Math.max(0, hSize.calc(item.m_widthMin, show_w));
		}
		
		item.m_bounds.h = vSize.calc(item.m_heightMin, show_h);
		
		if(cRelative.hasAbsolutePositiveSizeLimit(vSize))
		{
			item.m_heightMin = Math.max(0, vSize.calc(item.m_heightMin, show_h));
		}
		
		if (item.hasChildContainer())
		{
			cContainer cnt = item.getChildContainer();
			
			int m_left = margin.left;
			int m_top = margin.top;
			int m_right = margin.right;
			int m_bottom = margin.bottom;
			
			int p_left = padding.left;
			int p_top = padding.top;
			int p_right = padding.right;
			int p_bottom = padding.bottom;

			// The child container is measured at the origin with the whole cell as its box;
			// updateLayout later moves it to the item's bounds.
			cnt.m_bounds.x = 0;
			cnt.m_bounds.y = 0;

			cnt.m_bounds.w = Math.max(0, show_w - (m_left + m_right + p_left + p_right));
			cnt.m_bounds.h = Math.max(0, show_h - (m_bottom + m_top + p_top + p_bottom));
			
			cnt.m_bounds.w = show_w;
			cnt.m_bounds.h = show_h;
			
			cnt.m_scrollHorz = false;
			cnt.m_scrollVert = false;

			// width+1 marks a nested pass, so the child gets nested-pass sizing and is not laid
			// out on its own; width_calc lets a float column's width squeeze the child's grid.
			preprocessContainer(cnt, width+1, width_calc);
		
			// The item takes the child's results; the child's minimums already include its own
			// margin and padding.
			item.m_bounds.w = cnt.m_bounds.w;
			item.m_bounds.h = cnt.m_bounds.h;
			item.m_widthMin = cnt.m_widthMin;
			item.m_heightMin = cnt.m_heightMin;
		}
		else
		{
			 if (item.getWidth() != 0)
			 {
				 // A fixed item width or height may be relative to the cell; it sets the minimum,
				 // and the bounds are capped at the cell size.
				 item.m_contentWidth = cRelative.toAbsolute(item.getWidth(), show_w);
				 item.m_widthMin = item.m_contentWidth + reprocess_w;
				 item.m_bounds.w = Math.min(item.m_widthMin, show_w);
			 }
			 
			 if (item.getHeight() != 0)
			 {
				item.m_contentHeight = cRelative.toAbsolute(item.getHeight(), show_h);
			 	item.m_heightMin = item.m_contentHeight + reprocess_h;
			 	item.m_bounds.h = Math.min(item.m_heightMin, show_h);
			 }
		}

        cObjs objs = item.getObjs();
        if (objs != null)
        {	
            // Item objects are prepared against the page's style sheet after sizing.
            objs.preprocess(item.getPage().getStyleSheet());
        }
	}

	public void preprocessTextItem(cTextItem item, int w_prepare, int h_prepare)
	{
		cStyle style = item.getStyle();
		
		String value = item.getValue();

		cTextParser parser = item.m_resource == null ? null : (cTextParser)item.m_resource.getThis();
		
		// a cached parser is reused only for the same text and a compatible size
		if (parser != null)
		{
			// The text is compared by reference, so a different String with the same characters
			// still forces a new parse.
			if (parser.getText() != value)
			{
				parser = null;
			}
			else if (parser.getLineCount() == 1)
			{					
				int lineMaxW = parser.getLineMaxW();
				int parsedWidth = parser.getParsedWidth();
							
				// A single line stays valid for any width from its measured line width up to the
				// width it was parsed at: parsed at 200 with a 150-wide line, 180 reuses it while
				// 140 or 220 parse again.
				if (w_prepare < lineMaxW || w_prepare > parsedWidth)
				{
					parser = null;
				}
			}
			else
			{
				// Multi-line text is reused only at exactly the width and height it was parsed at.
				if (w_prepare != parser.getParsedWidth() || h_prepare != parser.getParsedHeight())
				{
					parser = null;
				}
			}
		}
    	        	        	        	     
    	if (parser == null)
    	{
    		parser = new cTextParser(item.getPage().getStyleSheet(), style, value, w_prepare, h_prepare, m_view.getFileCache(), style.getMaxLines());
			// The old resource is released before the new parser replaces it; content size is
			// updated only on a new parse.
			releaseItemResource(item);
    		item.m_resource = parser;
    		
    		item.m_contentWidth = parser.getLineMaxW();
    		item.m_contentHeight = parser.getHeightLimitedWithAdvance();
    	}
    	
    	item.m_heightMin = parser.getHeightLimitedWithAdvance();
    	// Empty text still gets one font line of height so its row does not collapse to zero.
    	if (parser.getLineCount() == 0)
    	{
    		cFont font = style.getFont();
    		if (font != null)
    			item.m_heightMin = font.height();
    	}
	   
		item.m_widthMin = parser.getLineMaxW();
	}

	/**
	 * A container inside an item shares the item's layout, which updateLayout(item) has already
	 * computed; a top-level container computes its own. Then every visible item is given the
	 * bounds of its cell, taken from the content origin plus the column and row offsets, and laid
	 * out in turn.
	 */
	public void updateLayout(cContainer container)
	{
		boolean bParentContainer = false;
		
		cItem parentItem = container.getParentItem();
		if (parentItem != null)
		{
			container.m_layout = parentItem.m_layout;
			bParentContainer = false;
		}
		else
		{
			bParentContainer = true;
		}
	
		if (container.m_layout == null)
			container.m_layout = new cLayout();

		cLayout layout = container.m_layout;

		if (bParentContainer)
		{
			cStyle style = container.getStyle();
			if(style.getId() != null && style.getId().equals("msg"))
			{
			}
			// The layout keeps a reference to the container's bounds object rather than a copy of
			// its values.
			layout.bnd = container.m_bounds;
			layout.contentW = container.m_contentW;
			layout.contentH = container.m_contentH;
			
			layout.hscroll_height = container.m_scrollHorz ? style.getScrollSize() : 0;
			layout.vscroll_width = container.m_scrollVert ? style.getScrollSize() : 0;
		
			try
			{
				// The last argument is true when the container has sub-containers, which lets a
				// relative lower limit stretch it to the full available size.
				updateLayout(style, layout, container.m_widthMin, container.m_heightMin, container.getContainers() != null);
			}
			catch (Throwable throwable)
			{
				throwable.printStackTrace();
				updateLayout(style, layout, container.m_widthMin, container.m_heightMin, container.getContainers() != null);
			}
		}

		int[] sz_cols = container.m_colSize;
		int[] sz_rows = container.m_rowSize; 
				
		int row_count = container.getRowCount();
		int col_count = container.getColCount();
		
		int[] m_colX = container.m_colX;
		int[] m_rowY = container.m_rowY;	
		
		for(int row_index = 0; row_index < row_count; row_index++)
		{	
			int bnd_y = layout.contentY + m_rowY[row_index];
			int bnd_h = sz_rows[row_index];
			
			for(int col_index = 0; col_index < col_count; col_index++)
			{
				int item_index = container.getCellIndex(col_index, row_index);
				
				int bnd_x = layout.contentX + m_colX[col_index];
				int bnd_w = sz_cols[col_index];
			
				cItem item = container.getVisibleItem(item_index);
				
				if(item != null)
				{	
					cContainer childContainer = item.getChildContainer();
				
					item.m_bounds.set(bnd_x, bnd_y, bnd_w, bnd_h);
					if (childContainer != null)
					{
						// A child container gets the same bounds as its item, so its shared layout
						// and cells line up with the item.
						childContainer.m_bounds.set(item.m_bounds);
					}
					
					try
					{
						updateLayout(item);
					}
					catch (Throwable throwable)
					{
						throwable.printStackTrace();
						updateLayout(item);
					}
				}				
			}
		}
	}

	/**
	 * Computes an item's rectangles from its bounds and content size, with scrollbar space taken
	 * from its child container's scroll flags, then lays out that child, which reuses this layout.
	 */
	public void updateLayout(cItem item)
	{
		if (item.m_layout == null)
			item.m_layout = new cLayout();

		cLayout layout = item.m_layout;
		
		cStyle style = item.getStyle();
		
		if(style.getId() != null && style.getId().equals("msg"))
		{
		}

		layout.bnd = item.m_bounds;
		layout.contentW = item.getContentWidth();
		layout.contentH = item.getContentHeight();
		layout.vscroll_width = 0;
		layout.hscroll_height = 0;
		
		cContainer cnt = item.getChildContainer();
		
		if (cnt != null)
		{
			layout.vscroll_width = cnt.m_scrollVert ? style.getScrollSize() : 0;
			layout.hscroll_height = cnt.m_scrollHorz ? style.getScrollSize() : 0;		
		}
		
		try
		{
			updateLayout(style, layout, item.m_widthMin, item.m_heightMin, false);
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
			updateLayout(style, layout, item.m_widthMin, item.m_heightMin, false);
		}
		
		if(cnt != null)
		{
			try
			{
				updateLayout(cnt);
			}
			catch (Throwable throwable)
			{
				throwable.printStackTrace();
				updateLayout(cnt);
			}
		}
	}
	
	/**
	 * Computes the window rectangle (box minus margin, sized by the style between what is needed
	 * and what is available), the client rectangle inside padding and scrollbars, and the aligned
	 * content origin.
	 */
	private void updateLayout(cStyle style, cLayout layout, int reprocess_w, int reprocess_h, boolean is_container)
	{
		if (layout.bndWnd == null)
			layout.bndWnd = new cBounds();
		
		if (layout.bndClient == null)
			layout.bndClient = new cBounds();
		
		cBounds bnd = layout.bnd;
		cBounds bndWnd = layout.bndWnd;
		cBounds bndClient = layout.bndClient;		
	
		int contentW = layout.contentW;
		int contentH = layout.contentH;
	
		cRect margin = style.getMargin();
		cRect padding = style.getPadding();
		
		cSizeLimit hSize = style.getHSize();
		cSizeLimit vSize = style.getVSize();
		
		int WndHAlign = style.getWndHAlign();
		int WndVAlign = style.getWndVAlign();

		int ContentHAlign = style.getContentHAlign();
		int ContentVAlign = style.getContentVAlign();
		
		int w = Math.max(0, bnd.w - margin.hsize());
		int h = Math.max(0, bnd.h - margin.vsize());
		
		// The needed size is the larger of the caller's minimum without margin and padding plus
		// content plus scrollbar, capped at the space available.
		int w_prepare = Math.max(reprocess_w - margin.hsize(), padding.hsize() + contentW + layout.vscroll_width);
		int h_prepare = Math.max(reprocess_h - margin.vsize(), padding.vsize() + contentH + layout.hscroll_height);
	
		w_prepare = Math.min(w_prepare, w);
		h_prepare = Math.min(h_prepare, h);
		
		if(is_container && cAncRelative.isRelative(hSize.m_min))
		{
			bndWnd.w = w;
		}
		else
		{
			bndWnd.w = Math.max(0, hSize.calc(w_prepare + margin.hsize(), w + margin.hsize()) - margin.hsize());
		}
	
		if(is_container && cAncRelative.isRelative(vSize.m_min))
			bndWnd.h = h;
		else
			bndWnd.h = Math.max(0, vSize.calc(h_prepare + margin.vsize(), h + margin.vsize()) - margin.vsize());

		int free_w = Math.max(0, w - bndWnd.w);
		int free_h = Math.max(0, h - bndWnd.h);
		
		// Each anchor table entry is a right-shift count applied to the free space: shift 0 puts
		// all of it before the box, 1 puts half of it there, so 40 free pixels give an offset of
		// 20.
		bndWnd.x = bnd.x + margin.left + (free_w >>> cStyle.ANCHOR_TABLE[WndHAlign]);
		bndWnd.y = bnd.y + margin.top + (free_h >>> cStyle.ANCHOR_TABLE[WndVAlign]);
		
		bndClient.w = Math.max(0, bndWnd.w - padding.hsize() - layout.vscroll_width);
		bndClient.h = Math.max(0, bndWnd.h - padding.vsize() - layout.hscroll_height);

		bndClient.x = bndWnd.x + padding.left;
		bndClient.y = bndWnd.y + padding.top;
		
		// When content is larger than the client area there is no free space, so content starts at
		// the client origin.
		free_w = bndClient.w <= contentW ? 0 : bndClient.w - contentW;
		free_h = bndClient.h <= contentH ? 0 : bndClient.h - contentH;

		layout.contentX = bndClient.x + (free_w >>> cStyle.ANCHOR_TABLE[ContentHAlign]);
		layout.contentY = bndClient.y + (free_h >>> cStyle.ANCHOR_TABLE[ContentVAlign]);
	}

	/**
	 * Releases every item resource, then the page's own resources.
	 */
	public void free(cPage page) 
	{
		release(page);
		page.release();
	}
	
	/**
	 * Page-level containers and the containers of every form are released.
	 */
	public void release(cPage page) 
	{
		release(page.getContaners());
		release(page.getForms());
	}
	
	public void release(cForms forms)
	{
		for(int i = 0; i < forms.count(); i++)
		{
			release(forms.get(i));
		}
	}
	
	public void release(cForm form)
	{
		release(form.getContainers());
	}
	
	public void release(cContainers containers)
	{
		for (int i = 0; i < containers.count(); i++)
			release(containers.get(i));
	}
	
	public void release(cContainer container)
	{
		for (int i = 0; i < container.getItemCount(); i++)
			release(container.getItem(i));
	}
	
	public void releaseItemResource(cItem item)
	{
		IResource resource = item.m_resource;
		// The field is cleared before release, so the item never keeps a released resource even if
		// release throws.
		item.m_resource = null;
		if (resource != null)
			resource.release();
	}
	
	/**
	 * The item's resource goes first, then its own release, then its child container's items
	 * recursively.
	 */
	public void release(cItem item)
	{
		releaseItemResource(item);
		item.release();
		
		cContainer childContainer = item.getChildContainer();
		
		if (childContainer != null)
			release(childContainer);
		
	}
}
