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
 * Stores the resource fetch headers in the same page table that PageCacheWriter uses, keyed by
 * group, section and page id.
 */
public class ResourcesCacheWriter extends ChainHandler<ChainMessage, ChainMessage> {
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
	 * Constructs <i>this</i> {@link ResourcesCacheWriter} instance.
	 *
	 * @param section The currently processing {@link SectionDto}.
	 * @param page    The currently processing {@link PageDto}.
	 * @param parent  The optional {@link HistoryEntry} instance which represents
	 *                the last fetched page.
	 */
	public ResourcesCacheWriter(SectionDto section, PageDto page, HistoryEntry parent) {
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


	public void store(ChainMessage input) {
		// First, attempt to update the row in the database...
		int nRows = updateRow(input);
		// With no row for the page yet, one is inserted holding the resources_* values.
		if (nRows == 0) {
			// 加一条resources组资源
			insertRow(input);
		}
	}

	private Uri insertRow(ChainMessage input) {
		String sETag = input.getHeaders().getEtag();
		String sLastModified = input.getHeaders().getLastModified();
		String httpPath = input.getHeaders().getUrl();

		ContentValues values = new ContentValues();

		values.put("resources_etag", sETag);
		values.put("resources_last_modified", sLastModified);
		values.put("resources_url", httpPath);

		values.put("page_id", page.getPageId());
		values.put("group_id", section.getGroupId());
		values.put("section_id", section.getSectionId());

		if (parent != null) {
			values.put("parent_group_id", parent.getGroupId());
			values.put("parent_section_id", parent.getSectionId());
			values.put("parent_page_id", parent.getPageId());
		}

		return BaseApplication.getInstance().getApplicationContext().getContentResolver().
			insert(ProviderContracts.PageInfoContract.CONTENT_URI, values);
	}

	private int updateRow(ChainMessage input) {
		String sETag = input.getHeaders().getEtag();
		String sLastModified = input.getHeaders().getLastModified();

		ContentValues values = new ContentValues();

		// Only the resources columns are set; content_* columns are left unchanged.
		values.put("resources_etag", sETag);
		values.put("resources_last_modified", sLastModified);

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
