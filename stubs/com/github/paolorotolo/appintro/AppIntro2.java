// Stand-in for AppIntro's AppIntro2 (com.github.paolorotolo.appintro), which no registry serves for
// AndroidX: a pager over the added slides with skip, next and done buttons, built in code.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaving a slide forwards (next, done or a swipe) asks its ISlidePolicy first; done on the last
 * slide calls onDonePressed, skip calls onSkipPressed.
 */
public abstract class AppIntro2 extends AppCompatActivity {
    public final List<Fragment> fragments = new ArrayList<>();
    public ViewPager pager;
    public Button skipButton;
    public Button nextButton;
    public Button doneButton;
    public int currentPosition;

    public class SlideAdapter extends FragmentPagerAdapter {
        public SlideAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is built in code as a pager above a row of three plain text buttons with no
        // page indicator, unlike the library's own layout.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new SlideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A forward swipe that the slide's policy refuses is undone by jumping back after
                // the page has already changed, whereas the library's pager blocks that swipe
                // outright.
                if (position > currentPosition && !isPolicyRespected()) {
                    pager.setCurrentItem(currentPosition);
                    return;
                }
                currentPosition = position;
                updateButtons();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        skipButton = addButton(bar, "Skip", v -> onSkipPressed(currentSlide()));
        nextButton = addButton(bar, "Next", v -> pager.setCurrentItem(currentPosition + 1));
        doneButton = addButton(bar, "Done", v -> {
            if (isPolicyRespected()) {
                onDonePressed(currentSlide());
            }
        });
        root.addView(bar);
        setContentView(root);
        updateButtons();
    }

    public Button addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void addSlide(Fragment fragment) {
        fragments.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    public Fragment currentSlide() {
        return fragments.isEmpty() ? null : fragments.get(currentPosition);
    }

    /**
     * Asks the current slide whether it may be left; a slide without a policy always may.
     */
    public boolean isPolicyRespected() {
        Fragment slide = currentSlide();
        if (slide instanceof ISlidePolicy && !((ISlidePolicy) slide).isPolicyRespected()) {
            ((ISlidePolicy) slide).onUserIllegallyRequestedNextPage();
            return false;
        }
        return true;
    }

    public void updateButtons() {
        boolean last = currentPosition >= fragments.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSkipPressed(Fragment currentFragment) {
    }
}
