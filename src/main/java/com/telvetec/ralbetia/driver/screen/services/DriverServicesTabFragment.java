package com.telvetec.ralbetia.driver.screen.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telvetec.ralbetia.driver.R;
import com.telvetec.ralbetia.driver.fragment.BaseFragment;
import com.telvetec.ralbetia.driver.screen.reservations.TabAdapter;

/**
 * The driver's services in three tabs (past, next, cancelled), one DriverServicesFragment each.
 * A tab loads its list the first time it is shown.
 */
public class DriverServicesTabFragment extends BaseFragment {

    /**
     * DriverServicesFragment stores the mode by ordinal: the order of the constants must stay.
     * It is also the order of the tabs.
     */
    public enum Mode {
        PAST(R.string.driver_services_tab_past),
        NEXT(R.string.driver_services_tab_next),
        CANCELLED(R.string.driver_services_tab_cancelled);

        final int titleResId;

        Mode(int titleResId) {
            this.titleResId = titleResId;
        }
    }

    public static DriverServicesTabFragment newInstance() {
        return new DriverServicesTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_services_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager(view);
    }

    private void setupViewPager(View view) {
        // childFragmentManager because the tab fragments are nested inside this one.
        TabAdapter tabAdapter = new TabAdapter(getChildFragmentManager());
        final DriverServicesFragment[] tabs = new DriverServicesFragment[Mode.values().length];
        for (Mode mode : Mode.values()) {
            tabs[mode.ordinal()] = DriverServicesFragment.newInstance(mode);
            tabAdapter.add(getString(mode.titleResId), tabs[mode.ordinal()]);
        }

        ViewPager viewPager = view.findViewById(R.id.driver_services_viewpager);
        viewPager.setAdapter(tabAdapter);
        TabLayout tabLayout = view.findViewById(R.id.driver_services_tabs);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fetchIfEmpty(tabs[position]);
            }
        });
        fetchIfEmpty(tabs[viewPager.getCurrentItem()]);
    }

    /**
     * fetchData can be called before the tab's view exists: the load then starts once it does.
     */
    private static void fetchIfEmpty(DriverServicesFragment tab) {
        if (!tab.hasData()) {
            tab.fetchData();
        }
    }
}
