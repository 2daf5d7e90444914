/*
 * Copies the message's cache file recursively to a fixed target, removes the source, then points
 * the message at the target and forwards it. If the copy fails, the error goes to the context
 * listener, the source is kept and nothing is forwarded.
 */
package com.belnodex.platform.cor.file;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.exception.ParseException;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;
import java.io.IOException;

public class ReplaceFileHandler extends ChainHandler<ChainMessage, ChainMessage> {

    /////////////////////////////////////////////////////////////////////
    //
    // Public:
    //
    /////////////////////////////////////////////////////////////////////

    public ReplaceFileHandler(File target) {
        super();
        this.target = target;
    }

    @Override
    public void handle(ChainMessage message, HandlerContext context) {
        try {
            moveFile(message.getCacheFile(), target);
            // The source is removed only after the copy succeeds, and while the message still
            // names it. After setCacheFile below, the old path is no longer reachable from the
            // message.
            deleteFile(message.getCacheFile());
            message.setCacheFile(target);
            forward(message, context);
        } catch (ParseException e) {
            context.getListener().onError(getName(), e.getMessage(), e);
        }
    }

    public void moveFile(File source, File target) throws ParseException {
        try {
            FileUtils.copyRecursively(source, target);
        } catch (IOException e) {
            // Copy IO failures are wrapped as ParseException, the only type handle catches.
            throw new ParseException(e);
        }

    }

    /////////////////////////////////////////////////////////////////////
    //
    // Private:
    //
    /////////////////////////////////////////////////////////////////////
    private void deleteFile(File file) {
        // This method declares no checked exception, so no failure here reaches the listener
        // through the ParseException path in handle.
        FileUtils.deleteOrClear(file,false);
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Field:
    //
    /////////////////////////////////////////////////////////////////////
    private File target;
}
