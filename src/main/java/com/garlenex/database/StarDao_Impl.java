/*
 * Persists Star objects in the stars table of a Room database and reads them back. The constructor
 * prepares two statement adapters: one writes a Star as a fifteen-column row, and one deletes by
 * id. Each write method runs an adapter, or the inherited bulk delete, inside its own transaction.
 * Nested objects are stored as JSON text through Converters, while the optional HALLink is
 * flattened into six add_tell_me_when_link columns. The two read methods share the same
 * row-to-Star mapping and differ only in whether a starrableType filter is bound.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Star;
import com.garlenex.model.rest.hal.HALLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends StarDao instead of implementing an interface, so deleteAllStars can reuse the superclass
 * body while this class adds the transaction around it.
 */
public class StarDao_Impl extends StarDao {
  /**
   * Shared by both adapters and all queries, so every statement and transaction in this class goes
   * through this one instance.
   */
  private final RoomDatabase database;

  /**
   * Holds the prepared INSERT statement, built once in the constructor and reused by both insert
   * methods.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Used here only for deletes, and matches rows by id alone.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  public StarDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Star>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique constraint is removed and this one
        // written instead, so inserting a stored Star again overwrites it instead of failing.
        // Placeholder positions follow the column list, so bind must keep the same 1-to-15 order.
        return "INSERT OR REPLACE INTO `stars`(`id`,`userId`,`starrableType`,`event`,`venue`,`tellMeWhen`,`tip`,`review`,`category`,`add_tell_me_when_link_href`,`add_tell_me_when_link_type`,`add_tell_me_when_link_name`,`add_tell_me_when_link_title`,`add_tell_me_when_link_humanName`,`add_tell_me_when_link_backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Star value) {
        // id and userId are bound with no null branch, unlike the text columns below.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.userId);
        if (value.starrableType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.starrableType);
        }
        final String _tmp;
        // Each nested object becomes JSON text. A null converter result is stored as SQL NULL, so
        // the matching FromJson call receives null when the row is read.
        _tmp = Converters.eventToJson(value.event);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.venueToJson(value.venue);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.tellMeWhenToJson(value.tellMeWhen);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.tipToJson(value.tip);
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.reviewToJson(value.review);
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = Converters.categoryToJson(value.category);
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_5);
        }

        // The link has no column of its own; its six fields are spread over placeholders 10 to 15
        // in the same order as the column list.
        final HALLink _tmpAddTellMeWhen;
        _tmpAddTellMeWhen = value.getAddTellMeWhen();
        if (_tmpAddTellMeWhen != null) {
          if (_tmpAddTellMeWhen.getHref() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpAddTellMeWhen.getHref());
          }
          if (_tmpAddTellMeWhen.type == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpAddTellMeWhen.type);
          }
          if (_tmpAddTellMeWhen.name == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpAddTellMeWhen.name);
          }
          if (_tmpAddTellMeWhen.title == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpAddTellMeWhen.title);
          }
          if (_tmpAddTellMeWhen.humanName == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpAddTellMeWhen.humanName);
          }
          if (_tmpAddTellMeWhen.backgroundColor == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpAddTellMeWhen.backgroundColor);
          }
        } else {
          // A missing link writes NULL in all six columns, which is exactly the pattern the
          // readers treat as no link.
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Star>(database) {
      @Override
      public String createQuery() {
        // Only the id is matched, so the other fields of the passed Star need not agree with the
        // stored row.
        return "DELETE FROM `stars` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Star value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  /**
   * The whole list is written inside one transaction. If any row throws, setTransactionSuccessful
   * is skipped and endTransaction rolls back every row of this call.
   */
  @Override
  public void insertStars(final List<Star> stars) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(stars);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Wraps a single insert so it follows the same commit-or-roll-back rule as the list version.
   */
  @Override
  public void insertStar(final Star star) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(star);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the row whose id equals star.id. If no such row exists, the statement changes nothing
   * and the transaction still commits.
   */
  @Override
  public void deleteStar(final Star star) {
    database.beginTransaction();
    try {
      deletionAdapter.handle(star);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Each Star in the list runs the same DELETE by id under one transaction, so an exception
   * part-way through undoes the earlier deletes.
   */
  @Override
  public void deleteStars(final List<Star> stars) {
    database.beginTransaction();
    try {
      deletionAdapter.handleMultiple(stars);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAllStars() {
    database.beginTransaction();
    try {
      // The delete itself lives in StarDao; this override only supplies the transaction around it.
      super.deleteAllStars();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Star> getAllStars() {
    // The query is acquired with 0 arguments because it has no placeholders. The pooled query
    // object must be released afterwards, which the finally block does after closing the cursor.
    final String _sql = "SELECT * FROM stars";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // IllegalArgumentException instead of silently reading the wrong data.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStarrableType = _cursor.getColumnIndexOrThrow("starrableType");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfVenue = _cursor.getColumnIndexOrThrow("venue");
      final int _cursorIndexOfTellMeWhen = _cursor.getColumnIndexOrThrow("tellMeWhen");
      final int _cursorIndexOfTip = _cursor.getColumnIndexOrThrow("tip");
      final int _cursorIndexOfReview = _cursor.getColumnIndexOrThrow("review");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfAddTellMeWhenLinkHref = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_href");
      final int _cursorIndexOfAddTellMeWhenLinkType = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_type");
      final int _cursorIndexOfAddTellMeWhenLinkName = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_name");
      final int _cursorIndexOfAddTellMeWhenLinkTitle = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_title");
      final int _cursorIndexOfAddTellMeWhenLinkHumanName = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_humanName");
      final int _cursorIndexOfAddTellMeWhenLinkBackgroundColor = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_backgroundColor");
      // The list is presized to the row count; an empty table yields an empty list, never null.
      final List<Star> _result = new ArrayList<Star>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Star _item;
        final HALLink _tmpAddTellMeWhen;
        // A link is rebuilt only if at least one of its six columns is non-null. For example, a
        // Star saved with a HALLink whose six fields are all null comes back with a null link, not
        // an empty one.
        if ((_cursor.isNull(_cursorIndexOfAddTellMeWhenLinkHref) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkType) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkName) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkTitle) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkHumanName) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkBackgroundColor))) {
          _tmpAddTellMeWhen = null;
        } else {
          _tmpAddTellMeWhen = new HALLink();
          _tmpAddTellMeWhen.setHref(_cursor.getString(_cursorIndexOfAddTellMeWhenLinkHref));
          _tmpAddTellMeWhen.type = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkType);
          _tmpAddTellMeWhen.name = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkName);
          _tmpAddTellMeWhen.title = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkTitle);
          _tmpAddTellMeWhen.humanName = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkHumanName);
          _tmpAddTellMeWhen.backgroundColor = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkBackgroundColor);
        }
        _item = new Star();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.starrableType = _cursor.getString(_cursorIndexOfStarrableType);
        // Each JSON column goes back through the matching Converters method, mirroring the ToJson
        // calls in bind.
        _item.event = Converters.eventFromJson(_cursor.getString(_cursorIndexOfEvent));
        _item.venue = Converters.venueFromJson(_cursor.getString(_cursorIndexOfVenue));
        _item.tellMeWhen = Converters.tellMeWhenFromJson(_cursor.getString(_cursorIndexOfTellMeWhen));
        _item.tip = Converters.tipFromJson(_cursor.getString(_cursorIndexOfTip));
        _item.review = Converters.reviewFromJson(_cursor.getString(_cursorIndexOfReview));
        _item.category = Converters.categoryFromJson(_cursor.getString(_cursorIndexOfCategory));
        _item.setAddTellMeWhen(_tmpAddTellMeWhen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object returns to the pool, and both steps run even
      // when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Star> findStarsByKey(String starrableType) {
    final String _sql = "SELECT * FROM stars WHERE starrableType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL, and in SQL starrableType = NULL is never true. So
    // findStarsByKey(null) returns an empty list even when rows have a null starrableType.
    if (starrableType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, starrableType);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfStarrableType = _cursor.getColumnIndexOrThrow("starrableType");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfVenue = _cursor.getColumnIndexOrThrow("venue");
      final int _cursorIndexOfTellMeWhen = _cursor.getColumnIndexOrThrow("tellMeWhen");
      final int _cursorIndexOfTip = _cursor.getColumnIndexOrThrow("tip");
      final int _cursorIndexOfReview = _cursor.getColumnIndexOrThrow("review");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfAddTellMeWhenLinkHref = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_href");
      final int _cursorIndexOfAddTellMeWhenLinkType = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_type");
      final int _cursorIndexOfAddTellMeWhenLinkName = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_name");
      final int _cursorIndexOfAddTellMeWhenLinkTitle = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_title");
      final int _cursorIndexOfAddTellMeWhenLinkHumanName = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_humanName");
      final int _cursorIndexOfAddTellMeWhenLinkBackgroundColor = _cursor.getColumnIndexOrThrow("add_tell_me_when_link_backgroundColor");
      final List<Star> _result = new ArrayList<Star>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Star _item;
        final HALLink _tmpAddTellMeWhen;
        // Same link rule as in getAllStars: all six columns null means the Star gets no link.
        if ((_cursor.isNull(_cursorIndexOfAddTellMeWhenLinkHref) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkType) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkName) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkTitle) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkHumanName) && _cursor.isNull(_cursorIndexOfAddTellMeWhenLinkBackgroundColor))) {
          _tmpAddTellMeWhen = null;
        } else {
          _tmpAddTellMeWhen = new HALLink();
          _tmpAddTellMeWhen.setHref(_cursor.getString(_cursorIndexOfAddTellMeWhenLinkHref));
          _tmpAddTellMeWhen.type = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkType);
          _tmpAddTellMeWhen.name = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkName);
          _tmpAddTellMeWhen.title = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkTitle);
          _tmpAddTellMeWhen.humanName = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkHumanName);
          _tmpAddTellMeWhen.backgroundColor = _cursor.getString(_cursorIndexOfAddTellMeWhenLinkBackgroundColor);
        }
        _item = new Star();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.starrableType = _cursor.getString(_cursorIndexOfStarrableType);
        _item.event = Converters.eventFromJson(_cursor.getString(_cursorIndexOfEvent));
        _item.venue = Converters.venueFromJson(_cursor.getString(_cursorIndexOfVenue));
        _item.tellMeWhen = Converters.tellMeWhenFromJson(_cursor.getString(_cursorIndexOfTellMeWhen));
        _item.tip = Converters.tipFromJson(_cursor.getString(_cursorIndexOfTip));
        _item.review = Converters.reviewFromJson(_cursor.getString(_cursorIndexOfReview));
        _item.category = Converters.categoryFromJson(_cursor.getString(_cursorIndexOfCategory));
        _item.setAddTellMeWhen(_tmpAddTellMeWhen);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Released in the same order as in getAllStars, even on an exception.
      _cursor.close();
      _statement.release();
    }
  }
}
