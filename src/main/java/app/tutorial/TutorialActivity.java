/*
 * Tutorial slider activity that runs optional hooks, closes itself when done or skipped, and
 * forwards a granted storage permission to its slides. Both hooks run only when the launching
 * intent carries wasTutorialShown as true; a missing extra counts as false.
 */
package app.tutorial;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

/**
 * Activity for tutorial slider
 */
public abstract class TutorialActivity extends AppIntro2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getBooleanExtra("wasTutorialShown", false)) {
            onTutorialShownBefore();
        }
    }

    public void onTutorialShownBefore() {
    }

    public void onTutorialCompleted() {
    }

    /**
     * Closes the tutorial
     * @param currentFragment
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        if (getIntent().getBooleanExtra("wasTutorialShown", false)) {
            onTutorialCompleted();
        }
        // Finishing comes after the base done handling and the hook, and happens on every done
        // press.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getApplicationContext();
        // Counts as granted only for request code 501 with a non-empty result whose first entry is
        // granted; an empty result array counts as not granted.
        boolean granted = (requestCode == 501) && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            // notify tutorial fragments
            for (Fragment fr : fragments) {
                // Every slide must be a BaseSlideFragment for this cast to succeed; null entries
                // are skipped.
                BaseSlideFragment slide = ((BaseSlideFragment) fr);
                if (slide != null) {
                    slide.onStoragePermissionGranted();
                }
            }
        }
    }

    /**
     * Closes the tutorial
     * @param currentFragment
     */
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

}
