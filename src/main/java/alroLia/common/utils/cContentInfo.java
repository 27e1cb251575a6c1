package alroLia.common.utils;

import alroLia.common.struc.cPoint;

public class cContentInfo extends cFileProps
{

  private String m_type;
  
  private int m_length;
  
  private long m_lastModified;
  
  private long m_verified;

  private String m_url;
  
  private long m_expireTime;
  
  private long m_timeUsed;

  /*
   * Description (symbolic names) for composite images
   */
  private String[] m_objNames;
  
  /*
   * Bounds for composite images
   */
  private int[] m_objCoords;
  
  /*
   * list of used images
   */
  private int[] m_referedIds;

    public cContentInfo(int id)
    {
     super(id, 0, -1, -1, 0);
    }

  public cContentInfo(String url)
  {
    super(-1, 0, -1, -1, 0);
    m_url = url;
    m_type = null;
    m_length = -1;
    m_lastModified = 0l;
    m_referedIds = null;
    m_objNames = null;
  }


  public cContentInfo(int id, String url, String type, int m_length, 
		  	long m_lastModified, long m_expireTime, int m_width, int m_height,
		  	int m_version, int m_flags, int[] m_referedIds, String[] m_objNames, int[] m_objCoords)
  {
    super(id, m_version, m_width, m_height, m_flags);
    m_url = url;
    
    // setType reads m_url, so m_url has to be assigned first.
    setType(type);				// set type via url
    this.m_length = m_length;
    this.m_lastModified = m_lastModified;
    this.m_expireTime = m_expireTime;
    if (m_type != null)
      m_type = m_type.toLowerCase();

    // Quality depends on the type, so it has to come after setType.
    setQuality(isJpegSource());	// image only
    
    // assign references
    this.m_referedIds = m_referedIds;
    this.m_objNames = m_objNames;
    this.m_objCoords = m_objCoords;
  }

  /*
   * Compare content infos by content type, content size and content time
   */
  public boolean equals(Object o)
  {
    boolean b = false;
    if (o instanceof cContentInfo) {
      cContentInfo ci = (cContentInfo )o;
      // A null type only equals a null type. A non-cContentInfo argument falls back to the
      // superclass comparison.
      if (   (ci.m_type == m_type || (ci.m_type != null && ci.m_type.equals(m_type)))
          && ci.m_length == m_length  
          && ci.m_lastModified == m_lastModified) {
        b = true;	
      }
    } else {
      b = super.equals(o);
    }
    return b;
  }

  /**
   * The arrays are shared with the copy, not cloned.
   */
  public cContentInfo copy() { 
    return new cContentInfo( getId(), m_url, m_type, m_length, m_lastModified, m_expireTime, 
    					     m_width, m_height, m_version, 
    					     getFlags(),
    					     m_referedIds, m_objNames, m_objCoords);
  }

  public String getUrl()
  {
    return m_url;
  }

  public String getType()
  {
    return m_type;
  }

  /*
   * Compute extension of the url link if there is no
   * type given
   */
  public void setType(String type)
  { 
	// The type is only derived from the url when it is null or is neither a known image MIME type
	// nor a dotted extension. m_url must already be set, because it is dereferenced here.
	if (   type == null 
		|| !(   type.equals("image/gif")
		     || type.equals("image/png")
		     || type.equals("image/jpeg")
		     || type.equals("image/jpg")
		    )
	    && !(   type != null
	         && type.startsWith(".")
	        )
	   )
    {
      String u = m_url;
      int pos = u.indexOf('?');         // More parameter behind name
      if (pos != -1) u = u.substring(0, pos); 
      pos = u.indexOf('/', 7);  // where source start after http://
	  int p = u.lastIndexOf('.');		// extension behind server domain, or of a cache file name
      // Only a dot after the first slash counts as the extension of the path. Without such a
      // slash the last dot of the url without its query string is used.
      if (p != -1 && p >= pos) {
        type = u.substring(p);
      } 
      // If no extension is found, the type stays as given, possibly null. Unknown extensions
      // stay as they are, with the dot, such as ".tbl".
      if (".gif".equals(type)) {
        type = "image/gif";
      } else if (".png".equals(type))
      {
        type = "image/png";
      } else if (".jpg".equals(type) || ".jpeg".equals(type))
      {
        // Both .jpg and .jpeg become "image/jpg", which isJpegSource accepts alongside
        // "image/jpeg".
        type = "image/jpg";
      } else if (".mp3".equals(type)) {
        type = "audio/mpeg";
      }
    }
    m_type = type;
  }

