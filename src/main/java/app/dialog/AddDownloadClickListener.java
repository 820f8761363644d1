/*
 * Handles a press of the add-download dialog's positive button. It reads the link from the
 * holder's text field and rejects it when UrlMatcher finds no known prefix. Otherwise it sends
 * ACTION_START_DOWNLOAD with the link to AppService and closes the dialog. Because it replaces the
 * button's own click handling, the dialog stays open after an invalid entry.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.media.util.MediaUtils;
import app.download.page.UrlMatcher;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.service.AppService;

/**
 * Listener which is attached to the "positive" button of the add download dialog.
 */
public final class AddDownloadClickListener implements View.OnClickListener {
  public final DialogShowListener dialogHolder;
  public final Activity activity;
  public final DialogInterface dialog;
  
  public AddDownloadClickListener(DialogShowListener dialogHolder, Activity activity, DialogInterface dialog) {
    this.dialogHolder = dialogHolder;
    this.activity = activity;
    this.dialog = dialog;
  }
  
  @Override public final void onClick(View view) {
    DialogShowListener holder = dialogHolder;
    
    Context context = activity;
    DialogInterface dialog = this.dialog;
    
    // A null result skips every later step; the error resource passed here is the same one set
    // below for unrecognised links.
    String url = MediaUtils.getTextOrError(holder.activity, holder.urlText, holder.inputLayout,
                                           R.string.historyAddDownloadDialogInvalidLinkErrorMsg);
    if (url != null) {
      // an unrecognised link keeps the dialog open and shows an error
      if (UrlMatcher.findPrefix(url) == null) {
        holder.inputLayout.setError(holder.activity.getString(R.string.historyAddDownloadDialogInvalidLinkErrorMsg));
        url = null;
      }
    }
    
    // only if the url is valid
    if (url != null) {
      Intent startDownloadIntent = new Intent("ACTION_START_DOWNLOAD", null, context,
                                              AppService.class);
      startDownloadIntent.putExtra("DOWNLOAD_URL_PARAM", url);
      
      // Same version split as the app's other service starts: startForegroundService from Android
      // O, startService before.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(startDownloadIntent);
      }
      else {
        context.startService(startDownloadIntent);
      }
      
      // Reached only with a usable link; for example, an unmatched link leaves url null and the
      // dialog open.
      dialog.dismiss();
    }
  }
}
