/*
 * Runs a background thread that drains a cFileBlockSender into a DataOutputStream as
 * length-prefixed blocks: a short length, then at most MAX_BLOCK_SIZE bytes. The constructor
 * starts the thread at once. The loop waits on m_sync while the sender has no files, so a producer
 * must call wakeupSendingThread after queuing data. disconnect sets a flag, wakes the thread and
 * spins until the thread has written a -1 length and exited. A send error is reported to the
 * owning cSocketCon unless a disconnect was in progress.
 */
package android.impl.poker_release3;

import java.io.DataOutputStream;
import java.io.IOException;

import alroLia.common.utils.ITransportCmds;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.cFileBlockSender;

class cSocketSendThread implements Runnable, ITransportCmds
{	
	//
	//	Constructor
	//	
	cSocketSendThread(cSocketCon socketCon, cFileBlockSender fileSender, DataOutputStream dos)
	{
		m_socketCon = socketCon;
		m_fileSender = fileSender;
		m_dos = dos;
		
		// start comes last so the new thread sees all three fields already assigned.
		start();
	}
	
	//	
	//	Thread control
	//	
	private void start()
	{
		if (!m_running)
		{
			m_running = true;
			m_thread = new Thread(this);
			m_thread.start();
		}
	}

	public void disconnect()
	{
		// Returning on the send thread itself matters because the spin below could never end
		// there: that thread cannot reach its own exit while it spins.
		if (!m_running || Thread.currentThread() == m_thread)
			return;		
		
		// The spin ends when run's finally clears this flag or sets m_running to false.
		m_queryDisconnect = true;
		
		// wakeup sending thread
		wakeupSendingThread();
		
		// wait for end
		while (m_running && m_queryDisconnect)
			Thread.yield();
	}

	private void stop()
	{				
		m_running = false;
		// With the sender cleared, isEmptyQue reports empty from now on.
		m_fileSender = null;
	}
	
	//	
	//	Sleep/Wakeup sending thread
	//
	private void sleepSendingThread(int millis)
	{
		try
		{
            synchronized (m_sync)
            {
                // The check runs inside the lock, and wakeupSendingThread takes the same lock, so
                // queued data or a disconnect request that arrived before the wait is seen here
                // rather than missed.
                if (!isEmptyQue() || m_queryDisconnect || !m_running)
                    return;
                
                if (millis > 0)
                    m_sync.wait(millis);
                else
                    m_sync.wait();
            }
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	void wakeupSendingThread()
	{
		try
        {
            synchronized (m_sync)
            {
            	m_sync.notifyAll();
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
	}

	
	//	
	//	Send bytes queue
	//
	public boolean isEmptyQue()
	{
		// A null sender counts as empty, which is the state after stop.
		return m_fileSender == null ? true : (m_fileSender.getFileCount() == 0);
	}
	
	//
	//	Sending bytes thread
	//
	public void run()
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		TRACE.trace("******      cSocketSendThread.run : BEGIN");	
		
		try
		{
			//
			//	Send cycles
			//			
			while (m_running)
			{
				// sleep until woken
	    		sleepSendingThread(0);
	    		
	    		// The thread may have been woken by a disconnect or by stop, so the running flag
	    		// is checked again before any write.
	    		if (!m_running)
	    			return;
	    		
	    		//
	    		// Send disconnect to server (stop on listening)
	    		//
	    		if (m_queryDisconnect)
	    		{
	    			// -1 is written as 0xFFFF; a real length is at most 65534 (0xFFFE), so the
	    			// peer can tell this end marker apart from any data block.
	    			m_dos.writeShort(-1);
					
	    			break;  // while
	    		}
	    		
	    		//
	    		// Send all data
	    		//	    			    
	    		if (m_fileSender != null)
	    		{	    			
	    			byte[] fileData;
	    				    			
	    			fileData = m_fileSender.onSendBytes(MAX_BLOCK_SIZE);
	    			
	    			if (fileData != null)
	    			{
	    				// The limit keeps every length below 0xFFFF, which is reserved for the end
	    				// marker.
	    				if (fileData.length > MAX_BLOCK_SIZE)
	    					throw new IOException("too big block size, more then " + MAX_BLOCK_SIZE);
	    				
	    				TRACE._trace("sending " + fileData.length + " bytes");
	    				
	    				// bytes:short
	    				m_dos.writeShort(fileData.length);    				
	    				// data
	    				m_dos.write(fileData);
	    				
	    				// last block in file
	    				if (m_fileSender.getFileCount() == 0)
	    				{
	    					// The flush happens only once the sender has no files left, so the
	    					// blocks of one batch are buffered together.
	    					m_dos.flush();
	    					TRACE._trace("sending bytes flush");	    					
	    				}			    				

	    			}
	    		}

			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			
			// Errors raised while a disconnect is in progress are expected and are not reported.
			if (!m_queryDisconnect)
				m_socketCon.onSendError(this);
			
			// thread will stopped at 'finally'
		}
		finally
		{			
			stop();			
			TRACE.trace("******      cSocketSendThread.run : END");
			
			// alway off disconnect flag
			m_queryDisconnect = false;
		}
	}
	
	//
	//	Callbacks, references data
	//	
	private cSocketCon m_socketCon;
	
	/**
	 * Cleared by stop.
	 */
	private cFileBlockSender m_fileSender;
	private DataOutputStream m_dos;
	
	//	
	private static final int MAX_BLOCK_SIZE = 65534;
	
	// 	State
	private final Object m_sync = new Object();
	private Thread m_thread;
	/**
	 * Set by start and cleared by stop; disconnect reads it in its spin loop.
	 */
	private boolean m_running;
	private boolean m_queryDisconnect;
}
