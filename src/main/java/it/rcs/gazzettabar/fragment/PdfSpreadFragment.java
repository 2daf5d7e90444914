/*
 * Shows one spread of an edition, two consecutive pages side by side, as a single PDF document.
 * onCreate reads the edition, spread number and plan, and sets the PDF library's global view
 * options. onActivityCreated works out the two page files and either shows them at once or starts
 * a low-priority download thread for each missing one. Each finished download posts a message to
 * the handler created with the fragment, which calls showSpread, and that opens the reader once
 * both files exist.
 */
package it.rcs.gazzettabar.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.radaee.pdf.Global;
import com.radaee.reader.PDFReader;

import com.belnodex.platform.file.FileCipher;
import com.belnodex.platform.file2.FileUtils;
import it.rcs.gazzettabar.GazzettaBarApplicationInstance;
import it.rcs.gazzettabar.model.PlanDto;
import it.rcs.gazzettabar.model.PlanEditionDto;
import it.rcs.gazzettabar.model.PlanPageDto;

import java.io.File;
import java.io.IOException;

public class PdfSpreadFragment extends AbstractPdfFragment {
    private PlanEditionDto edition;
    /**
     * Zero-based spread index: spread n covers page indices 2n and 2n+1.
     */
    private int pageNumber;
    protected PlanDto plan;
    /**
     * Any message triggers showSpread regardless of its content, so each download thread sends one
     * empty message when it finishes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showSpread();
        }
    };

    /**
     * Packs the arguments under the keys that onCreate here and AbstractPdfFragment.onCreate read
     * back.
     */
    public static AbstractPdfFragment newInstance(PlanEditionDto edition, String folderName, int pageNumber, PlanDto plan) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("planEditions", edition);
        bundle.putSerializable("FOLDER_NAME", folderName);
        bundle.putSerializable("PAGE_NUMBER", pageNumber);
        bundle.putSerializable("PLAN_DTO", plan);

        AbstractPdfFragment fragment = new PdfSpreadFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /** left page URL**/
        int leftPageIndex = pageNumber * 2;
        // Spread 3, for example, starts at page index 6.
        final String leftPageUrl = edition.getPages().get(leftPageIndex).getPdf().getUrl();
		String[] pdfUrlFragmentsLeft = leftPageUrl.split("/");

        // The cache folder is the plan version with spaces replaced by underscores, then a
        // subfolder named after the current date; the file keeps the last URL segment as its name.
        File parentDirectory = new File(configManager.getCacheDirectory(), plan.getVersion().replace(" ", "_"));
		File rootDir = new File(parentDirectory.getAbsolutePath(), it.rcs.gazzettabar.util.FileUtils.currentDateString());
		final File leftPageFile = new File(rootDir, pdfUrlFragmentsLeft[pdfUrlFragmentsLeft.length - 1]);

        /** right page URL: the last spread of an odd page count has none, only its left page**/
		int rightPageIndex = pageNumber * 2 + 1;
		final boolean hasRightPage = rightPageIndex < edition.getPages().size();
		// Without a right page, the left page's URL stands in: with 7 pages, spread 3 has right
		// index 7, which is not below 7, so index 6 is used and both files name the same page.
		final String rightPageUrl = edition.getPages().get(hasRightPage ? rightPageIndex : leftPageIndex).getPdf().getUrl();
		String[] pdfUrlFragmentsRight = rightPageUrl.split("/");

		parentDirectory = new File(configManager.getCacheDirectory(), plan.getVersion().replace(" ", "_"));
		rootDir = new File(parentDirectory.getAbsolutePath(), it.rcs.gazzettabar.util.FileUtils.currentDateString());
		final File rightPageFile = new File(rootDir, pdfUrlFragmentsRight[pdfUrlFragmentsRight.length - 1]);
		// The downloads write straight into this folder, so it has to exist first.
		rootDir.mkdirs();

