/*
 * Provides empty before and after hooks around a single file transfer, for subclasses to override.
 */
package app.files.listener;

import java.io.File;

public class TransferListener {

    public void onBefore(File src, File dest) {

    }

    public void onAfter(File src, File dest) {

    }

}
