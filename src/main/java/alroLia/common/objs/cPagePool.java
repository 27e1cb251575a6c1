/*
 * Holds the loaded pages in one shared list and answers lookups across them: by name, by name and
 * app, and for scripts, variables, forms or style sheets that match an id and visibility. putPage
 * keeps one page per name and appends, and every search walks from the end, so the most recently
 * put page wins. Most access is guarded by the pool's monitor. Reprocessing after a style sheet
 * change is a two-step pass: prepareReprocess clears each page's flag, then reprocessPages handles
 * the pages that use the given sheet.
 */
package alroLia.common.objs;

import java.util.Vector;

import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cScript;
import alroLia.common.script.cScriptContext;
import alroLia.common.script.cVariant;
import alroLia.common.script.objs.cobjPage;
import alroLia.common.utils.IView;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.cPreprocessor;

public class cPagePool
{
	private final Vector m_pages = new Vector();
	private IView m_view;

	public cPagePool(IView view)
	{
		m_view = view;
	}

	public int getPageCount()
	{
		return m_pages.size();
	}

	/**
	 * Not synchronized, unlike the searches, so the index can go stale if another thread changes
	 * the list.
	 */
	public cPage getPage(int i)
	{
		return (cPage)m_pages.elementAt(i);
	}

	public void putPage(cPage page)
	{
		synchronized (this)
		{
			// Replacing an existing page with the same name keeps names unique; the new page goes
			// to the end, where searches start.
			int index = indexOfPage(page.getName());
			if(index != -1)
				m_pages.removeElementAt(index);
			m_pages.addElement(page);
		}
	}

	public void removePage(cPage page)
	{
		synchronized (this)
		{
			m_pages.removeElement(page);
		}
	}

	public void removeAllPages()
	{
		synchronized (this)
		{
			m_pages.removeAllElements();
		}
	}

	public int indexOfPage(String name)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				if(page.getName().equals(name))
					return i;
			}
			return -1;
		}
	}

	public cPage findPage(String name)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				if(page.getName().equals(name))
					return page;
			}
			return null;
		}
	}

	public cPage findPage(String name, String appName)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				if(page.getName().equals(name))
					if(page.getAppName().equals(appName))
						return page;
			}
			return null;
		}
	}

	/**
	 * The first page from the end whose scripts match gives a new context built around that page,
	 * with one page object passed for both object slots.
	 */
	public cScriptContext findScript(String id, int visibility)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				cScript script = page.getScripts().findByVisiblility(id, visibility);
				if(script != null)
				{
					cobjPage objPage = new cobjPage(page);
					cScriptContext context = new cScriptContext(null, m_view, page, null, objPage, objPage, script, null, null);
					return context;
				}
			}
			return null;
		}
	}
	
	public cVariant findVar(String id, int visibility)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				cVariant var = page.getVars().findByVisibility(id, visibility);
				if(var != null)
					return var;				
			}
			return null;
		}
	}
	
	public cForm findForm(String id, int visibility)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				cForm form = page.getForms().findByVisibility(id, visibility);
				if(form != null)
					return form;				
			}
			return null;
		}
	}
	
	public void close()
	{
		removeAllPages();
	}

	/**
	 * Matches the id and accepts any version equal to or above the one asked for; for example
	 * asking for version 3 accepts a sheet at version 5.
	 */
	public cStyleSheet findStyle(int styleId, int styleVersion)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				cStyleSheet styleSheet = page.getStyleSheet();
				if(styleSheet != null)
					if(styleSheet.getId() == styleId)
						if(styleSheet.getVersion() >= styleVersion)
							return styleSheet;
			}
			return null;			
		}
	}
	
	public void reprocessPages(cStyleSheet styleSheet)
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				if(!page.isReprocessed())
				{
					if(page.getStyleSheet() == styleSheet)
					{
						try
						{
							// Failures are logged and the page is still marked as reprocessed, so
							// one bad page does not stop the loop or get retried in the same pass.
							m_view.reprocessPage(page);
						}
						catch (Throwable t)
						{
							TRACE.error("cPagePool.reprocessPages " + t.toString());
							t.printStackTrace();
						}
						page.setReprocessed(true);
					}
				}
			}
		}
	}

	public void prepareReprocess()
	{
		synchronized (this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{
				cPage page = (cPage)m_pages.elementAt(i);
				page.setReprocessed(false);
			}
		}
	}

	public void resize(cPreprocessor preprocessor)
	{
		synchronized(this)
		{
			for(int i=getPageCount()-1;i>=0;i--)
			{					
				cPage page = (cPage)m_pages.elementAt(i);
				try
				{
					// Each page is handled separately, and an exception from one page is printed
					// without stopping the rest.
					preprocessor.reprocessPageIfSizeChanged(page);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
	}
}
