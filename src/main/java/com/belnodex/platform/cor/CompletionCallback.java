package com.belnodex.platform.cor;

import com.belnodex.platform.cor.processing.ProcessingContext;

/**
 * Told once every task of a round prepared by TaskExecutor.prepareBarrier has reported.
 */
public interface CompletionCallback {
    /**
     * Called once for each round, after its last task has reported.
     */
    void onComplete(ProcessingContext context);
}
