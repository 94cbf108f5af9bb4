/*
 * Stores Purchase objects in the purchases table and reads them back, using Room's SQLite wrappers
 * on a single RoomDatabase. The constructor builds three statement adapters once: an
 * insert-or-replace, a delete by id and an update by id. Each adapter turns a Purchase into bound
 * parameters, and the write methods run them inside a transaction on the shared database. Nested
 * objects and lists are stored as JSON text through Converters, and seven HALLink values are each
 * flattened into six columns. The three query methods rebuild Purchase objects from rows by column
 * name, and the other overrides run the inherited PurchaseDao logic inside a transaction.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Purchase;
import com.garlenex.model.rest.hal.HALLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete PurchaseDao whose state is only the database and three adapters, all final and set in
 * the constructor. Every method here works through the same database object, so the transactions
 * opened by the write methods also cover the statements the adapters execute inside them.
 */
public class PurchaseDao_Impl extends PurchaseDao {
  /**
   * Database that every adapter, query and transaction in this class uses. The adapters are built
   * against this same instance, so their statements run on the connection that the surrounding
   * beginTransaction call opened.
   */
  private final RoomDatabase __db;
  /**
   * Writes Purchase rows with INSERT OR REPLACE. If a new row collides with an existing one on a
   * unique or primary key constraint, the old row is removed and the new one is stored in its
   * place, rather than the insert failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPurchase;
  /**
   * Deletes rows by matching only the id column. It ignores every other field of the Purchase it
   * is given, so a stale or partly filled object still deletes the row with that id.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPurchase;
  /**
   * Rewrites every column of the row whose id matches. It uses UPDATE OR ABORT, so a constraint
   * violation stops the statement with an exception instead of silently replacing or skipping the
   * row.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPurchase;

  /**
   * Wires the three adapters to the given database. Each anonymous adapter supplies its SQL
   * through createQuery and its parameter binding through bind, and Room calls these two when the
   * adapter is used. Nothing runs against the database here.
   */
  public PurchaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert statement has 63 placeholders, one for each column of the table. Its bind method
    // must fill every position from 1 to 63 on every call, including positions for absent values,
    // which get bindNull, so that no parameter keeps a value from the previous row.
    this.__insertionAdapterOfPurchase = new EntityInsertionAdapter<Purchase>(__db) {
      @Override
      public String createQuery() {
        // The column order in this list sets the meaning of each bind index. Positions 1–3 are
        // integers, 4–12 plain text, 13–14 JSON lists, 15 text, 16 an integer, 17–21 JSON, and
        // 22–63 are seven groups of six link columns. If a column is moved here without
        // renumbering bind, values land in the wrong columns without any error.
        return "INSERT OR REPLACE INTO `purchases`(`userId`,`quantity`,`id`,`seatingGroupLeaderSlug`,`totalOurPrice`,`totalFees`,`firstName`,`lastName`,`purchaseGroupSlug`,`totalServiceFees`,`status`,`website`,`additionalInformation`,`claims`,`fulfillmentMethod`,`goTokensUsed`,`order`,`event`,`show`,`user`,`attendees`,`self_link_href`,`self_link_type`,`self_link_name`,`self_link_title`,`self_link_humanName`,`self_link_backgroundColor`,`receipts_link_href`,`receipts_link_type`,`receipts_link_name`,`receipts_link_title`,`receipts_link_humanName`,`receipts_link_backgroundColor`,`attendance_link_href`,`attendance_link_type`,`attendance_link_name`,`attendance_link_title`,`attendance_link_humanName`,`attendance_link_backgroundColor`,`preview_purchase_cancellation_link_href`,`preview_purchase_cancellation_link_type`,`preview_purchase_cancellation_link_name`,`preview_purchase_cancellation_link_title`,`preview_purchase_cancellation_link_humanName`,`preview_purchase_cancellation_link_backgroundColor`,`download_tickets_link_href`,`download_tickets_link_type`,`download_tickets_link_name`,`download_tickets_link_title`,`download_tickets_link_humanName`,`download_tickets_link_backgroundColor`,`purchase_group_link_href`,`purchase_group_link_type`,`purchase_group_link_name`,`purchase_group_link_title`,`purchase_group_link_humanName`,`purchase_group_link_backgroundColor`,`add_a_ticket_link_href`,`add_a_ticket_link_type`,`add_a_ticket_link_name`,`add_a_ticket_link_title`,`add_a_ticket_link_humanName`,`add_a_ticket_link_backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called by the adapter for each Purchase it inserts. It fills all 63 positions in the same
      // order as the column list in createQuery.
      @Override
      public void bind(SupportSQLiteStatement stmt, Purchase value) {
        // userId, quantity and id are bound with bindLong and never checked for null. The queries
        // below read them back with getInt.
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.quantity);
        stmt.bindLong(3, value.id);
        // Each nullable text field follows the same pattern: a null value is bound as SQL NULL,
        // and anything else is bound as text. bindString is never given a null. The same pattern
        // repeats for positions 4 through 12.
        if (value.seatingGroupLeaderSlug == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.seatingGroupLeaderSlug);
        }
        if (value.totalOurPrice == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.totalOurPrice);
        }
        if (value.totalFees == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.totalFees);
        }
        if (value.firstName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.lastName);
        }
        if (value.purchaseGroupSlug == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.purchaseGroupSlug);
        }
        if (value.totalServiceFees == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.totalServiceFees);
        }
        if (value.status == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.status);
        }
        if (value.website == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.website);
        }
        // additionalInformation is serialized to a JSON string before binding. Whatever Converters
        // returns is stored as is, and a null result is written as SQL NULL. The query methods
        // pass the stored text to the matching FromJson converter, so the two conversions must
        // agree on the format.
        final String _tmp;
        _tmp = Converters.purchaseInfoListToJson(value.additionalInformation);
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        final String _tmp_1;
        // claims is also stored as JSON text, at position 14. It is read back with
        // claimListFromJson, so this column holds whatever format claimListToJson produces.
        _tmp_1 = Converters.claimListToJson(value.claims);
        if (_tmp_1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_1);
        }
        // fulfillmentMethod is plain text at position 15. It sits between the JSON list columns
        // and the integer goTokensUsed.
        if (value.fulfillmentMethod == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.fulfillmentMethod);
        }
        // goTokensUsed is the only integer column after position 3. Like the other integers it is
        // bound without a null check, and it is read back with getInt.
        stmt.bindLong(16, value.goTokensUsed);
        final String _tmp_2;
        // Positions 17 to 21 hold the order, event, show, user and attendees values, each
        // serialized to JSON by its own converter. A null from any converter becomes SQL NULL in
        // that one column only.
        _tmp_2 = Converters.orderToJson(value.order);
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.eventToJson(value.event);
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.showToJson(value.show);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = Converters.userToJson(value.user);
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_5);
        }
        final String _tmp_6;
        // attendees, at position 21, is the last JSON column. After it come the seven embedded
        // link groups.
        _tmp_6 = Converters.userListToJson(value.attendees);
        if (_tmp_6 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_6);
        }
        // The self link fills positions 22–27. Link group k (counting from 0) always fills
        // positions 22+6k through 27+6k, in the order href, type, name, title, humanName,
        // backgroundColor. So self (k=0) is 22–27 and addATicket (k=6) is 58–63.
        final HALLink _tmp_7 = value.getSelf();
        if (_tmp_7 != null) {
          // href is read through getHref, while the other five link parts are read as public
          // fields. The query methods match this by setting href through setHref.
          if (_tmp_7.getHref() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmp_7.getHref());
          }
          if (_tmp_7.type == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_7.type);
          }
          if (_tmp_7.name == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_7.name);
          }
          // title, humanName and backgroundColor use the same null-to-NULL rule as the plain text
          // fields. A link may therefore be stored with any mix of present and absent parts.
          if (_tmp_7.title == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_7.title);
          }
          if (_tmp_7.humanName == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp_7.humanName);
          }
          if (_tmp_7.backgroundColor == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmp_7.backgroundColor);
          }
        } else {
          // A missing link writes NULL into all six of its columns. The query methods treat
          // exactly this all-NULL state as "no link" and set the property back to null.
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
        // The receipts link is group k=1, so it fills positions 28–33 using the same six-part
        // layout as self.
        final HALLink _tmp_8 = value.getReceipts();
        if (_tmp_8 != null) {
          if (_tmp_8.getHref() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_8.getHref());
          }
          if (_tmp_8.type == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmp_8.type);
          }
          if (_tmp_8.name == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmp_8.name);
          }
          if (_tmp_8.title == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmp_8.title);
          }
          if (_tmp_8.humanName == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_8.humanName);
          }
          if (_tmp_8.backgroundColor == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_8.backgroundColor);
          }
        } else {
          // When there is no receipts link, all six of its columns become NULL, so the link reads
          // back as null.
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
        }
        // The attendance link is group k=2, filling positions 34–39.
        final HALLink _tmp_9 = value.getAttendance();
        if (_tmp_9 != null) {
          if (_tmp_9.getHref() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_9.getHref());
          }
          if (_tmp_9.type == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_9.type);
          }
          if (_tmp_9.name == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmp_9.name);
          }
          if (_tmp_9.title == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmp_9.title);
          }
          if (_tmp_9.humanName == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmp_9.humanName);
          }
          if (_tmp_9.backgroundColor == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmp_9.backgroundColor);
          }
        } else {
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
        // The preview-purchase-cancellation link is group k=3, filling positions 40–45.
        final HALLink _tmp_10 = value.getPreviewPurchaseCancellation();
        if (_tmp_10 != null) {
          if (_tmp_10.getHref() == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmp_10.getHref());
          }
          if (_tmp_10.type == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmp_10.type);
          }
          if (_tmp_10.name == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmp_10.name);
          }
          if (_tmp_10.title == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmp_10.title);
          }
          if (_tmp_10.humanName == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmp_10.humanName);
          }
          if (_tmp_10.backgroundColor == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmp_10.backgroundColor);
          }
        } else {
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
        }
        // The download-tickets link is group k=4, filling positions 46–51.
        final HALLink _tmp_11 = value.getDownloadTickets();
        if (_tmp_11 != null) {
          if (_tmp_11.getHref() == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmp_11.getHref());
          }
          if (_tmp_11.type == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmp_11.type);
          }
          if (_tmp_11.name == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmp_11.name);
          }
          if (_tmp_11.title == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmp_11.title);
          }
          if (_tmp_11.humanName == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _tmp_11.humanName);
          }
          if (_tmp_11.backgroundColor == null) {
            stmt.bindNull(51);
          } else {
            stmt.bindString(51, _tmp_11.backgroundColor);
          }
        } else {
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
        }
        // The purchase-group link is group k=5, filling positions 52–57. It is separate from the
        // plain purchaseGroupSlug text at position 9.
        final HALLink _tmp_12 = value.getPurchaseGroup();
        if (_tmp_12 != null) {
          if (_tmp_12.getHref() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmp_12.getHref());
          }
          if (_tmp_12.type == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmp_12.type);
          }
          if (_tmp_12.name == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _tmp_12.name);
          }
          if (_tmp_12.title == null) {
            stmt.bindNull(55);
          } else {
            stmt.bindString(55, _tmp_12.title);
          }
          if (_tmp_12.humanName == null) {
            stmt.bindNull(56);
          } else {
            stmt.bindString(56, _tmp_12.humanName);
          }
          if (_tmp_12.backgroundColor == null) {
            stmt.bindNull(57);
          } else {
            stmt.bindString(57, _tmp_12.backgroundColor);
          }
        } else {
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
        }
        // The add-a-ticket link is group k=6, filling positions 58–63. Position 63 is the last
        // placeholder in the insert statement.
        final HALLink _tmp_13 = value.getAddATicket();
        if (_tmp_13 != null) {
          if (_tmp_13.getHref() == null) {
            stmt.bindNull(58);
          } else {
            stmt.bindString(58, _tmp_13.getHref());
          }
          if (_tmp_13.type == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmp_13.type);
          }
          if (_tmp_13.name == null) {
            stmt.bindNull(60);
          } else {
            stmt.bindString(60, _tmp_13.name);
          }
          if (_tmp_13.title == null) {
            stmt.bindNull(61);
          } else {
            stmt.bindString(61, _tmp_13.title);
          }
          if (_tmp_13.humanName == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _tmp_13.humanName);
          }
          if (_tmp_13.backgroundColor == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _tmp_13.backgroundColor);
          }
        } else {
          // With these six NULLs every one of the 63 positions has now been bound on this path as
          // well.
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
          stmt.bindNull(62);
          stmt.bindNull(63);
        }
      }
    };
    // The delete adapter needs only the row key. The rest of the Purchase is never read, so any
    // object with the right id removes that row. An id with no matching row deletes nothing and
    // raises no error.
    this.__deletionAdapterOfPurchase = new EntityDeletionOrUpdateAdapter<Purchase>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so at most the rows with that id are removed per Purchase.
        return "DELETE FROM `purchases` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Purchase value) {
        // Position 1 is the only placeholder in the delete statement.
        stmt.bindLong(1, value.id);
      }
    };
    // The update adapter changes only an existing row. If no row has the Purchase's id, nothing is
    // written and no row is inserted. This differs from the insert adapter, which adds the row.
    this.__updateAdapterOfPurchase = new EntityDeletionOrUpdateAdapter<Purchase>(__db) {
      @Override
      public String createQuery() {
        // The update statement has 64 placeholders: 63 in the SET list, in the same column order
        // as the insert, plus the id in the WHERE clause.
        return "UPDATE OR ABORT `purchases` SET `userId` = ?,`quantity` = ?,`id` = ?,`seatingGroupLeaderSlug` = ?,`totalOurPrice` = ?,`totalFees` = ?,`firstName` = ?,`lastName` = ?,`purchaseGroupSlug` = ?,`totalServiceFees` = ?,`status` = ?,`website` = ?,`additionalInformation` = ?,`claims` = ?,`fulfillmentMethod` = ?,`goTokensUsed` = ?,`order` = ?,`event` = ?,`show` = ?,`user` = ?,`attendees` = ?,`self_link_href` = ?,`self_link_type` = ?,`self_link_name` = ?,`self_link_title` = ?,`self_link_humanName` = ?,`self_link_backgroundColor` = ?,`receipts_link_href` = ?,`receipts_link_type` = ?,`receipts_link_name` = ?,`receipts_link_title` = ?,`receipts_link_humanName` = ?,`receipts_link_backgroundColor` = ?,`attendance_link_href` = ?,`attendance_link_type` = ?,`attendance_link_name` = ?,`attendance_link_title` = ?,`attendance_link_humanName` = ?,`attendance_link_backgroundColor` = ?,`preview_purchase_cancellation_link_href` = ?,`preview_purchase_cancellation_link_type` = ?,`preview_purchase_cancellation_link_name` = ?,`preview_purchase_cancellation_link_title` = ?,`preview_purchase_cancellation_link_humanName` = ?,`preview_purchase_cancellation_link_backgroundColor` = ?,`download_tickets_link_href` = ?,`download_tickets_link_type` = ?,`download_tickets_link_name` = ?,`download_tickets_link_title` = ?,`download_tickets_link_humanName` = ?,`download_tickets_link_backgroundColor` = ?,`purchase_group_link_href` = ?,`purchase_group_link_type` = ?,`purchase_group_link_name` = ?,`purchase_group_link_title` = ?,`purchase_group_link_humanName` = ?,`purchase_group_link_backgroundColor` = ?,`add_a_ticket_link_href` = ?,`add_a_ticket_link_type` = ?,`add_a_ticket_link_name` = ?,`add_a_ticket_link_title` = ?,`add_a_ticket_link_humanName` = ?,`add_a_ticket_link_backgroundColor` = ? WHERE `id` = ?";
      }

      // Positions 1–63 are bound exactly as in the insertion adapter's bind. A change to one
      // binding method has to be made in the other too, or inserts and updates will store
      // different layouts.
      @Override
      public void bind(SupportSQLiteStatement stmt, Purchase value) {
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.quantity);
        // The id is also written into its own column at position 3. It has the same value as the
        // WHERE parameter at position 64, so the key of an existing row is rewritten unchanged.
        stmt.bindLong(3, value.id);
        if (value.seatingGroupLeaderSlug == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.seatingGroupLeaderSlug);
        }
        if (value.totalOurPrice == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.totalOurPrice);
        }
        if (value.totalFees == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.totalFees);
        }
        if (value.firstName == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.lastName);
        }
        if (value.purchaseGroupSlug == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.purchaseGroupSlug);
        }
        if (value.totalServiceFees == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.totalServiceFees);
        }
        if (value.status == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.status);
        }
        if (value.website == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.website);
        }
        final String _tmp;
        // The JSON columns 13 and 14 use the same converters as the insert path. An updated row
        // stores the same format as an inserted one.
        _tmp = Converters.purchaseInfoListToJson(value.additionalInformation);
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.claimListToJson(value.claims);
        if (_tmp_1 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_1);
        }
        if (value.fulfillmentMethod == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.fulfillmentMethod);
        }
        // goTokensUsed is again bound at position 16 with no null check.
        stmt.bindLong(16, value.goTokensUsed);
        final String _tmp_2;
        // JSON columns 17–21 are rewritten in full on every update. A null object clears its
        // column to NULL instead of keeping the old value.
        _tmp_2 = Converters.orderToJson(value.order);
        if (_tmp_2 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.eventToJson(value.event);
        if (_tmp_3 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.showToJson(value.show);
        if (_tmp_4 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = Converters.userToJson(value.user);
        if (_tmp_5 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = Converters.userListToJson(value.attendees);
        if (_tmp_6 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp_6);
        }
        // The link groups use the same offsets as on insert: self 22–27 through addATicket 58–63.
        // A null link clears all six of its stored columns.
        final HALLink _tmp_7 = value.getSelf();
        if (_tmp_7 != null) {
          if (_tmp_7.getHref() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmp_7.getHref());
          }
          if (_tmp_7.type == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmp_7.type);
          }
          if (_tmp_7.name == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmp_7.name);
          }
          if (_tmp_7.title == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmp_7.title);
          }
          if (_tmp_7.humanName == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmp_7.humanName);
          }
          if (_tmp_7.backgroundColor == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmp_7.backgroundColor);
          }
        } else {
          // Clearing all six self columns is what makes a later read return a null self link for
          // this row.
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
        }
        // The receipts group again fills positions 28–33.
        final HALLink _tmp_8 = value.getReceipts();
        if (_tmp_8 != null) {
          if (_tmp_8.getHref() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmp_8.getHref());
          }
          if (_tmp_8.type == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmp_8.type);
          }
          if (_tmp_8.name == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmp_8.name);
          }
          if (_tmp_8.title == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmp_8.title);
          }
          if (_tmp_8.humanName == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindString(32, _tmp_8.humanName);
          }
          if (_tmp_8.backgroundColor == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindString(33, _tmp_8.backgroundColor);
          }
        } else {
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
        }
        // The attendance group fills positions 34–39.
        final HALLink _tmp_9 = value.getAttendance();
        if (_tmp_9 != null) {
          if (_tmp_9.getHref() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmp_9.getHref());
          }
          if (_tmp_9.type == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmp_9.type);
          }
          if (_tmp_9.name == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmp_9.name);
          }
          if (_tmp_9.title == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmp_9.title);
          }
          if (_tmp_9.humanName == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmp_9.humanName);
          }
          if (_tmp_9.backgroundColor == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmp_9.backgroundColor);
          }
        } else {
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
        // The preview-purchase-cancellation group fills positions 40–45.
        final HALLink _tmp_10 = value.getPreviewPurchaseCancellation();
        if (_tmp_10 != null) {
          if (_tmp_10.getHref() == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmp_10.getHref());
          }
          if (_tmp_10.type == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmp_10.type);
          }
          if (_tmp_10.name == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmp_10.name);
          }
          if (_tmp_10.title == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmp_10.title);
          }
          if (_tmp_10.humanName == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmp_10.humanName);
          }
          if (_tmp_10.backgroundColor == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmp_10.backgroundColor);
          }
        } else {
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
        }
        // The download-tickets group fills positions 46–51.
        final HALLink _tmp_11 = value.getDownloadTickets();
        if (_tmp_11 != null) {
          if (_tmp_11.getHref() == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmp_11.getHref());
          }
          if (_tmp_11.type == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmp_11.type);
          }
          if (_tmp_11.name == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmp_11.name);
          }
          if (_tmp_11.title == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmp_11.title);
          }
          if (_tmp_11.humanName == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _tmp_11.humanName);
          }
          if (_tmp_11.backgroundColor == null) {
            stmt.bindNull(51);
          } else {
            stmt.bindString(51, _tmp_11.backgroundColor);
          }
        } else {
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
        }
        // The purchase-group link fills positions 52–57.
        final HALLink _tmp_12 = value.getPurchaseGroup();
        if (_tmp_12 != null) {
          if (_tmp_12.getHref() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmp_12.getHref());
          }
          if (_tmp_12.type == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmp_12.type);
          }
          if (_tmp_12.name == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _tmp_12.name);
          }
          if (_tmp_12.title == null) {
            stmt.bindNull(55);
          } else {
            stmt.bindString(55, _tmp_12.title);
          }
          if (_tmp_12.humanName == null) {
            stmt.bindNull(56);
          } else {
            stmt.bindString(56, _tmp_12.humanName);
          }
          if (_tmp_12.backgroundColor == null) {
            stmt.bindNull(57);
          } else {
            stmt.bindString(57, _tmp_12.backgroundColor);
          }
        } else {
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
        }
        // The add-a-ticket group fills positions 58–63, which completes the SET list.
        final HALLink _tmp_13 = value.getAddATicket();
        if (_tmp_13 != null) {
          if (_tmp_13.getHref() == null) {
            stmt.bindNull(58);
          } else {
            stmt.bindString(58, _tmp_13.getHref());
          }
          if (_tmp_13.type == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmp_13.type);
          }
          if (_tmp_13.name == null) {
            stmt.bindNull(60);
          } else {
            stmt.bindString(60, _tmp_13.name);
          }
          if (_tmp_13.title == null) {
            stmt.bindNull(61);
          } else {
            stmt.bindString(61, _tmp_13.title);
          }
          if (_tmp_13.humanName == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _tmp_13.humanName);
          }
          if (_tmp_13.backgroundColor == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _tmp_13.backgroundColor);
          }
        } else {
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
          stmt.bindNull(62);
          stmt.bindNull(63);
        }
        // Position 64 is the WHERE id. For a Purchase with id 7, the statement rewrites the row
        // where id = 7 and sets its id column to 7 again.
        stmt.bindLong(64, value.id);
      }
    };
  }

  /**
   * Runs one insert-or-replace inside a transaction. setTransactionSuccessful is reached only if
   * the insert returns normally. endTransaction in the finally block then commits, or rolls back
   * if the insert threw, and the exception still propagates to the caller.
   */
  @Override
  public void insertPurchase(Purchase purchase) {
    // beginTransaction must be paired with exactly one endTransaction. The finally block
    // guarantees that pairing even when the insert throws.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchase.insert(purchase);
      // Marking success only after the statement has run means a failure skips this line, so
      // endTransaction undoes the work.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every Purchase in the list inside one transaction, running the delete statement once
   * per element. If any delete throws, the deletes already done in this call are rolled back as
   * well. An empty list commits a transaction that changes nothing.
   */
  @Override
  public void deletePurchases(List<Purchase> purchases) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPurchase.handleMultiple(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates a single Purchase by id inside a transaction. The commit-or-rollback rules are the
   * same as in insertPurchase. A Purchase whose id has no row leaves the table unchanged.
   */
  @Override
  public void updatePurchase(Purchase purchase) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPurchase.handle(purchase);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited getExpiredPurchases inside a transaction, so every query it issues sees one
   * consistent state of the database. The result is returned only after the transaction is marked
   * successful.
   */
  @Override
  public List<Purchase> getExpiredPurchases() {
    __db.beginTransaction();
    try {
      List<Purchase> _result = super.getExpiredPurchases();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited getActivePurchases inside a transaction in the same way. If it throws, the
   * transaction ends without being marked successful.
   */
  @Override
  public List<Purchase> getActivePurchases() {
    __db.beginTransaction();
    try {
      List<Purchase> _result = super.getActivePurchases();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited upsertPurchase inside a transaction, so the reads and writes it performs
   * commit together. If it throws, they are rolled back together. The returned Purchase is
   * whatever the inherited method produced, returned after success is marked.
   */
  @Override
  public Purchase upsertPurchase(Purchase purchase) {
    __db.beginTransaction();
    try {
      Purchase _result = super.upsertPurchase(purchase);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited upsertPurchases inside one transaction covering the whole list. A failure
   * partway through undoes the changes already made in this call.
   */
  @Override
  public void upsertPurchases(List<Purchase> purchases) {
    __db.beginTransaction();
    try {
      super.upsertPurchases(purchases);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the inherited deleteAllPurchases inside a transaction, so its database changes commit
   * only if it returns without an exception.
   */
  @Override
  public void deleteAllPurchases() {
    __db.beginTransaction();
    try {
      super.deleteAllPurchases();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row of the purchases table into new Purchase objects. No transaction is opened
   * here. Columns are located by name, so the order of columns in SELECT * does not matter.
   */
  @Override
  public List<Purchase> getAllPurchases() {
    final String _sql = "SELECT * FROM purchases";
    // The second argument is the number of bind parameters, zero for this query. The pooled
    // statement must be released after use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor holds the query results. It is closed in the finally block even if building an
    // object throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up once, before the row loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a column of that name, so a renamed column
      // fails here rather than silently reading wrong data.
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSeatingGroupLeaderSlug = _cursor.getColumnIndexOrThrow("seatingGroupLeaderSlug");
      final int _cursorIndexOfTotalOurPrice = _cursor.getColumnIndexOrThrow("totalOurPrice");
      final int _cursorIndexOfTotalFees = _cursor.getColumnIndexOrThrow("totalFees");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfPurchaseGroupSlug = _cursor.getColumnIndexOrThrow("purchaseGroupSlug");
      final int _cursorIndexOfTotalServiceFees = _cursor.getColumnIndexOrThrow("totalServiceFees");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfAdditionalInformation = _cursor.getColumnIndexOrThrow("additionalInformation");
      final int _cursorIndexOfClaims = _cursor.getColumnIndexOrThrow("claims");
      final int _cursorIndexOfFulfillmentMethod = _cursor.getColumnIndexOrThrow("fulfillmentMethod");
      final int _cursorIndexOfGoTokensUsed = _cursor.getColumnIndexOrThrow("goTokensUsed");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfAttendees = _cursor.getColumnIndexOrThrow("attendees");
      // The link columns are named with a prefix plus _link_ plus the part name. These names must
      // match those in the insert and update statements.
      final int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfReceiptsHref = _cursor.getColumnIndexOrThrow("receipts_link_href");
      final int _cursorIndexOfReceiptsType = _cursor.getColumnIndexOrThrow("receipts_link_type");
      final int _cursorIndexOfReceiptsName = _cursor.getColumnIndexOrThrow("receipts_link_name");
      final int _cursorIndexOfReceiptsTitle = _cursor.getColumnIndexOrThrow("receipts_link_title");
      final int _cursorIndexOfReceiptsHumanName = _cursor.getColumnIndexOrThrow("receipts_link_humanName");
      final int _cursorIndexOfReceiptsBackgroundColor = _cursor.getColumnIndexOrThrow("receipts_link_backgroundColor");
      final int _cursorIndexOfAttendanceHref = _cursor.getColumnIndexOrThrow("attendance_link_href");
      final int _cursorIndexOfAttendanceType = _cursor.getColumnIndexOrThrow("attendance_link_type");
      final int _cursorIndexOfAttendanceName = _cursor.getColumnIndexOrThrow("attendance_link_name");
      final int _cursorIndexOfAttendanceTitle = _cursor.getColumnIndexOrThrow("attendance_link_title");
      final int _cursorIndexOfAttendanceHumanName = _cursor.getColumnIndexOrThrow("attendance_link_humanName");
      final int _cursorIndexOfAttendanceBackgroundColor = _cursor.getColumnIndexOrThrow("attendance_link_backgroundColor");
      final int _cursorIndexOfPreviewPurchaseCancellationHref = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_href");
      final int _cursorIndexOfPreviewPurchaseCancellationType = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_type");
      final int _cursorIndexOfPreviewPurchaseCancellationName = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_name");
      final int _cursorIndexOfPreviewPurchaseCancellationTitle = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_title");
      final int _cursorIndexOfPreviewPurchaseCancellationHumanName = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_humanName");
      final int _cursorIndexOfPreviewPurchaseCancellationBackgroundColor = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_backgroundColor");
      final int _cursorIndexOfDownloadTicketsHref = _cursor.getColumnIndexOrThrow("download_tickets_link_href");
      final int _cursorIndexOfDownloadTicketsType = _cursor.getColumnIndexOrThrow("download_tickets_link_type");
      final int _cursorIndexOfDownloadTicketsName = _cursor.getColumnIndexOrThrow("download_tickets_link_name");
      final int _cursorIndexOfDownloadTicketsTitle = _cursor.getColumnIndexOrThrow("download_tickets_link_title");
      final int _cursorIndexOfDownloadTicketsHumanName = _cursor.getColumnIndexOrThrow("download_tickets_link_humanName");
      final int _cursorIndexOfDownloadTicketsBackgroundColor = _cursor.getColumnIndexOrThrow("download_tickets_link_backgroundColor");
      final int _cursorIndexOfPurchaseGroupHref = _cursor.getColumnIndexOrThrow("purchase_group_link_href");
      final int _cursorIndexOfPurchaseGroupType = _cursor.getColumnIndexOrThrow("purchase_group_link_type");
      final int _cursorIndexOfPurchaseGroupName = _cursor.getColumnIndexOrThrow("purchase_group_link_name");
      final int _cursorIndexOfPurchaseGroupTitle = _cursor.getColumnIndexOrThrow("purchase_group_link_title");
      final int _cursorIndexOfPurchaseGroupHumanName = _cursor.getColumnIndexOrThrow("purchase_group_link_humanName");
      final int _cursorIndexOfPurchaseGroupBackgroundColor = _cursor.getColumnIndexOrThrow("purchase_group_link_backgroundColor");
      final int _cursorIndexOfAddATicketHref = _cursor.getColumnIndexOrThrow("add_a_ticket_link_href");
      final int _cursorIndexOfAddATicketType = _cursor.getColumnIndexOrThrow("add_a_ticket_link_type");
      final int _cursorIndexOfAddATicketName = _cursor.getColumnIndexOrThrow("add_a_ticket_link_name");
      final int _cursorIndexOfAddATicketTitle = _cursor.getColumnIndexOrThrow("add_a_ticket_link_title");
      final int _cursorIndexOfAddATicketHumanName = _cursor.getColumnIndexOrThrow("add_a_ticket_link_humanName");
      final int _cursorIndexOfAddATicketBackgroundColor = _cursor.getColumnIndexOrThrow("add_a_ticket_link_backgroundColor");
      // The list is presized to the cursor's row count. An empty table yields an empty list, never
      // null.
      final List<Purchase> _result = new ArrayList<Purchase>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row exactly once and
      // stops after the last.
      while(_cursor.moveToNext()) {
        final Purchase _item;
        final HALLink _tmpSelf;
        // A link is treated as absent only when all six of its columns are NULL. For example, a
        // self link stored with just a href gives one non-NULL column, so a HALLink is built with
        // that href and the other five parts null.
        if (_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor)) {
          _tmpSelf = null;
        } else {
          // getString returns null for a NULL column, so any part stored as NULL comes back as a
          // null field on the new HALLink.
          _tmpSelf = new HALLink();
          _tmpSelf.setHref(_cursor.getString(_cursorIndexOfSelfHref));
          _tmpSelf.type = _cursor.getString(_cursorIndexOfSelfType);
          _tmpSelf.name = _cursor.getString(_cursorIndexOfSelfName);
          _tmpSelf.title = _cursor.getString(_cursorIndexOfSelfTitle);
          _tmpSelf.humanName = _cursor.getString(_cursorIndexOfSelfHumanName);
          _tmpSelf.backgroundColor = _cursor.getString(_cursorIndexOfSelfBackgroundColor);
        }
        final HALLink _tmpReceipts;
        // The receipts link uses the same all-six-NULL test, so a HALLink whose six parts were all
        // null when written reads back as a null link, not an empty object.
        if (_cursor.isNull(_cursorIndexOfReceiptsHref) && _cursor.isNull(_cursorIndexOfReceiptsType) && _cursor.isNull(_cursorIndexOfReceiptsName) && _cursor.isNull(_cursorIndexOfReceiptsTitle) && _cursor.isNull(_cursorIndexOfReceiptsHumanName) && _cursor.isNull(_cursorIndexOfReceiptsBackgroundColor)) {
          _tmpReceipts = null;
        } else {
          _tmpReceipts = new HALLink();
          _tmpReceipts.setHref(_cursor.getString(_cursorIndexOfReceiptsHref));
          _tmpReceipts.type = _cursor.getString(_cursorIndexOfReceiptsType);
          _tmpReceipts.name = _cursor.getString(_cursorIndexOfReceiptsName);
          _tmpReceipts.title = _cursor.getString(_cursorIndexOfReceiptsTitle);
          _tmpReceipts.humanName = _cursor.getString(_cursorIndexOfReceiptsHumanName);
          _tmpReceipts.backgroundColor = _cursor.getString(_cursorIndexOfReceiptsBackgroundColor);
        }
        final HALLink _tmpAttendance;
        if (_cursor.isNull(_cursorIndexOfAttendanceHref) && _cursor.isNull(_cursorIndexOfAttendanceType) && _cursor.isNull(_cursorIndexOfAttendanceName) && _cursor.isNull(_cursorIndexOfAttendanceTitle) && _cursor.isNull(_cursorIndexOfAttendanceHumanName) && _cursor.isNull(_cursorIndexOfAttendanceBackgroundColor)) {
          _tmpAttendance = null;
        } else {
          _tmpAttendance = new HALLink();
          _tmpAttendance.setHref(_cursor.getString(_cursorIndexOfAttendanceHref));
          _tmpAttendance.type = _cursor.getString(_cursorIndexOfAttendanceType);
          _tmpAttendance.name = _cursor.getString(_cursorIndexOfAttendanceName);
          _tmpAttendance.title = _cursor.getString(_cursorIndexOfAttendanceTitle);
          _tmpAttendance.humanName = _cursor.getString(_cursorIndexOfAttendanceHumanName);
          _tmpAttendance.backgroundColor = _cursor.getString(_cursorIndexOfAttendanceBackgroundColor);
        }
        final HALLink _tmpPreviewPurchaseCancellation;
        // The preview-purchase-cancellation link follows the same rule, using its own six columns.
        if (_cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationHref) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationType) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationName) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationTitle) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationHumanName) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationBackgroundColor)) {
          _tmpPreviewPurchaseCancellation = null;
        } else {
          _tmpPreviewPurchaseCancellation = new HALLink();
          _tmpPreviewPurchaseCancellation.setHref(_cursor.getString(_cursorIndexOfPreviewPurchaseCancellationHref));
          _tmpPreviewPurchaseCancellation.type = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationType);
          _tmpPreviewPurchaseCancellation.name = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationName);
          _tmpPreviewPurchaseCancellation.title = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationTitle);
          _tmpPreviewPurchaseCancellation.humanName = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationHumanName);
          _tmpPreviewPurchaseCancellation.backgroundColor = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationBackgroundColor);
        }
        final HALLink _tmpDownloadTickets;
        if (_cursor.isNull(_cursorIndexOfDownloadTicketsHref) && _cursor.isNull(_cursorIndexOfDownloadTicketsType) && _cursor.isNull(_cursorIndexOfDownloadTicketsName) && _cursor.isNull(_cursorIndexOfDownloadTicketsTitle) && _cursor.isNull(_cursorIndexOfDownloadTicketsHumanName) && _cursor.isNull(_cursorIndexOfDownloadTicketsBackgroundColor)) {
          _tmpDownloadTickets = null;
        } else {
          _tmpDownloadTickets = new HALLink();
          _tmpDownloadTickets.setHref(_cursor.getString(_cursorIndexOfDownloadTicketsHref));
          _tmpDownloadTickets.type = _cursor.getString(_cursorIndexOfDownloadTicketsType);
          _tmpDownloadTickets.name = _cursor.getString(_cursorIndexOfDownloadTicketsName);
          _tmpDownloadTickets.title = _cursor.getString(_cursorIndexOfDownloadTicketsTitle);
          _tmpDownloadTickets.humanName = _cursor.getString(_cursorIndexOfDownloadTicketsHumanName);
          _tmpDownloadTickets.backgroundColor = _cursor.getString(_cursorIndexOfDownloadTicketsBackgroundColor);
        }
        final HALLink _tmpPurchaseGroup;
        if (_cursor.isNull(_cursorIndexOfPurchaseGroupHref) && _cursor.isNull(_cursorIndexOfPurchaseGroupType) && _cursor.isNull(_cursorIndexOfPurchaseGroupName) && _cursor.isNull(_cursorIndexOfPurchaseGroupTitle) && _cursor.isNull(_cursorIndexOfPurchaseGroupHumanName) && _cursor.isNull(_cursorIndexOfPurchaseGroupBackgroundColor)) {
          _tmpPurchaseGroup = null;
        } else {
          _tmpPurchaseGroup = new HALLink();
          _tmpPurchaseGroup.setHref(_cursor.getString(_cursorIndexOfPurchaseGroupHref));
          _tmpPurchaseGroup.type = _cursor.getString(_cursorIndexOfPurchaseGroupType);
          _tmpPurchaseGroup.name = _cursor.getString(_cursorIndexOfPurchaseGroupName);
          _tmpPurchaseGroup.title = _cursor.getString(_cursorIndexOfPurchaseGroupTitle);
          _tmpPurchaseGroup.humanName = _cursor.getString(_cursorIndexOfPurchaseGroupHumanName);
          _tmpPurchaseGroup.backgroundColor = _cursor.getString(_cursorIndexOfPurchaseGroupBackgroundColor);
        }
        final HALLink _tmpAddATicket;
        // The add-a-ticket link is the last of the seven rebuilt before the Purchase itself.
        if (_cursor.isNull(_cursorIndexOfAddATicketHref) && _cursor.isNull(_cursorIndexOfAddATicketType) && _cursor.isNull(_cursorIndexOfAddATicketName) && _cursor.isNull(_cursorIndexOfAddATicketTitle) && _cursor.isNull(_cursorIndexOfAddATicketHumanName) && _cursor.isNull(_cursorIndexOfAddATicketBackgroundColor)) {
          _tmpAddATicket = null;
        } else {
          _tmpAddATicket = new HALLink();
          _tmpAddATicket.setHref(_cursor.getString(_cursorIndexOfAddATicketHref));
          _tmpAddATicket.type = _cursor.getString(_cursorIndexOfAddATicketType);
          _tmpAddATicket.name = _cursor.getString(_cursorIndexOfAddATicketName);
          _tmpAddATicket.title = _cursor.getString(_cursorIndexOfAddATicketTitle);
          _tmpAddATicket.humanName = _cursor.getString(_cursorIndexOfAddATicketHumanName);
          _tmpAddATicket.backgroundColor = _cursor.getString(_cursorIndexOfAddATicketBackgroundColor);
        }
        // The Purchase is made with its no-argument constructor and filled by assigning fields.
        // The links are attached afterwards through setters.
        _item = new Purchase();
        // The integer columns are read with getInt, matching the bindLong writes above.
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.seatingGroupLeaderSlug = _cursor.getString(_cursorIndexOfSeatingGroupLeaderSlug);
        _item.totalOurPrice = _cursor.getString(_cursorIndexOfTotalOurPrice);
        _item.totalFees = _cursor.getString(_cursorIndexOfTotalFees);
        _item.firstName = _cursor.getString(_cursorIndexOfFirstName);
        _item.lastName = _cursor.getString(_cursorIndexOfLastName);
        _item.purchaseGroupSlug = _cursor.getString(_cursorIndexOfPurchaseGroupSlug);
        _item.totalServiceFees = _cursor.getString(_cursorIndexOfTotalServiceFees);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        _item.website = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmp;
        // The stored JSON text, possibly null for a NULL column, goes to the FromJson converter
        // that matches the one used when binding.
        _tmp = _cursor.getString(_cursorIndexOfAdditionalInformation);
        _item.additionalInformation = Converters.purchaseInfoListFromJson(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfClaims);
        _item.claims = Converters.claimListFromJson(_tmp_1);
        _item.fulfillmentMethod = _cursor.getString(_cursorIndexOfFulfillmentMethod);
        // goTokensUsed is read with getInt, like the other integer columns.
        _item.goTokensUsed = _cursor.getInt(_cursorIndexOfGoTokensUsed);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOrder);
        // The order, event, show, user and attendees values are rebuilt from their JSON columns in
        // the same order in which they were bound.
        _item.order = Converters.orderFromJson(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfEvent);
        _item.event = Converters.eventFromJson(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShow);
        _item.show = Converters.showFromJson(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfUser);
        _item.user = Converters.userFromJson(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAttendees);
        _item.attendees = Converters.userListFromJson(_tmp_6);
        // The seven links, each either null or a rebuilt HALLink, are attached through setters
        // that mirror the getters the bind methods read.
        _item.setSelf(_tmpSelf);
        _item.setReceipts(_tmpReceipts);
        _item.setAttendance(_tmpAttendance);
        _item.setPreviewPurchaseCancellation(_tmpPreviewPurchaseCancellation);
        _item.setDownloadTickets(_tmpDownloadTickets);
        _item.setPurchaseGroup(_tmpPurchaseGroup);
        _item.setAddATicket(_tmpAddATicket);
        _result.add(_item);
      }
      // Every row has been converted by this point. The finally block still runs before the list
      // reaches the caller.
      return _result;
    } finally {
      // The cursor is closed before the statement is released back to the pool, and both steps run
      // whether the method returns or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single Purchase by its id column. It returns null when no row has that id, so
   * callers must check for null.
   */
  @Override
  public Purchase findPurchaseById(final int id) {
    final String _sql = "SELECT * FROM purchases WHERE id = ?";
    // One bind parameter, the id, whose 1-based index is set just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to a long for binding and compared against the stored integer id
    // column.
    _statement.bindLong(_argIndex, id);
    // The query runs without a transaction, so it sees whatever is committed or part of the
    // caller's open transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSeatingGroupLeaderSlug = _cursor.getColumnIndexOrThrow("seatingGroupLeaderSlug");
      final int _cursorIndexOfTotalOurPrice = _cursor.getColumnIndexOrThrow("totalOurPrice");
      final int _cursorIndexOfTotalFees = _cursor.getColumnIndexOrThrow("totalFees");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfPurchaseGroupSlug = _cursor.getColumnIndexOrThrow("purchaseGroupSlug");
      final int _cursorIndexOfTotalServiceFees = _cursor.getColumnIndexOrThrow("totalServiceFees");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfAdditionalInformation = _cursor.getColumnIndexOrThrow("additionalInformation");
      final int _cursorIndexOfClaims = _cursor.getColumnIndexOrThrow("claims");
      final int _cursorIndexOfFulfillmentMethod = _cursor.getColumnIndexOrThrow("fulfillmentMethod");
      final int _cursorIndexOfGoTokensUsed = _cursor.getColumnIndexOrThrow("goTokensUsed");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfAttendees = _cursor.getColumnIndexOrThrow("attendees");
      final int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfReceiptsHref = _cursor.getColumnIndexOrThrow("receipts_link_href");
      final int _cursorIndexOfReceiptsType = _cursor.getColumnIndexOrThrow("receipts_link_type");
      final int _cursorIndexOfReceiptsName = _cursor.getColumnIndexOrThrow("receipts_link_name");
      final int _cursorIndexOfReceiptsTitle = _cursor.getColumnIndexOrThrow("receipts_link_title");
      final int _cursorIndexOfReceiptsHumanName = _cursor.getColumnIndexOrThrow("receipts_link_humanName");
      final int _cursorIndexOfReceiptsBackgroundColor = _cursor.getColumnIndexOrThrow("receipts_link_backgroundColor");
      final int _cursorIndexOfAttendanceHref = _cursor.getColumnIndexOrThrow("attendance_link_href");
      final int _cursorIndexOfAttendanceType = _cursor.getColumnIndexOrThrow("attendance_link_type");
      final int _cursorIndexOfAttendanceName = _cursor.getColumnIndexOrThrow("attendance_link_name");
      final int _cursorIndexOfAttendanceTitle = _cursor.getColumnIndexOrThrow("attendance_link_title");
      final int _cursorIndexOfAttendanceHumanName = _cursor.getColumnIndexOrThrow("attendance_link_humanName");
      final int _cursorIndexOfAttendanceBackgroundColor = _cursor.getColumnIndexOrThrow("attendance_link_backgroundColor");
      final int _cursorIndexOfPreviewPurchaseCancellationHref = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_href");
      final int _cursorIndexOfPreviewPurchaseCancellationType = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_type");
      final int _cursorIndexOfPreviewPurchaseCancellationName = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_name");
      final int _cursorIndexOfPreviewPurchaseCancellationTitle = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_title");
      final int _cursorIndexOfPreviewPurchaseCancellationHumanName = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_humanName");
      final int _cursorIndexOfPreviewPurchaseCancellationBackgroundColor = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_backgroundColor");
      final int _cursorIndexOfDownloadTicketsHref = _cursor.getColumnIndexOrThrow("download_tickets_link_href");
      final int _cursorIndexOfDownloadTicketsType = _cursor.getColumnIndexOrThrow("download_tickets_link_type");
      final int _cursorIndexOfDownloadTicketsName = _cursor.getColumnIndexOrThrow("download_tickets_link_name");
      final int _cursorIndexOfDownloadTicketsTitle = _cursor.getColumnIndexOrThrow("download_tickets_link_title");
      final int _cursorIndexOfDownloadTicketsHumanName = _cursor.getColumnIndexOrThrow("download_tickets_link_humanName");
      final int _cursorIndexOfDownloadTicketsBackgroundColor = _cursor.getColumnIndexOrThrow("download_tickets_link_backgroundColor");
      final int _cursorIndexOfPurchaseGroupHref = _cursor.getColumnIndexOrThrow("purchase_group_link_href");
      final int _cursorIndexOfPurchaseGroupType = _cursor.getColumnIndexOrThrow("purchase_group_link_type");
      final int _cursorIndexOfPurchaseGroupName = _cursor.getColumnIndexOrThrow("purchase_group_link_name");
      final int _cursorIndexOfPurchaseGroupTitle = _cursor.getColumnIndexOrThrow("purchase_group_link_title");
      final int _cursorIndexOfPurchaseGroupHumanName = _cursor.getColumnIndexOrThrow("purchase_group_link_humanName");
      final int _cursorIndexOfPurchaseGroupBackgroundColor = _cursor.getColumnIndexOrThrow("purchase_group_link_backgroundColor");
      final int _cursorIndexOfAddATicketHref = _cursor.getColumnIndexOrThrow("add_a_ticket_link_href");
      final int _cursorIndexOfAddATicketType = _cursor.getColumnIndexOrThrow("add_a_ticket_link_type");
      final int _cursorIndexOfAddATicketName = _cursor.getColumnIndexOrThrow("add_a_ticket_link_name");
      final int _cursorIndexOfAddATicketTitle = _cursor.getColumnIndexOrThrow("add_a_ticket_link_title");
      final int _cursorIndexOfAddATicketHumanName = _cursor.getColumnIndexOrThrow("add_a_ticket_link_humanName");
      final int _cursorIndexOfAddATicketBackgroundColor = _cursor.getColumnIndexOrThrow("add_a_ticket_link_backgroundColor");
      final Purchase _result;
      // Only the first row is used. moveToFirst returns false on an empty result, which leads to
      // the null branch.
      if(_cursor.moveToFirst()) {
        final Purchase _item;
        final HALLink _tmpSelf;
        // The link rebuilding is the same as in getAllPurchases: all six columns NULL means a null
        // link.
        if (_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor)) {
          _tmpSelf = null;
        } else {
          _tmpSelf = new HALLink();
          _tmpSelf.setHref(_cursor.getString(_cursorIndexOfSelfHref));
          _tmpSelf.type = _cursor.getString(_cursorIndexOfSelfType);
          _tmpSelf.name = _cursor.getString(_cursorIndexOfSelfName);
          _tmpSelf.title = _cursor.getString(_cursorIndexOfSelfTitle);
          _tmpSelf.humanName = _cursor.getString(_cursorIndexOfSelfHumanName);
          _tmpSelf.backgroundColor = _cursor.getString(_cursorIndexOfSelfBackgroundColor);
        }
        final HALLink _tmpReceipts;
        if (_cursor.isNull(_cursorIndexOfReceiptsHref) && _cursor.isNull(_cursorIndexOfReceiptsType) && _cursor.isNull(_cursorIndexOfReceiptsName) && _cursor.isNull(_cursorIndexOfReceiptsTitle) && _cursor.isNull(_cursorIndexOfReceiptsHumanName) && _cursor.isNull(_cursorIndexOfReceiptsBackgroundColor)) {
          _tmpReceipts = null;
        } else {
          _tmpReceipts = new HALLink();
          _tmpReceipts.setHref(_cursor.getString(_cursorIndexOfReceiptsHref));
          _tmpReceipts.type = _cursor.getString(_cursorIndexOfReceiptsType);
          _tmpReceipts.name = _cursor.getString(_cursorIndexOfReceiptsName);
          _tmpReceipts.title = _cursor.getString(_cursorIndexOfReceiptsTitle);
          _tmpReceipts.humanName = _cursor.getString(_cursorIndexOfReceiptsHumanName);
          _tmpReceipts.backgroundColor = _cursor.getString(_cursorIndexOfReceiptsBackgroundColor);
        }
        final HALLink _tmpAttendance;
        if (_cursor.isNull(_cursorIndexOfAttendanceHref) && _cursor.isNull(_cursorIndexOfAttendanceType) && _cursor.isNull(_cursorIndexOfAttendanceName) && _cursor.isNull(_cursorIndexOfAttendanceTitle) && _cursor.isNull(_cursorIndexOfAttendanceHumanName) && _cursor.isNull(_cursorIndexOfAttendanceBackgroundColor)) {
          _tmpAttendance = null;
        } else {
          _tmpAttendance = new HALLink();
          _tmpAttendance.setHref(_cursor.getString(_cursorIndexOfAttendanceHref));
          _tmpAttendance.type = _cursor.getString(_cursorIndexOfAttendanceType);
          _tmpAttendance.name = _cursor.getString(_cursorIndexOfAttendanceName);
          _tmpAttendance.title = _cursor.getString(_cursorIndexOfAttendanceTitle);
          _tmpAttendance.humanName = _cursor.getString(_cursorIndexOfAttendanceHumanName);
          _tmpAttendance.backgroundColor = _cursor.getString(_cursorIndexOfAttendanceBackgroundColor);
        }
        final HALLink _tmpPreviewPurchaseCancellation;
        if (_cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationHref) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationType) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationName) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationTitle) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationHumanName) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationBackgroundColor)) {
          _tmpPreviewPurchaseCancellation = null;
        } else {
          _tmpPreviewPurchaseCancellation = new HALLink();
          _tmpPreviewPurchaseCancellation.setHref(_cursor.getString(_cursorIndexOfPreviewPurchaseCancellationHref));
          _tmpPreviewPurchaseCancellation.type = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationType);
          _tmpPreviewPurchaseCancellation.name = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationName);
          _tmpPreviewPurchaseCancellation.title = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationTitle);
          _tmpPreviewPurchaseCancellation.humanName = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationHumanName);
          _tmpPreviewPurchaseCancellation.backgroundColor = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationBackgroundColor);
        }
        final HALLink _tmpDownloadTickets;
        if (_cursor.isNull(_cursorIndexOfDownloadTicketsHref) && _cursor.isNull(_cursorIndexOfDownloadTicketsType) && _cursor.isNull(_cursorIndexOfDownloadTicketsName) && _cursor.isNull(_cursorIndexOfDownloadTicketsTitle) && _cursor.isNull(_cursorIndexOfDownloadTicketsHumanName) && _cursor.isNull(_cursorIndexOfDownloadTicketsBackgroundColor)) {
          _tmpDownloadTickets = null;
        } else {
          _tmpDownloadTickets = new HALLink();
          _tmpDownloadTickets.setHref(_cursor.getString(_cursorIndexOfDownloadTicketsHref));
          _tmpDownloadTickets.type = _cursor.getString(_cursorIndexOfDownloadTicketsType);
          _tmpDownloadTickets.name = _cursor.getString(_cursorIndexOfDownloadTicketsName);
          _tmpDownloadTickets.title = _cursor.getString(_cursorIndexOfDownloadTicketsTitle);
          _tmpDownloadTickets.humanName = _cursor.getString(_cursorIndexOfDownloadTicketsHumanName);
          _tmpDownloadTickets.backgroundColor = _cursor.getString(_cursorIndexOfDownloadTicketsBackgroundColor);
        }
        final HALLink _tmpPurchaseGroup;
        if (_cursor.isNull(_cursorIndexOfPurchaseGroupHref) && _cursor.isNull(_cursorIndexOfPurchaseGroupType) && _cursor.isNull(_cursorIndexOfPurchaseGroupName) && _cursor.isNull(_cursorIndexOfPurchaseGroupTitle) && _cursor.isNull(_cursorIndexOfPurchaseGroupHumanName) && _cursor.isNull(_cursorIndexOfPurchaseGroupBackgroundColor)) {
          _tmpPurchaseGroup = null;
        } else {
          _tmpPurchaseGroup = new HALLink();
          _tmpPurchaseGroup.setHref(_cursor.getString(_cursorIndexOfPurchaseGroupHref));
          _tmpPurchaseGroup.type = _cursor.getString(_cursorIndexOfPurchaseGroupType);
          _tmpPurchaseGroup.name = _cursor.getString(_cursorIndexOfPurchaseGroupName);
          _tmpPurchaseGroup.title = _cursor.getString(_cursorIndexOfPurchaseGroupTitle);
          _tmpPurchaseGroup.humanName = _cursor.getString(_cursorIndexOfPurchaseGroupHumanName);
          _tmpPurchaseGroup.backgroundColor = _cursor.getString(_cursorIndexOfPurchaseGroupBackgroundColor);
        }
        final HALLink _tmpAddATicket;
        if (_cursor.isNull(_cursorIndexOfAddATicketHref) && _cursor.isNull(_cursorIndexOfAddATicketType) && _cursor.isNull(_cursorIndexOfAddATicketName) && _cursor.isNull(_cursorIndexOfAddATicketTitle) && _cursor.isNull(_cursorIndexOfAddATicketHumanName) && _cursor.isNull(_cursorIndexOfAddATicketBackgroundColor)) {
          _tmpAddATicket = null;
        } else {
          _tmpAddATicket = new HALLink();
          _tmpAddATicket.setHref(_cursor.getString(_cursorIndexOfAddATicketHref));
          _tmpAddATicket.type = _cursor.getString(_cursorIndexOfAddATicketType);
          _tmpAddATicket.name = _cursor.getString(_cursorIndexOfAddATicketName);
          _tmpAddATicket.title = _cursor.getString(_cursorIndexOfAddATicketTitle);
          _tmpAddATicket.humanName = _cursor.getString(_cursorIndexOfAddATicketHumanName);
          _tmpAddATicket.backgroundColor = _cursor.getString(_cursorIndexOfAddATicketBackgroundColor);
        }
        // Field mapping is the same as in getAllPurchases, so both methods must change together if
        // a column is added.
        _item = new Purchase();
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.seatingGroupLeaderSlug = _cursor.getString(_cursorIndexOfSeatingGroupLeaderSlug);
        _item.totalOurPrice = _cursor.getString(_cursorIndexOfTotalOurPrice);
        _item.totalFees = _cursor.getString(_cursorIndexOfTotalFees);
        _item.firstName = _cursor.getString(_cursorIndexOfFirstName);
        _item.lastName = _cursor.getString(_cursorIndexOfLastName);
        _item.purchaseGroupSlug = _cursor.getString(_cursorIndexOfPurchaseGroupSlug);
        _item.totalServiceFees = _cursor.getString(_cursorIndexOfTotalServiceFees);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        _item.website = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAdditionalInformation);
        _item.additionalInformation = Converters.purchaseInfoListFromJson(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfClaims);
        _item.claims = Converters.claimListFromJson(_tmp_1);
        _item.fulfillmentMethod = _cursor.getString(_cursorIndexOfFulfillmentMethod);
        _item.goTokensUsed = _cursor.getInt(_cursorIndexOfGoTokensUsed);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOrder);
        _item.order = Converters.orderFromJson(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfEvent);
        _item.event = Converters.eventFromJson(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShow);
        _item.show = Converters.showFromJson(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfUser);
        _item.user = Converters.userFromJson(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAttendees);
        _item.attendees = Converters.userListFromJson(_tmp_6);
        _item.setSelf(_tmpSelf);
        _item.setReceipts(_tmpReceipts);
        _item.setAttendance(_tmpAttendance);
        _item.setPreviewPurchaseCancellation(_tmpPreviewPurchaseCancellation);
        _item.setDownloadTickets(_tmpDownloadTickets);
        _item.setPurchaseGroup(_tmpPurchaseGroup);
        _item.setAddATicket(_tmpAddATicket);
        _result = _item;
      } else {
        // No row with that id gives a null Purchase rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released here for both the found and not-found results.
      _statement.release();
    }
  }

  /**
   * Looks up a Purchase by comparing the key with the stored self link href, not the numeric id.
   * It returns null if nothing matches.
   */
  @Override
  public Purchase findPurchaseByKey(final String key) {
    // The key is matched against self_link_href, the first column of the self link group.
    final String _sql = "SELECT * FROM purchases WHERE self_link_href = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as SQL NULL. Since = NULL is never true in SQL, a null key matches no
    // row and the method returns null, even for rows whose self href is NULL.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // As with the id lookup, this read runs outside any transaction opened here.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfQuantity = _cursor.getColumnIndexOrThrow("quantity");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSeatingGroupLeaderSlug = _cursor.getColumnIndexOrThrow("seatingGroupLeaderSlug");
      final int _cursorIndexOfTotalOurPrice = _cursor.getColumnIndexOrThrow("totalOurPrice");
      final int _cursorIndexOfTotalFees = _cursor.getColumnIndexOrThrow("totalFees");
      final int _cursorIndexOfFirstName = _cursor.getColumnIndexOrThrow("firstName");
      final int _cursorIndexOfLastName = _cursor.getColumnIndexOrThrow("lastName");
      final int _cursorIndexOfPurchaseGroupSlug = _cursor.getColumnIndexOrThrow("purchaseGroupSlug");
      final int _cursorIndexOfTotalServiceFees = _cursor.getColumnIndexOrThrow("totalServiceFees");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfAdditionalInformation = _cursor.getColumnIndexOrThrow("additionalInformation");
      final int _cursorIndexOfClaims = _cursor.getColumnIndexOrThrow("claims");
      final int _cursorIndexOfFulfillmentMethod = _cursor.getColumnIndexOrThrow("fulfillmentMethod");
      final int _cursorIndexOfGoTokensUsed = _cursor.getColumnIndexOrThrow("goTokensUsed");
      final int _cursorIndexOfOrder = _cursor.getColumnIndexOrThrow("order");
      final int _cursorIndexOfEvent = _cursor.getColumnIndexOrThrow("event");
      final int _cursorIndexOfShow = _cursor.getColumnIndexOrThrow("show");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfAttendees = _cursor.getColumnIndexOrThrow("attendees");
      final int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfReceiptsHref = _cursor.getColumnIndexOrThrow("receipts_link_href");
      final int _cursorIndexOfReceiptsType = _cursor.getColumnIndexOrThrow("receipts_link_type");
      final int _cursorIndexOfReceiptsName = _cursor.getColumnIndexOrThrow("receipts_link_name");
      final int _cursorIndexOfReceiptsTitle = _cursor.getColumnIndexOrThrow("receipts_link_title");
      final int _cursorIndexOfReceiptsHumanName = _cursor.getColumnIndexOrThrow("receipts_link_humanName");
      final int _cursorIndexOfReceiptsBackgroundColor = _cursor.getColumnIndexOrThrow("receipts_link_backgroundColor");
      final int _cursorIndexOfAttendanceHref = _cursor.getColumnIndexOrThrow("attendance_link_href");
      final int _cursorIndexOfAttendanceType = _cursor.getColumnIndexOrThrow("attendance_link_type");
      final int _cursorIndexOfAttendanceName = _cursor.getColumnIndexOrThrow("attendance_link_name");
      final int _cursorIndexOfAttendanceTitle = _cursor.getColumnIndexOrThrow("attendance_link_title");
      final int _cursorIndexOfAttendanceHumanName = _cursor.getColumnIndexOrThrow("attendance_link_humanName");
      final int _cursorIndexOfAttendanceBackgroundColor = _cursor.getColumnIndexOrThrow("attendance_link_backgroundColor");
      final int _cursorIndexOfPreviewPurchaseCancellationHref = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_href");
      final int _cursorIndexOfPreviewPurchaseCancellationType = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_type");
      final int _cursorIndexOfPreviewPurchaseCancellationName = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_name");
      final int _cursorIndexOfPreviewPurchaseCancellationTitle = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_title");
      final int _cursorIndexOfPreviewPurchaseCancellationHumanName = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_humanName");
      final int _cursorIndexOfPreviewPurchaseCancellationBackgroundColor = _cursor.getColumnIndexOrThrow("preview_purchase_cancellation_link_backgroundColor");
      final int _cursorIndexOfDownloadTicketsHref = _cursor.getColumnIndexOrThrow("download_tickets_link_href");
      final int _cursorIndexOfDownloadTicketsType = _cursor.getColumnIndexOrThrow("download_tickets_link_type");
      final int _cursorIndexOfDownloadTicketsName = _cursor.getColumnIndexOrThrow("download_tickets_link_name");
      final int _cursorIndexOfDownloadTicketsTitle = _cursor.getColumnIndexOrThrow("download_tickets_link_title");
      final int _cursorIndexOfDownloadTicketsHumanName = _cursor.getColumnIndexOrThrow("download_tickets_link_humanName");
      final int _cursorIndexOfDownloadTicketsBackgroundColor = _cursor.getColumnIndexOrThrow("download_tickets_link_backgroundColor");
      final int _cursorIndexOfPurchaseGroupHref = _cursor.getColumnIndexOrThrow("purchase_group_link_href");
      final int _cursorIndexOfPurchaseGroupType = _cursor.getColumnIndexOrThrow("purchase_group_link_type");
      final int _cursorIndexOfPurchaseGroupName = _cursor.getColumnIndexOrThrow("purchase_group_link_name");
      final int _cursorIndexOfPurchaseGroupTitle = _cursor.getColumnIndexOrThrow("purchase_group_link_title");
      final int _cursorIndexOfPurchaseGroupHumanName = _cursor.getColumnIndexOrThrow("purchase_group_link_humanName");
      final int _cursorIndexOfPurchaseGroupBackgroundColor = _cursor.getColumnIndexOrThrow("purchase_group_link_backgroundColor");
      final int _cursorIndexOfAddATicketHref = _cursor.getColumnIndexOrThrow("add_a_ticket_link_href");
      final int _cursorIndexOfAddATicketType = _cursor.getColumnIndexOrThrow("add_a_ticket_link_type");
      final int _cursorIndexOfAddATicketName = _cursor.getColumnIndexOrThrow("add_a_ticket_link_name");
      final int _cursorIndexOfAddATicketTitle = _cursor.getColumnIndexOrThrow("add_a_ticket_link_title");
      final int _cursorIndexOfAddATicketHumanName = _cursor.getColumnIndexOrThrow("add_a_ticket_link_humanName");
      final int _cursorIndexOfAddATicketBackgroundColor = _cursor.getColumnIndexOrThrow("add_a_ticket_link_backgroundColor");
      final Purchase _result;
      // Only the first matching row is used. The SQL has no ORDER BY, so if several rows share the
      // same self href, which one is returned is not specified.
      if(_cursor.moveToFirst()) {
        final Purchase _item;
        final HALLink _tmpSelf;
        // The self link is rebuilt like the other links. A row found by its href has a non-NULL
        // href column, so its self link is never null here.
        if (_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor)) {
          _tmpSelf = null;
        } else {
          _tmpSelf = new HALLink();
          _tmpSelf.setHref(_cursor.getString(_cursorIndexOfSelfHref));
          _tmpSelf.type = _cursor.getString(_cursorIndexOfSelfType);
          _tmpSelf.name = _cursor.getString(_cursorIndexOfSelfName);
          _tmpSelf.title = _cursor.getString(_cursorIndexOfSelfTitle);
          _tmpSelf.humanName = _cursor.getString(_cursorIndexOfSelfHumanName);
          _tmpSelf.backgroundColor = _cursor.getString(_cursorIndexOfSelfBackgroundColor);
        }
        final HALLink _tmpReceipts;
        if (_cursor.isNull(_cursorIndexOfReceiptsHref) && _cursor.isNull(_cursorIndexOfReceiptsType) && _cursor.isNull(_cursorIndexOfReceiptsName) && _cursor.isNull(_cursorIndexOfReceiptsTitle) && _cursor.isNull(_cursorIndexOfReceiptsHumanName) && _cursor.isNull(_cursorIndexOfReceiptsBackgroundColor)) {
          _tmpReceipts = null;
        } else {
          _tmpReceipts = new HALLink();
          _tmpReceipts.setHref(_cursor.getString(_cursorIndexOfReceiptsHref));
          _tmpReceipts.type = _cursor.getString(_cursorIndexOfReceiptsType);
          _tmpReceipts.name = _cursor.getString(_cursorIndexOfReceiptsName);
          _tmpReceipts.title = _cursor.getString(_cursorIndexOfReceiptsTitle);
          _tmpReceipts.humanName = _cursor.getString(_cursorIndexOfReceiptsHumanName);
          _tmpReceipts.backgroundColor = _cursor.getString(_cursorIndexOfReceiptsBackgroundColor);
        }
        final HALLink _tmpAttendance;
        if (_cursor.isNull(_cursorIndexOfAttendanceHref) && _cursor.isNull(_cursorIndexOfAttendanceType) && _cursor.isNull(_cursorIndexOfAttendanceName) && _cursor.isNull(_cursorIndexOfAttendanceTitle) && _cursor.isNull(_cursorIndexOfAttendanceHumanName) && _cursor.isNull(_cursorIndexOfAttendanceBackgroundColor)) {
          _tmpAttendance = null;
        } else {
          _tmpAttendance = new HALLink();
          _tmpAttendance.setHref(_cursor.getString(_cursorIndexOfAttendanceHref));
          _tmpAttendance.type = _cursor.getString(_cursorIndexOfAttendanceType);
          _tmpAttendance.name = _cursor.getString(_cursorIndexOfAttendanceName);
          _tmpAttendance.title = _cursor.getString(_cursorIndexOfAttendanceTitle);
          _tmpAttendance.humanName = _cursor.getString(_cursorIndexOfAttendanceHumanName);
          _tmpAttendance.backgroundColor = _cursor.getString(_cursorIndexOfAttendanceBackgroundColor);
        }
        final HALLink _tmpPreviewPurchaseCancellation;
        if (_cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationHref) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationType) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationName) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationTitle) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationHumanName) && _cursor.isNull(_cursorIndexOfPreviewPurchaseCancellationBackgroundColor)) {
          _tmpPreviewPurchaseCancellation = null;
        } else {
          _tmpPreviewPurchaseCancellation = new HALLink();
          _tmpPreviewPurchaseCancellation.setHref(_cursor.getString(_cursorIndexOfPreviewPurchaseCancellationHref));
          _tmpPreviewPurchaseCancellation.type = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationType);
          _tmpPreviewPurchaseCancellation.name = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationName);
          _tmpPreviewPurchaseCancellation.title = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationTitle);
          _tmpPreviewPurchaseCancellation.humanName = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationHumanName);
          _tmpPreviewPurchaseCancellation.backgroundColor = _cursor.getString(_cursorIndexOfPreviewPurchaseCancellationBackgroundColor);
        }
        final HALLink _tmpDownloadTickets;
        if (_cursor.isNull(_cursorIndexOfDownloadTicketsHref) && _cursor.isNull(_cursorIndexOfDownloadTicketsType) && _cursor.isNull(_cursorIndexOfDownloadTicketsName) && _cursor.isNull(_cursorIndexOfDownloadTicketsTitle) && _cursor.isNull(_cursorIndexOfDownloadTicketsHumanName) && _cursor.isNull(_cursorIndexOfDownloadTicketsBackgroundColor)) {
          _tmpDownloadTickets = null;
        } else {
          _tmpDownloadTickets = new HALLink();
          _tmpDownloadTickets.setHref(_cursor.getString(_cursorIndexOfDownloadTicketsHref));
          _tmpDownloadTickets.type = _cursor.getString(_cursorIndexOfDownloadTicketsType);
          _tmpDownloadTickets.name = _cursor.getString(_cursorIndexOfDownloadTicketsName);
          _tmpDownloadTickets.title = _cursor.getString(_cursorIndexOfDownloadTicketsTitle);
          _tmpDownloadTickets.humanName = _cursor.getString(_cursorIndexOfDownloadTicketsHumanName);
          _tmpDownloadTickets.backgroundColor = _cursor.getString(_cursorIndexOfDownloadTicketsBackgroundColor);
        }
        final HALLink _tmpPurchaseGroup;
        if (_cursor.isNull(_cursorIndexOfPurchaseGroupHref) && _cursor.isNull(_cursorIndexOfPurchaseGroupType) && _cursor.isNull(_cursorIndexOfPurchaseGroupName) && _cursor.isNull(_cursorIndexOfPurchaseGroupTitle) && _cursor.isNull(_cursorIndexOfPurchaseGroupHumanName) && _cursor.isNull(_cursorIndexOfPurchaseGroupBackgroundColor)) {
          _tmpPurchaseGroup = null;
        } else {
          _tmpPurchaseGroup = new HALLink();
          _tmpPurchaseGroup.setHref(_cursor.getString(_cursorIndexOfPurchaseGroupHref));
          _tmpPurchaseGroup.type = _cursor.getString(_cursorIndexOfPurchaseGroupType);
          _tmpPurchaseGroup.name = _cursor.getString(_cursorIndexOfPurchaseGroupName);
          _tmpPurchaseGroup.title = _cursor.getString(_cursorIndexOfPurchaseGroupTitle);
          _tmpPurchaseGroup.humanName = _cursor.getString(_cursorIndexOfPurchaseGroupHumanName);
          _tmpPurchaseGroup.backgroundColor = _cursor.getString(_cursorIndexOfPurchaseGroupBackgroundColor);
        }
        final HALLink _tmpAddATicket;
        if (_cursor.isNull(_cursorIndexOfAddATicketHref) && _cursor.isNull(_cursorIndexOfAddATicketType) && _cursor.isNull(_cursorIndexOfAddATicketName) && _cursor.isNull(_cursorIndexOfAddATicketTitle) && _cursor.isNull(_cursorIndexOfAddATicketHumanName) && _cursor.isNull(_cursorIndexOfAddATicketBackgroundColor)) {
          _tmpAddATicket = null;
        } else {
          _tmpAddATicket = new HALLink();
          _tmpAddATicket.setHref(_cursor.getString(_cursorIndexOfAddATicketHref));
          _tmpAddATicket.type = _cursor.getString(_cursorIndexOfAddATicketType);
          _tmpAddATicket.name = _cursor.getString(_cursorIndexOfAddATicketName);
          _tmpAddATicket.title = _cursor.getString(_cursorIndexOfAddATicketTitle);
          _tmpAddATicket.humanName = _cursor.getString(_cursorIndexOfAddATicketHumanName);
          _tmpAddATicket.backgroundColor = _cursor.getString(_cursorIndexOfAddATicketBackgroundColor);
        }
        // The rest of the Purchase is filled exactly as in findPurchaseById and getAllPurchases.
        _item = new Purchase();
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.seatingGroupLeaderSlug = _cursor.getString(_cursorIndexOfSeatingGroupLeaderSlug);
        _item.totalOurPrice = _cursor.getString(_cursorIndexOfTotalOurPrice);
        _item.totalFees = _cursor.getString(_cursorIndexOfTotalFees);
        _item.firstName = _cursor.getString(_cursorIndexOfFirstName);
        _item.lastName = _cursor.getString(_cursorIndexOfLastName);
        _item.purchaseGroupSlug = _cursor.getString(_cursorIndexOfPurchaseGroupSlug);
        _item.totalServiceFees = _cursor.getString(_cursorIndexOfTotalServiceFees);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        _item.website = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAdditionalInformation);
        _item.additionalInformation = Converters.purchaseInfoListFromJson(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfClaims);
        _item.claims = Converters.claimListFromJson(_tmp_1);
        _item.fulfillmentMethod = _cursor.getString(_cursorIndexOfFulfillmentMethod);
        _item.goTokensUsed = _cursor.getInt(_cursorIndexOfGoTokensUsed);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOrder);
        _item.order = Converters.orderFromJson(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfEvent);
        _item.event = Converters.eventFromJson(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfShow);
        _item.show = Converters.showFromJson(_tmp_4);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfUser);
        _item.user = Converters.userFromJson(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAttendees);
        _item.attendees = Converters.userListFromJson(_tmp_6);
        _item.setSelf(_tmpSelf);
        _item.setReceipts(_tmpReceipts);
        _item.setAttendance(_tmpAttendance);
        _item.setPreviewPurchaseCancellation(_tmpPreviewPurchaseCancellation);
        _item.setDownloadTickets(_tmpDownloadTickets);
        _item.setPurchaseGroup(_tmpPurchaseGroup);
        _item.setAddATicket(_tmpAddATicket);
        _result = _item;
      } else {
        // No row with a matching href gives a null Purchase.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are both freed on every path out of the method.
      _cursor.close();
      _statement.release();
    }
  }
}
