/*
 * Stores and loads Show rows in the shows SQLite table through Room, flattening each Show into 49
 * columns: 31 plain columns followed by six columns for each of three HALLink values (event,
 * inventories, self). The constructor builds statement adapters once over the shared RoomDatabase.
 * insertShow and updateShow each wrap one adapter call in a transaction, and findShowById runs a
 * one-parameter SELECT and rebuilds a Show from the first row. Booleans travel as 0/1 integers,
 * the two string lists travel through Converters as single strings, and a link whose six columns
 * are all NULL comes back as a null HALLink. The write binding order and the read column names
 * must stay in step with the column lists in the SQL text.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Show;
import com.garlenex.model.rest.hal.HALLink;

import java.util.List;

/**
 * Suppresses the unchecked warnings caused by the adapter fields below being declared with raw
 * types while they hold Show-typed adapters.
 */
@SuppressWarnings("unchecked")
public class ShowDao_Impl implements ShowDao {
  /**
   * Database that every adapter is built against; it also supplies the transactions and queries
   * that the DAO methods use, and it is held for the lifetime of this object.
   */
  private final RoomDatabase __db;

  /**
   * Writes one Show with INSERT OR REPLACE. It is created once in the constructor and reused by
   * each insertShow call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfShow;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfShow;

  /**
   * Writes one Show with UPDATE OR ABORT, matching the row on id. It is used by updateShow.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfShow;

  /**
   * Builds the adapters eagerly, so each SQL string and bind routine is fixed before any DAO
   * method runs. All of them take this same database instance, which ties their statements to the
   * transactions opened in insertShow and updateShow.
   */
  public ShowDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter pairs a SQL string with a bind routine; on each insert the statement
    // is bound from one Show and then executed.
    this.__insertionAdapterOfShow = new EntityInsertionAdapter<Show>(__db) {
      @Override
      public String createQuery() {
        // Lists 49 columns and 49 placeholders, and the n-th column name pairs with bind index n
        // below. Adding, removing or reordering a column therefore needs the same change in the
        // bind method, in the update statement and in findShowById. OR REPLACE means a row that
        // conflicts with an existing one on a uniqueness constraint replaces that row instead of
        // making the insert fail.
        return "INSERT OR REPLACE INTO `shows`(`id`,`eventId`,`dateAndTime`,`fulfillmentInstructions`,`fuzzyTime`,`ourPriceRange`,`fullPriceRange`,`advisoryAsHtml`,`advisoryAsText`,`purchaseAgreementAsHtml`,`purchaseAgreementAsText`,`sortByDateAndTime`,`calendarDateAndTime`,`timeNote`,`soldOut`,`allowPurchaseCancellations`,`allowSitWithFriends`,`redVelvetPrioritySeating`,`calendarDates`,`dateAndTimeNote`,`fulfillmentHumanized`,`fulfillmentShortDescription`,`valueTag`,`mobileTicketType`,`onDate`,`displayDate`,`date`,`expiresAt`,`expiresAtFormatted`,`releaseTime`,`allowsRedVelvetHold`,`event_link_href`,`event_link_type`,`event_link_name`,`event_link_title`,`event_link_humanName`,`event_link_backgroundColor`,`inventories_link_href`,`inventories_link_type`,`inventories_link_name`,`inventories_link_title`,`inventories_link_humanName`,`inventories_link_backgroundColor`,`self_link_href`,`self_link_type`,`self_link_name`,`self_link_title`,`self_link_humanName`,`self_link_backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 49 placeholders from one Show, with indexes starting at 1 as SQLite requires.
      // Each nullable string is bound as NULL explicitly, since the bindString branch is taken
      // only for non-null values.
      @Override
      public void bind(SupportSQLiteStatement stmt, Show value) {
        // id and eventId are bound with bindLong straight from the object, so these two columns
        // never receive NULL from this adapter. findShowById reads them back with getInt.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.eventId);
        if (value.dateAndTime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dateAndTime);
        }
        if (value.fulfillmentInstructions == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fulfillmentInstructions);
        }
        if (value.fuzzyTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fuzzyTime);
        }
        if (value.ourPriceRange == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ourPriceRange);
        }
        if (value.fullPriceRange == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fullPriceRange);
        }
        if (value.advisoryAsHtml == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.advisoryAsHtml);
        }
        if (value.advisoryAsText == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.advisoryAsText);
        }
        if (value.purchaseAgreementAsHtml == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.purchaseAgreementAsHtml);
        }
        if (value.purchaseAgreementAsText == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.purchaseAgreementAsText);
        }
        if (value.sortByDateAndTime == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.sortByDateAndTime);
        }
        if (value.calendarDateAndTime == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.calendarDateAndTime);
        }
        if (value.timeNote == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.timeNote);
        }
        // Booleans are stored as integers, so soldOut true binds 1 and false binds 0. The read
        // side treats any nonzero value as true, so a stored 2 would also come back true.
        final int _tmp;
        _tmp = value.soldOut ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.allowPurchaseCancellations ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.allowSitWithFriends ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.redVelvetPrioritySeating ? 1 : 0;
        stmt.bindLong(18, _tmp_3);
        // calendarDates is a list, and Converters.stringListToJson turns it into one string before
        // binding. A null result from the converter becomes a NULL column, and findShowById turns
        // the column back into a list through stringListFromJson.
        String _tmp_4;
        _tmp_4 = Converters.stringListToJson(value.calendarDates);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        String _tmp_5;
        _tmp_5 = Converters.stringListToJson(value.dateAndTimeNote);
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_5);
        }
        // From here to index 30 the same pattern repeats: each string field goes to the next index
        // in column-list order, and to NULL when the field is null.
        if (value.fulfillmentHumanized == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.fulfillmentHumanized);
        }
        if (value.fulfillmentShortDescription == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.fulfillmentShortDescription);
        }
        if (value.valueTag == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.valueTag);
        }
        if (value.mobileTicketType == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.mobileTicketType);
        }
        if (value.onDate == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.onDate);
        }
        if (value.displayDate == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.displayDate);
        }
        // The Java field is _date, but it binds to the column named date, which is position 27 in
        // the column list and the name looked up again in findShowById.
        if (value._date == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value._date);
        }
        if (value.expiresAt == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.expiresAt);
        }
        if (value.expiresAtFormatted == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.expiresAtFormatted);
        }
        if (value.releaseTime == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.releaseTime);
        }
        // allowsRedVelvetHold is the last plain column, at index 31. Every column after it belongs
        // to one of the three embedded links, six columns each.
        final int _tmp_6;
        _tmp_6 = value.allowsRedVelvetHold ? 1 : 0;
        stmt.bindLong(31, _tmp_6);
        // The event link fills indexes 32 to 37 in the order href, type, name, title, humanName,
        // backgroundColor. href is read through getHref() while the other five are read as fields.
        HALLink _tmp_7;
        _tmp_7 = value.getEvent();
        // The null check on the link itself comes first, so the member reads never run against a
        // null HALLink.
        if (_tmp_7 != null) {
          if (_tmp_7.getHref() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_7.getHref());
          }
          if (_tmp_7.type == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_7.type);
          }
          if (_tmp_7.name == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_7.name);
          }
          if (_tmp_7.title == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_7.title);
          }
          if (_tmp_7.humanName == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmp_7.humanName);
          }
          if (_tmp_7.backgroundColor == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmp_7.backgroundColor);
          }
        } else {
          // A missing event link binds all six of its placeholders as NULL. findShowById later
          // reads six NULL columns back as a null event link.
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
        }
        // The inventories link uses the next block of six, 38 to 43. In general the k-th link
        // (event 0, inventories 1, self 2) puts its j-th member (href 1 through backgroundColor 6)
        // at 31 + 6k + j, so the inventories title goes to 31 + 6 + 4 = 41.
        HALLink _tmp_8;
        _tmp_8 = value.getInventories();
        if (_tmp_8 != null) {
          if (_tmp_8.getHref() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmp_8.getHref());
          }
          if (_tmp_8.type == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmp_8.type);
          }
          if (_tmp_8.name == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmp_8.name);
          }
          if (_tmp_8.title == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmp_8.title);
          }
          if (_tmp_8.humanName == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmp_8.humanName);
          }
          if (_tmp_8.backgroundColor == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmp_8.backgroundColor);
          }
        } else {
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
        }
        // The self link fills the final six placeholders, 44 to 49, completing the 49 listed in
        // the INSERT.
        HALLink _tmp_9;
        _tmp_9 = value.getSelf();
        if (_tmp_9 != null) {
          if (_tmp_9.getHref() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmp_9.getHref());
          }
          if (_tmp_9.type == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmp_9.type);
          }
          if (_tmp_9.name == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmp_9.name);
          }
          if (_tmp_9.title == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmp_9.title);
          }
          if (_tmp_9.humanName == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmp_9.humanName);
          }
          if (_tmp_9.backgroundColor == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmp_9.backgroundColor);
          }
        } else {
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
        }
      }
    };
    this.__deletionAdapterOfShow = new EntityDeletionOrUpdateAdapter<Show>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `shows` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Show value) {
        stmt.bindLong(1, value.id);
      }
    };
    // The update adapter binds the same 49 values in the same order as the insertion adapter, plus
    // a fiftieth for the WHERE clause. The two bind bodies must be changed together.
    this.__updateAdapterOfShow = new EntityDeletionOrUpdateAdapter<Show>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, including id, on the row whose id equals the last placeholder. Both
        // values come from value.id, so id is rewritten to itself. OR ABORT makes a constraint
        // violation abort this statement with an error, while a Show whose id has no row changes
        // nothing.
        return "UPDATE OR ABORT `shows` SET `id` = ?,`eventId` = ?,`dateAndTime` = ?,`fulfillmentInstructions` = ?,`fuzzyTime` = ?,`ourPriceRange` = ?,`fullPriceRange` = ?,`advisoryAsHtml` = ?,`advisoryAsText` = ?,`purchaseAgreementAsHtml` = ?,`purchaseAgreementAsText` = ?,`sortByDateAndTime` = ?,`calendarDateAndTime` = ?,`timeNote` = ?,`soldOut` = ?,`allowPurchaseCancellations` = ?,`allowSitWithFriends` = ?,`redVelvetPrioritySeating` = ?,`calendarDates` = ?,`dateAndTimeNote` = ?,`fulfillmentHumanized` = ?,`fulfillmentShortDescription` = ?,`valueTag` = ?,`mobileTicketType` = ?,`onDate` = ?,`displayDate` = ?,`date` = ?,`expiresAt` = ?,`expiresAtFormatted` = ?,`releaseTime` = ?,`allowsRedVelvetHold` = ?,`event_link_href` = ?,`event_link_type` = ?,`event_link_name` = ?,`event_link_title` = ?,`event_link_humanName` = ?,`event_link_backgroundColor` = ?,`inventories_link_href` = ?,`inventories_link_type` = ?,`inventories_link_name` = ?,`inventories_link_title` = ?,`inventories_link_humanName` = ?,`inventories_link_backgroundColor` = ?,`self_link_href` = ?,`self_link_type` = ?,`self_link_name` = ?,`self_link_title` = ?,`self_link_humanName` = ?,`self_link_backgroundColor` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Show value) {
        // Index 1 sets the id column and index 50 selects the row. Both read value.id, so an
        // update cannot move a Show to a different id.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.eventId);
        if (value.dateAndTime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dateAndTime);
        }
        if (value.fulfillmentInstructions == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fulfillmentInstructions);
        }
        if (value.fuzzyTime == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fuzzyTime);
        }
        if (value.ourPriceRange == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ourPriceRange);
        }
        if (value.fullPriceRange == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.fullPriceRange);
        }
        if (value.advisoryAsHtml == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.advisoryAsHtml);
        }
        if (value.advisoryAsText == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.advisoryAsText);
        }
        if (value.purchaseAgreementAsHtml == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.purchaseAgreementAsHtml);
        }
        if (value.purchaseAgreementAsText == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.purchaseAgreementAsText);
        }
        if (value.sortByDateAndTime == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.sortByDateAndTime);
        }
        if (value.calendarDateAndTime == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.calendarDateAndTime);
        }
        if (value.timeNote == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.timeNote);
        }
        // Uses the same 1/0 encoding as the insert, so an updated row reads back through
        // findShowById the same way as an inserted one.
        final int _tmp;
        _tmp = value.soldOut ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.allowPurchaseCancellations ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.allowSitWithFriends ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.redVelvetPrioritySeating ? 1 : 0;
        stmt.bindLong(18, _tmp_3);
        // The list columns go through the same Converters call as on insert, so both write paths
        // store identical text for the same list.
        String _tmp_4;
        _tmp_4 = Converters.stringListToJson(value.calendarDates);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        String _tmp_5;
        _tmp_5 = Converters.stringListToJson(value.dateAndTimeNote);
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_5);
        }
        if (value.fulfillmentHumanized == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.fulfillmentHumanized);
        }
        if (value.fulfillmentShortDescription == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.fulfillmentShortDescription);
        }
        if (value.valueTag == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.valueTag);
        }
        if (value.mobileTicketType == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.mobileTicketType);
        }
        if (value.onDate == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.onDate);
        }
        if (value.displayDate == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.displayDate);
        }
        if (value._date == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value._date);
        }
        if (value.expiresAt == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.expiresAt);
        }
        if (value.expiresAtFormatted == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.expiresAtFormatted);
        }
        if (value.releaseTime == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.releaseTime);
        }
        final int _tmp_6;
        _tmp_6 = value.allowsRedVelvetHold ? 1 : 0;
        stmt.bindLong(31, _tmp_6);
        // The link blocks keep the same positions as on insert (32-37, 38-43, 44-49), because the
        // SET list names the columns in the same order as the INSERT column list.
        HALLink _tmp_7;
        _tmp_7 = value.getEvent();
        if (_tmp_7 != null) {
          if (_tmp_7.getHref() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_7.getHref());
          }
          if (_tmp_7.type == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_7.type);
          }
          if (_tmp_7.name == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_7.name);
          }
          if (_tmp_7.title == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_7.title);
          }
          if (_tmp_7.humanName == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmp_7.humanName);
          }
          if (_tmp_7.backgroundColor == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmp_7.backgroundColor);
          }
        } else {
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
        }
        HALLink _tmp_8;
        _tmp_8 = value.getInventories();
        if (_tmp_8 != null) {
          if (_tmp_8.getHref() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmp_8.getHref());
          }
          if (_tmp_8.type == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmp_8.type);
          }
          if (_tmp_8.name == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmp_8.name);
          }
          if (_tmp_8.title == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmp_8.title);
          }
          if (_tmp_8.humanName == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmp_8.humanName);
          }
          if (_tmp_8.backgroundColor == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmp_8.backgroundColor);
          }
        } else {
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
        }
        HALLink _tmp_9;
        _tmp_9 = value.getSelf();
        if (_tmp_9 != null) {
          if (_tmp_9.getHref() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmp_9.getHref());
          }
          if (_tmp_9.type == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmp_9.type);
          }
          if (_tmp_9.name == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmp_9.name);
          }
          if (_tmp_9.title == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmp_9.title);
          }
          if (_tmp_9.humanName == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmp_9.humanName);
          }
          if (_tmp_9.backgroundColor == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmp_9.backgroundColor);
          }
        } else {
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
        }
        // Index 50 is the WHERE id parameter, one past the 49 SET placeholders. Left unbound, it
        // would be NULL in SQLite, and the WHERE clause would match no row.
        stmt.bindLong(50, value.id);
      }
    };
  }

  /**
   * Inserts one Show, or replaces the row it conflicts with, inside a transaction.
   */
  @Override
  public void insertShow(Show show) {
    // The transaction is opened before the try, so endTransaction in finally only runs once a
    // transaction has begun.
    __db.beginTransaction();
    try {
      __insertionAdapterOfShow.insert(show);
      // Success is marked only after the insert returns. If insert throws, this line is skipped,
      // endTransaction rolls the work back, and the exception reaches the caller.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing if it was marked successful and rolling back
      // otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Updates the stored row for show.id, using the same begin, mark and end pattern as insertShow.
   */
  @Override
  public void updateShow(Show show) {
    __db.beginTransaction();
    try {
      // handle() runs the UPDATE for this one Show. Its count of affected rows is not returned, so
      // callers cannot tell from this method whether any row matched.
      __updateAdapterOfShow.handle(show);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up a single Show by id and returns it, or returns null when no row has that id.
   */
  @Override
  public Show findShowById(int showId) {
    final String _sql = "SELECT * FROM shows WHERE id = ?";
    // Takes a query object sized for one argument from Room's shared pool. It is released in
    // finally, after the cursor is closed, so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the int id as a long to the single placeholder at index 1.
    _statement.bindLong(_argIndex, showId);
    // The cursor is closed in finally whether mapping succeeds or throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Resolves every column position by name before reading any row. getColumnIndexOrThrow
      // throws IllegalArgumentException if the result lacks a listed name, so a schema mismatch
      // fails even when no row matches.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
      final int _cursorIndexOfDateAndTime = _cursor.getColumnIndexOrThrow("dateAndTime");
      final int _cursorIndexOfFulfillmentInstructions = _cursor.getColumnIndexOrThrow("fulfillmentInstructions");
      final int _cursorIndexOfFuzzyTime = _cursor.getColumnIndexOrThrow("fuzzyTime");
      final int _cursorIndexOfOurPriceRange = _cursor.getColumnIndexOrThrow("ourPriceRange");
      final int _cursorIndexOfFullPriceRange = _cursor.getColumnIndexOrThrow("fullPriceRange");
      final int _cursorIndexOfAdvisoryAsHtml = _cursor.getColumnIndexOrThrow("advisoryAsHtml");
      final int _cursorIndexOfAdvisoryAsText = _cursor.getColumnIndexOrThrow("advisoryAsText");
      final int _cursorIndexOfPurchaseAgreementAsHtml = _cursor.getColumnIndexOrThrow("purchaseAgreementAsHtml");
      final int _cursorIndexOfPurchaseAgreementAsText = _cursor.getColumnIndexOrThrow("purchaseAgreementAsText");
      final int _cursorIndexOfSortByDateAndTime = _cursor.getColumnIndexOrThrow("sortByDateAndTime");
      final int _cursorIndexOfCalendarDateAndTime = _cursor.getColumnIndexOrThrow("calendarDateAndTime");
      final int _cursorIndexOfTimeNote = _cursor.getColumnIndexOrThrow("timeNote");
      final int _cursorIndexOfSoldOut = _cursor.getColumnIndexOrThrow("soldOut");
      final int _cursorIndexOfAllowPurchaseCancellations = _cursor.getColumnIndexOrThrow("allowPurchaseCancellations");
      final int _cursorIndexOfAllowSitWithFriends = _cursor.getColumnIndexOrThrow("allowSitWithFriends");
      final int _cursorIndexOfRedVelvetPrioritySeating = _cursor.getColumnIndexOrThrow("redVelvetPrioritySeating");
      final int _cursorIndexOfCalendarDates = _cursor.getColumnIndexOrThrow("calendarDates");
      final int _cursorIndexOfDateAndTimeNote = _cursor.getColumnIndexOrThrow("dateAndTimeNote");
      final int _cursorIndexOfFulfillmentHumanized = _cursor.getColumnIndexOrThrow("fulfillmentHumanized");
      final int _cursorIndexOfFulfillmentShortDescription = _cursor.getColumnIndexOrThrow("fulfillmentShortDescription");
      final int _cursorIndexOfValueTag = _cursor.getColumnIndexOrThrow("valueTag");
      final int _cursorIndexOfMobileTicketType = _cursor.getColumnIndexOrThrow("mobileTicketType");
      final int _cursorIndexOfOnDate = _cursor.getColumnIndexOrThrow("onDate");
      final int _cursorIndexOfDisplayDate = _cursor.getColumnIndexOrThrow("displayDate");
      // The column named date maps back to the _date field, mirroring bind index 27.
      final int _cursorIndexOf_date = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expiresAt");
      final int _cursorIndexOfExpiresAtFormatted = _cursor.getColumnIndexOrThrow("expiresAtFormatted");
      final int _cursorIndexOfReleaseTime = _cursor.getColumnIndexOrThrow("releaseTime");
      final int _cursorIndexOfAllowsRedVelvetHold = _cursor.getColumnIndexOrThrow("allowsRedVelvetHold");
      final int _cursorIndexOfEventLinkHref = _cursor.getColumnIndexOrThrow("event_link_href");
      final int _cursorIndexOfEventLinkType = _cursor.getColumnIndexOrThrow("event_link_type");
      final int _cursorIndexOfEventLinkName = _cursor.getColumnIndexOrThrow("event_link_name");
      final int _cursorIndexOfEventLinkTitle = _cursor.getColumnIndexOrThrow("event_link_title");
      final int _cursorIndexOfEventLinkHumanName = _cursor.getColumnIndexOrThrow("event_link_humanName");
      final int _cursorIndexOfEventLinkBackgroundColor = _cursor.getColumnIndexOrThrow("event_link_backgroundColor");
      final int _cursorIndexOfInventoriesLinkHref = _cursor.getColumnIndexOrThrow("inventories_link_href");
      final int _cursorIndexOfInventoriesLinkType = _cursor.getColumnIndexOrThrow("inventories_link_type");
      final int _cursorIndexOfInventoriesLinkName = _cursor.getColumnIndexOrThrow("inventories_link_name");
      final int _cursorIndexOfInventoriesLinkTitle = _cursor.getColumnIndexOrThrow("inventories_link_title");
      final int _cursorIndexOfInventoriesLinkHumanName = _cursor.getColumnIndexOrThrow("inventories_link_humanName");
      final int _cursorIndexOfInventoriesLinkBackgroundColor = _cursor.getColumnIndexOrThrow("inventories_link_backgroundColor");
      final int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final Show _result;
      // Only the first row is read; any later rows are ignored. An empty result skips the mapping
      // entirely and yields null.
      if(_cursor.moveToFirst()) {
        final HALLink _tmpEvent_link;
        // The event link is treated as absent only when all six of its columns are NULL. A Show
        // written with a null event link, or with one whose six members were all null, therefore
        // comes back with a null event link.
        if (_cursor.isNull(_cursorIndexOfEventLinkHref) && _cursor.isNull(_cursorIndexOfEventLinkType) && _cursor.isNull(_cursorIndexOfEventLinkName) && _cursor.isNull(_cursorIndexOfEventLinkTitle) && _cursor.isNull(_cursorIndexOfEventLinkHumanName) && _cursor.isNull(_cursorIndexOfEventLinkBackgroundColor)) {
          _tmpEvent_link = null;
        } else {
          // If any one of the six columns has a value, a HALLink is built and all six members are
          // copied. For example, a link stored with only href "x" returns as a HALLink with href
          // "x" and the other five members null.
          _tmpEvent_link = new HALLink();
          _tmpEvent_link.setHref(_cursor.getString(_cursorIndexOfEventLinkHref));
          _tmpEvent_link.type = _cursor.getString(_cursorIndexOfEventLinkType);
          _tmpEvent_link.name = _cursor.getString(_cursorIndexOfEventLinkName);
          _tmpEvent_link.title = _cursor.getString(_cursorIndexOfEventLinkTitle);
          _tmpEvent_link.humanName = _cursor.getString(_cursorIndexOfEventLinkHumanName);
          _tmpEvent_link.backgroundColor = _cursor.getString(_cursorIndexOfEventLinkBackgroundColor);
        }
        final HALLink _tmpInventories_link;
        if (_cursor.isNull(_cursorIndexOfInventoriesLinkHref) && _cursor.isNull(_cursorIndexOfInventoriesLinkType) && _cursor.isNull(_cursorIndexOfInventoriesLinkName) && _cursor.isNull(_cursorIndexOfInventoriesLinkTitle) && _cursor.isNull(_cursorIndexOfInventoriesLinkHumanName) && _cursor.isNull(_cursorIndexOfInventoriesLinkBackgroundColor)) {
          _tmpInventories_link = null;
        } else {
          _tmpInventories_link = new HALLink();
          _tmpInventories_link.setHref(_cursor.getString(_cursorIndexOfInventoriesLinkHref));
          _tmpInventories_link.type = _cursor.getString(_cursorIndexOfInventoriesLinkType);
          _tmpInventories_link.name = _cursor.getString(_cursorIndexOfInventoriesLinkName);
          _tmpInventories_link.title = _cursor.getString(_cursorIndexOfInventoriesLinkTitle);
          _tmpInventories_link.humanName = _cursor.getString(_cursorIndexOfInventoriesLinkHumanName);
          _tmpInventories_link.backgroundColor = _cursor.getString(_cursorIndexOfInventoriesLinkBackgroundColor);
        }
        final HALLink _tmpSelf_link;
        if (_cursor.isNull(_cursorIndexOfSelfLinkHref) && _cursor.isNull(_cursorIndexOfSelfLinkType) && _cursor.isNull(_cursorIndexOfSelfLinkName) && _cursor.isNull(_cursorIndexOfSelfLinkTitle) && _cursor.isNull(_cursorIndexOfSelfLinkHumanName) && _cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor)) {
          _tmpSelf_link = null;
        } else {
          _tmpSelf_link = new HALLink();
          _tmpSelf_link.setHref(_cursor.getString(_cursorIndexOfSelfLinkHref));
          _tmpSelf_link.type = _cursor.getString(_cursorIndexOfSelfLinkType);
          _tmpSelf_link.name = _cursor.getString(_cursorIndexOfSelfLinkName);
          _tmpSelf_link.title = _cursor.getString(_cursorIndexOfSelfLinkTitle);
          _tmpSelf_link.humanName = _cursor.getString(_cursorIndexOfSelfLinkHumanName);
          _tmpSelf_link.backgroundColor = _cursor.getString(_cursorIndexOfSelfLinkBackgroundColor);
        }
        // The Show is created after the three links have been built, so they can be attached at
        // the end through setters.
        _result = new Show();
        // id and eventId are read with getInt, matching the bindLong calls that wrote them.
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.eventId = _cursor.getInt(_cursorIndexOfEventId);
        _result.dateAndTime = _cursor.getString(_cursorIndexOfDateAndTime);
        _result.fulfillmentInstructions = _cursor.getString(_cursorIndexOfFulfillmentInstructions);
        _result.fuzzyTime = _cursor.getString(_cursorIndexOfFuzzyTime);
        _result.ourPriceRange = _cursor.getString(_cursorIndexOfOurPriceRange);
        _result.fullPriceRange = _cursor.getString(_cursorIndexOfFullPriceRange);
        _result.advisoryAsHtml = _cursor.getString(_cursorIndexOfAdvisoryAsHtml);
        _result.advisoryAsText = _cursor.getString(_cursorIndexOfAdvisoryAsText);
        _result.purchaseAgreementAsHtml = _cursor.getString(_cursorIndexOfPurchaseAgreementAsHtml);
        _result.purchaseAgreementAsText = _cursor.getString(_cursorIndexOfPurchaseAgreementAsText);
        _result.sortByDateAndTime = _cursor.getString(_cursorIndexOfSortByDateAndTime);
        _result.calendarDateAndTime = _cursor.getString(_cursorIndexOfCalendarDateAndTime);
        _result.timeNote = _cursor.getString(_cursorIndexOfTimeNote);
        final int _tmpSoldOut;
        _tmpSoldOut = _cursor.getInt(_cursorIndexOfSoldOut);
        // Any nonzero integer reads as true, the reverse of the 1/0 written by the adapters.
        _result.soldOut = _tmpSoldOut != 0;
        final int _tmpAllowPurchaseCancellations;
        _tmpAllowPurchaseCancellations = _cursor.getInt(_cursorIndexOfAllowPurchaseCancellations);
        _result.allowPurchaseCancellations = _tmpAllowPurchaseCancellations != 0;
        final int _tmpAllowSitWithFriends;
        _tmpAllowSitWithFriends = _cursor.getInt(_cursorIndexOfAllowSitWithFriends);
        _result.allowSitWithFriends = _tmpAllowSitWithFriends != 0;
        final int _tmpRedVelvetPrioritySeating;
        _tmpRedVelvetPrioritySeating = _cursor.getInt(_cursorIndexOfRedVelvetPrioritySeating);
        _result.redVelvetPrioritySeating = _tmpRedVelvetPrioritySeating != 0;
        final List<String> _tmpCalendarDates;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCalendarDates);
        // The list columns go back through Converters.stringListFromJson, the reverse of the
        // stringListToJson call in the bind methods.
        _tmpCalendarDates = Converters.stringListFromJson(_tmp);
        _result.calendarDates = _tmpCalendarDates;
        final List<String> _tmpDateAndTimeNote;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfDateAndTimeNote);
        _tmpDateAndTimeNote = Converters.stringListFromJson(_tmp_1);
        _result.dateAndTimeNote = _tmpDateAndTimeNote;
        _result.fulfillmentHumanized = _cursor.getString(_cursorIndexOfFulfillmentHumanized);
        _result.fulfillmentShortDescription = _cursor.getString(_cursorIndexOfFulfillmentShortDescription);
        _result.valueTag = _cursor.getString(_cursorIndexOfValueTag);
        _result.mobileTicketType = _cursor.getString(_cursorIndexOfMobileTicketType);
        _result.onDate = _cursor.getString(_cursorIndexOfOnDate);
        _result.displayDate = _cursor.getString(_cursorIndexOfDisplayDate);
        _result._date = _cursor.getString(_cursorIndexOf_date);
        _result.expiresAt = _cursor.getString(_cursorIndexOfExpiresAt);
        _result.expiresAtFormatted = _cursor.getString(_cursorIndexOfExpiresAtFormatted);
        _result.releaseTime = _cursor.getString(_cursorIndexOfReleaseTime);
        final int _tmpAllowsRedVelvetHold;
        _tmpAllowsRedVelvetHold = _cursor.getInt(_cursorIndexOfAllowsRedVelvetHold);
        _result.allowsRedVelvetHold = _tmpAllowsRedVelvetHold != 0;
        // Links are attached through setters, whereas the plain columns are assigned to fields
        // directly. A link found absent by the checks above is passed through as null.
        _result.setEvent(_tmpEvent_link);
        _result.setInventories(_tmpInventories_link);
        _result.setSelf(_tmpSelf_link);
      } else {
        // When no row matches, the method returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, so the query result is freed before
      // the pooled query object is handed back.
      _cursor.close();
      _statement.release();
    }
  }
}
