/*
 * Holds two public string settings, both starting empty rather than null.
 */
package alroLia.common.utils;

public class cContentSettings {

	public  String m_baseUrl = "";
	public  String m_imageFolder = "";
	
	public cContentSettings() {
	}
}
