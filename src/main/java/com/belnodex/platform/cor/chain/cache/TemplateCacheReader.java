package com.belnodex.platform.cor.chain.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.db.providers.ProviderContracts;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.net.request2.BaseRequest.RequestOptions;
import com.belnodex.platform.file2.FileUtils;

/**
 * Provides for the reading of the stored tracking
 * information for a template.
 *
 */
public class TemplateCacheReader extends ChainHandler<ChainMessage, ChainMessage> {
	/**
	 * The currently processing {@link PageDto}.
	 */
	private PageDto page;

	/**
	 * Constructs <i>this</i> {@link TemplateCacheReader} instance.
	 *
	 * @param page The currently processing {@link PageDto}.
	 */
	public TemplateCacheReader(PageDto page) {
		this.page = page;
	}

	/**
	 * The operation entry point for <i>this</i> processor in the chain.
	 *
	 * @param input   The incoming units.
	 * @param context The context object allowing communication with any
	 *                listener of the operation.
	 */
	@Override
	public void handle(ChainMessage input, HandlerContext context) {
		ChainMessage msg = queryInfo();
		if (msg.getHeaders().getUrl() == null)
			msg.getHeaders().setUrl(input.getHeaders().getUrl());
		forward(msg, context);
	}

	/**
	 * Reads the tracking state information for the template from
	 * the database.
	 */
	public ChainMessage queryInfo() {
		RequestOptions oOptions = new RequestOptions();
		ChainMessage msg = new ChainMessage();
		msg.setHeaders(oOptions);


		ContentResolver resolver = BaseApplication.getInstance().getApplicationContext().getContentResolver();

		DocumentStore oDocs = DocumentStore.getInstance();
		String sTemplatesFolder = oDocs.getTranslation("templatesFolder");


		// The url key is the translated templates folder followed by the template file name, e.g.
		// folder "t/" and path "a/b.xsl" give "t/b.xsl", assuming the flag asks for the extension
		// to be kept.
		String path = sTemplatesFolder + FileUtils.getFileName(page.getTemplate().getPath(), true);


		String selection = "local_path = ? AND url = ? ";

		String[] args = new String[2];
		// local_path holds the raw template path, matching what TemplateCacheWriter stores.
		args[0] = page.getTemplate().getPath();
		args[1] = path;

		Cursor pageData = resolver.query(ProviderContracts.ResourceInfoContract.CONTENT_URI, null, selection, args, null);

		// With no row the etag and last-modified stay unset, so the template is fetched without
		// conditional values.
		if (pageData.moveToFirst()) {
			// get index in database row,then get ETag string
			String sETag = pageData.getString(pageData.getColumnIndex("etag"));
			// get last modified
			String sLastModified = pageData.getString(pageData.getColumnIndex("last_modified"));
			oOptions.setEtag(sETag);
			oOptions.setLastModified( sLastModified);
		}
		pageData.close();

		return msg;
	}


}
