/*
 * Bundles the add-download dialog with its activity, URL field and input layout. When the dialog
 * is shown, it puts an AddDownloadClickListener on the positive button, passing itself so that
 * listener can read those fields.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Runs UI code when we display the add download dialog.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
  public final AlertDialog dialog;
  public final Activity activity;
  public final EditText urlText;
  public final TextInputLayout inputLayout;
  
  public DialogShowListener(AlertDialog dialog, Activity activity, EditText urlText, TextInputLayout inputLayout) {
    this.dialog = dialog;
    this.activity = activity;
    this.urlText = urlText;
    this.inputLayout = inputLayout;
  }
  
  @Override public void onShow(DialogInterface dialogInterface) {
    // The button is looked up after the dialog is shown, so it exists; setting its listener
    // directly bypasses the dialog's default dismiss on click.
    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    Activity activity = this.activity;
    positiveButton.setOnClickListener(new AddDownloadClickListener(this, activity, dialogInterface));
  }
}
