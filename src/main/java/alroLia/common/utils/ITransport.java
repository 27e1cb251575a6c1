/*
 * Controls one connection: opening and terminating it, queueing files at different priorities,
 * tracking the progress of incoming files and counting traffic in both directions.
 */
package alroLia.common.utils;

public interface ITransport {

    /**
     * 命令位掩码
     */
    public final static int MASK_CMD = 0xfffffffc;

    /**
     * 传送优先级掩码，高，普通，闲置
     */
    public final static int MASK_PRIORITY = 3;

    /**
     * The priority values fit in the two low bits selected by MASK_PRIORITY, which are the bits
     * that MASK_CMD clears.
     */
    public final static int PRIORITY_HIGH = 0;

    public final static int PRIORITY_NORMAL = 1;

    public final static int PRIORITY_IDLE = 2;

    /**
     * 获取接受文件的位置
     */
    public int getReceivingPos(int receivingFileId);

    /**
     * 获取接受文件数据大小
     */
    public int getReceivingSize(int receivingFileId);

    public boolean isWaitConnection();

    public String getLastError();

    public void open();

    public void terminate();

    public boolean isRunning();

    public long getTrafficIn();

    public long getTrafficOut();

    /**
     * 发送文件数据
     */
    public void sendFile(cFile file);

    /**
     * 以空闲优先级发送文件
     */
    public void sendFileIdle(cFile file);

    /**
     * 以实时优先级发送文件
     */
    public void sendFileRealtime(cFile file);

    /**
     * 设置传送文件的最大文件块大小
     */
    public void setMaxFileBlockSize(int size);

    /**
     * 请求断开连接
     */
    public void queryDisconect();
}
