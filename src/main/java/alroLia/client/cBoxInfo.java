/*
 * Groups width and height limits, four indents, and horizontal and vertical alignment for one box.
 */
package alroLia.client;

import alroLia.common.objs.style.cStyle;

public class cBoxInfo
{
	int widthMax;
	int heightMax;
	int widthMin;
	int heightMin;
	int indentLeft;
	int indentRight;
	int indentTop;
	int indentBottom;
	int alignHorz;
	int alignVert;
	
	public cBoxInfo(cStyle style)
	{
	}
}