  public int getLength()
  {
    return m_length;
  }

  public void setLength(int length)
  {
    m_length = length;
  }

  public long getLastModified()
  {
    return m_lastModified;
  }

  public void setLastModified(long lastModified)
  {
    m_lastModified = lastModified;
  }
  
  /*==============================================================================================================
   * 
   * getExpireTime 
   * setExpireTime 
   * hasExpiredTime
   * isExpired
   *  
   ==============================================================================================================*/

  public long getExpireTime() { return m_expireTime; }
  
  public void setExpireTime(long time) { m_expireTime = time; }
  
  public boolean hasExpiredTime() { return m_expireTime != 0; }
  
  public boolean isExpired()
  {
	// An expire time of 0 means the content never expires.
	return    m_expireTime != 0
	       && System.currentTimeMillis() >= m_expireTime;
  }

  public int getWidth()
  {
    return m_width;
  }

  public int getHeight()
  {
    return m_height;
  }

  public void setSize(int w, int h)
  {
    m_width = w;
    m_height = h;
  }

  public boolean isSupportedType() {
	  return isPngSource() || isGifSource() || isJpegSource() 
	         || isPngtSource() || isTblSource() || isDefSource() || isRfntSource() 
			 || isCmSource() || isBgTile();
  }


  public boolean isAnyImage() {
	  return isImage() 
  			|| isCompositeImage();
  }

  public boolean isImage()
  {
    return    m_type  != null 
    	   && m_type.startsWith("image/");
  }


  public boolean isTblSource() { return    m_type != null
                                        && m_type.equals(".tbl"); }
    
  public boolean isDefSource() { 
	  return    m_type != null
 	        && m_type.equals(".def"); 
  }


  public boolean isPngtSource() { 
	  return    m_type != null
      		&& m_type.equals(".pngt"); 
  }

  public boolean isRfntSource() { 
	  return    m_type != null
     		&& m_type.equals(".rfnt"); 
  }


  public boolean isCmSource() { 
	  return    m_type != null
     		&& m_type.equals(".cm");
  }


  public boolean isBgTile() { 
	  return    m_type != null
     		&& m_type.equals(".bgtile");
  }


  public boolean isPngSource()
  {
    return    m_type != null
           && m_type.equals("image/png");
  }

  public boolean isGifSource()
  {
    return    m_type != null
           && m_type.equals("image/gif");
  }

  public boolean isJpegSource()
  {
    return    m_type != null
           && (   m_type.equals("image/jpeg")
               || m_type.equals("image/jpg"));
  }


  public boolean isCompositeImage()
  {
    return isPngtSource() || isCmSource();
  }
     

  public boolean isSound() {
    return (   m_type != null
            && (   m_type.equals("audio/mpeg")
                || m_type.equals("audio/mid")));
  }

  public String toString()
  {
    return "id=" + getId() + " type=" + m_type + " length=" + m_length
        + " " + m_width + "x" + m_height + " " + this.m_url;
  }

  public cPoint getSize()
  {
  	return new cPoint(m_width, m_height);
  }  

  /*
   * File extension used by and set by upload or import or save / load
   */
  public String getFileExt() {
	  String ext = "";
	  try {
		  	// alternatives gif png or jpg or .gif .png .jpeg or image/gif image/jpeg
		  	if (m_type.startsWith(".")) {
		  		ext = m_type.substring(1); 
		  	} else {
		  		ext = U.rightPart(m_type, '/');
		  	}

	  } catch (Throwable e) {
		  e.printStackTrace();
	  }
	  return ext;
  }
  
  
  public String getPortFileExt() {
	  // Throws when m_type is null. GIF sources map to "png". Unknown MIME types give "".
	  return (   m_type.startsWith(".") ?
		        		m_type.substring(1) 
		        		: ( isGifSource() ?
		        				"png"
		        				: isPngSource() ?
		        						"png"
		        						: isJpegSource() ?
		        								"jpg"
		        								: isBgTile() ?
		        										"aoho"
		        										: "")) ;
  }


