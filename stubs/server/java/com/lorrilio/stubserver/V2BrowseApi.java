/*
 * Stand-in: part of the replacement API server (see ReplacementServer).
 */
package com.lorrilio.stubserver;

import java.io.IOException;

class V2BrowseApi implements ReplacementServer.Api {
    private final ReplacementServer server;

    V2BrowseApi(ReplacementServer server) {
        this.server = server;
    }

    @Override
    public synchronized boolean handle(ReplacementServer.Request request) throws IOException {
        return false;
    }
}
