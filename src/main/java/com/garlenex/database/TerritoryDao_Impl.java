/*
 * Stores Territory records in the territories table of a Room database and reads them back sorted
 * by name. The constructor prepares three statement adapters: insert-or-replace, delete by id and
 * update by id. insertTerritories runs the insert adapter inside a transaction, and
 * getAllTerritories maps each row back to a Territory. Text fields map one-to-one to nullable text
 * columns, and the popular flag is stored as the integer 1 or 0.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Territory;

import java.util.ArrayList;
import java.util.List;

public class TerritoryDao_Impl implements TerritoryDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  /**
   * Its statement sets every column, id included, from the passed Territory and finds the row by
   * that same id.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public TerritoryDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Territory>(database) {
      @Override
      public String createQuery() {
        // A row that conflicts on a unique constraint is replaced, so inserting a Territory again
        // overwrites it instead of throwing. Placeholders 1 to 8 follow the column order.
        return "INSERT OR REPLACE INTO `territories`(`id`,`name`,`slug`,`initials`,`timezone`,`latitude`,`longitude`,`popular`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Territory value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.slug == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.slug);
        }
        if (value.initials == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.initials);
        }
        if (value.timezone == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.timezone);
        }
        if (value.latitude == null) {
          stmt.bindNull(6);
        } else {
          // Coordinates are stored as text exactly as held in the object, with no conversion to
          // numbers.
          stmt.bindString(6, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.longitude);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.popular ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Territory>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `territories` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Territory value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Territory>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its changes.
        return "UPDATE OR ABORT `territories` SET `id` = ?,`name` = ?,`slug` = ?,`initials` = ?,`timezone` = ?,`latitude` = ?,`longitude` = ?,`popular` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Territory value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        if (value.slug == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.slug);
        }
        if (value.initials == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.initials);
        }
        if (value.timezone == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.timezone);
        }
        if (value.latitude == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.longitude);
        }
        final int _tmp;
        _tmp = value.popular ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // The id is bound twice: placeholder 1 rewrites it in SET and placeholder 9 selects the
        // row in WHERE, so the updated row keeps the same id.
        stmt.bindLong(9, value.id);
      }
    };
  }

  /**
   * All territories are written in one transaction. An exception skips setTransactionSuccessful,
   * and endTransaction then rolls back the whole list.
   */
  @Override
  public void insertTerritories(final List<Territory> territories) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(territories);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Territory> getAllTerritories() {
    // In SQLite ascending order, rows whose name is NULL come before all named rows.
    final String _sql = "SELECT * FROM territories ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSlug = _cursor.getColumnIndexOrThrow("slug");
      final int _cursorIndexOfInitials = _cursor.getColumnIndexOrThrow("initials");
      final int _cursorIndexOfTimezone = _cursor.getColumnIndexOrThrow("timezone");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfPopular = _cursor.getColumnIndexOrThrow("popular");
      // Presized to the row count; an empty table gives an empty list.
      final List<Territory> _result = new ArrayList<Territory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Territory _item;
        _item = new Territory();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.slug = _cursor.getString(_cursorIndexOfSlug);
        _item.initials = _cursor.getString(_cursorIndexOfInitials);
        _item.timezone = _cursor.getString(_cursorIndexOfTimezone);
        _item.latitude = _cursor.getString(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getString(_cursorIndexOfLongitude);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPopular);
        // Any nonzero stored value reads as true: 1 gives true, 0 gives false.
        _item.popular = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
