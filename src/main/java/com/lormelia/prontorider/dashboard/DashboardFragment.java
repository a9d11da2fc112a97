/*
 * Builds a four-page tabbed view and tracks which tab should be showing. The inflated view is
 * cached in rootView, so the tabs and adapter are built once for each fragment instance. The pager
 * and the chosen index are static. As a result, selectTab and setUserVisibleHint act on whichever
 * pager was built most recently. A pending request left in AppState with target "shifts" is
 * carried out by selectTab.
 */
package com.lormelia.prontorider.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lormelia.prontorider.R;
import com.lormelia.prontorider.session.AppState;
import com.lormelia.prontorider.shifts.AvailableShiftsFragment;
import com.lormelia.prontorider.shifts.HomeFragment;
import com.lormelia.prontorider.shifts.PastShiftsFragment;
import com.lormelia.prontorider.shifts.UpcomingShiftsFragment;

public class DashboardFragment extends Fragment {


    /**
     * Cached on the first onCreateView. Later calls return it instead of inflating a second copy.
     */
    private View rootView;
    private TabLayout tabLayout;
    /**
     * Static, so these outlive any single fragment instance. selectTab can be called before the
     * view exists, and its index is applied once the pager is built.
     */
    private static ViewPager viewPager;
    private static int selectedTab=0;
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                                        ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }

        final View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.dash_tab_layout);

        //Set up ViewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.dash_tab_viewpager);
        // Turns off the pager's own state saving. After re-creation, the page comes from
        // selectedTab rather than from saved state.
        viewPager.setSaveEnabled(false);
        TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager());
        adapter.addFragment(new HomeFragment(), "Home");
        adapter.addFragment(new UpcomingShiftsFragment(), "Upcoming shifts");
        adapter.addFragment(new PastShiftsFragment(), "Past shifts");
        adapter.addFragment(new AvailableShiftsFragment(), "Available shifts");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the last index given to selectTab, or 0 if none was given.
        viewPager.setCurrentItem(DashboardFragment.selectedTab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll between pages resets the shared scroll offset to 0.
                AppState.scrollOffset=0;
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // The field is set only after setup finishes. The local variable of the same name shadows
        // the field until this point.
        DashboardFragment.this.rootView = rootView;

        return DashboardFragment.this.rootView;
    }

    /**
     * Records pos for later restores and moves the pager now if it exists.
     */
    public void selectTab(int pos){
        selectedTab=pos;
        if(viewPager!=null) viewPager.setCurrentItem(pos);

        // A pending shifts request wins over pos. With pos 1 and pendingTabIndex 3, the pager ends
        // on page 3, selectedTab stays 1, and pendingTarget is cleared so the request runs once.
        if (viewPager != null && AppState.pendingTarget.equals("shifts")) {
            viewPager.setCurrentItem(AppState.pendingTabIndex);
            AppState.pendingTarget="";
        }
    }
    /**
     * When the fragment becomes visible, moves the pager back to selectedTab if it shows a
     * different page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewPager != null && viewPager.getCurrentItem() != DashboardFragment.selectedTab)
                viewPager.setCurrentItem(DashboardFragment.selectedTab);
        }
    }

    /**
     * Needs onCreateView to have run, because viewPager is read directly. Page 0 is the
     * HomeFragment added first.
     */
    public HomeFragment getHomeFragment(){
       TabPagerAdapter adapter= (TabPagerAdapter)viewPager.getAdapter();
       return (HomeFragment)adapter.getItem(0);

    }
}
