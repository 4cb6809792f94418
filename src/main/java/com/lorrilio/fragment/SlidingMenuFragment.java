/*
 * Shows the menu entries as plain text rows and opens the matching screen through Navigator when
 * one is tapped. After that it calls m on the host when the host is a SlidingFragmentActivity.
 */
package com.lorrilio.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrilio.controller.Navigator;
import com.lorrilio.free.app.R;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * The sliding menu: the app's main places, each opened through the Navigator; choosing one closes
 * the menu.
 */
public class SlidingMenuFragment extends ListFragment {

    /**
     * The array order sets both the row order and the position lookup in onListItemClick. The last
     * entry reaches its action only as the switch default, so any new entry needs its own case.
     */
    static final int[] ITEMS = {R.string.menu_home, R.string.menu_radio, R.string.menu_my_downloads};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] labels = new String[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            labels[i] = getString(ITEMS[i]);
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes ITEMS directly, which holds because the adapter shows exactly these
        // labels and has no header.
        switch (ITEMS[position]) {
            case R.string.menu_home:
                Navigator.openHome(getActivity(), true);
                break;
            case R.string.menu_radio:
                Navigator.openRadioStations(getActivity());
                break;
            default:
                Navigator.showMyDownloads(getActivity());
                break;
        }
        // Under any other host, the tap only navigates.
        if (getActivity() instanceof SlidingFragmentActivity) {
            ((SlidingFragmentActivity) getActivity()).m();
        }
    }
}
