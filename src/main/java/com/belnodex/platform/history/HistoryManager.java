/*
 * Keeps one process-wide stack of HistoryEntry objects for back navigation. push adds an entry one
 * level deeper than the top, pushCopyWithPageId repeats the top with another page, and pop,
 * discardTop and trimToRoot remove entries.
 */
package com.belnodex.platform.history;

import com.belnodex.platform.log.AppLog;

import java.util.Stack;

public class HistoryManager {

	private static HistoryManager instance;

	private static Object lock = new Object();

	private Stack<HistoryEntry> stack;

	private HistoryManager() {
		stack = new Stack<HistoryEntry>();
	}

	public static HistoryManager getInstance() {

		if (instance == null) {

			// Checked again inside the lock, so two threads that both pass the first test create
			// only one instance.
			synchronized (lock) {
				if (instance == null) {

					instance = new HistoryManager();
				}
			}
		}
		return instance;
	}

	public HistoryEntry getCurrent() {
		return hasEntries() ? stack.peek() : null;
	}

	public boolean hasEntries() {
		return stack.size() > 0;
	}

	/**
	 * Unlike pop, this throws EmptyStackException on an empty stack.
	 */
	public void discardTop() {
		stack.pop();
	}

	/**
	 * Does nothing on an empty stack; the copy keeps the top's depth, so both entries report the
	 * same depth.
	 */
	public void pushCopyWithPageId(String pageId) {

		if (hasEntries()) {

			HistoryEntry last = stack.peek();

			try {
				HistoryEntry copy = last.copy();
				copy.setPageId(pageId);
				stack.push(copy);
			} catch (CloneNotSupportedException e) {
				AppLog.logException("TAG_ERROR", e);
			}
		}
	}

	public HistoryEntry pop() {

		return stack.size() > 0 ? stack.pop() : null;
	}

	/**
	 * Returns the new entry's depth, for example 1 on an empty stack, or 4 when the top has depth
	 * 3.
	 */
	public int push(String groupId, String sectionId, String pageId, String title) {

		int position = 0;

		if (stack.size() > 0) {
			position = stack.peek().getDepth();
		}

		stack.push(new HistoryEntry(++position, groupId, sectionId, pageId, title));

		return position;
	}

	/**
	 * Pops everything but the bottom entry; an empty or single-entry stack is left as it is.
	 */
	public void trimToRoot() {

		int i = stack.size();

		while (i > 1) {
			stack.pop();
			i--;
		}
	}
}
