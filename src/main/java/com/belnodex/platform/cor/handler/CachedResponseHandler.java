/*
 * Ends a download chain: a 304 status is reported to the context listener as an already-downloaded
 * file and goes no further, while any other status is forwarded on.
 */
package com.belnodex.platform.cor.handler;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;

import org.apache.http.HttpStatus;

public class CachedResponseHandler extends ChainHandler<ChainMessage, ChainMessage> {

    @Override
    public void handle(ChainMessage data, HandlerContext context) {
        handleResponse(data, context);
    }

    public void handleResponse(ChainMessage message, HandlerContext context) {
        // 304: the file has not changed since it was last downloaded
        if (message.getHeaders().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
            // Reports this handler's name and the request URL taken from the message headers.
            context.getListener().onFileAlreadyDownloaded(this.getName(), message.getHeaders().getUrl());
        }else {
            this.forward(message, context);
        }
    }
}
