package app.storage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import file.ops.FileTreeWalker;
import app.files.visitor.DefaultFileVisitor;
import app.files.visitor.FileVisitor;
import app.log.Logger;
import app.media.MediaScanner;
import app.download.path.MediaPathMigrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.lang.ref.WeakReference;

import valnonix.apps.instavd.application.MyApplication;

/**
 * Holds the inputs for hiding or restoring files under a directory; the walk itself runs in
 * DirectoryCoderTask.
 */
public class DirectoryCoder {

	/** log tag string */
	public static final String TAG = "DirectoryCoder";
	public Context context;
	public MediaScanner progressListener;
	public String path;
	public DirectoryCoderCallback callback;



	public DirectoryCoder(final Context context,MediaScanner listener, String path, DirectoryCoderCallback callback) {
		super();
		this.context = context;
		this.progressListener = listener;
		this.path = path;
		this.callback = callback;
	}

	/**
	 * The Class DirectoryCoderTask.
	 */
	public static class DirectoryCoderTask extends AsyncTask<Void, Void, Exception> {
		/** The context ref. */
		public WeakReference<Context> contextRef;
		/** The dir path. */
		public String path;
		/** The visitor. */
		public FileVisitor visitor;
		/** The callback. */
		public DirectoryCoderCallback callback;

		/**
		 * Instantiates a new directory coder task. 
		 * @param dstContext the context used to show errors
		 * @param dirPath the dir path 
		 * @param visitor the visitor 
		 * @param cbClient the callback
		 */
		public DirectoryCoderTask(Context dstContext, String dirPath, FileVisitor visitor, DirectoryCoderCallback cbClient) {
			super();
			// Held weakly so the background task does not keep a destroyed context alive.
			this.contextRef = new WeakReference<Context>(dstContext);
			this.path = dirPath;
			this.visitor = visitor;
			this.callback = cbClient;
		}

		/**
		 * Do in background.
		 * @param params the params
		 * @return the exception
		 */
		@Override
		protected Exception doInBackground(Void... params) {
			// Any exception from the walk or the migration becomes the result for onPostExecute.
			// The callback must be a MediaPathMigrator; any other type fails the cast, and that
			// failure is reported the same way.
			try {
				File file = new File(path);
				FileTreeWalker walker = new FileTreeWalker(file, visitor);
				// A missing directory skips the walk, but the migration still runs.
				if (file.exists()) {
					walker.walk(walker.root);
				}
				((MediaPathMigrator) callback).migrateMediaPaths();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		/**
		 * On post execute.
		 * @param result the result
		 */
		@Override
		protected void onPostExecute(Exception result) {
			// The toast needs a live context; the error is logged below even when the context is
			// gone.
			if (result != null && contextRef.get() != null) {
				// Show error message
				Toast.makeText(
						contextRef.get(),
						result.getMessage(), 
						Toast.LENGTH_SHORT
				).show();
			}
			if (result != null) {
				Logger.error(TAG, "Exception in download directory coder: " + result.getMessage(), result);
			}
			// A reload broadcast is sent only on success and while the context is still alive.
			if (result == null && contextRef.get() != null) {
				// Ask the app to reload all media data
				Intent intent = new Intent("ACTION_UPDATE_ALL_MEDIA_DATA");
				LocalBroadcastManager.getInstance(MyApplication.instance).sendBroadcast(intent);
			}
		}
	}

	/**
	 * The Class FileScanner.
	 */
	public static abstract class FileScanner extends DefaultFileVisitor {

		/**
		 * Holds the MediaScanner passed to every action, not an Android Context.
		 */
		public MediaScanner context;

		/** The root. */
		public File root;

		/** The file visitor action. */
		public FileVisitorAction action;

		/** The callback. */
		public DirectoryCoderCallback callback;

		/**
		 * Instantiates a new file scanner.
		 *
		 * @param scanContext the media scanner
		 * @param dirPath the dir path
		 * @param action the action
		 * @param callback the callback
		 */
		public FileScanner(MediaScanner scanContext, String dirPath, final FileVisitorAction action, final DirectoryCoderCallback callback) {
			super();
			this.context = scanContext;
			this.root = new File(dirPath);
			this.action = action;
			this.callback = callback;
		}

		/**
		 * Pre visit directory.
		 *
		 * @param dir the dir
		 * @return the visit result
		 */
		@Override
		public FileVisitor.VisitResult preVisitDirectory(File dir) {
			// Every directory is entered; selection happens per file inside the action.
			return FileVisitor.VisitResult.CONTINUE;
		}

		/**
		 * Visit file.
		 * 
		 * @param file the file
		 * @return the visit result
		 */
		@Override
		public FileVisitor.VisitResult visitFile(File file) {
			action.visit(file, context);
			return FileVisitor.VisitResult.CONTINUE;
		}

		/**
		 * Visit failed.
		 * 
		 * @param file the file
		 * @return the visit result
		 */
		@Override
		public FileVisitor.VisitResult visitFailed(File file) {
			// A failure on the root itself is not passed to the action; failures on other entries
			// are handled like visited files.
			if (!file.equals(root)) {
				action.visit(file, context);
			}

			return FileVisitor.VisitResult.CONTINUE;
		}

		/**
		 * The Interface FileVisitorAction.
		 */
		@FunctionalInterface
		public interface FileVisitorAction {

			/**
			 * Visit.
			 * 
			 * @param file the file
			 * @param context the media scanner
			 */
			void visit(final File file, MediaScanner context);
		}
	}

	/**
	 * The Class EncodeScanner.
	 */
	public static class EncodeScanner extends FileScanner {

		/**
		 * Instantiates a new encode scanner.
		 *
		 * @param context the media scanner
		 * @param dirPath the dir path
		 * @param callback the callback
		 */
		public EncodeScanner(MediaScanner context, String dirPath, DirectoryCoderCallback callback) {
			// Uses HiddenFileRestorer, which strips the .plc_ prefix and rescans the file.
			super(context, dirPath, HiddenFileRestorer.INSTANCE, callback);
		}
	}

	/**
	 * The Class DecodeScanner.
	 */
	public static class DecodeScanner extends FileScanner {

		/**
		 * Instantiates a new decode scanner.
		 *
		 * @param context the media scanner
		 * @param dirPath the dir path
		 * @param callback the callback
		 */
		public DecodeScanner(MediaScanner context, String dirPath, DirectoryCoderCallback callback) {
			// Uses NoMediaFileMover, which adds the prefix and removes the old path from the media
			// store.
			super(context, dirPath, NoMediaFileMover.INSTANCE, callback);
		}
	}

	/**
	 * Declares no methods; DirectoryCoderTask casts it to MediaPathMigrator.
	 */
	public interface DirectoryCoderCallback {
	}

	public static class NoOpCallback implements DirectoryCoderCallback {
	}
}
