/*
 * Starts one RPC server for ServiceImpl on a fixed port before all tests, and all tests share a
 * single client proxy that answers where locally. The tests cover primitive, null and Iterator
 * results, and a void call whose Bean argument comes back changed. They also cover local answers,
 * rejection of arguments that are not Serializable, concurrent calls through one proxy, argument
 * classes outside the served types, and a proxy for an unregistered class. After all tests the
 * server is released and must refuse calls, and a SocketServer started on a port already in use
 * must end stopped.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.*;

public class RPCTest {

    private static final int PORT = 51300;

    public interface Service {
        int add(int a, int b);

        String echo(String text);

        Iterator<String> split(String text);

        void rename(Bean bean, String name);

        String where();

        String describe(Object o);
    }

    /**
     * Serializable so it can travel as an argument; the change rename makes to it must reach the
     * caller's instance.
     */
    public static class Bean implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class ServiceImpl implements Service {
        public int add(int a, int b) {
            return a + b;
        }

        public String echo(String text) {
            return text;
        }

        /**
         * The client walks the returned Iterator to its end, so it must arrive with every part of
         * the split.
         */
        public Iterator<String> split(String text) {
            return Arrays.asList(text.split(",")).iterator();
        }

        public void rename(Bean bean, String name) {
            bean.setName(name);
        }

        public String where() {
            return "server";
        }

        public String describe(Object o) {
            return String.valueOf(o);
        }
    }

    /**
     * Behaves like ServiceImpl but is never passed to registerSkeleton; calls through a proxy for
     * it are expected to fail.
     */
    public static class Unregistered extends ServiceImpl implements Service {
    }

    private static Service service;

    @BeforeClass
    public static void serve() {
        RPC.registerSkeleton(new ServiceImpl(), PORT);
        // Maps the method name where to the value local; the proxy returns that instead of the
        // server's answer, server.
        Map<String, Object> ignored = Collections.<String, Object>singletonMap("where", "local");
        // Built from the registered class rather than the interface, and shared by every test.
        service = (Service) RPC.getProxy(ServiceImpl.class, "localhost", PORT, ignored);
    }

    @AfterClass
    public static void release() throws Exception {
        RPC.release();
        // the accept thread may still take a connection that arrives while the server socket closes
        Thread.sleep(200);
        try {
            // No server listens on PORT any more, so connecting is refused and the cause must be a
            // ConnectException.
            service.echo("after release");
            fail("a call after release must fail");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof ConnectException);
        }
        // Port 0 binds any free port, and keeping busy open holds it, so a SocketServer started on
        // that port must end in the stop status.
        try (ServerSocket busy = new ServerSocket(0)) {
            SocketServer server = new SocketServer();
            server.setPort(busy.getLocalPort());
            server.start();
            assertEquals(SocketServer.STATUS.stop, server.getStatus());
        }
    }

    @Test
    public void argumentsAndReturnValues() {
        assertEquals(5, service.add(2, 3));
        assertEquals("text", service.echo("text"));
        // null must travel both ways, as the argument and as the result.
        assertNull(service.echo(null));
        Iterator<String> it = service.split("a,b");
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertFalse(it.hasNext());
    }

    @Test
    public void voidMethodCopiesArgumentBack() {
        Bean bean = new Bean();
        // rename returns nothing, yet the caller's bean must show the new name, so the call has to
        // carry the changed argument back into the caller's object.
        service.rename(bean, "renamed");
        assertEquals("renamed", bean.getName());
    }

    @Test
    public void ignoredMethodAnsweredLocally() {
        assertEquals("local", service.where());
    }

    /**
     * The timeout catches a call that blocks. ParamSerializableException is checked and not
     * declared on describe, so the proxy wraps it in UndeclaredThrowableException.
     */
    @Test(timeout = 5000)
    public void nonSerializableArgumentFailsAtOnce() {
        try {
            // A plain Object is not Serializable, so the argument check rejects it before any
            // reply.
            service.describe(new Object());
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof ParamSerializableException);
        }
    }

    @Test
    public void concurrentCallsOnOneProxy() throws Exception {
        // Each thread echoes text unique to its name and index, so a reply delivered to the wrong
        // caller fails the equality.
        Callable<Void> caller = () -> {
            for (int i = 0; i < 100; i++) {
                String text = Thread.currentThread().getName() + i;
                assertEquals(text, service.echo(text));
            }
            return null;
        };
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // Four copies of one caller run on four threads; get rethrows an assertion failure from
        // any of them.
        for (Future<Void> future : pool.invokeAll(Collections.nCopies(4, caller))) {
            future.get();
        }
        pool.shutdown();
    }

    @Test
    public void argumentOfClassOutsideServedTypesIsNotRead() {
        try {
            // File is Serializable, yet the server is expected not to read it, so the call fails
            // with a message starting with "the rpc result wrong".
            service.describe(new File("x"));
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause().getMessage().startsWith("the rpc result wrong"));
        }
    }

    @Test
    public void unregisteredClassFails() {
        // Unregistered shares the interface and port but was never registered, so its call fails
        // with the same message prefix.
        Service other = (Service) RPC.getProxy(Unregistered.class, "localhost", PORT);
        try {
            other.echo("x");
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause().getMessage().startsWith("the rpc result wrong"));
        }
    }
}
