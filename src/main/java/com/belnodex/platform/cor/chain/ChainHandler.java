package com.belnodex.platform.cor.chain;

import com.belnodex.platform.cor.context.HandlerContext;

/**
 * Base implementation of {@link ChainLink} which can provide a reference
 * to the next {@link ChainLink} within the chain.
 *
 * @param <I> The type for <i>this</i> {@link ChainLink} instance to consume.
 * @param <O> The type for <i>this</i> {@link ChainLink} instance to
 *            pass to the next {@link ChainLink}.
 */
public abstract class ChainHandler<I, O> implements ChainLink<I, O> {
	/**
	 * The next {@link ChainLink} in the chain.
	 */
	private ChainLink<O, ?> next;

	/**
	 * The name for <i>this</i> {@link ChainLink} instance.
	 */
	protected String name = getClass().getName();

	/**
	 * Passes the given <i>data</i> to the next {@link ChainLink}.
	 *
	 * @param data    The input for the next {@link ChainLink} instance.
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
	 * Attaches <i>this</i> {@link ChainLink} to the next
	 * {@link ChainLink} instance.
	 *
	 * @param next The next {@link ChainLink} instance to receive the output of <i>this</i>.
	 */
	public void setNext(ChainLink<O, ?> next) {
		// Replaces any earlier link; only one successor is kept, so a chain cannot branch.
		this.next = next;
	}

	/**
	 * Provides the identifier for <i>this</i> {@link ChainLink} instance.
	 *
	 * @return The identifier string for <i>this</i> {@link ChainLink} instance.
	 */
	public String getName() {
		return name;
	}

}
