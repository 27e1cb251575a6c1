/*
 * Holds a reserve capacity and a stack pre-filled with that many null entries; a capacity below 1
 * is logged but still stored.
 */
package alroLia.common.utils;

import java.util.Stack;

public class cTrash
{
private int m_reserveCapacity;
private final Stack m_objects; 

public cTrash (int reserveCapacity)
{
 if (reserveCapacity < 1)
 {
  cLogger.logUnexpected ("utils.alroLia.common.utils.cTrash.constructor : zero or negative reserve capacity");
 }

 m_reserveCapacity = reserveCapacity;
 m_objects = new Stack ();
 m_objects.setSize (reserveCapacity);
}

public int getReserveCapacity () {return m_reserveCapacity;}

 /**
  * Changes only the stored value; the stack size stays as set in the constructor.
  */
 public void setReserveCapacity (int reserveCapacity)
{
 m_reserveCapacity = reserveCapacity;
}

//-- funcs
public Object alloc () {return null;}

public void free (Object obj) {}
}