        // With no cache, each download is passed to FileCipher.encryptFile after it is written;
        // otherwise the file is kept as downloaded.
        if(configManager.isCacheAbsent()) {
            final File leftPageTempFile = new File(leftPageFile,pdfUrlFragmentsLeft[pdfUrlFragmentsLeft.length - 1] + ".tmp");
            final File rightPageTempFile = new File(leftPageFile,pdfUrlFragmentsRight[pdfUrlFragmentsRight.length - 1] + ".tmp");
            // When both files are already present, the spread is shown at once and no thread
            // starts.
            if(leftPageTempFile.exists() && rightPageTempFile.exists()) {
                showSpread();
            } else {
                if(!leftPageTempFile.exists()) {
                    // The download blocks, so it runs on its own thread; an IOException is only
                    // logged, so no message is sent and the spread stays unshown.
                    Thread leftPageDownloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileUtils.downloadFile(leftPageUrl, leftPageFile.getAbsolutePath());
                                FileCipher.encryptFile(leftPageFile);
                                System.gc();
                                // Posted only after both the download and the encryption have
                                // returned.
                                handler.sendMessage(handler.obtainMessage());
                            } catch (IOException io) {
                                logManager.logError("TAG_ERROR", io);
                            }
                        }
                    });
                    leftPageDownloadThread.setPriority(Thread.MIN_PRIORITY);
                    leftPageDownloadThread.start();
                }

                // Skipped for a last spread with no right page, since the left thread already
                // fetches the one file needed.
                if(hasRightPage && !rightPageTempFile.exists()) {
                    Thread rightPageDownloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileUtils.downloadFile(rightPageUrl, rightPageFile.getAbsolutePath());
                                FileCipher.encryptFile(rightPageFile);
                                System.gc();
                                handler.sendMessage(handler.obtainMessage());
                            } catch (IOException io) {
                                logManager.logError("TAG_ERROR", io);
                            }
                        }
                    });
                    rightPageDownloadThread.setPriority(Thread.MIN_PRIORITY);
                    rightPageDownloadThread.start();
                }
            }
        } else {
            if(leftPageFile.exists() && rightPageFile.exists()) {
                showSpread();
            } else {
                // Each missing file gets its own thread, so the two pages download in parallel and
                // each posts its own message.
                if(!leftPageFile.exists()) {
                    Thread leftPageDownloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileUtils.downloadFile(leftPageUrl, leftPageFile.getAbsolutePath());
                                System.gc();
                                handler.sendMessage(handler.obtainMessage());
                            } catch (IOException e) {
                                logManager.logError("TAG_FRONT_END",e);
                            }
                        }
                    });
                    leftPageDownloadThread.setPriority(Thread.MIN_PRIORITY);
                    leftPageDownloadThread.start();
                }

                // Skipped for a last spread with no right page; in that case both file variables
                // name the left file.
                if(hasRightPage && !rightPageFile.exists()) {
					Thread rightPageDownloadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
								FileUtils.downloadFile(rightPageUrl, rightPageFile.getAbsolutePath());
                                System.gc();
                                handler.sendMessage(handler.obtainMessage());
                            } catch (IOException e) {
                                logManager.logError("TAG_FRONT_END", e);
                            }
                        }
                    });
					rightPageDownloadThread.setPriority(Thread.MIN_PRIORITY);
					rightPageDownloadThread.start();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are static fields of the PDF library's Global class, so the values stay set for
        // fragments created later; StaticPdfFragment assigns its own def_view in its onCreate.
        Global.def_view = 6;
        Global.render_mode = 0;
        Global.zoomLevel = 5.0f;

        edition = (PlanEditionDto) getArguments().getSerializable("planEditions");
        // newInstance stored the spread number as a boxed Integer through putSerializable, which
        // getInt reads back as an int.
        pageNumber = getArguments().getInt("PAGE_NUMBER");
        plan = (PlanDto) getArguments().getSerializable("PLAN_DTO");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
		int leftPageIndex = pageNumber * 2;
        // Colors the container with the left page's color string; Color.parseColor throws
        // IllegalArgumentException if the string can't be parsed.
        container.setBackgroundColor(Color.parseColor(edition.getPages().get(leftPageIndex).getColor()));
    }

    private void showSpread() {
        int leftPageIndex = pageNumber * 2;
        File leftFile = getPageFile(edition.getPages().get(leftPageIndex));
        // Clamps the right index to the last page: with 7 pages, spread 3 gives 6 for both
        // indexes, and the check below then opens a single path instead of two.
        int rightPageIndex = Math.min(leftPageIndex + 1, edition.getPages().size() - 1);
        File rightFile = getPageFile(edition.getPages().get(rightPageIndex));
        // Does nothing until both files exist, so the first of two download messages is dropped,
        // nor once the spread is shown, so a second message finding both files adds no reader.
        boolean pathExists = (leftFile.exists() && rightFile.exists());
        if(pathExists && reader == null) {
            String[] paths = rightPageIndex > leftPageIndex ? new String[]{
                    leftFile.getAbsolutePath(),
                    rightFile.getAbsolutePath()
            } : new String[]{leftFile.getAbsolutePath()};

            try {
                // The document spans the page paths in reading order and takes the cache flag. An
                // IOException leaves reader null, so the next message retries.
                document = new com.radaee.pdf.a_2(paths, null, configManager.isCacheAbsent());
                reader = new PDFReader(GazzettaBarApplicationInstance.getInstance(), null);
                reader.PDFOpen(document, false, null);
                container.addView(reader);
            } catch (IOException io) {
                logManager.logError("logTagProduct", io);
            }
        }
    }
}
