/*
 * Client half of one RPC exchange. The constructor opens a TCP connection, writeObject sends the
 * target class name, the method name and the parameter array as three serialized objects in that
 * order, and getReturnObject reads one object back. The object streams are created lazily on first
 * use and kept until close, so a write must come before the read, and the connection is normally
 * closed after the reply.
 */
package com.fr.cluster.rpc;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketClient {

    private Socket socket;

    private Serializable[] params = new Serializable[0];

    /**
     * the name of the class to call the method of
     */
    private String className;
    //the method name to call
    private String methodName;

    private ObjectOutputStream oos;
    private ObjectInputStream ois;

    public SocketClient(String className, String methodName, String host, int port) {
        if (host == null) {
            throw new RuntimeException("invalid socket path");
        }

        this.className = className;
        setMethodName(methodName);

        try {

            socket = new Socket(host, port);
            // A timeout of zero makes reads block until the server replies or the connection ends.
            socket.setSoTimeout(0);
            socket.setTrafficClass(28);

        } catch (UnknownHostException e) {
            FRLogger.getLogger().error(e.getMessage());
            throw new RuntimeException(e);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    public void setParams(Serializable[] objects) {
        params = (objects == null) ? new Serializable[0] : objects;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void writeObject() throws IOException {

        // The output stream is created here, not in the constructor; creating it writes the stream
        // header that the server's ObjectInputStream waits for.
        if (oos == null) {
            oos = new ObjectOutputStream(this.socket.getOutputStream());
        }
        sendObject(className);
        sendObject(methodName);
        sendObject(params);
    }

    /**
     * get the returnning value  from the server-side
     */
    public Object getReturnObject() {
        return getReturnObject(true);
    }

    /**
     * Returns null both when the server sent the RPC.NULLOBJECT sentinel and when reading fails,
     * since IO and class errors are only logged. With isClose true, the connection is closed
     * whatever happens.
     */
    public Object getReturnObject(boolean isClose) {
        Object object = null;
        try {
            if (ois == null) {
                ois = new ObjectInputStream(this.socket.getInputStream());
            }
            object = ois.readObject();
            if (object instanceof String && ComparatorUtils.equals(object, RPC.NULLOBJECT)) {
                object = null;
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        } catch (ClassNotFoundException e) {
            FRLogger.getLogger().error(e.getMessage());
        } finally {
            if (isClose) {
                try {
                    close();
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }

        }

        return object;
    }

    /**
     * Grows the array by one copy per call; two existing parameters, for example, give a new
     * three-element array with param last.
     */
    public void addParam(Serializable param) {
        Serializable[] serializables = new Serializable[params.length + 1];
        System.arraycopy(params, 0, serializables, 0, params.length);
        serializables[params.length] = param;
        params = serializables;
    }

    private void sendObject(Serializable param) throws IOException {
        oos.writeObject(param);
        oos.flush();
    }

    private void sendByte(byte b) throws IOException {
        oos.writeByte(b);
        oos.flush();
    }

    /**
     * Streams are closed before the socket and set to null; the socket field itself is kept.
     */
    public void close() throws IOException {
        if (oos != null) {
            oos.close();
            oos = null;
        }
        if (ois != null) {
            ois.close();
            ois = null;
        }
        if (socket != null) {
            socket.close();
        }
    }
}
