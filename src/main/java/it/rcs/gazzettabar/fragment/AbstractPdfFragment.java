/*
 * Shared base for fragments that show edition pages as PDF. onCreate reads the folder name
 * argument and looks up the configuration and log managers, and onViewCreated binds the progress
 * bar and the container into which subclasses place a PDF reader. getPageFile maps a page to its
 * local file, and onDestroy closes the reader and then the document.
 */
package it.rcs.gazzettabar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.radaee.pdf.Document;
import com.radaee.reader.PDFReader;

import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.model.PlanPageDto;
import it.rcs.gazzettabar.util.FileUtils;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ConfigurationManager;
import com.belnodex.platform.manager.LogWrapper;

import java.io.File;

public abstract class AbstractPdfFragment extends BaseFragment {
    protected FrameLayout container;
    protected PDFReader reader = null;
    protected Document document;

    protected String folderName;
    protected LogWrapper logManager;
    protected ConfigurationManager configManager;

    protected ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder name must be in the arguments under FOLDER_NAME, as
        // PdfSpreadFragment.newInstance puts it.
        folderName = (String) getArguments().getSerializable("FOLDER_NAME");
        configManager = (ConfigurationManager) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformConfigurationManager");
        logManager = (LogWrapper) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformLogManager");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic_pdf_page, container, false);
    }

    @Override
    public void onDestroy() {
        // The reader is closed before the document it was opened on, and both fields are cleared
        // so that a repeated call finds nothing to close.
        if(reader != null) {
            reader.PDFClose();
            reader = null;
        }

        if(document != null) {
            document.Close();
            document = null;
        }

        super.onDestroy();
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_bar);
        container = (FrameLayout) view.findViewById(R.id.vg_pdf_container);
    }

    /**
     * Names the file after the last path segment of the page URL, inside a folderName/current-date
     * folder created if needed. With no cache the name gets a .tmp suffix, so a URL ending in
     * /p01.pdf gives p01.pdf.tmp, otherwise p01.pdf.
     */
    protected File getPageFile(PlanPageDto pageDto) {
        String pageUrl = pageDto.getPdf().getUrl();
        String[] pdfUrlFragments = pageUrl.split("/");

        File pageFile;
        File folder = configManager.getOrCreateDirectory(new String[]{folderName, FileUtils.currentDateString()});
        if(configManager.isCacheAbsent()) {
            pageFile = new File(folder,pdfUrlFragments[pdfUrlFragments.length - 1] + ".tmp");
        } else {
            pageFile = new File(folder,pdfUrlFragments[pdfUrlFragments.length - 1]);
        }

        return pageFile;

    }
}
