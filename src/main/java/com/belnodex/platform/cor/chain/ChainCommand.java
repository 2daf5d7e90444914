package com.belnodex.platform.cor.chain;

import com.belnodex.platform.cor.context.HandlerContext;

/**
 * Pairs a message with the first handler of its chain; execute runs the whole chain.
 */
public class ChainCommand<T> {
	private T message;
	private ChainLink<T, ?> head;

	public ChainCommand(T message, ChainLink<T, ?> head) {
		this.message = message;
		this.head = head;
	}

	public void execute(HandlerContext context) {
		head.handle(message, context);
	}
}
