/*
 * Takes text shared from other apps, cuts out the link containing the first matching UrlMatcher
 * prefix and hands it to AppService as an ACTION_START_DOWNLOAD request. If no prefix matches, it
 * shows a toast instead. Matching ignores case, but the link is cut from the original text, so its
 * case is kept. The activity sets no layout and finishes at the end of onCreate in every case.
 */
package valnonix.apps.instavd.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.download.page.UrlMatcher;

import java.util.List;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.service.AppService;

public class LinkShareHandlingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String intentAction = getIntent().getAction();
        String intentType = getIntent().getType();

        // Only ACTION_SEND intents of type text/plain that carry extras are examined, and any
        // other launch ends in the toast.
        boolean isSettingsActivityLaunched = intentAction != null && getIntent().getAction().equals(Intent.ACTION_SEND) && intentType != null && intentType.equals("text/plain");
        isSettingsActivityLaunched = isSettingsActivityLaunched && getIntent().getExtras() != null;

        boolean hasLinkSharedDirectly = false;
        if (isSettingsActivityLaunched) {
            String messageHasInstagramLink = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (messageHasInstagramLink != null) {
                String text = messageHasInstagramLink.toLowerCase();
                for (String prefix : UrlMatcher.prefixes) {
                    if (text.contains(prefix)) {
                        hasLinkSharedDirectly = true;
                        break;
                    }
                }
            }
        }

        if (hasLinkSharedDirectly) {
            String sharedLink = null;

            String messageHasInstagramLink = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            List<String> prefixes = UrlMatcher.prefixes;
            // Prefixes are tried in list order and the first one found wins, even if another
            // prefix appears earlier in the message.
            for (String prefix : UrlMatcher.prefixes) {
                String text = messageHasInstagramLink.toLowerCase();
                int prefixIndex = text.indexOf(prefix);
                if (prefixIndex == -1) { // not found
                    continue;
                }

                // the link starts at the beginning of the message when no whitespace precedes it
                int linkStartIndex = 0;
                // Walks back from the prefix to the nearest whitespace. For example, in "see LINK
                // now" with the prefix at index 4, it stops at the space at index 3.
                for (int index = prefixIndex; index >= 0; index--) {
                    if (Character.isWhitespace(messageHasInstagramLink.charAt(index))) {
                        linkStartIndex = index;
                        break;
                    }
                }

                int linkEndIndex;
                // Stops at the first whitespace after the prefix or at the end of the text, and
                // this end index is exclusive for substring.
                for (linkEndIndex = prefixIndex; linkEndIndex < messageHasInstagramLink.length(); linkEndIndex++) {
                    if (Character.isWhitespace(messageHasInstagramLink.charAt(linkEndIndex))) {
                        break;
                    }
                }

                // Skips the whitespace that was found. In the example, start 3 becomes 4, while a
                // message that begins with the link keeps start 0.
                linkStartIndex += Character.isWhitespace(messageHasInstagramLink.charAt(linkStartIndex)) ? 1 : 0;
                sharedLink = messageHasInstagramLink.substring(linkStartIndex, linkEndIndex);
                break;
            }

            Intent launchIntent = new Intent("ACTION_START_DOWNLOAD", null, LinkShareHandlingActivity.this, AppService.class);
            launchIntent.putExtra("DOWNLOAD_URL_PARAM", sharedLink);
            // From Android O on, a service launched from here must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(launchIntent);
            } else {
                startService(launchIntent);
            }
        } else {
            Toast.makeText(LinkShareHandlingActivity.this, R.string.appServiceErrorInstagramLinkNotFoundInSharedMsg, Toast.LENGTH_LONG).show();
        }
        // Finishes in both branches, so the activity lasts only for this hand-off.
        finish();
    }
}
