package com.dorlezo.medicapp.util;

import com.getsentry.raven.android.Raven;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Simple HTTP Utility for fetching remote URLs. Currently handles only fetching to an {@link InputStream}, and
 * handles HTTP errors by passing off a status code to listeners, in order to display errors to users.
 *
 */
public class HTTPService {
    /**
     * Milliseconds, used for both the connect and the read timeout. The default is 10 s.
     */
    private int connectionTimeout = 10000;

    public interface ErrorStatusCodeListener{
        void onFinishGettingStatusCode(int statusCode);
    }

    private ErrorStatusCodeListener listener;
    public void setListener(ErrorStatusCodeListener listener) {
        this.listener = listener;
    }

    public void setConnectionTimeout(int connectionTimeout){
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Returns the body stream only for HTTP 200, and null otherwise. The caller must close the
     * returned stream.
     */
    public InputStream retrieveStream(String url) {

        InputStream stream = null;
        try {
            URL urlObject = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObject.openConnection();
            connection.setConnectTimeout(this.connectionTimeout);
            connection.setReadTimeout(this.connectionTimeout);
            connection.connect();

            int statusCode = connection.getResponseCode();
            // The listener gets every status, including 200. It gets 0 when an IOException is
            // thrown, e.g. on a timeout or an unreachable host.
            if (listener != null)
                listener.onFinishGettingStatusCode(statusCode);

            if(statusCode == HttpURLConnection.HTTP_OK)
                stream = connection.getInputStream();
            else
                connection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            Raven.capture(e);
            // 0 signals that the connection failed
            if (listener != null)
                listener.onFinishGettingStatusCode(0);
        }
        return stream;
    }
}
