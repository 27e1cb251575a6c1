/*
 * Receives notices from a transport about the connection's lifecycle, errors and trace text. It
 * also gets whole received files by id, client identification and a need to update the client.
 */
package alroLia.common.utils;

public interface ITransportReceiver {
    void onConnect(String url);

    void onConnectionInit(ITransport transport, String url);

    void onConnectionDisconnect(String url);

    void onConnectionError(String url, String msg, boolean disconnect);

    void onConnectionTrace(String msg);

    void onReceivedFile(ITransport transport, int fileId, byte fileBody[]);

    /**
     * 指定客户端信息
     * 
     * @param name 客户端名称
     * @param version 版本信息
     * @param device 设备名称
     */
    void onClientInfo(String name, String version, String device, String other);

    void onNeedClientUpdate();
}
