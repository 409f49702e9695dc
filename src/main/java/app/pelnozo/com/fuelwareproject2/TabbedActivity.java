/*
 * Hosts three tab pages (alerts, account transactions and notifications) in a ViewPager tied to a
 * TabLayout, and lets the page fragments hook into the activity. onCreate reads the start page
 * from the intent. initTab then builds the adapter, attaches it, styles the tabs and installs the
 * page listener. That listener's onPageSelected sets the toolbar title, calls the page fragment's
 * onLoad and records selectedPageIndex, which an RxBus subscription reads to ask for a reload when
 * a bus position matches the page on screen. A fragment may register an OnBackPressListener, which
 * receives trimmed text from the title field and decides whether back leaves the activity.
 */
package app.pelnozo.com.fuelwareproject2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.pelnozo.com.fuelwareproject2.activities.SuperActivity;
import app.pelnozo.com.fuelwareproject2.tab_fragments.AlertFragment;
import app.pelnozo.com.fuelwareproject2.tab_fragments.NotificationFragment;
import app.pelnozo.com.fuelwareproject2.tab_fragments.TransactionsFragment;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import dmax.dialog.SpotsDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class TabbedActivity extends SuperActivity {
    private Toolbar toolbar;
    ViewPagerAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnBackPressListener onBackPressedListener;
    /**
     * Toolbar titles by page position, read by onPageSelected. They differ from the tab labels the
     * adapter supplies, so both lists must keep the same page order.
     */
    List<String> pageTitleList = new ArrayList<>();

    String closingbalance;
    public int initialPageIndex, tabposition;
    public EditText etTitle;
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;
    public CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Position of the last selected page, written only by onPageSelected. It stays -1 until the
     * first selection, so no page position matches it before then.
     */
    private int selectedPageIndex = -1;
    private SpotsDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed);

        pageTitleList.add("Fuel Alerts");
        pageTitleList.add("Account");
        pageTitleList.add("Notifications");

        toolbar = findViewById(R.id.toolbar);
        setupBackNavigation(toolbar);
        etTitle = findViewById(R.id.etTitle);

        progressDialog = new SpotsDialog(this, R.style.Custom);
        SharedPreferences pref;
        pref = this.getSharedPreferences("formatted_outstanding_balance", Context.MODE_PRIVATE);
        closingbalance = pref.getString("closingbalance", "");
        // Page to open first, from the int extra "message"; with no extra it opens page 0.
        // ViewPager clamps values outside 0 to 2 to the nearest page, and the posted call in
        // initTab reads that clamped page.
        initialPageIndex = getIntent().getIntExtra("message", 0);

        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        viewPager = findViewById(R.id.viewpager);

        initTab();

        setObservers();
    }

    private void setObservers() {
        // The subscription is held in compositeDisposable so onDestroy can end it. When the bus
        // emits the position of the page now showing, a reload with argument 0 is published, and
        // other positions are ignored. For example, with the account page (1) showing, an emission
        // of 1 triggers publishReload(0) and an emission of 2 does nothing.
        compositeDisposable.add(RxBus.getInstance().toPositionObservable()
                .subscribe(value -> {
                    if (selectedPageIndex == (int) value) {
                        RxBus.getInstance().publishReload(0);
                    }
                }));
    }


    private void initTab() {

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorIndivateTab));
        tabLayout.setSelectedTabIndicatorHeight(0);

        // Builds the adapter and its three fragments; this must come before setAdapter below,
        // which reads the adapter field.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.setAdapter(adapter);
        // The start page is selected before the change listener is added, so no onPageSelected
        // call happens for it here; the post below makes up for that.
        viewPager.setCurrentItem(initialPageIndex);
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(3);
        // Tabs 0 to 2 must exist before their icons are set, so this follows attaching the
        // adapter.
        setupTabIcons();
        setPagerListeners();
        // Posted so it runs after the current layout pass. It sends the start page through the
        // same path as a swipe, which sets the title and calls that fragment's onLoad.
        viewPager.post(() -> pageChangeListener.onPageSelected(viewPager.getCurrentItem()));

        setTitleTextChangeListener();
    }

    private void setTitleTextChangeListener() {
        this.etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends the trimmed text to the registered fragment's filter; with no
                // listener, edits have no effect beyond the field.
                if (onBackPressedListener != null)
                    onBackPressedListener.filter(s.toString().trim());
            }
        });
    }

    private void setupTabIcons() {
        int[] tabIcons = {
                R.drawable.ic_alarm_new,
                R.drawable.ic_account_balance_white,
                R.drawable.ic_alarm
        };
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        // Icons start with tab 0 in full white and the others in white at alpha 0x40, about a
        // quarter opaque. The listener below then moves full white to whichever tab is selected.
        tabLayout.getTabAt(0).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(1).getIcon().setColorFilter(Color.parseColor("#40FFFFFF"), PorterDuff.Mode.SRC_IN);
        tabLayout.getTabAt(2).getIcon().setColorFilter(Color.parseColor("#40FFFFFF"), PorterDuff.Mode.SRC_IN);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(Color.parseColor("#40FFFFFF"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new AlertFragment(), "Alerts");
        adapter.addFrag(new TransactionsFragment(), "A/C");
        adapter.addFrag(new NotificationFragment(), "Notifications");
    }

    private void setPagerListeners() {
        // Fades each page by its distance from the centre: alpha is |(|position| − 1)|. A centred
        // page (0) is opaque, a page halfway off (±0.5) is at 0.5, and a page fully off (±1) is
        // transparent.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                page.setAlpha(Math.abs((Math.abs(position) - 1)));
            }
        });

        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TabbedActivity.this.setTitle(pageTitleList.get(position));
                etTitle.setVisibility(View.GONE);
                ViewPagerAdapter adapter = (ViewPagerAdapter) viewPager.getAdapter();
                // Every fragment added to the adapter has to implement ActvityEventListener, or
                // this cast throws. onLoad is called on every selection, not only the first.
                ActvityEventListener actvityEventListener = (ActvityEventListener) adapter.mFragmentList.get(position);
                actvityEventListener.onLoad(TabbedActivity.this);
                // Recorded after onLoad, for the RxBus check in setObservers.
                selectedPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle hides the keyboard, so it does not stay open across a page
                // change.
                hideSoftKeyboard();
            }
        };

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Up navigation goes through onBackPressed, so an open search field is closed first. This
        // branch does not return, so the item also reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }

        if (id == R.id.search_notification) {
            startActivity(new Intent(getApplicationContext(), SearchNotificationActivity.class));
            return true;
        }

        if (id == R.id.search_alert) {
            startActivity(new Intent(getApplicationContext(), AlertSearchActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Ends the RxBus subscription so the bus stops calling into this activity. The dialog is
        // dismissed rather than hidden so its window goes away with the activity.
        compositeDisposable.clear();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Holds fragment instances created up front; getItem returns the stored instance and never
     * builds a new one. After a restore the fragment manager hands back its restored fragments,
     * which replace the stored ones. The fragment and title lists grow together, so one position
     * indexes both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Expects onCreate to have built the dialog. hideProgress only hides it, keeping the same
     * dialog for reuse, while onDestroy dismisses it for good.
     */
    public void showProgress() {
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    private OnActivityResultListener listener;


    public void setActivityResultListener(OnActivityResultListener listener) {
        this.listener = listener;
    }


    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }

    /**
     * Registered by a page fragment. onBackPressed answers whether the activity should go on with
     * its default back handling after the search field closes, and filter receives each trimmed
     * edit of that field.
     */
    public interface OnBackPressListener {
        boolean onBackPressed();

        void filter(String text);
    }

    /**
     * Called with this activity each time its page is selected, including the start page.
     */
    public interface ActvityEventListener {
        void onLoad(Context context);
    }

    public void setOnBackPressedListener(OnBackPressListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public void onBackPressed() {
        // While the search field is shown, back first hides it and the keyboard, and only leaves
        // if the listener returns true. This needs a listener to be registered whenever the field
        // can be visible.
        if (etTitle.getVisibility() == View.VISIBLE) {
            etTitle.setVisibility(View.GONE);
            hideSoftKeyboard();
            if (onBackPressedListener.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

}
