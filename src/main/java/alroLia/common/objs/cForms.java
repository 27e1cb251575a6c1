/*
 * Keeps the ordered list of forms that belong to one page, together with the page's focused and
 * popup form. Forms are found by id, or by id plus a visibility test, scanning from the first
 * form. Adding a form binds it to the owning page. The list persists as a form count followed by
 * each form's own data, and load replaces the whole list.
 */
package alroLia.common.objs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Stack;
import java.util.Vector;

public class cForms implements IPersistant
{
	private final Vector m_forms = new Vector();
	private Stack m_stackForms  = new Stack();
	private Stack m_stackPopup  = new Stack();
	private cPage m_page;
	private cForm m_formFocused;
	private cForm m_formPopup;

	public cForms(cPage page)
	{
		m_page = page;
	}

	public cPage getPage() { return m_page; }
	public cForm getFormFocused() { return m_formFocused; }
	public void setFormFocused(cForm form) { m_formFocused = form; }

	public cForm getFormPopup() { return m_formPopup; }
	public void setFormPopup(cForm form) { m_formPopup = form; }

	public int count()
	{
		return m_forms.size();
	}

	public cForm get(int i)
	{
		// -1 is the not-found value returned by index, so get(-1) gives null; any other
		// out-of-range index still throws from the Vector.
		if(i == -1)
			return null;
		return (cForm)m_forms.elementAt(i);
	}	

	/**
	 * With i == -1 it scans from the first form and returns the index of the first whose id equals
	 * idForm, or -1 when none matches.
	 */
	public int index(String idForm, int i)
	{
		if(i == -1 || !get(i).equals(idForm))
		{
			int n=count();
			for(i=0;i<n;i++)
			{
				if(get(i).getId().equals(idForm))
				return i;
			}
			i = -1;
		}
		return i;
	}

	public cForm find(String idForm)
	{
		int i = index(idForm, -1);
		return (i==-1)?null:get(i);
	}

	public cForm findByVisibility(String idForm, int visibility)
	{
		int n = count();

		for(int i=0;i<n;i++)
		{
			cForm form = get(i);
			if(form.isVisible(visibility))
				if(form.getId().equals(idForm))
					return form;
		}
		return null;
	}

	public void add(cForm form)
	{
		form.setPage(m_page);
		m_forms.addElement(form);
	}

	public void remove(int i)
	{
		m_forms.removeElementAt(i);
	}

	public void remove(cForm form)
	{
		m_forms.removeElement(form);
	}

	public void save(DataOutputStream dos) throws Throwable
	{
		// The count is written as a 16-bit value and load reads it back unsigned, so it must stay
		// within 0..65535.
		dos.writeShort(m_forms.size());
		for(int i=0;i<m_forms.size();i++)
		{
			cForm form = get(i);
			form.save(dos);
		}
	}

	public void load(DataInputStream dis, int format) throws Throwable
	{
		m_forms.removeAllElements();
		int count = dis.readUnsignedShort();
		for(int i=0;i<count;i++)
		{
			// The form is added before its data is read, so add has already set its page when
			// form.load runs.
			cForm form = new cForm(m_page);
			add(form);
			form.load(dis, format);
		}
	}


}
