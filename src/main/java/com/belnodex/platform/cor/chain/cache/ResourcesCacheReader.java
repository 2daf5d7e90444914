/*
 * Looks up the stored resources ETag and Last-Modified values for one page, keyed by its group,
 * section and page ids, and forwards them in a fresh message to the next chain step. The incoming
 * message supplies only the url, and only when the lookup yields none.
 */
package com.belnodex.platform.cor.chain.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.db.providers.ProviderContracts;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;

/**
 * Provides access to the currently stored file information for
 * the given "structure" {@link PageDto} resources.
 */
public class ResourcesCacheReader extends ChainHandler<ChainMessage, ChainMessage> {

	private SectionDto section;

	private PageDto page;

	public ResourcesCacheReader(SectionDto section, PageDto page) {
		this.section = section;
		this.page = page;
	}


	@Override
	public void handle(ChainMessage input, HandlerContext context) {

		// Forwards a new message, so fields of input other than its url are dropped.
		ChainMessage next = queryInfo();
		// queryInfo sets no url, so the incoming url is copied across whenever the new options
		// hold none.
		if(next.getHeaders().getUrl() == null)
			next.getHeaders().setUrl(input.getHeaders().getUrl());
		forward(next, context);
	}


	public ChainMessage queryInfo() {
		RequestOptions oOptions = new RequestOptions();
		ChainMessage msg = new ChainMessage();
		msg.setHeaders(oOptions);


		ContentResolver resolver = BaseApplication.getInstance().getApplicationContext().getContentResolver();

		// A null projection returns every column, and values are then read by column name.
		String[] projection = null;
		String selection = "group_id = ? AND section_id = ? AND page_id = ?";


		String[] args = new String[3];
		args[0] = section.getGroupId();
		args[1] = section.getSectionId();
		args[2] = page.getPageId();

		Cursor pageData = resolver.query(ProviderContracts.PageInfoContract.CONTENT_URI, projection, selection, args, null);

		// With no matching row the etag and last-modified stay unset; with several matching rows,
		// only the first is read.
		if (pageData.moveToFirst()) {
			// get index in database row,then get ETag string
			String sETag = pageData.getString(pageData.getColumnIndex("resources_etag"));
			// get last modified
			String sLastModified = pageData.getString(pageData.getColumnIndex("resources_last_modified"));
			oOptions.setEtag(sETag);
			oOptions.setLastModified( sLastModified);
		}
		// The cursor is closed before returning, so it is released whether or not a row was found.
		pageData.close();
		return msg;
	}
}
