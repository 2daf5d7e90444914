package com.belnodex.platform.cor.chain.xslt;

import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.cor.chain.ChainHandler;
import com.belnodex.platform.cor.chain.ChainMessage;
import com.belnodex.platform.cor.context.HandlerContext;
import com.belnodex.platform.exception.ConfigurationException;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.storage.CrashLogStorage;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The XSLT transformation step.
 */
public class XsltHandler extends ChainHandler<ChainMessage, ChainMessage> {
	/**
	 * The path to the downloaded stylesheet.
	 */
	private File stylesheet;

	/**
	 * The downloaded file to use for conversion.
	 */
	private File dataFile;

	/**
	 * Constructs <i>this</i> {@link XsltHandler} instance.
	 *
	 * @param stylesheeet The downlaoded stylesheet file.
	 * @param dataFile    The downloaded data file.
	 */
	public XsltHandler(File stylesheeet, File dataFile) {
		this.stylesheet = stylesheeet;
		this.dataFile = dataFile;
	}

	/**
	 * The entry point for the operation step.
	 *
	 * @param input   The input units.
	 * @param context The context object to allow notification of
	 *                the progress callbacks that may be registered.
	 */
	@Override
	public void handle(ChainMessage input, HandlerContext context) {
		try {
			// The message contributes only the target path; the data and stylesheet paths come
			// from the constructor.
			transform(
				dataFile.getAbsolutePath(),
				stylesheet.getAbsolutePath(),
				input.getCacheFile().getAbsolutePath()
			);
			// The chain continues only when transform returns normally; on a
			// ConfigurationException the error is reported and the rest of the chain is skipped.
			forward(input, context);
		} catch (ConfigurationException e) {
			context.getListener().onError(getName(), e.getMessage(), e);
		}
	}

	/**
	 * Transforms the downloaded {@link #stylesheet} and {@link #dataFile}
	 * files into a final output file.
	 *
	 * @param data       The path to the downloaded data file.
	 * @param stylesheet The path to the downloaded stylesheet file.
	 * @param target     The path at which to output the XSLT conversion.
	 * @throws ConfigurationException <i>may be thrown</i>.
	 */
	public void transform(String data, String stylesheet, String target)
		throws ConfigurationException {
		// 取xlst文件
		File xsltFile = new File(stylesheet);
		// xml文件
		File xmlFile = new File(data);

		// If either file is missing, nothing is written and no exception is thrown, so process
		// still forwards and the target file may be absent or stale.
		if (xsltFile.exists() && xmlFile.exists()) {
			StreamSource xstlSource = new StreamSource(xsltFile);
			StreamSource xmlSource = new StreamSource(xmlFile);

			_transform(xstlSource, xmlSource, target);
		} else {
			AppLog.logDebug("TAG_COR_PROCESSING", "XML DATA FILE AND XSLT DATA FILE ALREADY DOWNLOADED");
		}
	}

	private void _transform(StreamSource xslt, StreamSource xml, String target)
		throws ConfigurationException {

		TransformerFactory transformFactory = TransformerFactory.newInstance();
		// Resolves referenced documents against the staged template themes folder
		transformFactory.setURIResolver(new URIResolver() {
			@Override
			public Source resolve(String href, String base) throws TransformerException {
				AppLog.logDebug("TAG_COR_PROCESSING", "RESOLVING HREF: " + href + ", BASE: " + base);
				CrashLogStorage storage = new CrashLogStorage(BaseApplication.getInstance().getApplicationContext());
				File templateFolder = storage.getFolder(ConfigTypes.Folders.FolderName.FOLDER_STAGING_TEMPLATE);
				File themesFolder = new File(templateFolder, "themes");
				File resolved = new File(templateFolder, "themes/" + href);
				try {
					String themesPath = themesFolder.getCanonicalPath();
					String resolvedPath = resolved.getCanonicalPath();
					// The appended separator keeps a sibling folder such as "themes2" from passing
					// a plain prefix match. Canonical paths resolve ".." and links before the
					// comparison.
					if (!resolvedPath.startsWith(themesPath + File.separator)) {
						throw new TransformerException("HREF OUTSIDE THEMES FOLDER: " + href);
					}
				} catch (IOException e) {
					throw new TransformerException(e);
				}
				return new StreamSource(resolved);
			}
		});

		try {
			// The stream passed as xml is compiled as the stylesheet, and the one passed as xslt
			// is transformed as the document. The two values are swapped relative to their
			// parameter names, as PageChainBuilder.buildFileSource passes the page data as
			// stylesheet and the template as dataFile, so the template is the one compiled.
			Transformer trans = transformFactory.newTransformer(xml);
			trans.transform(xslt, new StreamResult(new File(target)));
		} catch (TransformerConfigurationException e) {
			throw new ConfigurationException(e);
		} catch (TransformerException e) {
			throw new ConfigurationException(e);
		}
	}
}
