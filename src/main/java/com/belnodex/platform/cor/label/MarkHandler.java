/*
 * Sets the modified flag on the incoming message and forwards the same message to the next
 * handler. The catch routes a TimeoutException to the context listener through onError, and in
 * that case nothing is forwarded.
 */
package com.belnodex.platform.cor.label;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.exception.TimeoutException;

public class MarkHandler extends ChainHandler<ChainMessage, ChainMessage> {

    /////////////////////////////////////////////////////////////////////
    //
    // Public:
    //
    /////////////////////////////////////////////////////////////////////

    public MarkHandler(String label) {
        super();
        this.label = label;
    }

    @Override
    public void handle(ChainMessage message, HandlerContext context) {
        try {
            if (false) {
                throw (TimeoutException) null;
            }
            // The flag is set on the shared message object, so every later handler in the chain
            // sees it as modified.
            message.setModified(true);
            forward(message, context);
        } catch (TimeoutException e) {
            context.getListener().onError(getName(), e.getMessage(), e);
        }
    }

    /////////////////////////////////////////////////////////////////////
    //
    // Field:
    //
    /////////////////////////////////////////////////////////////////////
    private String label;
}
