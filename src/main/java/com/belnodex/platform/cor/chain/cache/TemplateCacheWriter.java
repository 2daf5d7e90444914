package com.belnodex.platform.cor.chain.cache;

import android.content.ContentValues;
import android.net.Uri;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.db.providers.ProviderContracts;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

/**
 * Writes the tracking information for the incoming template
 * to the underlying table.
 */
public class TemplateCacheWriter extends ChainHandler<ChainMessage, ChainMessage> {
	/**
	 * The currently processing {@link SectionDto}.
	 */
	private SectionDto section;

	/**
	 * The currently processing {@link PageDto}.
	 */
	private PageDto page;

	/**
	 * Constructs <i>this</i> {@link TemplateCacheWriter} instance.
	 *  @param section The currently processing {@link SectionDto}.
	 * @param page    The currently processing {@link PageDto}.
	 */
	public TemplateCacheWriter(SectionDto section, PageDto page) {
		this.section = section;
		this.page = page;
	}

	/**
	 * The operation entry point for <i>this</i> processor instance.
	 *
	 * @param input   The incoming message value.
	 * @param context The context object allowing the communication with
	 *                anyone listening on operation progress.
	 */
	@Override
	public void handle(ChainMessage input, HandlerContext context) {
		// Write in the tracking information...
		store(input);
		forward(input, context);
	}

	/**
	 * Stores the tracking information of the incoming message.
	 */
	public void store(ChainMessage input) {
		// The update matches on the url taken from the message headers. If that differs from the
		// url that was inserted, no row matches and a duplicate row is inserted.
		int nRows = updateRow(input);
		if (nRows == 0) {
			// no record on local, insert new
			insertRow(input);

		}
	}

	private Uri insertRow(ChainMessage input) {

		String sETag = input.getHeaders().getEtag();
		String sLastModified = input.getHeaders().getLastModified();
		String httpPath = input.getHeaders().getUrl();

		ContentValues values = new ContentValues();

		values.put("etag", sETag);
		values.put("last_modified", sLastModified);
		values.put("local_path", page.getTemplate().getPath());
		// The message url is stored as is, while the reader looks rows up by a
		// folder-plus-filename path; the two keys must match for the reader to find the row.
		values.put("url", httpPath);

		return BaseApplication.getInstance().getApplicationContext().getContentResolver().
			insert(ProviderContracts.ResourceInfoContract.CONTENT_URI, values);
	}

	private int updateRow(ChainMessage input) {
		String sETag = input.getHeaders().getEtag();
		String sLastModified = input.getHeaders().getLastModified();
		String httpPath = input.getHeaders().getUrl();

		ContentValues values = new ContentValues();

		values.put("etag", sETag);
		values.put("last_modified", sLastModified);


		String selectionClause = "local_path = ? AND url = ? ";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = page.getTemplate().getPath();
		selectionArgs[1] = httpPath;


		return BaseApplication.getInstance().getApplicationContext().getContentResolver().update(
			ProviderContracts.ResourceInfoContract.CONTENT_URI,
			values,
			selectionClause,
			selectionArgs
		);
	}
}
