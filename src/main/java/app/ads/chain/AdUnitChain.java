/*
 * Runs a list of ad units one at a time: index picks the unit in use, load reaches only that unit,
 * and destroy tears all of them down and resets the chain for refilling.
 */
package app.ads.chain;

import app.ads.source.AdSourceProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class AdUnitChain implements AdUnit {
    public List<AdUnit> units = new ArrayList<>(4);
    public int index = 0;
    public AdSourceProvider listener = new RotationHolder(this);

    /**
     * The provider that AdManagerSwitchListener casts back to reach this chain.
     */
    public static class RotationHolder implements AdSourceProvider {
        public final AdUnitChain chain;

        public RotationHolder(AdUnitChain chain) {
            this.chain = chain;
        }
    }

    @Override
    public void load() {
        AdUnit unit = currentUnit();
        if (unit != null) {
            unit.load();
        }
    }

    public final AdUnit currentUnit() {
        // An index at or past the end, as on an empty list, gives null.
        if (index < units.size()) {
            return units.get(index);
        } else {
            return null;
        }
    }

    @Override
    public void destroy() {
        for (AdUnit unit : units) {
            unit.destroy();
        }
        index = 0;
        units.clear();
    }

}
