/*
 * Shows a list of page images passed in as arguments. The first time the "ARG_FIRST_OPEN"
 * preference is absent, it also shows a registration confirmation dialog and asks the navigation
 * manager to authenticate. The image list travels through the arguments Bundle into an
 * EdicolaAdapter. A row tap goes to resultListener, which either shows the tapped page or hides
 * progress.
 */
package it.rcs.gazzettabar.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnodex.platform.bluetooth.BluetoothSupport;
import com.belnodex.platform.manager.NavigationManager;

import it.rcs.gazzettabar.GazzettaBarActivity;
import it.rcs.gazzettabar.GazzettaBarApplicationInstance;
import it.rcs.gazzettabar.R;
import it.rcs.gazzettabar.dialogs.ConfirmationDialog;
import it.rcs.gazzettabar.maps.EdicolaAdapter;
import it.rcs.gazzettabar.model.ImageEdicola;

import java.util.ArrayList;
import java.util.List;

public class EdicolaFragment extends BaseFragment {

    public static final String FRAGMENT_TAG = EdicolaFragment.class.getName();

    /**
     * Passes the list through the arguments Bundle as a Serializable so that Android restores it
     * when the fragment is recreated. onCreateView reads it back under the same ARG_IMAGES key.
     */
    public static EdicolaFragment newInstance(ArrayList<ImageEdicola> images) {
        EdicolaFragment fragment = new EdicolaFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_IMAGES", images);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edicola, container, false);
        // The flag defaults to false, so a missing key counts as a first open.
        SharedPreferences preferences = getActivity().getSharedPreferences("FIRST_NEWSPAPER_OPEN", Activity.MODE_PRIVATE);
        boolean firstOpen = preferences.getBoolean("ARG_FIRST_OPEN", false);

        if (!firstOpen) {
            // The flag is set before the dialog is shown, so later calls of onCreateView,
            // including after recreation, skip this block. apply() saves asynchronously.
            preferences.edit().putBoolean("ARG_FIRST_OPEN", true).apply();
            ConfirmationDialog dialog = ConfirmationDialog.newInstance(getString(R.string.bar_registration));
            ((GazzettaBarActivity) getActivity()).showDialogFragment(dialog);
            ((NavigationManager) GazzettaBarApplicationInstance.getInstance().getManagers().getManager("belnoDexPlatformNavigationManager"))
                    .authenticate(null, ConfirmationDialog.TAG, null, null);
        }

        ListView listView = (ListView) rootView.findViewById(R.id.edicola_list);
        EdicolaAdapter adapter = new EdicolaAdapter(getActivity());
        // The cast is unchecked; the stored value is the ArrayList handed to newInstance, as read
        // back from the Bundle.
        adapter.setImages((List<ImageEdicola>) getArguments().get("ARG_IMAGES"));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                onItemSelected();

                BluetoothSupport bluetoothSupport = new BluetoothSupport(getActivity());

                // A page is shown only when resultListener reports busy and Bluetooth is on; in
                // every other case the progress indicator is hidden instead.
                if (resultListener.isBusy() && bluetoothSupport.isBluetoothEnabled()) {
                    resultListener.showPage(position);
                } else {
                    resultListener.hideProgress();
                }

            }
        });

        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
