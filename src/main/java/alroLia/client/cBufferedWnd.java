package alroLia.client;

import client.IClientPlatform;
import client.IGraphics;
import client.IImage;

/*R
cBufferedWnd - 
	служит оберткой для рисования в back buffer'е, 
	в котором, по сути будет рисоваться действительно все
*/

public class cBufferedWnd 
{
	IClientPlatform m_platform;
	
	int m_bufferWidth;
	int m_bufferHeight;
	
	IImage m_buffer;

	/**
	 * Long.MAX_VALUE means no refresh is pending; Long.MIN_VALUE forces one on the next check.
	 */
	private long	m_updatedExpire	= Long.MAX_VALUE;
		
	public cBufferedWnd(IClientPlatform platform, int bufW, int bufH)
	{
		m_platform = platform;
		m_bufferWidth = bufW;
		m_bufferHeight = bufH;
		
		m_buffer = m_platform.newImage(bufW, bufH);
		
		IGraphics graph = getGraphics();
		// Fills the new buffer with magenta so any area that is never drawn over stays visible.
		graph.setColor(0xff00ff);
		graph.fillRect();
	}
	
	public IClientPlatform getPlatform()
	{
		return m_platform;
	}
	
	public IImage getBuffer()
	{
		return m_buffer;				
	}

	public void draw(IGraphics graph, int screenX, int screenY)
	{
		graph.drawImage(m_buffer, screenX, screenY);
	}
	
	public int getWidth()
	{
		return m_buffer.getWidth();		
	}
	
	public int getHeight()
	{
		return m_buffer.getHeight();		
	}
	
	public IGraphics getGraphics()
	{
		return m_buffer.getGraphics();		
	}
	
	public boolean isNeedUpdate()
	{
		// Strict comparison, so updated(t) keeps the window current up to and including time t.
		return System.currentTimeMillis() > m_updatedExpire;
	}
	/**
	 * Wnd says that it has been updated, 
	 * so it doesn't require update until invalidate is called again
	 */
	protected void updated()
	{
		updated(Long.MAX_VALUE);
	}
	/**
	 * Wnd says that it has been updated, 
	 * so it doesn't require update for the next period
	 */
	protected void updated(long nextUpdate)
	{
		m_updatedExpire	= nextUpdate;
	}
	/**
	 * clip or image was changed, so requires updating
	 */
	protected void invalidate()
	{
		// Any current time exceeds Long.MIN_VALUE, so isNeedUpdate turns true at once.
		m_updatedExpire	= Long.MIN_VALUE;
	}
	public void free()
	{
		m_buffer.free();
	}
}
