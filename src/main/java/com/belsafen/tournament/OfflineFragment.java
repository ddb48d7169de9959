/*
 * Shows an offline screen whose button checks connectivity again. When NetworkUtility reports any
 * state other than NETWORK_NONE, the button posts a NetworkEvent with that state, and
 * MainPageActivity hides this fragment when it receives it. With no network the click only logs,
 * so the screen stays.
 */
package com.belsafen.tournament;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belsafen.tournament.utility.NetworkUtility;

import org.greenrobot.eventbus.EventBus;

public class OfflineFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_offline,container,false);
        view.findViewById(R.id.offline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, and in that case the
                // check skips the network lookup, which needs a context.
                Activity activity = getActivity();
                if (activity!=null) {
                    int iNetworkStatus = NetworkUtility.getNetWorkState(getActivity());
                    // -1 means no network
                    if (iNetworkStatus != NetworkUtility.NETWORK_NONE) {
                        EventBus.getDefault().post(new NetworkEvent(iNetworkStatus));
                        Log.i("TTT", "NetworkNotNone");
                    } else {
                        Log.i("TTT", "NetworkNone");
                    }
                }
            }});

        return view;

    }
}
