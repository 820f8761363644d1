/*
 * Launches the app the way a launcher would: the package manager's launch intent names the
 * activity, whose class is loaded by name and driven through setup. The view to capture is chosen
 * only after the main looper drains, because startup may still post work. The activity's texts are
 * always printed; the dialog's texts only when the dialog was the one drawn.
 */
package valnonix.apps.instavd;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B -o test -Dtest=Start): Robolectric, the app's host here,
 * creates the application named in the manifest; this class does what a launcher and the system
 * would do: it starts the launcher activity, lets the main looper run, writes its window (or the
 * dialog it shows) to target/start.png, prints the texts on screen and the activities it asked for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // Runs the messages startup posted, so views and dialogs created late exist before the
        // capture.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dismissed dialog, so isShowing decides whether the dialog's
        // window is drawn.
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An identity comparison: root differs from the activity's decor view only when the dialog
        // was chosen.
        System.out.println("On screen: " + activity.getClass().getName() + (root != activity.getWindow().getDecorView() ? " with a dialog" : ""));
        printTexts(activity.getWindow().getDecorView());
        if (root != activity.getWindow().getDecorView()) {
            printTexts(root);
        }
        // Each call removes one queued started-activity intent, so the loop prints them all in
        // order and ends on null.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("It asked to start: " + next);
        }
        System.out.println("Window image: target/start.png");
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so returning here skips the whole
     * hidden subtree.
     */
    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
