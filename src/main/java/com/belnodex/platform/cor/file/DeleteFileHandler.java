/*
 * Deletes the message's cache file with FileUtils.deleteRecursively and forwards the same message
 * unchanged, so its cache file still names the deleted path.
 */
package com.belnodex.platform.cor.file;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.file2.FileUtils;

import java.io.File;

public class DeleteFileHandler extends ChainHandler<ChainMessage, ChainMessage> {

    @Override
    public void handle(ChainMessage message, HandlerContext context) {
        deleteFile(message.getCacheFile());
        forward(message, context);
    }

    public void deleteFile(File file) {
        FileUtils.deleteRecursively(file);
    }

}