  /*==============================================================================================================
  *
  * getVerified 
  * getVerifiedTimeout 
  * verified  
  *  
  ==============================================================================================================*/

  public long getVerified() { return m_verified; }

  public int getVerifiedTimeout() { 
	  // Never verified gives Integer.MAX_VALUE. The elapsed milliseconds wrap negative after about
	  // 24.8 days.
	  return m_verified == 0 ? Integer.MAX_VALUE : (int)(System.currentTimeMillis() - m_verified); }
  
  public void verified() { m_verified = System.currentTimeMillis(); }
  
  public int getVersion() { 
	  return m_version; 
  }
  public void setVersion(int version) { 
	  m_version = version; 
  }

  
  ///////////////////////////////////////
  // Extensions for composite image, i.e.
  // containing addiotional objects with
  // name and image bounds
  
  public int[] getReferedIds() { 
	  return m_referedIds;
  }
  
  public void setReferedIds(int[] refs) {
	  m_referedIds = refs;
  }
 
  public String[] getObjNames() { 
	  return m_objNames;
  }
  
  public void setObjNames(String[] names) {
	  m_objNames = names;
  }
 
  /**
   * return obj x1 or 0 if not a composite image
   * @param index >= 0 
   */
  public int getObjX1(int index) { 
	  // Coordinates are stored as four ints per object: x1, y1, width, height. Index -1 stands for
	  // the whole image, otherwise m_objCoords must be non-null.
	  return (index == -1 ? 0 : m_objCoords[(index<<2)+0]);
  }
  
  /**
   * return obj y1 or 0 if not a composite image
   * @param index >= 0 
   */
  public int getObjY1(int index) { 
	  return (index == -1 ? 0 : m_objCoords[(index<<2)+1]);
  }

  /**
   * return obj width or image object with for standard images
   * @param index >= 0 
   */
  public int getObjWidth(int index) { 
	  return (index == -1 ? m_width : m_objCoords[(index<<2)+2]);
  }
  
  /**
   * return height height of object or height of image for standard images
   * @param index >= 0 
   */
  public int getObjHeight(int index) { 
	  return (index == -1 ? m_height : m_objCoords[(index<<2)+3]);
  }
 
  /**
   * return content image objects coordinates
   */
  public int[] getObjCoords() { 
	  return m_objCoords;
  }
  
  public void setObjCoords(int[] coords) {
	  m_objCoords = coords;
  }
  
  /**
   * get object index for a composite image
   * @param name object name to query index
   * @return object index if object name is member of composite image
   * 		 or -1 if named object is not member 
   */
  public int objIndex(String name) {
	  int index = -1;
	  if (m_objNames == null || name == null)
	    return index;
	  
	  // Searches from the end, so with duplicate names the last match wins.
	  for (int i = m_objNames.length-1; i >= 0; i--) {
	    String s = m_objNames[i];
	    if (s != null && s.equals(name)) {
	      index = i;
	      break;
	    }
	  }
	  
	  return index;
  }
 
  public boolean hasRefered() {
	  return    m_referedIds != null
	  	     && m_referedIds.length > 0;
  }

  public void used() { 
	  m_timeUsed = System.currentTimeMillis(); 
  }
  
  public int getUsedTimout() { 
	   return m_timeUsed == 0 
	              ? Integer.MAX_VALUE
	              : (int)(System.currentTimeMillis() - m_timeUsed); }
  
  public boolean isBroken() {
	// A .cm source counts as broken when either its names or its coordinates are missing.
	return isCmSource() && (m_objNames == null || m_objCoords == null);
  }


}
