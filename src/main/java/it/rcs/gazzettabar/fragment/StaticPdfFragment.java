/*
 * Shows all pages of an edition in one PDF reader, opening page files it expects to find on disk.
 * onCreate reads the edition and folder name, onViewCreated finds the container, and
 * onActivityCreated, which runs after both, opens every page file as one document. Files are
 * located with the same folder and .tmp rules as AbstractPdfFragment, and onDestroy closes the
 * reader before the document.
 */
package it.rcs.gazzettabar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Global;
import com.radaee.reader.PDFReader;

import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.model.PlanEditionDto;
import it.rcs.gazzettabar.model.PlanPageDto;
import it.rcs.gazzettabar.util.FileUtils;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.manager.ConfigurationManager;

import java.io.File;
import java.io.IOException;

public class StaticPdfFragment extends BaseFragment {

    public final static String TAG = StaticPdfFragment.class.getName();

    protected PlanEditionDto edition;
    protected String folderName;
    protected ConfigurationManager configManager;

    protected com.radaee.pdf.Document document;
    protected PDFReader reader = null;
    private ViewGroup container;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDocument();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the library-wide default view mode, a static value that PdfSpreadFragment
        // overwrites with its own in its onCreate.
        Global.def_view = 1;
        edition = (PlanEditionDto) getArguments().getSerializable("planEditions");
        // Read with getString, so the folder name must be stored as a String under FOLDER_NAME.
        folderName = getArguments().getString("FOLDER_NAME");

        configManager = (ConfigurationManager) BaseApplication.getInstance().getManagers()
                .getManager("belnoDexPlatformConfigurationManager");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_static_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) view.findViewById(R.id.vg_pdf_container);
    }

    @Override
    public void onDestroy() {
        // Releases the reader before the document it displays, as AbstractPdfFragment does.
        if(reader != null) {
            reader.PDFClose();
            reader = null;
        }

        if(document != null) {
            document.Close();
            document = null;
        }

        super.onDestroy();
    }

    private void loadDocument() {
        // One path per page in edition order, so a 20-page edition yields 20 paths; each lookup
        // may create the date folder through getOrCreateDirectory.
        String[] paths = new String[edition.getPages().size()];
        for(int i = 0; i < paths.length; i++) {
            paths[i] = getPageFile(edition.getPages().get(i)).getAbsolutePath();
        }

        try {
            // A failure to open is logged, leaving the container empty with no reader.
            document = new com.radaee.pdf.a_2(paths, null, configManager.isCacheAbsent());
            // Built on the activity, which onActivityCreated guarantees is attached when
            // loadDocument runs.
            reader = new PDFReader(getActivity(), null);
            reader.PDFOpen(document, false, null);
            container.addView(reader);
        } catch (IOException e) {
            AppLog.logException("TAG_ERROR", e);
        }

    }

    protected File getPageFile(PlanPageDto pageDto) {
        String pageUrl = pageDto.getPdf().getUrl();
        String[] pdfUrlFragments = pageUrl.split("/");

        File pageFile;
        // The folder is folderName followed by the current date string, so files saved on an
        // earlier day are not found on a later one.
        File folder = configManager.getOrCreateDirectory(new String[]{folderName, FileUtils.currentDateString()});
        if(configManager.isCacheAbsent()) {
            pageFile = new File(folder,pdfUrlFragments[pdfUrlFragments.length - 1] + ".tmp");
        } else {
            pageFile = new File(folder,pdfUrlFragments[pdfUrlFragments.length - 1]);
        }

        return pageFile;

    }

}
