/*
 * Runs an intro pager whose pages depend on which permissions are still missing. onCreate reads
 * granted and device flags from intent extras and the modes and font size from preferences, builds
 * the list of page ids, and hands it to SlidePagerAdapter behind a ViewPager with a tab indicator.
 * The next button moves ahead one page, and on the last page, where onPageSelected has set the
 * finish label, it calls utils.finishIntro. onResume applies a font scale built from the stored
 * font size.
 */
package study.bible.king.james.azbsqjashc;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import study.bible.king.james.SlidePagerAdapter;

import study.bible.king.james.BaseActivity;
import study.bible.king.james.R;

public class TremblShield extends BaseActivity {
    private int findMode, stateMode, pageCount, fontSize;
    private boolean locationGranted, stateGranted, overlayGranted, chineseGranted, xiaomiGranted;
    private boolean isChinese = false, isXiaomi = false;
    private ViewPager pager;
    private List<Integer> pageIds = new ArrayList<>();
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.behold_showet);

        utils.setupWindow(context, getWindow());

        if(tracker != null) {
            tracker.trackScreen(this, "Intro");
        }

        Bundle extras = getIntent().getExtras();
        // Missing or empty extras leave every flag false, so pages 1 to 3 depend only on their
        // modes, and page 4 is not added.
        if(extras != null && !extras.isEmpty()) {
            locationGranted = extras.getBoolean("Perm_Location");
            stateGranted = extras.getBoolean("Perm_State");
            overlayGranted = extras.getBoolean("Perm_Overlay");
            chineseGranted = extras.getBoolean("Perm_Chinese");
            xiaomiGranted = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        // Defaults are string resources parsed as ints; with no preferences the modes stay 0, so
        // pages 1 to 3 are skipped.
        if(preferences != null) {
            findMode = preferences.getInt("find", Integer.parseInt(getString(R.string.gadmonisReadest)));
            stateMode = preferences.getInt("state", Integer.parseInt(getString(R.string.lbrancFnb)));
            fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.bjattirGround)));
        }

        // Page 0 is always first and page 5 (finish) always last. For example, with only location
        // missing and findMode 1, the pages are [0, 1, 5] and pageCount is 3.
        pageIds.add(0);
        // Adding permission page ids.
        if(!locationGranted && (findMode == 1)) { pageIds.add(1); }
        if(!stateGranted && (stateMode == 1)) { pageIds.add(2); }
        if(!overlayGranted && (stateMode == 1)) { pageIds.add(3); }
        if(isChinese && !chineseGranted) { pageIds.add(4); } // China user support
        // Page 4 serves both device flags but is added once, because the contains check skips it
        // when the previous line already added it.
        if(isXiaomi && !xiaomiGranted && !pageIds.contains(4)) { pageIds.add(4); } // Xiaomi user support
        pageIds.add(5);

        pager = findViewById(R.id.qalthougTime);
        TabLayout indicator = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        // With this behavior only the fragment on screen reaches the resumed state.
        SlidePagerAdapter adapter = new SlidePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageIds);
        pager.setAdapter(adapter);

        indicator.setupWithViewPager(pager);

        // pageCount is read once here and used by both listeners below to find the last index,
        // pageCount - 1.
        pageCount = adapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing needs both the finish label on the button and the pager sitting on the
                // last index; with pages [0, 1, 5] that is index 2.
                if (getResources().getString(R.string.gdealtQwmeb).contentEquals(nextButton.getText())) {
                    if ((pager.getCurrentItem() + 1) == pageCount) {
                        utils.finishIntro(context, "IntroActivity");
                    }
                }
                // The pager is still asked to move ahead; on the last page the index past the end
                // is clamped by ViewPager, so nothing moves.
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem((pager.getCurrentItem() + 1));
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // This listener is added after setAdapter, so the first page keeps the label from
                // the layout until a selection happens.
                if (position == (pageCount - 1)) {
                    nextButton.setText(R.string.gdealtQwmeb);
                } else {
                    nextButton.setText(R.string.nmrsxgAchaia);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // fontSize is appended as digits after "1.", so 2 gives "1.2f" and a scale of 1.2, and 15
        // gives 1.15; Float.parseFloat accepts the trailing f.
        String fontScale = "1." + fontSize + "f"; // Ex: 1.0f as String
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
