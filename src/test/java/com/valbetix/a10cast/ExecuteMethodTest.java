/*
 * Checks which completion ExecuteMethod runs in four cases. The cases are a known method, an
 * unknown method, a server that answers 200 with an HTML body, and the same address after that
 * server has stopped.
 */
package com.valbetix.a10cast;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.valbetix.a10cast.supporting_files.ExecuteMethod;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

public class ExecuteMethodTest extends BackendSupport {

    /** Which of the two Runnables a call to this endpoint and method ran. */
    private String outcome(String endpoint, String method) throws Exception {
        // Commits the endpoint synchronously before the call, because executeWithCompletion reads
        // it when it builds the address.
        app.getSharedPreferences("a10cast", Context.MODE_PRIVATE).edit().putString("endpoint", endpoint).commit();
        ExecuteMethod call = new ExecuteMethod(app);
        call.setMethod(method);
        String[] ran = new String[1];
        call.executeWithCompletion(() -> ran[0] = "done", () -> ran[0] = "failed");
        waitFor(() -> ran[0] != null);
        return ran[0];
    }

    @Test
    public void failedRequestsErrorStatusesAndNonJsonBodiesRunTheFailureRunnable() throws Exception {
        String backend = "http://127.0.0.1:" + server.getPort() + "/";
        // Signs in first so the calls carry a current token.
        signIn("tom", "tom123");
        assertEquals("done", outcome(backend, "getStaff"));
        assertEquals("failed", outcome(backend, "noSuchMethod"));

        // Port 0 lets the system pick a free loopback port, which getAddress reads back.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] html = "<html>maintenance</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        page.start();
        String pageEndpoint = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
        assertEquals("failed", outcome(pageEndpoint, "getStaff"));
        page.stop(0);
        // Once this server stops, the connection cannot be made. The failure then comes from the
        // thrown exception rather than from a status or a JSON parse error.
        assertEquals("failed", outcome(pageEndpoint, "getStaff"));
    }
}
