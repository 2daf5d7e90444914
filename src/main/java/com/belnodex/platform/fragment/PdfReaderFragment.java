/*
 * Shows a PDF file in a reader view, with the path fixed at creation through the fragment
 * arguments. onCreate reads the path and makes an empty Document, onCreateView builds the
 * PDFReader and opens the file into it, and onDestroy closes what was opened. A successful open
 * broadcasts toggle_off; failures are only logged and leave the reader without a document.
 */
package com.belnodex.platform.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFReader;
import com.radaee.reader.ReaderController;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.log.AppLog;

public class PdfReaderFragment extends Fragment implements OnToggleListener {

    public static String TAG = PdfReaderFragment.class.getName();

    private String filePath;
    private PDFReader pdfReader;
    private Document document;
    private ReaderController readerController;


    /**
     * Stored with putSerializable but read back in onCreate with getString, which works because
     * the stored value is a String.
     */
    public static PdfReaderFragment newInstance(String filepath) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdfFilepath", filepath);
        PdfReaderFragment currentFragment = new PdfReaderFragment();
        currentFragment.setArguments(bundle);
        return currentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        filePath = getArguments().getString("pdfFilepath");
        super.onCreate(savedInstanceState);
        Global.a(getActivity());
        document = new Document();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reader has to exist before openDocument runs, because the success branch hands the
        // opened document to it.
        pdfReader = new PDFReader(getActivity(), null);

        openDocument(filePath);

        return pdfReader;
    }

    @Override
    public void onDestroy() {
        // The controller is closed before the document, and each reference is set to null after
        // closing so the null checks prevent a repeat close.
        if (readerController != null) {
            readerController.close();
            readerController = null;
        }
        if (document != null) {
            document.Close();
            document = null;
        }
        Global.RemoveTmp();
        super.onDestroy();
    }

    private void openDocument(String filePath) {
        // Only 0 takes the success branch; -10, -3, -2 and -1 each log their own message, and any
        // other result logs Unknown Error.
        int pdfOpenResult = document.Open(filePath, null);
        switch (pdfOpenResult) {
            case -10:
                AppLog.logError(TAG, "Access Denied or Invalid File Path");
                break;
            case -3:
                AppLog.logError(TAG, "Damaged or Invalid Format");
                break;
            case -2:
                AppLog.logError(TAG, "Unknown Encryption");
                break;
            case -1:
                AppLog.logError(TAG, "Need Input Password");
                break;
            case 0:
                AppLog.logDebug("TAG_FRONT_END", "Opening PDF Succeded");

                pdfReader.PDFOpen(document, false,null);

                // ToggleReceiver turns toggle_off into onToggle(false), which WebViewFragment
                // answers by pausing its web view.
                PlatformBroadcaster platformBroadcaster = new PlatformBroadcaster(getActivity());
                platformBroadcaster.sendToggle(false);
                break;
            default:
                AppLog.logError(TAG, "Unknown Error");
                break;
        }
    }

    @Override
    public void onToggle(boolean onPdfReader) {

    }
}
