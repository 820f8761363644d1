/*
 * Concrete Room database behind AppDatabase. It declares the history and media_data tables and
 * builds the open helper that creates, opens and checks the schema, and it hands out a single DAO
 * of each kind. Room calls createOpenHelper and createInvalidationTracker. The helper's delegate
 * does three things: it creates the tables and stores the identity hash when the file is new, runs
 * registered callbacks on create and open, and compares each table against its expected columns
 * when validating a migration. clearAllTables empties both tables in one transaction, then
 * checkpoints and vacuums. The DAO getters use double-checked locking over volatile fields.
 */
package valnonix.apps.instavd.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.history.db.HistoryDao;
import app.history.db.HistoryDaoImpl;
import app.history.db.MediaDao;
import app.history.db.MediaDaoImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so the unlocked first read in getHistoryDao sees a fully built DAO that was
   * published under the lock.
   */
  public volatile HistoryDao historyDao;

  public volatile MediaDao mediaDataDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created in createAllTables() below.
    String[] _tables = new String[] {"history","media_data"};
    // There are no shadow tables and no views, so only the two named tables are tracked for change
    // notifications.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>();
    Map<String, Set<String>> _viewTables = Collections.emptyMap();
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, _tables);
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The first hash passed at the end of this call is also written into room_master_table in
    // createAllTables(), so the two strings must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` TEXT NOT NULL, `url` TEXT, `text` TEXT, `last_update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // media_data is keyed by image_url and stores history_item_id as required text, but no
        // foreign key to history is declared.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media_data` (`image_url` TEXT NOT NULL, `image_file_name` TEXT, `video_url` TEXT, `video_file_name` TEXT, `image_download_status` INTEGER NOT NULL, `video_download_status` INTEGER NOT NULL, `download_error_reason` INTEGER NOT NULL, `downloads_downloaded` INTEGER NOT NULL, `downloads_size` INTEGER NOT NULL, `history_item_id` TEXT NOT NULL, PRIMARY KEY(`image_url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"63b717851b92aef4fcf6f5b10a12f8d3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both data tables but leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        _db.execSQL("DROP TABLE IF EXISTS `media_data`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks stays null when no callbacks were added on the builder; the loop caches the
        // size once.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(_db) and before the
        // callbacks run, so they all see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 4 matches the four columns; the last Column argument is the primary-key
        // position, so id gets 1 and the other columns 0.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsHistory.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsHistory.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsHistory.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsHistory.put("last_update_time", new TableInfo.Column("last_update_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        // Reads the live table's schema from the open database; equality covers the name, columns,
        // foreign keys and indices.
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        // Any change to a CREATE TABLE in createAllTables() must be mirrored here. Otherwise opening
        // the database throws, with the expected and found schemas in the message.
        if (! _infoHistory.equals(_existingHistory)) {
          throw new IllegalStateException("Migration didn't properly handle history(valnonix.apps.instavd.db.entity.HistoryItem).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Capacity 10 matches the ten media_data columns; only image_url has key position 1.
        final HashMap<String, TableInfo.Column> _columnsMediaData = new HashMap<String, TableInfo.Column>(10);
        _columnsMediaData.put("image_url", new TableInfo.Column("image_url", "TEXT", true, 1));
        _columnsMediaData.put("image_file_name", new TableInfo.Column("image_file_name", "TEXT", false, 0));
        _columnsMediaData.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0));
        _columnsMediaData.put("video_file_name", new TableInfo.Column("video_file_name", "TEXT", false, 0));
        _columnsMediaData.put("image_download_status", new TableInfo.Column("image_download_status", "INTEGER", true, 0));
        _columnsMediaData.put("video_download_status", new TableInfo.Column("video_download_status", "INTEGER", true, 0));
        _columnsMediaData.put("download_error_reason", new TableInfo.Column("download_error_reason", "INTEGER", true, 0));
        _columnsMediaData.put("downloads_downloaded", new TableInfo.Column("downloads_downloaded", "INTEGER", true, 0));
        _columnsMediaData.put("downloads_size", new TableInfo.Column("downloads_size", "INTEGER", true, 0));
        _columnsMediaData.put("history_item_id", new TableInfo.Column("history_item_id", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaData = new TableInfo("media_data", _columnsMediaData, _foreignKeysMediaData, _indicesMediaData);
        final TableInfo _existingMediaData = TableInfo.read(_db, "media_data");
        if (! _infoMediaData.equals(_existingMediaData)) {
          throw new IllegalStateException("Migration didn't properly handle media_data(valnonix.apps.instavd.db.entity.MediaData).\n"
                  + " Expected:\n" + _infoMediaData + "\n"
                  + " Found:\n" + _existingMediaData);
        }
      }
    }, "63b717851b92aef4fcf6f5b10a12f8d3", "74d9d4ae43fbc2c2983de295c3c4a64c");
    final Context _context = config.context;
    final String _name = config.name;
    // Fails fast before any helper is built if the configuration has no context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The configured factory builds the SQLite helper with this name and callback; the file is
    // only opened on the first database request.
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openCallback)
        .build());
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together, or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `media_data`");
      _db.execSQL("DELETE FROM `history`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Inside finally, so it runs even when a delete throws; a FULL checkpoint copies WAL content
      // into the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HistoryDao getHistoryDao() {
    // Fast path with no lock once the DAO exists; the second check inside synchronized stops two
    // threads from each building one.
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDaoImpl(this);
        }
        return historyDao;
      }
    }
  }

  @Override
  public MediaDao getMediaDataDao() {
    // Same double-checked locking as getHistoryDao, guarded by the same monitor.
    if (mediaDataDao != null) {
      return mediaDataDao;
    } else {
      synchronized(this) {
        if(mediaDataDao == null) {
          mediaDataDao = new MediaDaoImpl(this);
        }
        return mediaDataDao;
      }
    }
  }
}
