package com.belnodex.platform.cor.chain;

import com.belnodex.platform.cor.context.HandlerContext;

/**
 * Pairs a message with the first handler of its chain; execute runs the whole chain.
 */
public class ChainLink<T> {
	private T message;
	private ChainNode<T, ?> head;

	public ChainLink(T message, ChainNode<T, ?> head) {
		this.message = message;
		this.head = head;
	}

	public void execute(HandlerContext context) {
		// Only the head is called. Whether later nodes run is up to each node.
		head.handle(message, context);
	}
}
