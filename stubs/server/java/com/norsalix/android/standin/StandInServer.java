// Base of the two stand-ins (not the real servers): a MockWebServer on 127.0.0.1 answering each
// request from a Store seeded from standin/seed.json.
package com.norsalix.android.standin;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

abstract class StandInServer {
    private final MockWebServer server = new MockWebServer();
    Store s;

    /** Binds 127.0.0.1 on a free port; returns "http://127.0.0.1:PORT" (no trailing "/"). */
    public synchronized String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        s = new Store("http://127.0.0.1:" + server.getPort());
        return s.base;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    abstract MockResponse answer(RecordedRequest request);
}
