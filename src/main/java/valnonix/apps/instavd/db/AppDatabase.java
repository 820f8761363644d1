/*
 * Room database holding history and media records, named database.db. It is reached through a
 * synchronized, lazily built singleton that uses MyApplication.instance as its context, and
 * abstract accessors return its two DAOs.
 */
package valnonix.apps.instavd.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.history.db.HistoryDao;
import app.history.db.MediaDao;

import valnonix.apps.instavd.application.MyApplication;

public abstract class AppDatabase extends RoomDatabase {
    public abstract HistoryDao getHistoryDao();
    public abstract MediaDao getMediaDataDao();

    public static AppDatabase INSTANCE;

    public static synchronized AppDatabase getInstance() {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(MyApplication.instance, AppDatabase.class, "database.db")
                    .build();
        }
        return INSTANCE;
    }
}
