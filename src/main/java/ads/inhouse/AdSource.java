/*
 * Holds the label naming an in-house ad placement, used when logging clicks.
 */
package ads.inhouse;

public class AdSource {
    public static final String TAG = "AdSource";

    public String label;

    public AdSource(String label) {
        this.label = label;
    }
}
