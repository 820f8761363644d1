/*
 * Shows an in-house banner inside an ad frame as an AdUnit. The constructor picks the frame,
 * builds and shuffles the list of layout bindings, and seeds a view cache keyed by layout id with
 * null entries. Each load takes the binding at currentIndex and moves the index on cyclically. It
 * inflates and binds that layout's view once and wraps its click listener so clicks are logged
 * with the source label. It then puts the view in the frame unless it is already the first child.
 * destroy empties the frame and nulls the fields, so load cannot follow it.
 */
package ads.inhouse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ads.ui.ViewBindings;
import app.ads.chain.AdUnit;
import app.ads.banners.AdClickListener;
import app.ads.banners.InHouseAdBinder;
import app.log.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valnonix.apps.instavd.R;

public class InHouseAdView implements AdUnit {
    public ViewGroup container;

    public ViewBindings settings;
    public List<ViewBindings.ButtonBinding> layouts;
    public Map<Integer, View> viewCache;
    public AdSource adInfo;

    /**
     * Position in layouts of the binding the next load shows; it wraps back to 0 after the last
     * one.
     */
    public int currentIndex = 0;

    /**
     * Runs the binding's own click listener first, then logs the click with the ad source label.
     */
    public static class ClickTracker implements View.OnClickListener {
        public View.OnClickListener listener;
        public AdSource info;

        public ClickTracker(View.OnClickListener listener, AdSource info) {
            this.listener = listener;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            listener.onClick(v);
            Logger.info(AdSource.TAG, "InHouse ad click at " + info.label);
        }
    }

    public InHouseAdView(ViewGroup parentView, ViewBindings settings, String label) {
        // Prefers the dedicated ad frame inside the parent and falls back to the parent itself
        // when no such child exists.
        ViewGroup container = parentView.findViewById(R.id.adContainerAdFrame);

        this.container = (container != null) ? container : parentView;
        this.settings = settings;
        this.adInfo = new AdSource(label);

        // The in-house banner is the only layout on offer
        this.layouts = Arrays.asList(new ViewBindings.ButtonBinding(R.layout.history_list_item_ad_in_house_banner,
                InHouseAdBinder.INSTANCE, AdClickListener.INSTANCE));

        if (this.layouts.isEmpty()) {
            throw new RuntimeException("AdSettings.getInHouseAdLayoutsIdsAndActions not set");
        }
        // Shuffling only changes which layout the first load shows when more than one binding is
        // listed.
        Collections.shuffle(this.layouts);

        this.viewCache = new HashMap<>(this.layouts.size());

        // Each layout id starts with a null entry, which load reads as not yet inflated.
        for (ViewBindings.ButtonBinding binding : this.layouts) {
            this.viewCache.put(binding.buttonId, null);
        }
    }

    @Override
    public void load() {
        this.container.setVisibility(View.VISIBLE);

        ViewGroup adFrame = this.container;
        View adView = null;

        if (!layouts.isEmpty()) {
            ViewBindings.ButtonBinding bindable = layouts.get(currentIndex);

            // With one binding, as here, the index stays 0; with three it would run 0, 1, 2, 0.
            if (currentIndex >= layouts.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }

            // Inflates, binds and wires each layout only once; later loads reuse the cached view
            // with its listener already set.
            if (viewCache.get(bindable.buttonId) == null) {
                // Inflated with no parent, so the view can be added to the frame below.
                View newAdView = LayoutInflater.from(container.getContext()).inflate(bindable.buttonId, null);
                bindable.handler.onViewClicked(newAdView);
                newAdView.setOnClickListener(new ClickTracker(bindable.clickListener, adInfo));
                viewCache.put(bindable.buttonId, newAdView);
            }

            adView = viewCache.get(bindable.buttonId);
        }

        // Skips the remove and re-add when the chosen view is already shown, so repeated loads of
        // the same layout leave the frame untouched.
        if (adFrame.getChildCount() == 0 || adFrame.getChildAt(0) != adView) {
            adFrame.removeAllViews();
            adFrame.addView(adView);
        }
    }

    @Override
    public void destroy() {
        this.container.removeAllViews();

        this.container = null;
        this.layouts = null;
        this.viewCache = null;
    }
}
