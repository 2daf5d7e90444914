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
 * the given "structure" {@link PageDto} instance.
 */
public class PageCacheReader extends ChainHandler<ChainMessage, ChainMessage> {
	/**
	 * The currently processing {@link SectionDto}.
	 */
	private SectionDto section;

	/**
	 * The currently processing {@link PageDto}.
	 */
	private PageDto page;

	/**
	 * Constructs <i>this</i> {@link PageCacheReader} instance.
	 *
	 * @param section The currently processing {@link SectionDto}.
	 * @param page    The currently processing {@link PageDto}.
	 */
	public PageCacheReader(SectionDto section, PageDto page) {
		// Both must be non-null; queryInfo reads their ids without a check.
		this.section = section;
		this.page = page;
	}

	/**
	 * The entry point for the operation in <i>this</i> step.
	 *
	 * @param input   The {@link ChainMessage} fetched from the prerequisite
	 *                step in the chain.
	 * @param context The {@link HandlerContext} allowing for communication
	 *                of progress to the caller and whether it should continue.
	 */
	@Override
	public void handle(ChainMessage input, HandlerContext context) {

		// Query the page tracking DB for the last fetch information...
		ChainMessage msg = queryInfo();
		// The row's content_url takes precedence; the incoming message's value is used only when
		// no row exists or the stored url is null.
		if (msg.getHeaders().getUrl() == null)
			msg.getHeaders().setUrl(input.getHeaders().getUrl());

		// Forwards the freshly built message rather than input, so the cache file and modified
		// flag of input are not passed on.
		forward(msg, context);
	}

	/**
	 * Queries the page tracking DB for the last fetch information.
	 *
	 * @return The {@link ChainMessage} instance containing the
	 * historical information about the page.
	 */
	public ChainMessage queryInfo() {
		RequestOptions oOptions = new RequestOptions();
		ChainMessage msg = new ChainMessage();
		msg.setHeaders(oOptions);


		ContentResolver resolver = BaseApplication.getInstance().getApplicationContext().getContentResolver();
		// 根据组号，栏目号，页号查询
		String[] projection = null;
		String selection = "group_id = ? AND section_id = ? AND page_id = ?";
		String[] args = new String[3];
		args[0] = section.getGroupId();
		args[1] = section.getSectionId();
		args[2] = page.getPageId();

		// 根据URI去查询数据库中数据，执行数据库query方法，返回cursor
		Cursor pageData = resolver.query(ProviderContracts.PageInfoContract.CONTENT_URI, projection, selection, args, null);

		// 如果有数据，则当前cursor指向第一行数据下标
		if (pageData.moveToFirst()) {
			// get index in database row,then get ETag string
			String sETag = pageData.getString(pageData.getColumnIndex("content_etag"));
			// get last modified
			String sLastModified = pageData.getString(pageData.getColumnIndex("content_last_modified"));

			String httpPath = pageData.getString(pageData.getColumnIndex("content_url"));
			oOptions.setUrl( httpPath);


			oOptions.setEtag(sETag);
			oOptions.setLastModified( sLastModified);
		}
		// Closed on both paths, but an exception thrown while reading the row would skip this
		// close.
		pageData.close();
		return msg;
	}
}
