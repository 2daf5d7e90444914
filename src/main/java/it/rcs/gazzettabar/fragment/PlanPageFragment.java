/*
 * Displays one page of a plan as a PDF, downloading it into a cache folder on a background thread
 * when it is not yet on disk. onCreate reads the page, plan and page number from the arguments and
 * sets global PDF view settings. onActivityCreated then builds the target path and either starts
 * the download or calls loadPdf directly. When a download finishes, its thread messages a Handler,
 * which calls loadPdf on the thread that created the fragment. In cache-absent mode the downloaded
 * file goes through FileCipher.encryptFile and is decrypted into memory before opening.
 */
package it.rcs.gazzettabar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFReader;
import com.belnodex.platform.file.FileCipher;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.manager.LogWrapper;

import it.rcs.gazzettabar.GazzettaBarApplicationInstance;
import it.rcs.gazzettabar.model.PlanDto;
import it.rcs.gazzettabar.model.PlanPageDto;
import it.rcs.gazzettabar.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class PlanPageFragment extends AbstractPdfFragment {

    /**
     * A Handler built with no Looper binds to the thread that constructs the fragment, so loadPdf,
     * which touches views, runs there and not on the download thread. Any message triggers it; its
     * content is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadPdf();
        }
    };
    protected PlanPageDto planPage;
    protected PlanDto planDto;
    private int pageNumber;

    /**
     * All four values go into the arguments Bundle, and onCreate reads back the page, plan and
     * page number under the same keys. The page number is stored with putSerializable as a boxed
     * Integer, which getInt still returns.
     */
    public static AbstractPdfFragment newInstance(final PlanPageDto page, final String section,
                                                  int pageNumber, PlanDto planDto) {
        final Bundle args = new Bundle();
        args.putSerializable("planPage", page);
        args.putSerializable("FOLDER_NAME", section);
        args.putSerializable("PAGE_NUMBER", pageNumber);
        args.putSerializable("PLAN_DTO", planDto);

        final AbstractPdfFragment fragment = new PlanPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Color.parseColor throws IllegalArgumentException when the page color is not a form it
        // accepts, such as "#RRGGBB".
        container.setBackgroundColor(Color.parseColor(planPage.getColor()));

        final String url = planPage.getPdf().getUrl();

        // Only the last path segment is kept as the file name: a url ending in "/pages/p1.pdf"
        // gives "p1.pdf". String.split drops trailing empty strings, so a url ending in "/" yields
        // the segment before the slash.
        String[] namePdf = url.split("/");

        // Spaces in the plan version become underscores, so version "Spring 2" gives the folder
        // "Spring_2" under the cache directory, with a subfolder named by
        // FileUtils.currentDateString() below it.
        File folder = new File(configManager.getCacheDirectory(), planDto.getVersion().replace(" ", "_"));

        folder = new File(folder.getAbsolutePath(), FileUtils.currentDateString());
        // The download writes straight into this folder, so it has to exist first.
        folder.mkdirs();

        final File target = new File(folder, namePdf[namePdf.length - 1]);

        // In this mode the downloaded file is passed to FileCipher.encryptFile, and whether to
        // download is decided by a ".tmp" sibling of the target rather than by the target itself.
        if (configManager.isCacheAbsent()) {
            final File encryptedFile = new File(folder, namePdf[namePdf.length - 1] + ".tmp");

            if (!encryptedFile.exists()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            com.belnodex.platform.file2.FileUtils.downloadFile(url, target.getAbsolutePath());
                            FileCipher.encryptFile(target);

                            System.gc();

                            // Posting to the handler hands control back to the fragment's thread.
                            // An IOException skips this line, so loadPdf is not called from this
                            // download.
                            handler.sendMessage(handler.obtainMessage());

                        } catch (IOException e) {
                            logManager.logError("TAG_ERROR", e);
                        }
                    }
                });

                // Both download threads run at minimum priority and are started without being kept
                // or joined.
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            } else {
                loadPdf();
            }

        } else {

            // Without encryption, the target file itself marks the page as cached; if it exists,
            // the PDF is opened at once.
            if (!target.exists()) {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            com.belnodex.platform.file2.FileUtils.downloadFile(url, target.getAbsolutePath());

                            System.gc();

                            handler.sendMessage(handler.obtainMessage());

                        } catch (IOException e) {
                            logManager.logError("TAG_FRONT_END", e);
                        }
                    }
                });

                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();

            } else {
                loadPdf();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are static globals of the PDF library, so setting them here affects every reader
        // created afterwards, not only this fragment's.
        Global.def_view = 0;
        Global.render_mode = 0;
        Global.zoomLevel = 3f;

        // The managers are fetched here because onActivityCreated, which runs after onCreate, uses
        // configManager for the cache path and logManager in the download threads.
        configManager = (ConfigurationManager) GazzettaBarApplicationInstance.getInstance().getManagers().getManager("belnoDexPlatformConfigurationManager");
        logManager = (LogWrapper) GazzettaBarApplicationInstance.getInstance().getManagers().getManager("belnoDexPlatformLogManager");

        planDto = (PlanDto) getArguments().getSerializable("PLAN_DTO");

        pageNumber = getArguments().getInt("PAGE_NUMBER");

        planPage = (PlanPageDto) getArguments().getSerializable("planPage");
    }

    /**
     * Opens the file returned by getPageFile in a new PDFReader that is added to the container.
     * When the file is not there yet, it closes any open document and shows the progress bar
     * instead. A new reader is created and added on every successful call.
     */
    private void loadPdf() {
        final File file = getPageFile(planPage);
        if (file.exists()) {
            try {
                reader = new PDFReader(GazzettaBarApplicationInstance.getInstance(), null);

                // An existing document is reused after calling Close() on it, rather than being
                // replaced by a new one.
                if (document == null) {
                    document = new Document();
                } else {
                    document.Close();
                }
                // Must match the download branch. In cache-absent mode the file on disk went
                // through FileCipher.encryptFile, so it is decrypted into a byte array and opened
                // from memory. Otherwise it is opened by path with an empty password.
                if (configManager.isCacheAbsent()) {
                    final byte[] pdfData = FileCipher.decryptFile(file);
                    document.OpenMem(pdfData, "");
                } else {
                    document.Open(file.getAbsolutePath(), "");
                }
                reader.PDFOpen(document, false, null);

                container.addView(reader);
                progressBar.setVisibility(View.GONE);
            } catch (IOException e) {
                logManager.logError("logTagProduct", e);
            }

        } else {
            // A missing file leaves any earlier document closed and the progress bar visible until
            // a later loadPdf call finds the file.
            if (document != null) {
                document.Close();
            }

            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
