package valnonix.apps.instavd.db;

import android.content.Context;

import d.t.f_2;
import d.t.h;

import app.history.db.HistoryDao;
import app.history.db.HistoryDaoImpl;
import app.history.db.MediaDao;
import app.history.db.MediaDaoImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The DAOs are created lazily with double-checked locking. The fields are volatile so the unlocked
 * fast path sees a fully constructed DAO.
 */
public final class AppDatabase_Impl extends AppDatabase {
  public volatile HistoryDao historyDao;

  public volatile MediaDao mediaDataDao;

  @Override
  public f_2 e() {
    // These names must match the tables created in a() below.
    String[] _tables = new String[] {"history","media_data"};
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>();
    Map<String, Set<String>> _viewTables = Collections.emptyMap();
    return new f_2(this, _shadowTablesMap, _viewTables, _tables);
  }

  @Override
  public d.v.a.c_2 f(final d.t.a config) {
    // The first hash passed at the end of this call is also written into room_master_table in a(),
    // so the two strings must stay identical.
    final h _openCallback = new h(config, new h.a(1) {
      @Override
      public void a(d.v.a.b _db) {
        ((d.v.a.f.a) _db).c.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` TEXT NOT NULL, `url` TEXT, `text` TEXT, `last_update_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        ((d.v.a.f.a) _db).c.execSQL("CREATE TABLE IF NOT EXISTS `media_data` (`image_url` TEXT NOT NULL, `image_file_name` TEXT, `video_url` TEXT, `video_file_name` TEXT, `image_download_status` INTEGER NOT NULL, `video_download_status` INTEGER NOT NULL, `download_error_reason` INTEGER NOT NULL, `downloads_downloaded` INTEGER NOT NULL, `downloads_size` INTEGER NOT NULL, `history_item_id` TEXT NOT NULL, PRIMARY KEY(`image_url`))");
        ((d.v.a.f.a) _db).c.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((d.v.a.f.a) _db).c.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"63b717851b92aef4fcf6f5b10a12f8d3\")");
      }

      // Drops both tables, so all history and media rows are lost.
      @Override
      public void b(d.v.a.b _db) {
        ((d.v.a.f.a) _db).c.execSQL("DROP TABLE IF EXISTS `history`");
        ((d.v.a.f.a) _db).c.execSQL("DROP TABLE IF EXISTS `media_data`");
      }

      @Override
      public void c(d.v.a.b _db) {
        // Each entry of g is only touched through getClass(), which throws NullPointerException on
        // a null entry.
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).getClass();
          }
        }
      }

      @Override
      public void d(d.v.a.b _db) {
        // a_4 is assigned before i(_db) and before the callbacks run, so they all see the open
        // database.
        AppDatabase_Impl.this.a_4 = _db;
        AppDatabase_Impl.this.i(_db);
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void g(d.v.a.b _db) {
        // The capacity 4 matches the column count. Each entry is name, type, NOT NULL flag and
        // primary-key position. For example, id is ("TEXT", true, 1) because it is NOT NULL and
        // the first key column, while url is (false, 0).
        final HashMap<String, d.t.m.c_2.a> _columnsHistory = new HashMap<String, d.t.m.c_2.a>(4);
        _columnsHistory.put("id", new d.t.m.c_2.a("id", "TEXT", true, 1));
        _columnsHistory.put("url", new d.t.m.c_2.a("url", "TEXT", false, 0));
        _columnsHistory.put("text", new d.t.m.c_2.a("text", "TEXT", false, 0));
        _columnsHistory.put("last_update_time", new d.t.m.c_2.a("last_update_time", "INTEGER", true, 0));
        final HashSet<d.t.m.c_2.b> _foreignKeysHistory = new HashSet<d.t.m.c_2.b>(0);
        final HashSet<d.t.m.c_2.d_2> _indicesHistory = new HashSet<d.t.m.c_2.d_2>(0);
        final d.t.m.c_2 _infoHistory = new d.t.m.c_2("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final d.t.m.c_2 _existingHistory = d.t.m.c_2.a(_db, "history");
        // Any change to a CREATE TABLE in a() must be mirrored here. Otherwise opening the
        // database throws, with the expected and found schemas in the message.
        if (! _infoHistory.equals(_existingHistory)) {
          throw new IllegalStateException("Migration didn't properly handle history(valnonix.apps.instavd.db.entity.HistoryItem).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Ten columns. Only image_url carries key position 1, so media_data holds one row per
        // image URL.
        final HashMap<String, d.t.m.c_2.a> _columnsMediaData = new HashMap<String, d.t.m.c_2.a>(10);
        _columnsMediaData.put("image_url", new d.t.m.c_2.a("image_url", "TEXT", true, 1));
        _columnsMediaData.put("image_file_name", new d.t.m.c_2.a("image_file_name", "TEXT", false, 0));
        _columnsMediaData.put("video_url", new d.t.m.c_2.a("video_url", "TEXT", false, 0));
        _columnsMediaData.put("video_file_name", new d.t.m.c_2.a("video_file_name", "TEXT", false, 0));
        _columnsMediaData.put("image_download_status", new d.t.m.c_2.a("image_download_status", "INTEGER", true, 0));
        _columnsMediaData.put("video_download_status", new d.t.m.c_2.a("video_download_status", "INTEGER", true, 0));
        _columnsMediaData.put("download_error_reason", new d.t.m.c_2.a("download_error_reason", "INTEGER", true, 0));
        _columnsMediaData.put("downloads_downloaded", new d.t.m.c_2.a("downloads_downloaded", "INTEGER", true, 0));
        _columnsMediaData.put("downloads_size", new d.t.m.c_2.a("downloads_size", "INTEGER", true, 0));
        _columnsMediaData.put("history_item_id", new d.t.m.c_2.a("history_item_id", "TEXT", true, 0));
        final HashSet<d.t.m.c_2.b> _foreignKeysMediaData = new HashSet<d.t.m.c_2.b>(0);
        final HashSet<d.t.m.c_2.d_2> _indicesMediaData = new HashSet<d.t.m.c_2.d_2>(0);
        final d.t.m.c_2 _infoMediaData = new d.t.m.c_2("media_data", _columnsMediaData, _foreignKeysMediaData, _indicesMediaData);
        final d.t.m.c_2 _existingMediaData = d.t.m.c_2.a(_db, "media_data");
        if (! _infoMediaData.equals(_existingMediaData)) {
          throw new IllegalStateException("Migration didn't properly handle media_data(valnonix.apps.instavd.db.entity.MediaData).\n"
                  + " Expected:\n" + _infoMediaData + "\n"
                  + " Found:\n" + _existingMediaData);
        }
      }
    }, "63b717851b92aef4fcf6f5b10a12f8d3", "74d9d4ae43fbc2c2983de295c3c4a64c");
    final Context _context = config.b;
    final String _name = config.c;
    // The context is checked before the helper is built, so a missing context fails here with a
    // clear message.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final d.v.a.f.d_2 _factory = (d.v.a.f.d_2) config.a;
    return new d.v.a.f.c_2(_context, _name, _openCallback);
  }

  @Override
  public HistoryDao getHistoryDao() {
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
