/*
 * Debug screen that lists ads in an expandable list where at most one group stays open.
 * onCreateView inflates the layout, binds the list and then creates the presenter with this
 * fragment as its view. updateView, the view callback, builds a new adapter from the given ads on
 * every call and sets it on the list.
 */
package com.callator.mobile.sdk.fragments.debug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.callator.mobile.model.Ad;
import com.callator.mobile.sdk.adapter.debug.CallatorDebugAdsExpandableListAdapter;
import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugAdsListPresenter;
import com.callator.mobile.sdk.interfaces.debug.ICallatorDebugAdsListView;
import com.callator.mobile.sdk.presenters.debug.CallatorCallatorDebugAdsListPresenter;
import com.callator.sdk.R;

import java.util.List;

public class CallatorDebugAdsListFragment extends Fragment implements ICallatorDebugAdsListView {

    private Context context;
    private View rootView;
    private ICallatorDebugAdsListPresenter presenter;
    private CallatorDebugAdsExpandableListAdapter adapter;
    private ExpandableListView expandableList;

    private void initExpandableList() {
        expandableList = (ExpandableListView) rootView.findViewById(R.id.callator_debug_ads_expand_list);
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Position of the open group; -1 means no group has been opened yet.
            int lastExpandedGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Works like an accordion: expanding group 2 and then group 5 collapses group 2.
                // Re-expanding the same group collapses nothing.
                if (groupPosition != lastExpandedGroup) {
                    expandableList.collapseGroup(lastExpandedGroup);
                }
                lastExpandedGroup = groupPosition;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        rootView = inflater.inflate(R.layout.callator_fragment_debug_ads_list, container, false);

        initExpandableList();
        // Runs after initExpandableList, so expandableList is already set whenever updateView is
        // called.
        initPresenter();

        return rootView;
    }

    @Override
    public void updateView(List<Ad> list) {
        // A new adapter is built for each update instead of refreshing the old one.
        adapter = new CallatorDebugAdsExpandableListAdapter(getActivity(), list);
        expandableList.setAdapter(adapter);
    }

    private void initPresenter() {
        presenter = new CallatorCallatorDebugAdsListPresenter(context, this);
    }
}
