package alroLia.common.utils;

/**
 * Registers resource files and marks which cached files are in use.
 */
public interface IFileRegistry {
    /**
     * 注册资源文件
     * 
     * @param aIdName 资源
     * @param progress 日志
     * @param container 以资源Id索引缓存文件
     */
    cContentInfo register(String aIdName, cDebugConsole progress, Object container);

    /**
     * 快速注册资源文件
     */
    cContentInfo registerQuick(String idName, int type, int fileId, cDebugConsole progress, Object container);

    /**
     * 注册资源
     */
    cContentInfo register(int aRegisterId, cDebugConsole progress, Object container);

    /**
     * 使用资源
     */
    void use(cFilesInfoEx fileIdUses, int cachedSize[], int fileId, cDebugConsole progress, Object container);

    /**
     * 使用资源
     * 
     * @param fileIds 资源信息
     * @param usedIds 当前页面资源Id
     * @param resourcesSize 资源数组大小
     * @param progress 调试信息缓存
     * @param object 资源缓存对象
     */
    public void use(cFilesInfo fileIds, int usedIds[], int resourcesSize, cDebugConsole progress, Object object);

    /**
     * 获取应用程序根URL
     */
    String getAppBaseUrl(String back);
}
