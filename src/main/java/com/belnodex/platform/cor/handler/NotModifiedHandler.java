package com.belnodex.platform.cor.handler;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;

import org.apache.http.HttpStatus;

/**
 * Chain handler for responses of conditional download requests.
 * If the response status code is 304 (Not Modified), the file is reported to be already downloaded;
 * otherwise the message is forwarded along the chain.
 *
 */
public class NotModifiedHandler extends ChainHandler<ChainMessage, ChainMessage> {

    @Override
    public void handle(ChainMessage data, HandlerContext context) {
        handleResponse(data, context);
    }

    /**
     * Identical in effect to CachedResponseHandler: a 304 status ends the chain with an
     * already-downloaded report, anything else moves on.
     */
    public void handleResponse(ChainMessage message, HandlerContext context) {
        // The status code is read from the headers' status code field.
        if (message.getHeaders().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
            context.getListener().onFileAlreadyDownloaded(this.getName(), message.getHeaders().getUrl());
        }else {
            this.forward(message, context);
        }
    }
}
