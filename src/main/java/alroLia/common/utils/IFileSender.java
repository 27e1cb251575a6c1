package alroLia.common.utils;

/**
 * 文件发送
 */
public interface IFileSender extends IFileConsts {
    /**
     * 获取传送设置的最大文件块大小
     */
    public int getMaxFileBlockSize();

    /**
     * 设置传送文件的最大文件块大小
     */
    public void setMaxFileBlockSize(int size);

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
     * 获取传送的文件个数
     */
    public int getFileCount();

    /**
     * 发送数据回调方法
     * 
     * @return byte[] 数据
     */
    public byte[] onSendBytes(int s);
}
