/*
 * Extracts the message's cache file as an archive into the target path with FileUtils.unzip,
 * optionally deletes the archive, then points the message at the target and forwards it. Any
 * extraction failure is wrapped as AuthException and reported to the context listener. It stops
 * the run before deletion or forwarding.
 */
package com.belnodex.platform.cor.transfer;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.exception.AuthException;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MoveFileHandler extends ChainHandler<ChainMessage, ChainMessage> {

    /////////////////////////////////////////////////////////////////////
    //
    // Public:
    //
    /////////////////////////////////////////////////////////////////////

    public MoveFileHandler(File target, boolean deleteSource) {
        super();
        this.target = target;
        this.deleteSource = deleteSource;
    }

    @Override
    public void handle(ChainMessage message, HandlerContext context) {
        try {
            copyFile(message.getCacheFile().getAbsolutePath(), target.getAbsolutePath());
            // The source is deleted only after extraction succeeds, so a failed extraction keeps
            // the original file.
            if(deleteSource) {
                FileUtils.deleteRecursively(message.getCacheFile());
            }
            // From here the message names the extraction target rather than the archive, whether
            // or not the archive was deleted.
            message.setCacheFile(target);
            forward(message, context);
        } catch (AuthException e) {
            context.getListener().onError(getName(),e.getMessage(),e);
        }
    }

    public void copyFile(String source, String target) throws AuthException {
        try {
            FileUtils.unzip(new File(source), target);
        } catch (FileNotFoundException e) {
            // Both failure kinds are wrapped as AuthException, the only type handle catches.
            throw new AuthException(e);
        } catch (IOException e) {
            throw new AuthException(e);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Field:
    //
    /////////////////////////////////////////////////////////////////////
    private boolean deleteSource;
    private File target;

}
