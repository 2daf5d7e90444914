package com.belnodex.platform.cor.chain;

import com.belnodex.platform.cor.context.HandlerContext;

/**
 * One link of a chain of responsibility: consumes an I and hands an O on to its successor.
 *
 * @param <I> The type for <i>this</i> link to consume.
 * @param <O> The type for <i>this</i> link to pass to the next one.
 */
public interface ChainNode<I, O> {

	/**
	 * The same context is given to each node of the run.
	 */
	void handle(I data, HandlerContext context);

	/**
	 * Receives the reports of the links of a chain run.
	 */
	interface ExecutionListener {
		void onProgress(String handlerName, Object message);

		void onComplete(String handlerName);

		void onError(String handlerName, String message, Exception error);

		/**
		 * Lets a link report a file that is already stored, by its path.
		 */
		void onFileAlreadyDownloaded(String handlerName, String filePath);
	}
}
