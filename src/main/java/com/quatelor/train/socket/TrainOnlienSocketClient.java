/*
 * A WebSocket client that passes each lifecycle callback and each outgoing send to an optional
 * SocketEvent listener. getInstance keeps one shared client: while isInitSocket is false it closes
 * the old client, builds a new one and starts connecting. onOpen sets the flag and onClose on the
 * shared client clears it, so the next getInstance call reconnects.
 */
package com.quatelor.train.socket;

import android.util.Log;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

/**
 * socket连接类
 */
public class TrainOnlienSocketClient extends WebSocketClient {
    /**
     * May be null; every callback and send checks before notifying.
     */
    SocketEvent event;

    public interface SocketEvent{
          public void onMessage(String message) ;
          public void onClose(int code, String reason, boolean remote);
          public void onError(Exception ex) ;
          public void onOpen(ServerHandshake handshakedata) ;
          public void onSend(String text);
          public void onSend(byte[] data);
    }
    public SocketEvent getEvent() {
        return event;
    }
    public void setEvent(SocketEvent sevent) {
        this.event = sevent;
    }
    private String TAG = this.getClass().getSimpleName();
    private static TrainOnlienSocketClient instance = null;
    public static volatile boolean isInitSocket;


    public synchronized static boolean isInitSocket() {
        return isInitSocket;
    }

    public TrainOnlienSocketClient(URI serverUri, Draft draft){
        this(serverUri,draft,null);
    }
    public TrainOnlienSocketClient(URI serverUri, Draft draft, SocketEvent socketEvent) {
        // Passes no extra handshake headers and a 60000 ms connect timeout.
        super(serverUri, draft, null, 60000);
        event=socketEvent;
    }


    /**
     * connect() only starts the connection, so the flag is not set until onOpen runs. On an
     * exception the error is only logged and the currently held instance, possibly null, is
     * returned.
     */
    public static TrainOnlienSocketClient getInstance(SocketEvent event) {
        if(!isInitSocket) {
            try {
                if (instance != null) {
                    instance.close();
                }
                instance = new TrainOnlienSocketClient(new URI("ws://push.example:7272"), new Draft_17());
                instance.setEvent(event);
                instance.connect();
                Log.e("info", TrainOnlineMessageService.class.getSimpleName() + "socket连接成功");

            } catch (Exception e) {
                Log.e("info", TrainOnlineMessageService.class.getSimpleName() + e.getMessage());
                e.printStackTrace();
            }
        }else{

            Log.e("info", TrainOnlineMessageService.class.getSimpleName() + "socket已初始");
        }


        return instance;
    }

    //显示连接关闭时的信息
    @Override
    public void onClose(int arg0, String arg1, boolean arg2) {
        // Only the shared client clears the flag, so a replaced client closing late does not force
        // a reconnect of its successor.
        if (this == instance)
        isInitSocket = false;
        if(event!=null)
        event.onClose(arg0,arg1,arg2);
    }
    //显示socket连接时收到的错误信息
    @Override
    public void onError(Exception arg0) {
        if(event!=null)
        event.onError(arg0);
    }
    //显示收到服务器推送时的消息
    @Override
    public void onMessage(String arg0) {
        if(event!=null)
        event.onMessage(arg0);
    }
    //显示TCP连接成时的信息
    @Override
    public void onOpen(ServerHandshake arg0) {
        isInitSocket = true;

        if(event!=null)
        event.onOpen(arg0);
    }

    /**
     * The listener hears about byte data before the send, even if the send then throws.
     */
    public void send(byte[] data) throws NotYetConnectedException {
       if(event!=null)
       {event.onSend(data);}
        super.send(data);
    }
    /**
     * Text is reported to the listener only after a successful send; failures are rethrown to the
     * caller.
     */
    public void send(String text)throws NotYetConnectedException {
        try {
            super.send(text);
            if(event!=null)
            {  event.onSend(text);}
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }


}
