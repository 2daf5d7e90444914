/*
 * Copies the message's current cache file to a fixed target file, then points the message at the
 * target and forwards it. A copy failure is reported to the context listener and the message is
 * not forwarded. The source file is left in place either way.
 */
package com.belnodex.platform.cor.file;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.exception.NetworkException;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;
import java.io.IOException;

public class CopyFileHandler extends ChainHandler<ChainMessage, ChainMessage> {

    /////////////////////////////////////////////////////////////////////
    //
    // Public:
    //
    /////////////////////////////////////////////////////////////////////

    public CopyFileHandler(File target) {
        super();
        // The same target is reused for every message this instance handles.
        this.target = target;
    }

    @Override
    public void handle(ChainMessage message, HandlerContext context) {
        try {
            copyFile(message.getCacheFile(), target);
            // The cache file is repointed only after the copy returns, so a failed copy never
            // leaves the message naming the target.
            message.setCacheFile(target);
            forward(message, context);
        } catch (NetworkException e) {
            context.getListener().onError(getName(), e.getMessage(), e);
        }
    }

    public void copyFile(File source, File target) throws NetworkException {
        try {
            FileUtils.copyFile(source, target);
        } catch (IOException e) {
            // IO failures surface as NetworkException so handle can route them to the listener.
            throw new NetworkException(e);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Field:
    //
    /////////////////////////////////////////////////////////////////////
    private File target;
}
