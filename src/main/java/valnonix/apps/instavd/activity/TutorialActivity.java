/*
 * Builds the tutorial's slides in onCreate, in their order of display. It opens with a welcome
 * slide and adds one of two sets of six how-to slides, depending on whether the device runs
 * Android 10 (API 29) or later. It adds a storage permission slide only when write access is
 * missing, a storage selection slide only when there are two or more emulated storage paths, and
 * always ends with a goodbye slide.
 */
package valnonix.apps.instavd.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.storage.StorageManager;
import app.storage.volume.strategy.BaseStrategy;
import app.tutorial.BaseSlideFragment;
import app.tutorial.TutorialSlideFragment;
import app.history.HistoryScreen;

import valnonix.apps.instavd.R;

/**
 * This TutorialActivity shows the tutorial slides.
 */
public class TutorialActivity extends app.tutorial.TutorialActivity {

	/**
	 * Both callbacks are left empty, so finishing the tutorial or having seen it before starts
	 * nothing here.
	 */
	@Override
	public void onTutorialCompleted() {
	}

	@Override
	public void onTutorialShownBefore() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addSlide(TutorialSlideFragment.newVectorInstance(
				R.string.tutorialSlideWelcomeTitle,
				R.string.tutorialSlideWelcomeDescription,
				R.drawable.tutorial_welcome_image
		));

		// API 29 and later get the "29" strings; the fourth and fifth slides use the same images
		// in both sets.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle29_1,
					R.string.tutorialSlideHowToUseDescription29_1,
					R.drawable.tutorial_how_to_use_1_29
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle29_2,
					R.string.tutorialSlideHowToUseDescription29_2,
					R.drawable.tutorial_how_to_use_2_29
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle29_3,
					R.string.tutorialSlideHowToUseDescription29_3,
					R.drawable.tutorial_how_to_use_3_29
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle29_4,
					R.string.tutorialSlideHowToUseDescription29_4,
					R.drawable.tutorial_how_to_use_4
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle29_5,
					R.string.tutorialSlideHowToUseDescription29_5,
					R.drawable.tutorial_how_to_use_5
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToStopTitle29,
					R.string.tutorialSlideHowToStopDescription29,
					R.drawable.tutorial_how_to_stop
			));
		} else {
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle_1,
					R.string.tutorialSlideHowToUseDescription_1,
					R.drawable.tutorial_how_to_use_1
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle_2,
					R.string.tutorialSlideHowToUseDescription_2,
					R.drawable.tutorial_how_to_use_2
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle_3,
					R.string.tutorialSlideHowToUseDescription_3,
					R.drawable.tutorial_how_to_use_3
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle_4,
					R.string.tutorialSlideHowToUseDescription_4,
					R.drawable.tutorial_how_to_use_4
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToUseTitle_5,
					R.string.tutorialSlideHowToUseDescription_5,
					R.drawable.tutorial_how_to_use_5
			));
			addSlide(TutorialSlideFragment.newInstance(
					R.string.tutorialSlideHowToStopTitle,
					R.string.tutorialSlideHowToStopDescription,
					R.drawable.tutorial_how_to_stop
			));
		}

		final int sdk = Build.VERSION.SDK_INT;
		// From Android 11 (API 30) the permission counts as granted without checking, so the
		// permission slide never appears there; older versions check WRITE_EXTERNAL_STORAGE.
		boolean storagePermissionGranted = sdk >= Build.VERSION_CODES.R ||
				ContextCompat.checkSelfPermission(
						getApplicationContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				) == PackageManager.PERMISSION_GRANTED;

		// For example, API 28 without the grant and with one storage path gives 9 slides: welcome,
		// six how-to slides, permission and goodbye.
		if (!storagePermissionGranted) {
			final Fragment fragment = TutorialSlideFragment.newVectorInstance(
					R.string.tutorialSlideStoragePermissionRequestTitle,
					R.string.tutorialSlideStoragePermissionRequestDescription,
					R.drawable.tutorial_storage_permission_request
			);

			Bundle args = fragment.getArguments();
			if (args == null) {
				args = new Bundle();
			}

			args.putBoolean("requestStoragePerm", true);

			addSlide(fragment);
		}

		// The storage volumes are the public roots that the storage dialog lists, the same way as
		// on the settings screen.
		final BaseStrategy strategy = (BaseStrategy) StorageManager.getInstance().strategy;
		// Uses the same test as the settings screen, so the selection slide appears exactly when
		// the settings entry for the storage choice is kept.
		if (strategy.emulatedPaths.size() >= 2) {
			final HistoryScreen sdCardDirSelectionFragment = new HistoryScreen();
			final Bundle arguments = BaseSlideFragment.createArguments(
					R.string.tutorialSlideSelectStorageTitle,
					R.string.tutorialSlideSelectStorageDescription,
					R.drawable.tutorial_select_storage,
					true
			);

			sdCardDirSelectionFragment.setArguments(arguments);
			addSlide(sdCardDirSelectionFragment);
		}

		// The goodbye slide is added last in every case, so it always closes the tutorial.
		addSlide(TutorialSlideFragment.newVectorInstance(
				R.string.tutorialSlideGoodByeTitle,
				R.string.tutorialSlideGoodByeDescription,
				R.drawable.tutorial_goodbye_image
		));
	}
}
