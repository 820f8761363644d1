package app.tutorial;

import valnonix.apps.instavd.R;

/**
 * One single fragment in a tutorial
 */
public class TutorialSlideFragment extends BaseSlideFragment {
    /**
     * Creates a slide with a normal drawable
     *
     * @param title       string resource of title
     * @param description string resource for description
     * @param drawable    drawable resource for big image
     * @return Created fragment
     */
    public static TutorialSlideFragment newInstance(int title, int description, int drawable) {
        TutorialSlideFragment frag = new TutorialSlideFragment();
        // Passes false, so the image loads through Glide; "requestStoragePerm" is never set, so
        // these slides never ask for permission.
        frag.setArguments(BaseSlideFragment.createArguments(title, description, drawable, false));
        return frag;
    }

    /**
     * Creates a slide with a vector drawable
     *
     * @param title       string resource of title
     * @param description string resource for description
     * @param drawable    vector drawable resource for big image
     * @return Created fragment
     */
    public static TutorialSlideFragment newVectorInstance(int title, int description, int drawable) {
        TutorialSlideFragment frag = new TutorialSlideFragment();
        // Passes true, so the image is set directly as a resource.
        frag.setArguments(BaseSlideFragment.createArguments(title, description, drawable, true));
        return frag;
    }

    @Override
    public int getLayoutId() {
        // The layout must contain the title, description and image ids that BaseSlideFragment
        // looks up.
        return R.layout.tutorial_slide_fragment;
    }
}
