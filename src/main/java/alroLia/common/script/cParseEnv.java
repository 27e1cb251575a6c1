/*
 * Implements the parse environment for one script. It keeps the server, file registry, page, form,
 * debug console, script id and context given to the constructor. It also builds its own settings
 * object, holding the base URL and possibly the page's image folder. Function lookup goes to the
 * page's script list, and preprocess runs text through the first style sheet found on the page's
 * master chain.
 */
package alroLia.common.script;

import alroLia.common.objs.cForm;
import alroLia.common.objs.cPage;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.utils.IFileRegistry;
import alroLia.common.utils.cContentSettings;
import alroLia.common.utils.cDebugConsole;

public class cParseEnv implements IParseEnv {
	cPage m_page;
	String m_scriptId;
	cForm m_form;
	cDebugConsole m_debugConsole;
	IFileRegistry m_registry;
	cContentSettings m_settings;
	Object m_appServer;
	String m_context;

	public cParseEnv(Object server, IFileRegistry fileRegistry, cContentSettings settings,
		 cDebugConsole debugConsole, cPage page, cForm form, String scriptId,
		 String context) {
		m_appServer = server;
		m_registry = fileRegistry;
		// A fresh settings object receives only the base URL from the caller's settings.
		m_settings = new cContentSettings();

		m_settings.m_baseUrl = settings.m_baseUrl;

		// When the new settings have no image folder (null or empty), it is taken from the page's
		// own content settings; this is skipped when page is null.
		if (page != null && (m_settings.m_imageFolder == null || m_settings.m_imageFolder.length() == 0)) {
			m_settings.m_imageFolder = page.getContentSettings().m_imageFolder;
		}
		m_debugConsole = debugConsole;
		m_page = page;
		m_form = form;
		m_scriptId = scriptId;
		m_context = context;
	}

	@Override
	public String getScriptId() {
		return m_scriptId;
	}

	@Override
	public String getContext() {
		return m_context;
	}

	@Override
	public boolean existsFn(String fn) {
		// True when the page's script list finds an entry under that name.
		return m_page.getScripts().find(fn) != null;
	}

	@Override
	public cDebugConsole getDebugConsole() {
		return m_debugConsole;
	}

	@Override
	public String preprocess(String s) {
		try {
			cStyleSheet style_sheet;
			cPage page = m_page;
			// use the first style sheet found along the master page chain
			for( ;;) {
				style_sheet = page.getStyleSheet();
				// Moves to the master before testing, so the loop ends once a sheet is found or
				// the chain runs out.
				page = page.getMasterPage();
				if( style_sheet != null ) {
					break;
				}
				if( page == null ) {
					break;
				}
			}
			if (style_sheet == null) {
				// When no page in the chain has a sheet, a new cStyleSheet built with null is used
				// so that preprocessing still runs.
				style_sheet = new cStyleSheet(null);
			}
			s = cStyleSheet.preprocessText(style_sheet, null, s, m_page.getFilesInfo(), m_registry, m_debugConsole,
                m_settings, m_appServer);
		} catch (Throwable e) {
			e.printStackTrace();
			m_debugConsole.error("error while preprocess string due to style int page not defined!");
		}
		return s;
	}

	@Override
	public cPage getPage() {
		return m_page;
	}

	@Override
	public cForm getForm() {
		return m_form;
	}
}
