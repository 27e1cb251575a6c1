/*
 * Stores named byte records as up to two app-private files through the launcher. Each file is
 * named after the record name cut at its first dot, plus "_1" or "_2". exists and load read part 1
 * and load2 reads part 2. save deletes both parts and then writes part 1, plus part 2 when one is
 * given. The encrypt and split flags are accepted but not used here. Failures are swallowed:
 * exists returns false, a load returns null, and save returns -1 if no write finished.
 */
package android.impl.poker_release3;

import client.IStorage;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class cStorage implements IStorage
{
	public cStorage(cLauncher launcher)
	{
		m_launcher = launcher;
	}
	
	//	
	//	IStorage impl
	//	
	private static String fileName(String storageName, int part)
	{
		// clear name from extension
		String fileName;		
		// The name is cut at the first dot, so "poker.cfg" with part 2 becomes "poker_2", and
		// "a.b.c" and "a.x" both map to "a_1".
		int findPoint = storageName.indexOf(".");		
		if (findPoint != -1)
			fileName = storageName.substring(0, findPoint);
		else
			fileName = storageName;
				
		// append with part
		fileName += "_" + part;
		
		return fileName;
	}
	
	public boolean exists(String storageName) 
	{
		try 
		{
			String fileName = fileName(storageName, 1);
			
			FileInputStream inStream = m_launcher.openFileInput(fileName);
			try
			{			
				// An empty part-1 file counts as not existing.
				return inStream.available() > 0;
			}
			finally
			{
				try {inStream.close();} catch (Throwable e) {}
			}
		} 
		catch (Throwable e) 
		{						
			return false;
		}
	}
	
	public long freeSpace() 
	{
		// Always 0, so a save that writes data returns 0.
		return 0;
	}
	
	public byte[] load(String name) 
	{
		byte[] readBytes = null;
		try 
		{
			// file name of part 1
			String fileName = fileName(name, 1);
			
			// open file
			FileInputStream inStream = m_launcher.openFileInput(fileName);		
			try
			{					
				int availableBytes = inStream.available();
				
				// An empty file gives null, the same as a missing one.
				if (availableBytes > 0)
				{
					readBytes = new byte[availableBytes];		
										
					inStream.read(readBytes);	
					return readBytes;
				}
				else
					return null;
			}
			finally
			{
				try {inStream.close();} catch (Throwable e) {}
			}
		} 
		catch (Throwable e) 
		{						
			// Gives null unless the failure happened after the buffer was allocated.
			return readBytes;
		}	
	}
		
	public byte[] load2(String name)
	{
		byte[] readBytes = null;
		try 
		{
			// file name of part 2
			String fileName = fileName(name, 2);
			
			// open file
			FileInputStream inStream = m_launcher.openFileInput(fileName);
			try
			{			
			
				int availableBytes = inStream.available();				
				if (availableBytes > 0)
				{
					readBytes = new byte[availableBytes];		
						
					inStream.read(readBytes);			
					return readBytes;
				}
				else
					return null;
			}
			finally
			{
				try {inStream.close();} catch (Throwable e) {}
			}
		} 
		catch (Throwable e) 
		{						
			return readBytes;
		}	
	}		
	
	public int save(String name, byte[] data1) 
	{
		return save(name, data1, null, false, false);
	}
	
	public int save(String name, byte[] data1, byte[] data2) 
	{
		return save(name, data1, data2, false, false);
	}	
	public int save(String name, byte[] data1, boolean encrypt, boolean split) 
	{
		return save(name, data1, null, encrypt, split);
	}
	
	public int save(String name, byte[] data1, byte[] data2, boolean encrypt, boolean split) 
	{		
			// Deleting first means a save without data2 leaves no stale part 2 from an earlier
			// save.
			remove(name);
			
			// Stays -1 if no write finishes; otherwise it holds the result of freeSpace.
			int freeSpace = -1;
			try
			{
				// Save part 1 (failure to open does not skip part 2)
				try
				{
					FileOutputStream fout;						
					String fileName = fileName(name, 1);
						
					fout = m_launcher.openFileOutput(fileName, 0);		
					try
					{
						try
						{
							fout.write(data1);
								
							freeSpace = (int)freeSpace();	            	
						}
						catch (Throwable e) 
						{			
							e.printStackTrace();
						}
					}
					finally
					{
						//close
						try {fout.close();} catch (Throwable e) {}
					}
				}
				catch (Throwable e) {}
					
				// Save part 2
				if (data2 != null)
				{
					FileOutputStream fout;				
					String fileName = fileName(name, 2);
					
					fout = m_launcher.openFileOutput(fileName, 0);			
					try
					{
						try
						{								
							fout.write(data2);
							
							freeSpace = (int)freeSpace();	
						}
						catch (Throwable e) 
						{			
							e.printStackTrace();
						}
					}
					finally 
					{				
						//close
						fout.close();
					}
				}				
				return freeSpace;        		
	    	}
	    	catch (Throwable e) 
	    	{				
	    		return freeSpace;
	    	}					
	}
	
	
	/**
	 * Each delete is guarded on its own, so a failure on part 1 does not skip part 2.
	 */
	public void remove(String name) 
	{
		try
		{
			String fileName = fileName(name, 1);
			m_launcher.deleteFile(fileName);
		}
		catch (Throwable e) {}
		
		try
		{
			String fileName = fileName(name, 2);
			m_launcher.deleteFile(fileName);
		}
		catch (Throwable e) {}
	}
	
	//	
	//	References
	//
	private cLauncher m_launcher;
	
}
