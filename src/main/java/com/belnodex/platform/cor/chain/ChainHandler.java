package com.belnodex.platform.cor.chain;

import com.belnodex.platform.cor.context.HandlerContext;

/**
 * Base implementation of {@link ChainNode} which can provide a reference
 * to the next {@link ChainNode} within the chain.
 *
 * @param <I> The type for <i>this</i> {@link ChainNode} instance to consume.
 * @param <O> The type for <i>this</i> {@link ChainNode} instance to
 *            pass to the next {@link ChainNode}.
 */
public abstract class ChainHandler<I, O> implements ChainNode<I, O> {
	/**
	 * The next {@link ChainNode} in the chain.
	 */
	private ChainNode<O, ?> next;

	/**
	 * The name for <i>this</i> {@link ChainNode} instance.
	 */
	protected String name = getClass().getName();

	/**
	 * Passes the given <i>data</i> to the next {@link ChainNode}.
	 *
	 * @param data    The input for the next {@link ChainNode} instance.
	 * @param context The {@link HandlerContext} instance that allows
	 *                the chain to notify the caller of progress.
	 */
	public void forward(O data, HandlerContext context) {

		// Check if there is anything else in the chain...
		if (next != null) {
			// Notify the listener of the current position in the chain
			context.getListener().onProgress(getName(), data);
			// Each link runs the next one synchronously inside this call, so the whole remaining
			// chain finishes before forward returns.
			next.handle(data, context);
		} else {
			// Only the last link in the chain reports completion; a link that never calls forward
			// produces neither onProgress nor onComplete.
			context.getListener().onComplete(getName());
		}
	}

	/**
	 * Attaches <i>this</i> {@link ChainNode} to the next
	 * {@link ChainNode} instance.
	 *
	 * @param next The next {@link ChainNode} instance to receive the output of <i>this</i>.
	 */
	public void setNext(ChainNode<O, ?> next) {
		// Replaces any earlier link; only one successor is kept, so a chain cannot branch.
		this.next = next;
	}

	/**
	 * Provides the identifier for <i>this</i> {@link ChainNode} instance.
	 *
	 * @return The identifier string for <i>this</i> {@link ChainNode} instance.
	 */
	public String getName() {
		return name;
	}

}
