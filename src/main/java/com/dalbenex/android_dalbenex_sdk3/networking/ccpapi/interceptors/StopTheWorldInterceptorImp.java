/*
 * Gates every request on a shared state guarded by one lock. It starts paused, so each request
 * blocks until start() or stop() is called. After start() requests go to the network; after stop()
 * each gets a locally built 505 response and never leaves the device; pause() holds new requests
 * again. start() and stop() call notifyAll so blocked requests wake and re-read the state.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.ccpapi.interceptors;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class StopTheWorldInterceptorImp implements StopTheWorldInterceptor {

    private enum StopTheWorldState {
        GO, PAUSE, STOP
    }

    private final Object lock = new Object();
    /**
     * Starts as PAUSE, so no request proceeds until start() is called.
     */
    private StopTheWorldState stopTheWorldState = StopTheWorldState.PAUSE;

    @Override
    public void pause() {
        synchronized (lock) {
            stopTheWorldState = StopTheWorldState.PAUSE;
        }
    }

    @Override
    public void start() {
        synchronized (lock) {
            stopTheWorldState = StopTheWorldState.GO;
            lock.notifyAll();
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            stopTheWorldState = StopTheWorldState.STOP;
            lock.notifyAll();
        }
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        synchronized (lock) {
            // Hold requests while paused
            while(stopTheWorldState == StopTheWorldState.PAUSE) {
                safeWait();
            }

            if( stopTheWorldState == StopTheWorldState.STOP){
                // Built without calling the chain, so a stopped interceptor never sends the
                // request.
                return new Response.Builder()
                                   .protocol(Protocol.HTTP_1_1)
                                   .code(505)
                                   .message("Please try again later")
                                   .body(ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), "Unable to complete, Please try again"))
                                   .request(chain.request())
                                   .build();
            }
        }

        // Proceeds outside the lock, so requests in GO state run in parallel instead of one at a
        // time.
        return chain.proceed(chain.request());
    }


    /**
     * Must be called while holding lock; an interrupt becomes an unchecked IllegalStateException
     * that escapes intercept.
     */
    @VisibleForTesting void safeWait() {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            throw new IllegalStateException("Wait interrupted", e);
        }
    }
}
