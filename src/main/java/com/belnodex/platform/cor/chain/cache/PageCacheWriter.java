package com.belnodex.platform.cor.chain.cache;

import android.content.ContentValues;
import android.net.Uri;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.db.providers.ProviderContracts;
import com.belnodex.platform.history.HistoryEntry;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

/**
 * Stores the fetch information for the given "structure"
 * {@link PageDto} instance.
 */
public class PageCacheWriter extends ChainHandler<ChainMessage, ChainMessage> {
	/**
	 * The currently processing {@link SectionDto}.
	 */
	private SectionDto section;

	/**
	 * The currently processing {@link PageDto}.
	 */
	private PageDto page;

	/**
	 * The historical location for the previous page from which this
	 * page was fetched.
	 */
	private HistoryEntry parent;

	/**
	 * Constructs <i>this</i> {@link PageCacheWriter} instance.
	 *
	 * @param section The currently processing {@link SectionDto}.
	 * @param page    The currently processing {@link PageDto}.
	 * @param parent  The optional {@link HistoryEntry} instance which represents
	 *                the last fetched page.
	 */
	public PageCacheWriter(SectionDto section, PageDto page, HistoryEntry parent) {
		this.section = section;
		this.page = page;
		this.parent = parent;
	}

	@Override
	public void handle(ChainMessage input, HandlerContext context) {
		// Write in the tracking information...
		store(input);
		forward(input, context);
	}

	/**
	 * Commits the HTTP header content to the tracking database.
	 *
	 * @param input The written {@link ChainMessage} instance.
	 */
	public void store(ChainMessage input) {
		// First, attempt to update the row in the database...
		int nRows = updateRow(input);
		// Update-then-insert is not atomic; two concurrent writers for the same page could both
		// insert.
		if (nRows == 0) {
			// Nothing was updated, so create the row...
			insertRow(input);

		}
	}

	private Uri insertRow(ChainMessage input) {
		// get new etag string and view as cache ETag
		String sETag = input.getHeaders().getEtag();
		// get last modified and view as cache last modified
		String sLastModified = input.getHeaders().getLastModified();
		// get http path
		String httpPath = input.getHeaders().getUrl();

		ContentValues values = new ContentValues();

		// Inserts write content_* columns; only a later update of an existing row writes new etag
		// and last-modified values.
		values.put("content_etag", sETag);
		values.put("content_last_modified", sLastModified);
		values.put("content_url", httpPath);

		values.put("page_id", page.getPageId());
		values.put("group_id", section.getGroupId());
		values.put("section_id", section.getSectionId());

		// The parent columns are left unset when there is no parent entry.
		if (parent != null) {
			values.put("parent_group_id", parent.getGroupId());
			values.put("parent_section_id", parent.getSectionId());
			values.put("parent_page_id", parent.getPageId());
		}

		return BaseApplication.getInstance().getApplicationContext().getContentResolver().
			insert(ProviderContracts.PageInfoContract.CONTENT_URI, values);
	}

	/**
	 * Matches the row on group, section and page id; content_url is neither matched nor changed on
	 * update.
	 */
	private int updateRow(ChainMessage input) {
		String sETag = input.getHeaders().getEtag();
		String sLastModified = input.getHeaders().getLastModified();


		ContentValues values = new ContentValues();

		values.put("content_etag", sETag);
		values.put("content_last_modified", sLastModified);

		String selectionClause = "group_id = ? AND section_id = ? AND page_id = ?";
		String[] selectionArgs = new String[3];
		selectionArgs[0] = section.getGroupId();
		selectionArgs[1] = section.getSectionId();
		selectionArgs[2] = page.getPageId();

		return BaseApplication.getInstance().getApplicationContext().getContentResolver().update(
			ProviderContracts.PageInfoContract.CONTENT_URI,
			values,
			selectionClause,
			selectionArgs
		);
	}
}
