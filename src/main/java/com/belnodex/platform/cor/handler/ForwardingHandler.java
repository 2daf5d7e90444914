package com.belnodex.platform.cor.handler;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainNode;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;

/**
 * A chain of responsibility handler that forwards a modified message along the chain
 * and hands any other message to a separately set ChainHandler.
 *
 */
public class ForwardingHandler extends ChainHandler<ChainMessage, ChainMessage> {


    private ChainHandler<ChainMessage, ChainMessage> alternate;

    @Override
    public void handle(ChainMessage data, HandlerContext context) {
        handleOrForward(data, context);
    }

    /**
     * Modified messages continue down the normal chain; unmodified ones go to the alternate
     * handler.
     */
    public void handleOrForward(final ChainMessage message, HandlerContext context) {
        if (message.getModified()) {
            this.forward(message, context);
        }else {
            // Throws NullPointerException if no alternate handler was set before an unmodified
            // message arrives.
            alternate.handle(message, context);
        }
    }

    /**
     * Stores only the alternate handler and leaves the normal next handler untouched.
     */
    public void setNext(final ChainHandler<ChainMessage, ChainMessage> next) {
        this.alternate = next;
    }

    /**
     * Sets the next link of the modified path.
     */
    public void setForwardTarget(final ChainNode<ChainMessage, ?> target) {
        super.setNext(target);
    }
}
