/*
 * Stores Hold objects in the `holds` SQLite table through Room and reads them back. The
 * constructor builds three statement adapters that bind a Hold's fields to positional parameters:
 * insert-or-replace, delete by id, and update by id. The four query methods map each cursor row
 * back into a new Hold field by field. Nested objects (event, show, inventory, claims) are kept as
 * JSON text through Converters. Each of the two HALLink objects is flattened into six prefixed
 * columns. The four write methods and the three inherited transactional methods run between
 * beginTransaction and endTransaction, and they commit only if setTransactionSuccessful was
 * reached.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Hold;
import com.garlenex.model.rest.hal.HALLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the abstract HoldDao against one RoomDatabase. The column order in each SQL string
 * fixes the parameter indices its bind method uses, so the two must always change together.
 */
public class HoldDao_Impl extends HoldDao {
  /**
   * Shared by the three adapters, every query and every transaction wrapper in this class; it is
   * also handed to the superclass constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Hold as one row. A row with a conflicting key is replaced rather than rejected,
   * so insert also serves as an upsert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfHold;

  /**
   * Removes rows by the `id` column only; no other field of the Hold passed in matters.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfHold;

  /**
   * Rewrites every column of the row whose `id` matches the Hold's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfHold;

  /**
   * Builds the three adapters once, so every later insert, delete and update call reuses the same
   * statement text and bind logic.
   */
  public HoldDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    // The adapter's statement has 27 placeholders, filled in order by bind below: 15 scalar and
    // JSON columns, then six columns for the self link and six for the inventories link.
    this.__insertionAdapterOfHold = new EntityInsertionAdapter<Hold>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE is SQLite conflict resolution: on a uniqueness conflict the existing row is
        // deleted and this one is inserted. Inserting a Hold whose id already exists therefore
        // overwrites the stored hold instead of throwing.
        return "INSERT OR REPLACE INTO `holds`(`fulfillmentMethod`,`expiresAt`,`createdAt`,`updatedAt`,`checkoutNote`,`kind`,`expiryNoticeSent`,`showId`,`userId`,`quantity`,`id`,`event`,`show`,`inventory`,`claims`,`self_link_href`,`self_link_type`,`self_link_name`,`self_link_title`,`self_link_humanName`,`self_link_backgroundColor`,`inventories_link_href`,`inventories_link_type`,`inventories_link_name`,`inventories_link_title`,`inventories_link_humanName`,`inventories_link_backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Hold value) {
        // Each nullable String field follows the same pattern: a null field becomes SQL NULL, and
        // anything else is stored as text. For example, fulfillmentMethod null gives NULL in
        // column 1, and "pickup" gives the text "pickup".
        if (value.fulfillmentMethod == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fulfillmentMethod);
        }
        if (value.expiresAt == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.expiresAt);
        }
        if (value.createdAt == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.createdAt);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.updatedAt);
        }
        if (value.checkoutNote == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.checkoutNote);
        }
        if (value.kind == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.kind);
        }
        // The boolean is stored as an integer, true as 1 and false as 0. The readers turn it back
        // with `!= 0`, so any nonzero stored value reads as true.
        final int _tmp;
        _tmp = value.expiryNoticeSent ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // These four int fields can never be null, so they are bound directly as longs. Widening
        // an int to a long loses nothing, so a value such as -5 or 2147483647 round-trips
        // unchanged through getInt in the readers.
        stmt.bindLong(8, value.showId);
        stmt.bindLong(9, value.userId);
        stmt.bindLong(10, value.quantity);
        stmt.bindLong(11, value.id);
        // The event object is serialized to JSON text by Converters before binding. If the
        // converter returns null, column 12 gets SQL NULL rather than a string.
        final String _tmp_1 = Converters.eventToJson(value.event);
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        // The show, inventory and claims list follow the same JSON-or-NULL path, in columns 13, 14
        // and 15.
        final String _tmp_2 = Converters.showToJson(value.show);
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        final String _tmp_3 = Converters.inventoryToJson(value.inventory);
        if (_tmp_3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_3);
        }
        final String _tmp_4 = Converters.claimListToJson(value.claims);
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
        // The self link is flattened into columns 16–21. href is read through its getter, while
        // the other five fields are read directly from the HALLink.
        final HALLink _tmpSelf = value.getSelf();
        if (_tmpSelf != null) {
          // Inside a present link each field is still checked on its own. A link that has only a
          // title gives NULL in columns 16, 17, 18, 20 and 21, and text in column 19.
          if (_tmpSelf.getHref() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpSelf.getHref());
          }
          if (_tmpSelf.type == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpSelf.type);
          }
          if (_tmpSelf.name == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpSelf.name);
          }
          if (_tmpSelf.title == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpSelf.title);
          }
          if (_tmpSelf.humanName == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpSelf.humanName);
          }
          if (_tmpSelf.backgroundColor == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpSelf.backgroundColor);
          }
        } else {
          // With no self link, all six columns are NULL. The readers rebuild a link only when at
          // least one of its six columns is non-null. A missing link, and a link whose six fields
          // are all null, are therefore both stored the same way and both come back as null.
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
        // The inventories link uses the same flattening and null rules as the self link, in
        // columns 22–27.
        final HALLink _tmpInventories = value.getInventories();
        if (_tmpInventories != null) {
          if (_tmpInventories.getHref() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpInventories.getHref());
          }
          if (_tmpInventories.type == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpInventories.type);
          }
          if (_tmpInventories.name == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpInventories.name);
          }
          if (_tmpInventories.title == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpInventories.title);
          }
          if (_tmpInventories.humanName == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpInventories.humanName);
          }
          if (_tmpInventories.backgroundColor == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpInventories.backgroundColor);
          }
        } else {
          // A null inventories link is stored as six NULLs and is read back as a null link by
          // every query method.
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
      }
    };
    // This adapter ignores every field except id. Deleting a Hold with id 7 removes the row with
    // id 7 even if the Hold's other fields differ from what is stored.
    this.__deletionAdapterOfHold = new EntityDeletionOrUpdateAdapter<Hold>(__db) {
      @Override
      public String createQuery() {
        // If no row has the given id, the statement changes nothing and raises no error.
        return "DELETE FROM `holds` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Hold value) {
        // The only parameter is the key, bound from the Hold's int id.
        stmt.bindLong(1, value.id);
      }
    };
    // Binds the same 27 values as the insert adapter, plus a 28th parameter for the WHERE clause.
    this.__updateAdapterOfHold = new EntityDeletionOrUpdateAdapter<Hold>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT is SQLite conflict resolution: a constraint violation fails this statement and
        // undoes its change, instead of replacing another row as the insert does.
        return "UPDATE OR ABORT `holds` SET `fulfillmentMethod` = ?,`expiresAt` = ?,`createdAt` = ?,`updatedAt` = ?,`checkoutNote` = ?,`kind` = ?,`expiryNoticeSent` = ?,`showId` = ?,`userId` = ?,`quantity` = ?,`id` = ?,`event` = ?,`show` = ?,`inventory` = ?,`claims` = ?,`self_link_href` = ?,`self_link_type` = ?,`self_link_name` = ?,`self_link_title` = ?,`self_link_humanName` = ?,`self_link_backgroundColor` = ?,`inventories_link_href` = ?,`inventories_link_type` = ?,`inventories_link_name` = ?,`inventories_link_title` = ?,`inventories_link_humanName` = ?,`inventories_link_backgroundColor` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Hold value) {
        // Parameters 1–27 are bound exactly as in the insert adapter, including the NULL handling
        // for absent links and JSON, so both statements write a given Hold identically.
        if (value.fulfillmentMethod == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fulfillmentMethod);
        }
        if (value.expiresAt == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.expiresAt);
        }
        if (value.createdAt == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.createdAt);
        }
        if (value.updatedAt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.updatedAt);
        }
        if (value.checkoutNote == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.checkoutNote);
        }
        if (value.kind == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.kind);
        }
        final int _tmp;
        _tmp = value.expiryNoticeSent ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.showId);
        stmt.bindLong(9, value.userId);
        stmt.bindLong(10, value.quantity);
        // Column 11 sets `id` to the Hold's id. Parameter 28 selects the row by that same value,
        // so an update never changes a row's id.
        stmt.bindLong(11, value.id);
        final String _tmp_1 = Converters.eventToJson(value.event);
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        final String _tmp_2 = Converters.showToJson(value.show);
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        final String _tmp_3 = Converters.inventoryToJson(value.inventory);
        if (_tmp_3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_3);
        }
        final String _tmp_4 = Converters.claimListToJson(value.claims);
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
        // The update writes all six self link columns every time. Clearing a Hold's self link and
        // calling update therefore sets columns 16–21 to NULL.
        final HALLink _tmpSelf = value.getSelf();
        if (_tmpSelf != null) {
          if (_tmpSelf.getHref() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpSelf.getHref());
          }
          if (_tmpSelf.type == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpSelf.type);
          }
          if (_tmpSelf.name == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpSelf.name);
          }
          if (_tmpSelf.title == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpSelf.title);
          }
          if (_tmpSelf.humanName == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpSelf.humanName);
          }
          if (_tmpSelf.backgroundColor == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpSelf.backgroundColor);
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
        }
        final HALLink _tmpInventories = value.getInventories();
        if (_tmpInventories != null) {
          if (_tmpInventories.getHref() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpInventories.getHref());
          }
          if (_tmpInventories.type == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpInventories.type);
          }
          if (_tmpInventories.name == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpInventories.name);
          }
          if (_tmpInventories.title == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpInventories.title);
          }
          if (_tmpInventories.humanName == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpInventories.humanName);
          }
          if (_tmpInventories.backgroundColor == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpInventories.backgroundColor);
          }
        } else {
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
        // The WHERE parameter picks the row to change. Updating a Hold whose id matches no row
        // changes nothing and does not insert one.
        stmt.bindLong(28, value.id);
      }
    };
  }

  @Override
  public void insert(final Hold hold) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfHold.insert(hold);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<Hold> it) {
    __db.beginTransaction();
    try {
      // Holds in the list that have no stored row are simply skipped, because a delete matching no
      // row is not an error.
      __deletionAdapterOfHold.handleMultiple(it);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Hold hold) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfHold.handle(hold);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Hold hold) {
    __db.beginTransaction();
    try {
      __updateAdapterOfHold.handle(hold);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the base implementation inside a database transaction.
  @Override
  public List<Hold> getHoldsInTransaction() {
    // The result is taken from the superclass before the commit is marked, and it is returned only
    // after endTransaction runs in the finally block. If the superclass throws, no commit is
    // marked and the transaction is rolled back.
    __db.beginTransaction();
    try {
      List<Hold> _result = super.getHoldsInTransaction();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void runHoldTransaction() {
    __db.beginTransaction();
    try {
      super.runHoldTransaction();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Hold saveHoldInTransaction(final Hold hold) {
    __db.beginTransaction();
    try {
      Hold _result = super.saveHoldInTransaction(hold);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Hold> getAll() {
    final String _sql = "SELECT * FROM holds";
    // The pooled query is acquired with zero bound arguments because this SQL has no placeholders.
    // It must be released in the finally block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looks up each column index by name once, before any row is read. If the table lacks a
      // column, getColumnIndexOrThrow throws at this point and no rows are mapped.
      final int _cursorIndexOfFulfillmentMethod = _cursor.getColumnIndexOrThrow("fulfillmentMethod");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCheckoutNote = _cursor.getColumnIndexOrThrow("checkoutNote");
      final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
      final int _cursorIndexOfExpiryNoticeSent = _cursor.getColumnIndexOrThrow("expiryNoticeSent");
      final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("showId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfInventory = _cursor.getColumnIndexOrThrow("inventory");
      final int _cursorIndexOfClaims = _cursor.getColumnIndexOrThrow("claims");
      final int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfInventoriesLinkHref = _cursor.getColumnIndexOrThrow("inventories_link_href");
      final int _cursorIndexOfInventoriesLinkType = _cursor.getColumnIndexOrThrow("inventories_link_type");
      final int _cursorIndexOfInventoriesLinkName = _cursor.getColumnIndexOrThrow("inventories_link_name");
      final int _cursorIndexOfInventoriesLinkTitle = _cursor.getColumnIndexOrThrow("inventories_link_title");
      final int _cursorIndexOfInventoriesLinkHumanName = _cursor.getColumnIndexOrThrow("inventories_link_humanName");
      final int _cursorIndexOfInventoriesLinkBackgroundColor = _cursor.getColumnIndexOrThrow("inventories_link_backgroundColor");
      // The list is presized to the cursor's row count to avoid regrowing. For example, 12 rows
      // give an ArrayList with capacity 12.
      final List<Hold> _result = new ArrayList<Hold>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // An embedded link whose columns are all null is read back as null.
        final HALLink _tmpSelf;
        // A link comes back as a fresh HALLink if even one of its six columns has a value. A row
        // with only self_link_humanName set yields a link whose other five fields are null.
        if (! (_cursor.isNull(_cursorIndexOfSelfLinkHref) && _cursor.isNull(_cursorIndexOfSelfLinkType) && _cursor.isNull(_cursorIndexOfSelfLinkName) && _cursor.isNull(_cursorIndexOfSelfLinkTitle) && _cursor.isNull(_cursorIndexOfSelfLinkHumanName) && _cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor))) {
          _tmpSelf = new HALLink();
          final String _tmpHref;
          // href is restored through setHref, while the remaining link fields are assigned
          // directly; this mirrors how bind reads them.
          _tmpHref = _cursor.getString(_cursorIndexOfSelfLinkHref);
          _tmpSelf.setHref(_tmpHref);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfSelfLinkType);
          _tmpSelf.type = _tmpType;
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfSelfLinkName);
          _tmpSelf.name = _tmpName;
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfSelfLinkTitle);
          _tmpSelf.title = _tmpTitle;
          final String _tmpHumanName;
          _tmpHumanName = _cursor.getString(_cursorIndexOfSelfLinkHumanName);
          _tmpSelf.humanName = _tmpHumanName;
          final String _tmpBackgroundColor;
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfSelfLinkBackgroundColor);
          _tmpSelf.backgroundColor = _tmpBackgroundColor;
        }  else  {
          _tmpSelf = null;
        }
        final HALLink _tmpInventories;
        if (! (_cursor.isNull(_cursorIndexOfInventoriesLinkHref) && _cursor.isNull(_cursorIndexOfInventoriesLinkType) && _cursor.isNull(_cursorIndexOfInventoriesLinkName) && _cursor.isNull(_cursorIndexOfInventoriesLinkTitle) && _cursor.isNull(_cursorIndexOfInventoriesLinkHumanName) && _cursor.isNull(_cursorIndexOfInventoriesLinkBackgroundColor))) {
          _tmpInventories = new HALLink();
          final String _tmpHref_1;
          _tmpHref_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHref);
          _tmpInventories.setHref(_tmpHref_1);
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfInventoriesLinkType);
          _tmpInventories.type = _tmpType_1;
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkName);
          _tmpInventories.name = _tmpName_1;
          final String _tmpTitle_1;
          _tmpTitle_1 = _cursor.getString(_cursorIndexOfInventoriesLinkTitle);
          _tmpInventories.title = _tmpTitle_1;
          final String _tmpHumanName_1;
          _tmpHumanName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHumanName);
          _tmpInventories.humanName = _tmpHumanName_1;
          final String _tmpBackgroundColor_1;
          _tmpBackgroundColor_1 = _cursor.getString(_cursorIndexOfInventoriesLinkBackgroundColor);
          _tmpInventories.backgroundColor = _tmpBackgroundColor_1;
        }  else  {
          _tmpInventories = null;
        }
        final Hold _item;
        // Each row gets its own new Hold, so the returned objects share no state with each other.
        _item = new Hold();
        final String _tmpFulfillmentMethod;
        _tmpFulfillmentMethod = _cursor.getString(_cursorIndexOfFulfillmentMethod);
        _item.fulfillmentMethod = _tmpFulfillmentMethod;
        final String _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getString(_cursorIndexOfExpiresAt);
        _item.expiresAt = _tmpExpiresAt;
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.createdAt = _tmpCreatedAt;
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.updatedAt = _tmpUpdatedAt;
        final String _tmpCheckoutNote;
        _tmpCheckoutNote = _cursor.getString(_cursorIndexOfCheckoutNote);
        _item.checkoutNote = _tmpCheckoutNote;
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        _item.kind = _tmpKind;
        final boolean _tmpExpiryNoticeSent;
        final int _tmp;
        // A stored 1 becomes true and 0 becomes false, matching how bind encodes the flag.
        _tmp = _cursor.getInt(_cursorIndexOfExpiryNoticeSent);
        _tmpExpiryNoticeSent = _tmp != 0;
        _item.expiryNoticeSent = _tmpExpiryNoticeSent;
        final int _tmpShowId;
        // showId, userId, quantity and id are read with getInt, matching the int fields they were
        // bound from.
        _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
        _item.showId = _tmpShowId;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.quantity = _tmpQuantity;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmp_1;
        // The JSON text for event, show, inventory and claims is turned back into objects by the
        // matching Converters method, one per column.
        _tmp_1 = _cursor.getString(_cursorIndexOfEvent);
        _item.event = Converters.eventFromJson(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfShow);
        _item.show = Converters.showFromJson(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfInventory);
        _item.inventory = Converters.inventoryFromJson(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfClaims);
        _item.claims = Converters.claimListFromJson(_tmp_4);
        // Both links are attached after the scalar fields. Either link may be null, following the
        // all-columns-null rule above.
        _item.setSelf(_tmpSelf);
        _item.setInventories(_tmpInventories);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping a row throws.
      // Neither may be used after this point.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Hold getById(final int id) {
    final String _sql = "SELECT * FROM holds WHERE id = ?";
    // The query is acquired with one argument slot, for the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Parameter indices are 1-based, so the id fills the first and only placeholder.
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are resolved by name, so they keep working if the table's physical column
      // order differs from the order in the insert statement.
      final int _cursorIndexOfFulfillmentMethod = _cursor.getColumnIndexOrThrow("fulfillmentMethod");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCheckoutNote = _cursor.getColumnIndexOrThrow("checkoutNote");
      final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
      final int _cursorIndexOfExpiryNoticeSent = _cursor.getColumnIndexOrThrow("expiryNoticeSent");
      final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("showId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfInventory = _cursor.getColumnIndexOrThrow("inventory");
      final int _cursorIndexOfClaims = _cursor.getColumnIndexOrThrow("claims");
      final int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfInventoriesLinkHref = _cursor.getColumnIndexOrThrow("inventories_link_href");
      final int _cursorIndexOfInventoriesLinkType = _cursor.getColumnIndexOrThrow("inventories_link_type");
      final int _cursorIndexOfInventoriesLinkName = _cursor.getColumnIndexOrThrow("inventories_link_name");
      final int _cursorIndexOfInventoriesLinkTitle = _cursor.getColumnIndexOrThrow("inventories_link_title");
      final int _cursorIndexOfInventoriesLinkHumanName = _cursor.getColumnIndexOrThrow("inventories_link_humanName");
      final int _cursorIndexOfInventoriesLinkBackgroundColor = _cursor.getColumnIndexOrThrow("inventories_link_backgroundColor");
      final Hold _result;
      // moveToFirst is false when the query matched no row, which leads to the null result. When
      // it is true, only this first row is mapped.
      if(_cursor.moveToFirst()) {
        final HALLink _tmpSelf;
        // Uses the same rebuild-unless-all-null rule for the self link as getAll.
        if (! (_cursor.isNull(_cursorIndexOfSelfLinkHref) && _cursor.isNull(_cursorIndexOfSelfLinkType) && _cursor.isNull(_cursorIndexOfSelfLinkName) && _cursor.isNull(_cursorIndexOfSelfLinkTitle) && _cursor.isNull(_cursorIndexOfSelfLinkHumanName) && _cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor))) {
          _tmpSelf = new HALLink();
          final String _tmpHref;
          _tmpHref = _cursor.getString(_cursorIndexOfSelfLinkHref);
          _tmpSelf.setHref(_tmpHref);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfSelfLinkType);
          _tmpSelf.type = _tmpType;
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfSelfLinkName);
          _tmpSelf.name = _tmpName;
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfSelfLinkTitle);
          _tmpSelf.title = _tmpTitle;
          final String _tmpHumanName;
          _tmpHumanName = _cursor.getString(_cursorIndexOfSelfLinkHumanName);
          _tmpSelf.humanName = _tmpHumanName;
          final String _tmpBackgroundColor;
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfSelfLinkBackgroundColor);
          _tmpSelf.backgroundColor = _tmpBackgroundColor;
        }  else  {
          _tmpSelf = null;
        }
        final HALLink _tmpInventories;
        // The inventories link is rebuilt under the same rule, from columns 22–27.
        if (! (_cursor.isNull(_cursorIndexOfInventoriesLinkHref) && _cursor.isNull(_cursorIndexOfInventoriesLinkType) && _cursor.isNull(_cursorIndexOfInventoriesLinkName) && _cursor.isNull(_cursorIndexOfInventoriesLinkTitle) && _cursor.isNull(_cursorIndexOfInventoriesLinkHumanName) && _cursor.isNull(_cursorIndexOfInventoriesLinkBackgroundColor))) {
          _tmpInventories = new HALLink();
          final String _tmpHref_1;
          _tmpHref_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHref);
          _tmpInventories.setHref(_tmpHref_1);
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfInventoriesLinkType);
          _tmpInventories.type = _tmpType_1;
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkName);
          _tmpInventories.name = _tmpName_1;
          final String _tmpTitle_1;
          _tmpTitle_1 = _cursor.getString(_cursorIndexOfInventoriesLinkTitle);
          _tmpInventories.title = _tmpTitle_1;
          final String _tmpHumanName_1;
          _tmpHumanName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHumanName);
          _tmpInventories.humanName = _tmpHumanName_1;
          final String _tmpBackgroundColor_1;
          _tmpBackgroundColor_1 = _cursor.getString(_cursorIndexOfInventoriesLinkBackgroundColor);
          _tmpInventories.backgroundColor = _tmpBackgroundColor_1;
        }  else  {
          _tmpInventories = null;
        }
        // Builds the single result exactly as getAll builds each list item, so a Hold read either
        // way has identical fields.
        _result = new Hold();
        final String _tmpFulfillmentMethod;
        _tmpFulfillmentMethod = _cursor.getString(_cursorIndexOfFulfillmentMethod);
        _result.fulfillmentMethod = _tmpFulfillmentMethod;
        final String _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getString(_cursorIndexOfExpiresAt);
        _result.expiresAt = _tmpExpiresAt;
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _result.createdAt = _tmpCreatedAt;
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _result.updatedAt = _tmpUpdatedAt;
        final String _tmpCheckoutNote;
        _tmpCheckoutNote = _cursor.getString(_cursorIndexOfCheckoutNote);
        _result.checkoutNote = _tmpCheckoutNote;
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        _result.kind = _tmpKind;
        final boolean _tmpExpiryNoticeSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfExpiryNoticeSent);
        _tmpExpiryNoticeSent = _tmp != 0;
        _result.expiryNoticeSent = _tmpExpiryNoticeSent;
        final int _tmpShowId;
        _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
        _result.showId = _tmpShowId;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.userId = _tmpUserId;
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.quantity = _tmpQuantity;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfEvent);
        _result.event = Converters.eventFromJson(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfShow);
        _result.show = Converters.showFromJson(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfInventory);
        _result.inventory = Converters.inventoryFromJson(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfClaims);
        _result.claims = Converters.claimListFromJson(_tmp_4);
        _result.setSelf(_tmpSelf);
        _result.setInventories(_tmpInventories);
      } else {
        // No matching row gives null, not an empty Hold.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on both the found and the not-found path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Hold getByUserAndShow(final int userId, final int showId) {
    final String _sql = "SELECT * FROM holds WHERE userId = ? AND showId = ?";
    // The query is acquired with two argument slots, one per placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // userId fills placeholder 1 and showId fills placeholder 2, in the order they appear in the
    // WHERE clause. Swapping them would search for the wrong pair without any error.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, showId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFulfillmentMethod = _cursor.getColumnIndexOrThrow("fulfillmentMethod");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCheckoutNote = _cursor.getColumnIndexOrThrow("checkoutNote");
      final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
      final int _cursorIndexOfExpiryNoticeSent = _cursor.getColumnIndexOrThrow("expiryNoticeSent");
      final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("showId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfInventory = _cursor.getColumnIndexOrThrow("inventory");
      final int _cursorIndexOfClaims = _cursor.getColumnIndexOrThrow("claims");
      final int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfInventoriesLinkHref = _cursor.getColumnIndexOrThrow("inventories_link_href");
      final int _cursorIndexOfInventoriesLinkType = _cursor.getColumnIndexOrThrow("inventories_link_type");
      final int _cursorIndexOfInventoriesLinkName = _cursor.getColumnIndexOrThrow("inventories_link_name");
      final int _cursorIndexOfInventoriesLinkTitle = _cursor.getColumnIndexOrThrow("inventories_link_title");
      final int _cursorIndexOfInventoriesLinkHumanName = _cursor.getColumnIndexOrThrow("inventories_link_humanName");
      final int _cursorIndexOfInventoriesLinkBackgroundColor = _cursor.getColumnIndexOrThrow("inventories_link_backgroundColor");
      final Hold _result;
      // Only the first matching row is mapped. If several rows share the same userId and showId,
      // which one comes first is not fixed, because the SQL has no ORDER BY.
      if(_cursor.moveToFirst()) {
        final HALLink _tmpSelf;
        // Self link reconstruction, same rule and same columns as the other readers.
        if (! (_cursor.isNull(_cursorIndexOfSelfLinkHref) && _cursor.isNull(_cursorIndexOfSelfLinkType) && _cursor.isNull(_cursorIndexOfSelfLinkName) && _cursor.isNull(_cursorIndexOfSelfLinkTitle) && _cursor.isNull(_cursorIndexOfSelfLinkHumanName) && _cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor))) {
          _tmpSelf = new HALLink();
          final String _tmpHref;
          _tmpHref = _cursor.getString(_cursorIndexOfSelfLinkHref);
          _tmpSelf.setHref(_tmpHref);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfSelfLinkType);
          _tmpSelf.type = _tmpType;
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfSelfLinkName);
          _tmpSelf.name = _tmpName;
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfSelfLinkTitle);
          _tmpSelf.title = _tmpTitle;
          final String _tmpHumanName;
          _tmpHumanName = _cursor.getString(_cursorIndexOfSelfLinkHumanName);
          _tmpSelf.humanName = _tmpHumanName;
          final String _tmpBackgroundColor;
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfSelfLinkBackgroundColor);
          _tmpSelf.backgroundColor = _tmpBackgroundColor;
        }  else  {
          _tmpSelf = null;
        }
        final HALLink _tmpInventories;
        if (! (_cursor.isNull(_cursorIndexOfInventoriesLinkHref) && _cursor.isNull(_cursorIndexOfInventoriesLinkType) && _cursor.isNull(_cursorIndexOfInventoriesLinkName) && _cursor.isNull(_cursorIndexOfInventoriesLinkTitle) && _cursor.isNull(_cursorIndexOfInventoriesLinkHumanName) && _cursor.isNull(_cursorIndexOfInventoriesLinkBackgroundColor))) {
          _tmpInventories = new HALLink();
          final String _tmpHref_1;
          _tmpHref_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHref);
          _tmpInventories.setHref(_tmpHref_1);
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfInventoriesLinkType);
          _tmpInventories.type = _tmpType_1;
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkName);
          _tmpInventories.name = _tmpName_1;
          final String _tmpTitle_1;
          _tmpTitle_1 = _cursor.getString(_cursorIndexOfInventoriesLinkTitle);
          _tmpInventories.title = _tmpTitle_1;
          final String _tmpHumanName_1;
          _tmpHumanName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHumanName);
          _tmpInventories.humanName = _tmpHumanName_1;
          final String _tmpBackgroundColor_1;
          _tmpBackgroundColor_1 = _cursor.getString(_cursorIndexOfInventoriesLinkBackgroundColor);
          _tmpInventories.backgroundColor = _tmpBackgroundColor_1;
        }  else  {
          _tmpInventories = null;
        }
        // Fills the result from the first row, including the JSON-backed fields through
        // Converters.
        _result = new Hold();
        final String _tmpFulfillmentMethod;
        _tmpFulfillmentMethod = _cursor.getString(_cursorIndexOfFulfillmentMethod);
        _result.fulfillmentMethod = _tmpFulfillmentMethod;
        final String _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getString(_cursorIndexOfExpiresAt);
        _result.expiresAt = _tmpExpiresAt;
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _result.createdAt = _tmpCreatedAt;
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _result.updatedAt = _tmpUpdatedAt;
        final String _tmpCheckoutNote;
        _tmpCheckoutNote = _cursor.getString(_cursorIndexOfCheckoutNote);
        _result.checkoutNote = _tmpCheckoutNote;
        final String _tmpKind;
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        _result.kind = _tmpKind;
        final boolean _tmpExpiryNoticeSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfExpiryNoticeSent);
        _tmpExpiryNoticeSent = _tmp != 0;
        _result.expiryNoticeSent = _tmpExpiryNoticeSent;
        final int _tmpShowId;
        _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
        _result.showId = _tmpShowId;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _result.userId = _tmpUserId;
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.quantity = _tmpQuantity;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfEvent);
        _result.event = Converters.eventFromJson(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfShow);
        _result.show = Converters.showFromJson(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfInventory);
        _result.inventory = Converters.inventoryFromJson(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfClaims);
        _result.claims = Converters.claimListFromJson(_tmp_4);
        _result.setSelf(_tmpSelf);
        _result.setInventories(_tmpInventories);
      } else {
        // No hold for this user and show pair gives null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are freed whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Hold> getRedVelvetHolds() {
    // The filter value is part of the SQL string, not a bound parameter, so zero argument slots
    // are acquired. It is an exact, case-sensitive text comparison, and rows whose kind is NULL
    // never match, because NULL = 'red_velvet' is not true in SQL.
    final String _sql = "SELECT * FROM holds WHERE kind = 'red_velvet'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column lookups as in getAll; a missing column throws before any row is read.
      final int _cursorIndexOfFulfillmentMethod = _cursor.getColumnIndexOrThrow("fulfillmentMethod");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      final int _cursorIndexOfCheckoutNote = _cursor.getColumnIndexOrThrow("checkoutNote");
      final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("kind");
      final int _cursorIndexOfExpiryNoticeSent = _cursor.getColumnIndexOrThrow("expiryNoticeSent");
      final int _cursorIndexOfShowId = _cursor.getColumnIndexOrThrow("showId");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfInventory = _cursor.getColumnIndexOrThrow("inventory");
      final int _cursorIndexOfClaims = _cursor.getColumnIndexOrThrow("claims");
      final int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfInventoriesLinkHref = _cursor.getColumnIndexOrThrow("inventories_link_href");
      final int _cursorIndexOfInventoriesLinkType = _cursor.getColumnIndexOrThrow("inventories_link_type");
      final int _cursorIndexOfInventoriesLinkName = _cursor.getColumnIndexOrThrow("inventories_link_name");
      final int _cursorIndexOfInventoriesLinkTitle = _cursor.getColumnIndexOrThrow("inventories_link_title");
      final int _cursorIndexOfInventoriesLinkHumanName = _cursor.getColumnIndexOrThrow("inventories_link_humanName");
      final int _cursorIndexOfInventoriesLinkBackgroundColor = _cursor.getColumnIndexOrThrow("inventories_link_backgroundColor");
      // The list is presized to the number of matching rows only.
      final List<Hold> _result = new ArrayList<Hold>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HALLink _tmpSelf;
        // Each row's links are rebuilt with the same all-null check as the other readers.
        if (! (_cursor.isNull(_cursorIndexOfSelfLinkHref) && _cursor.isNull(_cursorIndexOfSelfLinkType) && _cursor.isNull(_cursorIndexOfSelfLinkName) && _cursor.isNull(_cursorIndexOfSelfLinkTitle) && _cursor.isNull(_cursorIndexOfSelfLinkHumanName) && _cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor))) {
          _tmpSelf = new HALLink();
          final String _tmpHref;
          _tmpHref = _cursor.getString(_cursorIndexOfSelfLinkHref);
          _tmpSelf.setHref(_tmpHref);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfSelfLinkType);
          _tmpSelf.type = _tmpType;
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfSelfLinkName);
          _tmpSelf.name = _tmpName;
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfSelfLinkTitle);
          _tmpSelf.title = _tmpTitle;
          final String _tmpHumanName;
          _tmpHumanName = _cursor.getString(_cursorIndexOfSelfLinkHumanName);
          _tmpSelf.humanName = _tmpHumanName;
          final String _tmpBackgroundColor;
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfSelfLinkBackgroundColor);
          _tmpSelf.backgroundColor = _tmpBackgroundColor;
        }  else  {
          _tmpSelf = null;
        }
        final HALLink _tmpInventories;
        if (! (_cursor.isNull(_cursorIndexOfInventoriesLinkHref) && _cursor.isNull(_cursorIndexOfInventoriesLinkType) && _cursor.isNull(_cursorIndexOfInventoriesLinkName) && _cursor.isNull(_cursorIndexOfInventoriesLinkTitle) && _cursor.isNull(_cursorIndexOfInventoriesLinkHumanName) && _cursor.isNull(_cursorIndexOfInventoriesLinkBackgroundColor))) {
          _tmpInventories = new HALLink();
          final String _tmpHref_1;
          _tmpHref_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHref);
          _tmpInventories.setHref(_tmpHref_1);
          final String _tmpType_1;
          _tmpType_1 = _cursor.getString(_cursorIndexOfInventoriesLinkType);
          _tmpInventories.type = _tmpType_1;
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkName);
          _tmpInventories.name = _tmpName_1;
          final String _tmpTitle_1;
          _tmpTitle_1 = _cursor.getString(_cursorIndexOfInventoriesLinkTitle);
          _tmpInventories.title = _tmpTitle_1;
          final String _tmpHumanName_1;
          _tmpHumanName_1 = _cursor.getString(_cursorIndexOfInventoriesLinkHumanName);
          _tmpInventories.humanName = _tmpHumanName_1;
          final String _tmpBackgroundColor_1;
          _tmpBackgroundColor_1 = _cursor.getString(_cursorIndexOfInventoriesLinkBackgroundColor);
          _tmpInventories.backgroundColor = _tmpBackgroundColor_1;
        }  else  {
          _tmpInventories = null;
        }
        final Hold _item;
        // Rows are mapped field by field into new Hold objects, the same way getAll maps them.
        _item = new Hold();
        final String _tmpFulfillmentMethod;
        _tmpFulfillmentMethod = _cursor.getString(_cursorIndexOfFulfillmentMethod);
        _item.fulfillmentMethod = _tmpFulfillmentMethod;
        final String _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getString(_cursorIndexOfExpiresAt);
        _item.expiresAt = _tmpExpiresAt;
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.createdAt = _tmpCreatedAt;
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.updatedAt = _tmpUpdatedAt;
        final String _tmpCheckoutNote;
        _tmpCheckoutNote = _cursor.getString(_cursorIndexOfCheckoutNote);
        _item.checkoutNote = _tmpCheckoutNote;
        final String _tmpKind;
        // The kind read back here always equals the filter text, because the WHERE clause already
        // excluded every other value.
        _tmpKind = _cursor.getString(_cursorIndexOfKind);
        _item.kind = _tmpKind;
        final boolean _tmpExpiryNoticeSent;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfExpiryNoticeSent);
        _tmpExpiryNoticeSent = _tmp != 0;
        _item.expiryNoticeSent = _tmpExpiryNoticeSent;
        final int _tmpShowId;
        _tmpShowId = _cursor.getInt(_cursorIndexOfShowId);
        _item.showId = _tmpShowId;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.quantity = _tmpQuantity;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfEvent);
        _item.event = Converters.eventFromJson(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfShow);
        _item.show = Converters.showFromJson(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfInventory);
        _item.inventory = Converters.inventoryFromJson(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfClaims);
        _item.claims = Converters.claimListFromJson(_tmp_4);
        _item.setSelf(_tmpSelf);
        _item.setInventories(_tmpInventories);
        // Items are appended in cursor order, which has no ORDER BY behind it.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on both the normal path and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }
}
