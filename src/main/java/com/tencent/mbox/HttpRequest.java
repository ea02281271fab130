/*
 * Holds the parameters of one HTTP request: the target URL, the method, optional body bytes, a
 * retry count, an error message and the TaskListener to notify. The static URL fields are public
 * and mutable, and every request shares them.
 */
package com.tencent.mbox;

public final class HttpRequest
{
    public static String MBOX_SERVER_URL = "http://server.example/";
    public static String SNGAME_URL = "http://portal.example/portal/";
    public static String SNGAME_URL_BACKUP = "http://portal.example/portal/";
    /**
     * The gateway that HttpCommunicator falls back to; the mbox.portal setting moves it to the
     * portal's own host.
     */
    public static String PROXY_URL = "http://10.0.0.172:80";
    private byte[] body;
    /**
     * The count of response bytes read so far, kept by HttpCommunicator; no method of this class
     * changes it.
     */
    public long bytesReceived = 0L;
    private String url;
    private String method;
    /**
     * Fixed at 5, since this class offers no setter for it.
     */
    private int retryCount = 5;
    private String errorMessage = "";
    private TaskListener listener;

    /**
     * The method defaults to GET. The body array is kept as given, without the copy that setBody
     * makes.
     */
    public HttpRequest(String url, byte[] body, TaskListener listener)
    {
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.method = "GET";
    }

    public final String getMethod()
    {
        return this.method;
    }

    public final void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public final int getRetryCount()
    {
        return this.retryCount;
    }

    public final String getUrl()
    {
        return this.url;
    }

    public final void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * Stores a private copy, so later changes to data do not alter the request; null clears the
     * body.
     */
    public final void setBody(byte[] data)
    {
        this.body = null;
        if (data != null)
        {
            this.body = new byte[data.length];
            System.arraycopy(data, 0, this.body, 0, this.body.length);
        }
    }

    /**
     * Returns a fresh copy on every call, or null when there is no body.
     */
    public final byte[] getBody()
    {
        byte[] copy = null;
        if (this.body != null)
        {
            copy = new byte[this.body.length];
            System.arraycopy(this.body, 0, copy, 0, copy.length);
        }
        return copy;
    }

    public final TaskListener getListener()
    {
        return this.listener;
    }

    public final void setMethod(String method)
    {
        this.method = method;
    }

    public final String getErrorMessage()
    {
        return this.errorMessage;
    }
}
