/*
 * Writes the body bytes from the message's header options to a fixed target file, then points the
 * message's cache file at that target and forwards it. An IO failure during the write is wrapped
 * as DownloadException and reported to the context listener, and the run stops at this handler.
 */
package com.belnodex.platform.cor.file;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.exception.DownloadException;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;
import java.io.IOException;

public class WriteBytesHandler extends ChainHandler<ChainMessage, ChainMessage> {

    /////////////////////////////////////////////////////////////////////
    //
    // Public:
    //
    /////////////////////////////////////////////////////////////////////

    public WriteBytesHandler(File target) {
        super();
        this.target = target;
    }

    @Override
    public void handle(ChainMessage message, HandlerContext context) {
        try {
            // The bytes come from the headers, so an earlier handler must have set headers
            // carrying a body.
            writeBytes(message.getHeaders().getBody(), target);
            message.setCacheFile(target);
            forward(message, context);
        } catch (DownloadException e) {
            context.getListener().onError(getName(), e.getMessage(), e);
        }
    }

    public void writeBytes(byte[] bytes, File target) throws DownloadException {
        try {
            FileUtils.writeBytes(bytes ,target);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Field:
    //
    /////////////////////////////////////////////////////////////////////
    private File target;
}
