package app.tutorial;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.permission.PermissionRequester;

import com.bumptech.glide.Glide;
import com.github.paolorotolo.appintro.ISlidePolicy;

import valnonix.apps.instavd.R;

/**
 * Base tutorial slide with title, description and image that may request the storage permission
 */
public abstract class BaseSlideFragment extends Fragment implements ISlidePolicy {

    public int titleRes;
    public int descriptionRes;
    public int drawableRes;
    public boolean vectorDrawable;
    /**
     * Read from "requestStoragePerm", which createArguments never sets, so it stays false unless
     * that key is added.
     */
    public boolean requestStoragePermission;

    /**
     * Created lazily on the first request.
     */
    public PermissionRequester permissionHelper;

    /**
     * Static helper to create the arguments for a slide fragment.
     *
     * @param title       title string resource
     * @param description description string resource
     * @param drawable    drawable or vectordrawable for image
     * @param vector      set to true if the drawable parameter is a vectordrawable, false if its a normal drawable
     * @return Constructor arguments
     */
    public static Bundle createArguments(int title, int description, int drawable, boolean vector) {
        // The keys must match those read in onCreate.
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("description", description);
        args.putInt("drawable", drawable);
        args.putBoolean("isVectorDrawable", vector);
        return args;
    }

    /**
     * Requests the storage permission once if wanted and not yet granted.
     *
     * @return always true, swiping on is always allowed
     */
    @Override
    public boolean isPolicyRespected() {
        // Always returns true, so this slide never blocks paging; the permission request is only a
        // side effect.
        if (requestStoragePermission) {
            // The fragment must be attached, or getActivity() returns null and this throws.
            Context context = this.getActivity().getApplicationContext();
            boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!hasPermission) {
                if (permissionHelper == null) {
                    permissionHelper = new PermissionRequester(getActivity());
                }
                if (!permissionHelper.permissionChecker.hasStoragePermission()) {
                    // Code 501 matches PermissionRequester.isStoragePermissionRequest and the
                    // check in TutorialActivity.
                    permissionHelper.requestStoragePermission(501);
                }
                // Cleared whether or not the user grants, so this instance asks at most once; a
                // recreated fragment reads the argument again.
                requestStoragePermission = false;
            }
        }

        return true;
    }

    /**
     * Does nothing, the policy is always respected.
     */
    @Override
    public void onUserIllegallyRequestedNextPage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // extract parameters from the bundle
        if (getArguments() == null || getArguments().size() == 0) {
            // Absent or empty arguments throw, so slides must be built with arguments such as
            // those from createArguments.
            throw new RuntimeException("TutorialSlideFragment parameters not set");
        } else {
            // Missing int keys read as 0.
            titleRes = getArguments().getInt("title");
            descriptionRes = getArguments().getInt("description");
            drawableRes = getArguments().getInt("drawable");
            vectorDrawable = getArguments().getBoolean("isVectorDrawable");
            requestStoragePermission = getArguments().getBoolean("requestStoragePerm", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false because the container attaches the view itself.
        View view = inflater.inflate(getLayoutId(), container, false);

        ((TextView) view.findViewById(R.id.title)).setText(titleRes);
        ((TextView) view.findViewById(R.id.description)).setText(descriptionRes);
        ImageView imageView = view.findViewById(R.id.image);
        if (vectorDrawable) {
            // Vector drawables are set directly; other drawables load through Glide, tied to this
            // fragment's lifecycle.
            imageView.setImageResource(drawableRes);
        } else {
            Glide.with(BaseSlideFragment.this).load(drawableRes).into(imageView);
        }
        return view;
    }

    public abstract int getLayoutId();

    /**
     * Empty by default; TutorialActivity calls it on every slide after a grant.
     */
    public void onStoragePermissionGranted() {
    }

}
