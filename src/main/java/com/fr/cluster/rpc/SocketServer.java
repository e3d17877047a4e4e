/*
 * Listens for RPC calls on one TCP port and hands each accepted connection to a pool of worker
 * threads. Each worker reads a service name, a method name and a parameter array, then passes them
 * with the reply stream to the RPCSkeletonsService. The listening socket and the pool are static,
 * so all instances share one socket, and start does nothing while it is open. setRpcService must
 * be called before connections arrive, because handlers use it.
 */
package com.fr.cluster.rpc;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SocketServer {
    public static int DEFAULT_PORT = 51232;

    private static ServerSocket SERVER = null;

    private static ExecutorService es = Executors.newFixedThreadPool(10);

    enum STATUS {
        stop, running;
    }

    //存储被代理的类
    private Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    private RPCSkeletonsService rpcService;

    /**
     * -1 marks an unset port; getPort then falls back to DEFAULT_PORT.
     */
    private int port = -1;

    private STATUS status = STATUS.stop;


    /**
     * Closing the socket makes a blocked accept throw, which ends the accept loop through its
     * catch.
     */
    public void stop() {

        if (SERVER != null) {
            status = STATUS.stop;

            try {
                SERVER.close();
                SERVER = null;
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    public void setRpcService(RPCSkeletonsService rpcService) {
        this.rpcService = rpcService;
    }

    public STATUS getStatus() {
        return this.status;
    }

    public int getPort() {
        if (port == -1) {
            port = DEFAULT_PORT;
        }
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public void start() {

        if (SERVER == null) {
            try {

                SERVER = new ServerSocket(getPort());

            } catch (IOException e) {
                // On a bind failure the error is only logged, status stays stop and SERVER stays
                // null, so start can be called again.
                FRLogger.getLogger().error(e.getMessage());
                return;
            }

            status = STATUS.running;
            acceptConnections();
        }
    }

    private void acceptConnections() {

        new Thread() {
            @Override
            public void run() {
                try {
                    SERVER.setSoTimeout(0);
                    while (!SERVER.isClosed()) {
                        Socket socket = SERVER.accept();
                        // The pool has ten threads, so further simultaneous calls wait in its
                        // queue while accepting continues.
                        es.execute(new Handler(socket));
                    }
                    FRLogger.getLogger().info("socket  closed");
                    status = STATUS.stop;

                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
            }
        }.start();
    }

    private class Handler implements Runnable {

        private Socket socket;

        public Handler(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            ObjectInputStream ois = null;
            ObjectOutputStream oos = null;
            try {
                // The input stream is opened first, and its constructor blocks until the client's
                // stream header arrives. The filter must be set before the first readObject, and
                // it then applies to every object read from this connection.
                ois = new ObjectInputStream(socket.getInputStream());
                ois.setObjectInputFilter(rpcService.getObjectInputFilter());
                oos = new ObjectOutputStream(socket.getOutputStream());
                // The three reads mirror the order in which the client writes them.
                String serviceName = (String) ois.readObject();
                String methodName = (String) ois.readObject();
                Serializable[] parameters = (Serializable[]) ois.readObject();
                rpcService.dealWith(serviceName, methodName, oos, parameters);

            } catch (Throwable e) {
                // Throwable is caught so that a failing call is only logged and never propagates
                // out of run.
                FRLogger.getLogger().error(e.getMessage());
            } finally {

                // Each close sits in its own try, so one failure does not skip closing the rest.
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }

                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }
            }
        }
    }
}
