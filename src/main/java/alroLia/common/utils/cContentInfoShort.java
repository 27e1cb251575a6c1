/*
 * Carries a content type, size and time as public fields the constructor sets.
 */
package alroLia.common.utils;

public class cContentInfoShort {
	
	public String contentType;
	public long size;
	public long time;
	
	public cContentInfoShort(String contentType, long size, long time) {
		this.contentType = contentType;
		this.size = size;
		this.time = time;
	}

}
