/*
 * Runs HTTP requests for the app on a background worker and reports each result to the request's
 * TaskListener. Callers enqueue HttpRequest objects into a bounded Vector guarded by a monitor
 * object; start creates a QueueWorker that is handed this instance, and performRequest does the
 * actual network exchange. performRequest opens the connection directly or through a gateway,
 * follows redirects and retries once with the other route. It then reads the body into memory and
 * calls onSuccess or onFailure. The running flag, the worker's cancelled flag and the static
 * useProxy setting are shared between the calling thread and the worker.
 */
package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpCommunicator
{

    public HttpCommunicator(AppContext appcontext)
    {
        running = false;
        maxQueueSize = 20;
        // A zero-length array serves only as the monitor for queue access and wait/notify.
        lock = new int[0];
        queue = new Vector(20);
        deviceInfo = appcontext;
    }

    /**
     * Keeps looping only to retry or follow a redirect, and leaves it by break or exception. Each
     * outcome either sets failed plus an error message on the fresh response object, or stores the
     * downloaded bytes in it. The listener is called after all streams are closed.
     */
    static void performRequest(HttpCommunicator communicator, HttpRequest request, QueueWorker worker)
    {
        HttpRequest response = new HttpRequest(null, null, null);
        TaskListener listener = request.getListener();
        DataInputStream in = null;
        ByteArrayOutputStream buffer = null;
        OutputStream out = null;
        HttpConnection connection = null;
        // Starts from the route that last succeeded in any instance; a successful request with the
        // other route updates it below.
        boolean proxy = useProxy;
        int redirects = 0;
        boolean retried = false;
        boolean failed = false;
        try
        {
            while(true)
            {
                String url = request.getUrl();
                HttpConnection opened;
                if(proxy)
                {
                    // Go through the gateway and pass the real host in X-Online-Host
                    int slash = url.indexOf('/', 7);
                    String host;
                    String path;
                    if(slash < 0)
                    {
                        host = url.substring(7);
                        path = "";
                    } else
                    {
                        host = url.substring(7, slash);
                        path = url.substring(slash);
                    }
                    // The connection goes to the gateway (HttpRequest.PROXY_URL) with only the path, and the
                    // real host travels in the header set next.
                    opened = (HttpConnection)Connector.open((new StringBuffer()).append(HttpRequest.PROXY_URL).append(path).toString());
                    opened.setRequestProperty("X-Online-Host", host);
                } else
                {
                    opened = (HttpConnection)Connector.open(url);
                }
                opened.setRequestMethod(request.getMethod());
                // These device headers come from AppContext and are set again on every attempt,
                // including redirects and retries.
                opened.setRequestProperty("Q-UA", communicator.deviceInfo.getUserAgent());
                opened.setRequestProperty("screen", communicator.deviceInfo.getScreenSize());
                opened.setRequestProperty("bigchar", communicator.deviceInfo.getLargeFontSize());
                opened.setRequestProperty("midchar", communicator.deviceInfo.getMediumFontSize());
                opened.setRequestProperty("smlchar", communicator.deviceInfo.getSmallFontSize());
                connection = opened;
                if(request.getMethod().equals("POST"))
                {
                    byte body[] = request.getBody();
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    out = connection.openOutputStream();
                    out.write(body);
                }
                int responseCode;
                try
                {
                    // Waits 3 seconds only when "wtk" occurs in the Q-UA string after its first
                    // character.
                    if(communicator.deviceInfo.getUserAgent().indexOf("wtk") > 0)
                        Thread.sleep(3000L);
                    responseCode = connection.getResponseCode();
                }
                catch(Throwable throwable)
                {
                    // Only one retry is allowed per request; a redirect also sets retried, so a
                    // connect failure after any redirect is rethrown instead of retried.
                    if(retried)
                        throw throwable;
                    // First failure: try once more with the proxy setting switched
                    proxy = !proxy;
                    try
                    {
                        if(out != null)
                            out.close();
                        connection.close();
                        Thread.sleep(80L);
                    }
                    catch(Throwable ignored) { }
                    retried = true;
                    continue;
                }
                // A cancelled request stops here without calling the listener.
                if(worker.cancelled)
                    return;
                // At most 16 redirects are followed; if a 17th 301 or 302 arrives, it falls to the
                // non-200 branch and is reported as a failure.
                if((responseCode == 302 || responseCode == 301) && redirects < 16)
                {
                    String location = connection.getHeaderField("Location");
                    if(location == null)
                        throw new IOException("Redirect failed!");
                    try
                    {
                        if(out != null)
                            out.close();
                        connection.close();
                        Thread.sleep(80L);
                    }
                    catch(Throwable ignored) { }
                    request.setUrl(location);
                    // Redirects are always fetched with GET, so a POST body is not sent again.
                    request.setMethod("GET");
                    redirects++;
                    retried = true;
                    continue;
                }
                // Only 200 and 206 count as success; any other code sets a fixed error message.
                if(responseCode != 200 && responseCode != 206)
                {
                    failed = true;
                    new StringBuffer(String.valueOf(responseCode)).append(" ").append(connection.getResponseMessage()).toString();
                    response.setErrorMessage("K\u1ebft n\u1ed1i m\u1ea1ng l\u1ed7i ch\u01b0a r\u00f5, vui l\u00f2ng th\u1eed l\u1ea1i sau!");
                } else
                {
                    in = connection.openDataInputStream();
                    buffer = new ByteArrayOutputStream();
                    byte chunk[] = new byte[1024];
                    boolean tooLarge = false;
                    int read;
                    // Reads in 1024-byte chunks until read returns 0 or -1, counting into the
                    // request's own bytesReceived.
                    while((read = in.read(chunk)) > 0)
                    {
                        request.bytesReceived += read;
                        // Responses of 400 KB or more are rejected
                        if(request.bytesReceived >= 409600L)
                        {
                            tooLarge = true;
                            break;
                        }
                        // Both stop and cancelAll abort a download in progress; the IOException is
                        // handled in the catch below.
                        if(!communicator.running || worker.cancelled)
                            throw new IOException("HttpCommunicator closed or msg caceled!");
                        buffer.write(chunk, 0, read);
                    }
                    buffer.flush();
                    byte data[] = buffer.toByteArray();
                    // With full chunks, the 400th read brings the count to exactly 409600, so that
                    // chunk is never written. The partial data is then dropped and onFailure is
                    // called.
                    if(tooLarge)
                    {
                        failed = true;
                        response.setErrorMessage("K\u1ebft n\u1ed1i m\u1ea1ng l\u1ed7i ch\u01b0a r\u00f5, vui l\u00f2ng th\u1eed l\u1ea1i sau!");
                    } else
                        response.setBody(data);
                }
                break;
            }
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
            failed = true;
            new StringBuffer("IllegalArgumentException: ").append(illegalargumentexception.getMessage()).toString();
            response.setErrorMessage("C\u00e1c k\u1ebft n\u1ed1i m\u1ea1ng l\u1ed7i, vui l\u00f2ng ki\u1ec3m tra l\u1ea1i c\u00e1c thi\u1ebft l\u1eadp m\u1ea1ng c\u1ee7a b\u1ea1n v\u00e0 th\u1eed l\u1ea1i!");
        }
        catch(ConnectionNotFoundException connectionnotfoundexception)
        {
            failed = true;
            new StringBuffer("ConnectionNotFoundException: ").append(connectionnotfoundexception.getMessage()).toString();
            response.setErrorMessage("Kh\u00f4ng th\u1ec3 t\u00ecm th\u1ea5y k\u1ebft n\u1ed1i m\u1ea1ng, vui l\u00f2ng th\u1eed l\u1ea1i sau!");
        }
        catch(IOException ioexception)
        {
            // When the worker was cancelled, failed stays false and the success path below also
            // skips onSuccess, so no listener is called.
            if(!worker.cancelled)
            {
                failed = true;
                new StringBuffer("IOException: ").append(ioexception.getMessage()).toString();
                response.setErrorMessage("K\u1ebft n\u1ed1i \u0111ang trong th\u1eddi gian ch\u1edd x\u1eed l\u00fd, vui l\u00f2ng th\u1eed l\u1ea1i.");
            }
        }
        catch(SecurityException securityexception)
        {
            failed = true;
            new StringBuffer("SecurityException: ").append(securityexception.getMessage()).toString();
            response.setErrorMessage("L\u1ed7i k\u1ebft n\u1ed1i, vui l\u00f2ng th\u1eed l\u1ea1i.");
        }
        catch(Throwable throwable)
        {
            failed = true;
            new StringBuffer("Throwable: ").append(throwable.getMessage()).toString();
            response.setErrorMessage("C\u1ed5ng k\u1ebft n\u1ed1i g\u1eb7p s\u1ef1 c\u1ed1 ch\u01b0a r\u00f5 l\u1ed7i, Vui l\u00f2ng x\u00e1c nh\u1eadn v\u00e0 th\u1eed l\u1ea1i!");
        }
        finally
        {
            // Every stream and the connection are closed whatever happened, and close errors are
            // swallowed.
            if(buffer != null)
                try
                {
                    buffer.close();
                }
                catch(IOException ioexception1) { }
            if(in != null)
                try
                {
                    in.close();
                }
                catch(IOException ioexception2) { }
            if(out != null)
                try
                {
                    out.close();
                }
                catch(IOException ioexception3) { }
            if(connection != null)
                try
                {
                    connection.close();
                }
                catch(IOException ioexception4) { }
        }
        // Listener exceptions are caught so they cannot escape into the worker thread.
        if(failed)
        {
            try
            {
                listener.onFailure(response);
            }
            catch(Throwable throwable1)
            {
                throwable1.printStackTrace();
            }
            return;
        }
        // Remember the proxy setting that worked
        if(useProxy != proxy)
            useProxy = proxy;
        try
        {
            if(!worker.cancelled)
                listener.onSuccess(response);
        }
        catch(Throwable throwable2)
        {
            throwable2.printStackTrace();
        }
    }

    /**
     * Static accessors that give other classes such as the worker access to the private state;
     * each takes the instance as its argument.
     */
    static boolean isRunning(HttpCommunicator httpcommunicator)
    {
        return httpcommunicator.running;
    }

    static int[] getLock(HttpCommunicator httpcommunicator)
    {
        return httpcommunicator.lock;
    }

    static Vector getQueue(HttpCommunicator httpcommunicator)
    {
        return httpcommunicator.queue;
    }

    /**
     * Empties the queue and wakes waiting threads, then flags the current worker as cancelled,
     * which performRequest checks.
     */
    public final void cancelAll()
    {
        synchronized(lock)
        {
            queue.removeAllElements();
            lock.notifyAll();
        }
        // Set outside the lock and relies on start having created the worker.
        worker.cancelled = true;
    }

    /**
     * Accepts at most 20 pending requests; a request arriving when the queue is full is dropped
     * without notice.
     */
    public final void enqueue(HttpRequest httprequest)
    {
        synchronized(lock)
        {
            if(queue.size() < 20)
            {
                queue.addElement(httprequest);
                lock.notifyAll();
            }
        }
    }

    /**
     * Does nothing when already running; otherwise creates a new worker thread at normal priority.
     */
    public final void start()
    {
        if(running)
        {
            return;
        } else
        {
            running = true;
            worker = new QueueWorker(this);
            worker.setPriority(Thread.NORM_PRIORITY);
            worker.start();
            return;
        }
    }

    /**
     * Clears running first so that a download in progress aborts, then discards the pending
     * requests and wakes the worker.
     */
    public final void stop()
    {
        running = false;
        synchronized(lock)
        {
            queue.removeAllElements();
            lock.notifyAll();
        }
    }

    private QueueWorker worker;
    /**
     * Volatile because the worker thread reads it while other threads change it.
     */
    private volatile boolean running;
    private final int maxQueueSize;
    private int lock[];
    private Vector queue;
    private AppContext deviceInfo;
    /**
     * Static, so one route choice is shared by every instance and every request.
     */
    private static boolean useProxy = false;
}
