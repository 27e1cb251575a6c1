/*
 * File properties plus a modification time and referenced ids; the array reference is stored as
 * passed, and the base receives zero as its last argument.
 */
package alroLia.common.utils;

public class uFile extends cFileProps
{
 public long lastModified;
 public int [] referedIds;
 
 public uFile (int id, int version, int width, int height, long lastModified, int [] referedIds)
 {
  super (id, version, width, height, 0);
  
  m_version = version;
  m_width  = width;
  m_height = height; 
  
  this.lastModified = lastModified;
  this.referedIds = referedIds;
 }
}
