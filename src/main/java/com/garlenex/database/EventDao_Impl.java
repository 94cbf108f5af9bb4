/*
 * Stores Event objects in the SQLite table events through Room and reads them back. The
 * constructor builds three statement adapters once: insert-or-replace, delete by id and update by
 * id. insert, delete, update and save each run inside a transaction on the shared RoomDatabase.
 * The three readers bind their argument, find every column by name and copy each row into a new
 * Event. On the way back in, the five groups of six link columns become HALLink objects again and
 * the encoded list and object columns pass through Converters. The writers depend on bound
 * positions and the readers on column names, so both must change together when a column is added.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Event;
import com.garlenex.model.rest.hal.HALLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete EventDao that takes the parent's abstract data-access methods and implements them with
 * hand-bound SQL. Every write method uses the same begin, mark-successful and end sequence on
 * __db. Every read method opens a cursor, maps rows and closes the cursor in a finally block. The
 * class keeps no per-call state beyond the shared database and the three adapters, so its methods
 * can be called in any order after construction.
 */
public class EventDao_Impl extends EventDao {
  /**
   * Shared database handle. Each write method opens and ends a transaction on it, and each query
   * opens its cursor through it. The three adapters are built with this same instance, so their
   * statements run on the connection the transactions were opened on.
   */
  private final RoomDatabase __db;
  /**
   * Holds the insert-or-replace SQL and the binder that fills its 67 placeholders from an Event.
   * Only insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfEvent;
  /**
   * Holds the delete-by-id SQL. Its binder reads nothing from the Event except id, and only the
   * list-based delete uses it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfEvent;
  /**
   * Holds the full-row update SQL, whose 68 placeholders are the 67 column values followed by the
   * id for the WHERE clause. Only update uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEvent;

  /**
   * Passes the database to the parent EventDao and then builds all three adapters up front. After
   * construction the fields never change, which lets every method rely on them being non-null.
   */
  public EventDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    // The anonymous insertion adapter pairs one SQL string with one bind routine. The position of
    // each column in the INSERT column list must match the index used for it in bind, or values
    // land in the wrong columns without any error.
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // If the new row conflicts with an existing row on a unique or primary-key constraint, OR
        // REPLACE makes SQLite delete the old row and insert this one, so insert also works as an
        // overwrite of an event with the same key. The statement names 67 columns and has 67
        // question marks, filled by the bind routine below from index 1 to 67.
        return "INSERT OR REPLACE INTO `events`(`id`,`starsCount`,`headlineAsHtml`,`headlineAsText`,`imageUrl`,`urlSlug`,`summaryAsText`,`summaryAsHtml`,`ourPriceRange`,`fullPriceRange`,`descriptionAsHtml`,`descriptionAsText`,`highlightsAsHtml`,`highlightsAsText`,`fullPrice`,`ourPrice`,`title`,`titleAsText`,`image`,`rating`,`website`,`headline`,`summary`,`supplier`,`agency`,`ratingCount`,`finePrint`,`hasDiscount`,`pricingTags`,`valueTag`,`hasRunTime`,`runTimeHours`,`runTimeMinutes`,`venue`,`upcomingShows`,`categories`,`relatedEvents`,`self_link_href`,`self_link_type`,`self_link_name`,`self_link_title`,`self_link_humanName`,`self_link_backgroundColor`,`deal_link_href`,`deal_link_type`,`deal_link_name`,`deal_link_title`,`deal_link_humanName`,`deal_link_backgroundColor`,`reviews_link_href`,`reviews_link_type`,`reviews_link_name`,`reviews_link_title`,`reviews_link_humanName`,`reviews_link_backgroundColor`,`photos_link_href`,`photos_link_type`,`photos_link_name`,`photos_link_title`,`photos_link_humanName`,`photos_link_backgroundColor`,`venue_seating_chart_link_href`,`venue_seating_chart_link_type`,`venue_seating_chart_link_name`,`venue_seating_chart_link_title`,`venue_seating_chart_link_humanName`,`venue_seating_chart_link_backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.starsCount);
        // Android's statement binding rejects a null string, so each nullable text field goes to
        // bindNull instead of bindString. The same test-then-bind pattern covers the 21 plain text
        // fields in slots 3 through 23, from headlineAsHtml to summary.
        if (value.headlineAsHtml == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.headlineAsHtml);
        }
        if (value.headlineAsText == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.headlineAsText);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imageUrl);
        }
        if (value.urlSlug == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.urlSlug);
        }
        if (value.summaryAsText == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.summaryAsText);
        }
        if (value.summaryAsHtml == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.summaryAsHtml);
        }
        if (value.ourPriceRange == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ourPriceRange);
        }
        if (value.fullPriceRange == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.fullPriceRange);
        }
        if (value.descriptionAsHtml == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.descriptionAsHtml);
        }
        if (value.descriptionAsText == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.descriptionAsText);
        }
        if (value.highlightsAsHtml == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.highlightsAsHtml);
        }
        if (value.highlightsAsText == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.highlightsAsText);
        }
        // fullPrice and ourPrice are bound as text and not as numbers, so the table keeps whatever
        // string the Event carries, with its formatting.
        if (value.fullPrice == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.fullPrice);
        }
        if (value.ourPrice == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.ourPrice);
        }
        if (value.title == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.title);
        }
        if (value.titleAsText == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.titleAsText);
        }
        if (value.image == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.image);
        }
        if (value.rating == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.rating);
        }
        if (value.website == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.website);
        }
        if (value.headline == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.headline);
        }
        if (value.summary == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.summary);
        }
        final String _tmp;
        // The supplier object is turned into one string by Converters.fromSupplier before binding.
        // If the converter returns null, slot 24 gets NULL, and toSupplier later receives that
        // null from the cursor, so the two converter methods decide how an absent supplier
        // round-trips.
        _tmp = Converters.fromSupplier(value.supplier);
        if (_tmp == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp);
        }
        final String _tmp_1;
        // Agency follows the same convert-then-bind rule into slot 25. Whatever format fromAgency
        // produces is exactly what toAgency must parse when the row is read back.
        _tmp_1 = Converters.fromAgency(value.agency);
        if (_tmp_1 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_1);
        }
        // ratingCount is a primitive count bound straight into slot 26, so it is never NULL in a
        // row written here.
        stmt.bindLong(26, value.ratingCount);
        if (value.finePrint == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.finePrint);
        }
        // SQLite has no boolean column type, so hasDiscount is stored as the integer 1 for true
        // and 0 for false. The readers turn it back with a not-equal-to-zero test.
        stmt.bindLong(28, value.hasDiscount ? 1 : 0);
        final String _tmp_2;
        // pricingTags goes through its converter into slot 29. A null result becomes NULL, and any
        // non-null result is stored as a single text value.
        _tmp_2 = Converters.fromPricingTags(value.pricingTags);
        if (_tmp_2 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_2);
        }
        if (value.valueTag == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.valueTag);
        }
        // hasRunTime uses the same 1/0 encoding in slot 31. The hour and minute counts go into
        // slots 32 and 33 unconditionally, even when hasRunTime is false. The stored hours and
        // minutes therefore keep whatever the Event held and do not depend on the flag.
        stmt.bindLong(31, value.hasRunTime ? 1 : 0);
        stmt.bindLong(32, value.runTimeHours);
        stmt.bindLong(33, value.runTimeMinutes);
        final String _tmp_3;
        // venue, upcomingShows, categories and relatedEvents each go through their Converters
        // encoder into slots 34 to 37. Each slot gets NULL whenever its encoder returns null.
        _tmp_3 = Converters.fromVenue(value.venue);
        if (_tmp_3 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.fromUpcomingShows(value.upcomingShows);
        if (_tmp_4 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = Converters.fromCategories(value.categories);
        if (_tmp_5 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = Converters.fromRelatedEvents(value.relatedEvents);
        if (_tmp_6 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_6);
        }
        // The self link fills slots 38 to 43 in the order href, type, name, title, humanName,
        // backgroundColor. href is read through getHref while the other five are read as fields.
        // The readers rebuild the link from columns with these same six suffixes.
        final HALLink _tmpSelf;
        _tmpSelf = value.getSelf();
        if (_tmpSelf != null) {
          // Inside a present link, each of its six strings is checked separately, so a link with
          // only some fields set stores NULL just in the missing columns.
          if (_tmpSelf.getHref() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpSelf.getHref());
          }
          if (_tmpSelf.type == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpSelf.type);
          }
          if (_tmpSelf.name == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpSelf.name);
          }
          if (_tmpSelf.title == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmpSelf.title);
          }
          if (_tmpSelf.humanName == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmpSelf.humanName);
          }
          if (_tmpSelf.backgroundColor == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpSelf.backgroundColor);
          }
        } else {
          // A missing link is written as six NULLs. The readers treat a group whose six columns
          // are all NULL as no link. For example, a non-null HALLink whose six fields are all null
          // is stored exactly like a null link and comes back as null rather than as an empty
          // HALLink.
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
        }
        final HALLink _tmpDeal;
        // The deal link uses slots 44 to 49, with the same six-field order and the same all-NULL
        // rule when getDeal returns null.
        _tmpDeal = value.getDeal();
        if (_tmpDeal != null) {
          if (_tmpDeal.getHref() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpDeal.getHref());
          }
          if (_tmpDeal.type == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmpDeal.type);
          }
          if (_tmpDeal.name == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmpDeal.name);
          }
          if (_tmpDeal.title == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmpDeal.title);
          }
          if (_tmpDeal.humanName == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmpDeal.humanName);
          }
          if (_tmpDeal.backgroundColor == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmpDeal.backgroundColor);
          }
        } else {
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
        }
        final HALLink _tmpReviews;
        // The reviews link uses slots 50 to 55, following the self-link pattern field for field.
        _tmpReviews = value.getReviews();
        if (_tmpReviews != null) {
          if (_tmpReviews.getHref() == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _tmpReviews.getHref());
          }
          if (_tmpReviews.type == null) {
            stmt.bindNull(51);
          } else {
            stmt.bindString(51, _tmpReviews.type);
          }
          if (_tmpReviews.name == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpReviews.name);
          }
          if (_tmpReviews.title == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmpReviews.title);
          }
          if (_tmpReviews.humanName == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _tmpReviews.humanName);
          }
          if (_tmpReviews.backgroundColor == null) {
            stmt.bindNull(55);
          } else {
            stmt.bindString(55, _tmpReviews.backgroundColor);
          }
        } else {
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
        }
        final HALLink _tmpPhotos;
        // The photos link uses slots 56 to 61. Its six columns begin with photos_link_ and are
        // read back under those names.
        _tmpPhotos = value.getPhotos();
        if (_tmpPhotos != null) {
          if (_tmpPhotos.getHref() == null) {
            stmt.bindNull(56);
          } else {
            stmt.bindString(56, _tmpPhotos.getHref());
          }
          if (_tmpPhotos.type == null) {
            stmt.bindNull(57);
          } else {
            stmt.bindString(57, _tmpPhotos.type);
          }
          if (_tmpPhotos.name == null) {
            stmt.bindNull(58);
          } else {
            stmt.bindString(58, _tmpPhotos.name);
          }
          if (_tmpPhotos.title == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmpPhotos.title);
          }
          if (_tmpPhotos.humanName == null) {
            stmt.bindNull(60);
          } else {
            stmt.bindString(60, _tmpPhotos.humanName);
          }
          if (_tmpPhotos.backgroundColor == null) {
            stmt.bindNull(61);
          } else {
            stmt.bindString(61, _tmpPhotos.backgroundColor);
          }
        } else {
          stmt.bindNull(56);
          stmt.bindNull(57);
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
        }
        final HALLink _tmpVenueSeatingChart;
        // The venue seating chart link fills the last six slots, 62 to 67, so after this block
        // every placeholder in the INSERT has been bound.
        _tmpVenueSeatingChart = value.getVenueSeatingChart();
        if (_tmpVenueSeatingChart != null) {
          if (_tmpVenueSeatingChart.getHref() == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _tmpVenueSeatingChart.getHref());
          }
          if (_tmpVenueSeatingChart.type == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _tmpVenueSeatingChart.type);
          }
          if (_tmpVenueSeatingChart.name == null) {
            stmt.bindNull(64);
          } else {
            stmt.bindString(64, _tmpVenueSeatingChart.name);
          }
          if (_tmpVenueSeatingChart.title == null) {
            stmt.bindNull(65);
          } else {
            stmt.bindString(65, _tmpVenueSeatingChart.title);
          }
          if (_tmpVenueSeatingChart.humanName == null) {
            stmt.bindNull(66);
          } else {
            stmt.bindString(66, _tmpVenueSeatingChart.humanName);
          }
          if (_tmpVenueSeatingChart.backgroundColor == null) {
            stmt.bindNull(67);
          } else {
            stmt.bindString(67, _tmpVenueSeatingChart.backgroundColor);
          }
        } else {
          stmt.bindNull(62);
          stmt.bindNull(63);
          stmt.bindNull(64);
          stmt.bindNull(65);
          stmt.bindNull(66);
          stmt.bindNull(67);
        }
      }
    };
    // The deletion adapter deletes rows matched by id alone. handleMultiple runs it once for each
    // event in the list it is given.
    this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // Only rows whose id equals the bound value are removed. An event whose id is not in the
        // table removes nothing and raises no error.
        return "DELETE FROM `events` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // The rest of the Event is ignored. An Event carrying only the right id deletes the same
        // row as a fully loaded one.
        stmt.bindLong(1, value.id);
      }
    };
    // The update adapter rewrites every column of the row whose id matches. Its bind routine
    // repeats the insert binder for slots 1 to 67 and adds the id once more as slot 68.
    this.__updateAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // The SET list has the same 67 columns in the same order as the INSERT, followed by WHERE
        // id = ?. With OR ABORT, a constraint failure aborts this statement and throws, so the
        // surrounding transaction in update is never marked successful and its changes roll back.
        return "UPDATE OR ABORT `events` SET `id` = ?,`starsCount` = ?,`headlineAsHtml` = ?,`headlineAsText` = ?,`imageUrl` = ?,`urlSlug` = ?,`summaryAsText` = ?,`summaryAsHtml` = ?,`ourPriceRange` = ?,`fullPriceRange` = ?,`descriptionAsHtml` = ?,`descriptionAsText` = ?,`highlightsAsHtml` = ?,`highlightsAsText` = ?,`fullPrice` = ?,`ourPrice` = ?,`title` = ?,`titleAsText` = ?,`image` = ?,`rating` = ?,`website` = ?,`headline` = ?,`summary` = ?,`supplier` = ?,`agency` = ?,`ratingCount` = ?,`finePrint` = ?,`hasDiscount` = ?,`pricingTags` = ?,`valueTag` = ?,`hasRunTime` = ?,`runTimeHours` = ?,`runTimeMinutes` = ?,`venue` = ?,`upcomingShows` = ?,`categories` = ?,`relatedEvents` = ?,`self_link_href` = ?,`self_link_type` = ?,`self_link_name` = ?,`self_link_title` = ?,`self_link_humanName` = ?,`self_link_backgroundColor` = ?,`deal_link_href` = ?,`deal_link_type` = ?,`deal_link_name` = ?,`deal_link_title` = ?,`deal_link_humanName` = ?,`deal_link_backgroundColor` = ?,`reviews_link_href` = ?,`reviews_link_type` = ?,`reviews_link_name` = ?,`reviews_link_title` = ?,`reviews_link_humanName` = ?,`reviews_link_backgroundColor` = ?,`photos_link_href` = ?,`photos_link_type` = ?,`photos_link_name` = ?,`photos_link_title` = ?,`photos_link_humanName` = ?,`photos_link_backgroundColor` = ?,`venue_seating_chart_link_href` = ?,`venue_seating_chart_link_type` = ?,`venue_seating_chart_link_name` = ?,`venue_seating_chart_link_title` = ?,`venue_seating_chart_link_humanName` = ?,`venue_seating_chart_link_backgroundColor` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // Slot 1 sets the id column to the event's own id, and slot 68 filters on that same id.
        // The id column keeps its value and only the matching row is touched.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.starsCount);
        if (value.headlineAsHtml == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.headlineAsHtml);
        }
        if (value.headlineAsText == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.headlineAsText);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.imageUrl);
        }
        if (value.urlSlug == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.urlSlug);
        }
        if (value.summaryAsText == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.summaryAsText);
        }
        if (value.summaryAsHtml == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.summaryAsHtml);
        }
        if (value.ourPriceRange == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ourPriceRange);
        }
        if (value.fullPriceRange == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.fullPriceRange);
        }
        if (value.descriptionAsHtml == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.descriptionAsHtml);
        }
        if (value.descriptionAsText == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.descriptionAsText);
        }
        if (value.highlightsAsHtml == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.highlightsAsHtml);
        }
        if (value.highlightsAsText == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.highlightsAsText);
        }
        if (value.fullPrice == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.fullPrice);
        }
        if (value.ourPrice == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.ourPrice);
        }
        if (value.title == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.title);
        }
        if (value.titleAsText == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.titleAsText);
        }
        if (value.image == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.image);
        }
        if (value.rating == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.rating);
        }
        if (value.website == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.website);
        }
        if (value.headline == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.headline);
        }
        if (value.summary == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.summary);
        }
        // supplier uses the same Converters.fromSupplier encoding as the insert path. A row
        // written by either statement therefore decodes the same way when read.
        final String _tmp;
        _tmp = Converters.fromSupplier(value.supplier);
        if (_tmp == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.fromAgency(value.agency);
        if (_tmp_1 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, _tmp_1);
        }
        stmt.bindLong(26, value.ratingCount);
        if (value.finePrint == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.finePrint);
        }
        // hasDiscount and, below, hasRunTime keep the 1/0 encoding here too. An update writes
        // exactly what an insert would have written for the same event.
        stmt.bindLong(28, value.hasDiscount ? 1 : 0);
        final String _tmp_2;
        _tmp_2 = Converters.fromPricingTags(value.pricingTags);
        if (_tmp_2 == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, _tmp_2);
        }
        if (value.valueTag == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.valueTag);
        }
        stmt.bindLong(31, value.hasRunTime ? 1 : 0);
        stmt.bindLong(32, value.runTimeHours);
        stmt.bindLong(33, value.runTimeMinutes);
        final String _tmp_3;
        _tmp_3 = Converters.fromVenue(value.venue);
        if (_tmp_3 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.fromUpcomingShows(value.upcomingShows);
        if (_tmp_4 == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = Converters.fromCategories(value.categories);
        if (_tmp_5 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = Converters.fromRelatedEvents(value.relatedEvents);
        if (_tmp_6 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_6);
        }
        // Because all six link columns are written on every update, an Event whose self link is
        // null clears any previously stored self link. There is no partial update that leaves old
        // link columns untouched.
        final HALLink _tmpSelf;
        _tmpSelf = value.getSelf();
        if (_tmpSelf != null) {
          if (_tmpSelf.getHref() == null) {
            stmt.bindNull(38);
          } else {
            stmt.bindString(38, _tmpSelf.getHref());
          }
          if (_tmpSelf.type == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindString(39, _tmpSelf.type);
          }
          if (_tmpSelf.name == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindString(40, _tmpSelf.name);
          }
          if (_tmpSelf.title == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindString(41, _tmpSelf.title);
          }
          if (_tmpSelf.humanName == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmpSelf.humanName);
          }
          if (_tmpSelf.backgroundColor == null) {
            stmt.bindNull(43);
          } else {
            stmt.bindString(43, _tmpSelf.backgroundColor);
          }
        } else {
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
        }
        // The deal, reviews, photos and venue seating chart groups follow, each overwriting its
        // six columns with values or NULLs, in the same slot ranges as the insert.
        final HALLink _tmpDeal;
        _tmpDeal = value.getDeal();
        if (_tmpDeal != null) {
          if (_tmpDeal.getHref() == null) {
            stmt.bindNull(44);
          } else {
            stmt.bindString(44, _tmpDeal.getHref());
          }
          if (_tmpDeal.type == null) {
            stmt.bindNull(45);
          } else {
            stmt.bindString(45, _tmpDeal.type);
          }
          if (_tmpDeal.name == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmpDeal.name);
          }
          if (_tmpDeal.title == null) {
            stmt.bindNull(47);
          } else {
            stmt.bindString(47, _tmpDeal.title);
          }
          if (_tmpDeal.humanName == null) {
            stmt.bindNull(48);
          } else {
            stmt.bindString(48, _tmpDeal.humanName);
          }
          if (_tmpDeal.backgroundColor == null) {
            stmt.bindNull(49);
          } else {
            stmt.bindString(49, _tmpDeal.backgroundColor);
          }
        } else {
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
        }
        final HALLink _tmpReviews;
        _tmpReviews = value.getReviews();
        if (_tmpReviews != null) {
          if (_tmpReviews.getHref() == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _tmpReviews.getHref());
          }
          if (_tmpReviews.type == null) {
            stmt.bindNull(51);
          } else {
            stmt.bindString(51, _tmpReviews.type);
          }
          if (_tmpReviews.name == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpReviews.name);
          }
          if (_tmpReviews.title == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmpReviews.title);
          }
          if (_tmpReviews.humanName == null) {
            stmt.bindNull(54);
          } else {
            stmt.bindString(54, _tmpReviews.humanName);
          }
          if (_tmpReviews.backgroundColor == null) {
            stmt.bindNull(55);
          } else {
            stmt.bindString(55, _tmpReviews.backgroundColor);
          }
        } else {
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
        }
        final HALLink _tmpPhotos;
        _tmpPhotos = value.getPhotos();
        if (_tmpPhotos != null) {
          if (_tmpPhotos.getHref() == null) {
            stmt.bindNull(56);
          } else {
            stmt.bindString(56, _tmpPhotos.getHref());
          }
          if (_tmpPhotos.type == null) {
            stmt.bindNull(57);
          } else {
            stmt.bindString(57, _tmpPhotos.type);
          }
          if (_tmpPhotos.name == null) {
            stmt.bindNull(58);
          } else {
            stmt.bindString(58, _tmpPhotos.name);
          }
          if (_tmpPhotos.title == null) {
            stmt.bindNull(59);
          } else {
            stmt.bindString(59, _tmpPhotos.title);
          }
          if (_tmpPhotos.humanName == null) {
            stmt.bindNull(60);
          } else {
            stmt.bindString(60, _tmpPhotos.humanName);
          }
          if (_tmpPhotos.backgroundColor == null) {
            stmt.bindNull(61);
          } else {
            stmt.bindString(61, _tmpPhotos.backgroundColor);
          }
        } else {
          stmt.bindNull(56);
          stmt.bindNull(57);
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
        }
        final HALLink _tmpVenueSeatingChart;
        _tmpVenueSeatingChart = value.getVenueSeatingChart();
        if (_tmpVenueSeatingChart != null) {
          if (_tmpVenueSeatingChart.getHref() == null) {
            stmt.bindNull(62);
          } else {
            stmt.bindString(62, _tmpVenueSeatingChart.getHref());
          }
          if (_tmpVenueSeatingChart.type == null) {
            stmt.bindNull(63);
          } else {
            stmt.bindString(63, _tmpVenueSeatingChart.type);
          }
          if (_tmpVenueSeatingChart.name == null) {
            stmt.bindNull(64);
          } else {
            stmt.bindString(64, _tmpVenueSeatingChart.name);
          }
          if (_tmpVenueSeatingChart.title == null) {
            stmt.bindNull(65);
          } else {
            stmt.bindString(65, _tmpVenueSeatingChart.title);
          }
          if (_tmpVenueSeatingChart.humanName == null) {
            stmt.bindNull(66);
          } else {
            stmt.bindString(66, _tmpVenueSeatingChart.humanName);
          }
          if (_tmpVenueSeatingChart.backgroundColor == null) {
            stmt.bindNull(67);
          } else {
            stmt.bindString(67, _tmpVenueSeatingChart.backgroundColor);
          }
        } else {
          stmt.bindNull(62);
          stmt.bindNull(63);
          stmt.bindNull(64);
          stmt.bindNull(65);
          stmt.bindNull(66);
          stmt.bindNull(67);
        }
        // The 68th placeholder is the WHERE value. For example, an event with id 42 runs SET id =
        // 42 and the other columns WHERE id = 42. If no row 42 exists, nothing changes and no row
        // is created, unlike insert.
        stmt.bindLong(68, value.id);
      }
    };
  }

  /**
   * Inserts or replaces one event. The transaction makes the single statement commit or roll back
   * as one unit.
   */
  @Override
  public void insert(Event endpoint) {
    // The try must begin right after beginTransaction so that endTransaction in finally runs on
    // every path that opened a transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEvent.insert(endpoint);
      // This line is reached only when the insert did not throw. endTransaction then commits only
      // if this mark was set, and otherwise rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after an exception. Without it the transaction would stay open on
      // the connection and block later work.
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed event by id inside one transaction, so either all matching rows go or, if
   * any deletion throws, none do. An empty list runs no statement and commits an empty
   * transaction.
   */
  @Override
  public void delete(List<Event> endpoint) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once for each element. A duplicate id in the list just
      // matches nothing the second time.
      __deletionAdapterOfEvent.handleMultiple(endpoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites one existing row in place by id inside a transaction. A constraint failure raised by
   * the OR ABORT update leaves the table as it was.
   */
  @Override
  public void update(Event endpoint) {
    __db.beginTransaction();
    try {
      __updateAdapterOfEvent.handle(endpoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the parent class's save inside a transaction on this database and returns its result
   * unchanged. If the parent's save calls this DAO's insert or update, their own begin and end
   * calls nest inside this transaction, so all of its writes commit or roll back together.
   */
  @Override
  public Event save(Event event) {
    __db.beginTransaction();
    try {
      Event _result = super.save(event);
      // The success mark is set only after super.save returns normally. An exception from the
      // parent skips it, and the finally block rolls everything back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Loads every row of events, in whatever order SQLite returns them since there is no ORDER BY,
   * and maps each one to a new Event.
   */
  @Override
  public List<Event> getAll() {
    final String _sql = "SELECT * FROM events";
    // Takes a query object from Room's shared pool, sized for zero arguments since this SQL has no
    // placeholders. The finally block releases it back to the pool so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is looked up by name once, before the loop, and reused for every row.
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so a table
      // that lacks a column fails before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
      final int _cursorIndexOfHeadlineAsHtml = _cursor.getColumnIndexOrThrow("headlineAsHtml");
      final int _cursorIndexOfHeadlineAsText = _cursor.getColumnIndexOrThrow("headlineAsText");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfUrlSlug = _cursor.getColumnIndexOrThrow("urlSlug");
      final int _cursorIndexOfSummaryAsText = _cursor.getColumnIndexOrThrow("summaryAsText");
      final int _cursorIndexOfSummaryAsHtml = _cursor.getColumnIndexOrThrow("summaryAsHtml");
      final int _cursorIndexOfOurPriceRange = _cursor.getColumnIndexOrThrow("ourPriceRange");
      final int _cursorIndexOfFullPriceRange = _cursor.getColumnIndexOrThrow("fullPriceRange");
      final int _cursorIndexOfDescriptionAsHtml = _cursor.getColumnIndexOrThrow("descriptionAsHtml");
      final int _cursorIndexOfDescriptionAsText = _cursor.getColumnIndexOrThrow("descriptionAsText");
      final int _cursorIndexOfHighlightsAsHtml = _cursor.getColumnIndexOrThrow("highlightsAsHtml");
      final int _cursorIndexOfHighlightsAsText = _cursor.getColumnIndexOrThrow("highlightsAsText");
      final int _cursorIndexOfFullPrice = _cursor.getColumnIndexOrThrow("fullPrice");
      final int _cursorIndexOfOurPrice = _cursor.getColumnIndexOrThrow("ourPrice");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfTitleAsText = _cursor.getColumnIndexOrThrow("titleAsText");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfHeadline = _cursor.getColumnIndexOrThrow("headline");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfSupplier = _cursor.getColumnIndexOrThrow("supplier");
      final int _cursorIndexOfAgency = _cursor.getColumnIndexOrThrow("agency");
      final int _cursorIndexOfRatingCount = _cursor.getColumnIndexOrThrow("ratingCount");
      final int _cursorIndexOfFinePrint = _cursor.getColumnIndexOrThrow("finePrint");
      final int _cursorIndexOfHasDiscount = _cursor.getColumnIndexOrThrow("hasDiscount");
      final int _cursorIndexOfPricingTags = _cursor.getColumnIndexOrThrow("pricingTags");
      final int _cursorIndexOfValueTag = _cursor.getColumnIndexOrThrow("valueTag");
      final int _cursorIndexOfHasRunTime = _cursor.getColumnIndexOrThrow("hasRunTime");
      final int _cursorIndexOfRunTimeHours = _cursor.getColumnIndexOrThrow("runTimeHours");
      final int _cursorIndexOfRunTimeMinutes = _cursor.getColumnIndexOrThrow("runTimeMinutes");
      final int _cursorIndexOfVenue = _cursor.getColumnIndexOrThrow("venue");
      final int _cursorIndexOfUpcomingShows = _cursor.getColumnIndexOrThrow("upcomingShows");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfRelatedEvents = _cursor.getColumnIndexOrThrow("relatedEvents");
      // The 30 link columns are found by their prefixed names, from self_link_ to
      // venue_seating_chart_link_. These are the same names the write SQL uses for slots 38 to 67.
      final int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfDealHref = _cursor.getColumnIndexOrThrow("deal_link_href");
      final int _cursorIndexOfDealType = _cursor.getColumnIndexOrThrow("deal_link_type");
      final int _cursorIndexOfDealName = _cursor.getColumnIndexOrThrow("deal_link_name");
      final int _cursorIndexOfDealTitle = _cursor.getColumnIndexOrThrow("deal_link_title");
      final int _cursorIndexOfDealHumanName = _cursor.getColumnIndexOrThrow("deal_link_humanName");
      final int _cursorIndexOfDealBackgroundColor = _cursor.getColumnIndexOrThrow("deal_link_backgroundColor");
      final int _cursorIndexOfReviewsHref = _cursor.getColumnIndexOrThrow("reviews_link_href");
      final int _cursorIndexOfReviewsType = _cursor.getColumnIndexOrThrow("reviews_link_type");
      final int _cursorIndexOfReviewsName = _cursor.getColumnIndexOrThrow("reviews_link_name");
      final int _cursorIndexOfReviewsTitle = _cursor.getColumnIndexOrThrow("reviews_link_title");
      final int _cursorIndexOfReviewsHumanName = _cursor.getColumnIndexOrThrow("reviews_link_humanName");
      final int _cursorIndexOfReviewsBackgroundColor = _cursor.getColumnIndexOrThrow("reviews_link_backgroundColor");
      final int _cursorIndexOfPhotosHref = _cursor.getColumnIndexOrThrow("photos_link_href");
      final int _cursorIndexOfPhotosType = _cursor.getColumnIndexOrThrow("photos_link_type");
      final int _cursorIndexOfPhotosName = _cursor.getColumnIndexOrThrow("photos_link_name");
      final int _cursorIndexOfPhotosTitle = _cursor.getColumnIndexOrThrow("photos_link_title");
      final int _cursorIndexOfPhotosHumanName = _cursor.getColumnIndexOrThrow("photos_link_humanName");
      final int _cursorIndexOfPhotosBackgroundColor = _cursor.getColumnIndexOrThrow("photos_link_backgroundColor");
      final int _cursorIndexOfVenueSeatingChartHref = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_href");
      final int _cursorIndexOfVenueSeatingChartType = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_type");
      final int _cursorIndexOfVenueSeatingChartName = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_name");
      final int _cursorIndexOfVenueSeatingChartTitle = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_title");
      final int _cursorIndexOfVenueSeatingChartHumanName = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_humanName");
      final int _cursorIndexOfVenueSeatingChartBackgroundColor = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_backgroundColor");
      // The list is sized from the row count up front to avoid regrowth. An empty table yields an
      // empty list, never null.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances and reports whether a
      // row remains. The loop therefore handles zero rows without a special case.
      while(_cursor.moveToNext()) {
        final Event _item;
        final HALLink _tmpSelf;
        // A link object is created only if at least one of its six columns is non-NULL. For
        // example, a row with only self_link_href set gets a HALLink with that href and five null
        // fields, while six NULLs give a null self link.
        if (! (_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor))) {
          _tmpSelf = new HALLink();
          // href goes through setHref while the other five are plain field writes, mirroring how
          // the binder reads them with getHref and field access.
          _tmpSelf.setHref(_cursor.getString(_cursorIndexOfSelfHref));
          _tmpSelf.type = _cursor.getString(_cursorIndexOfSelfType);
          _tmpSelf.name = _cursor.getString(_cursorIndexOfSelfName);
          _tmpSelf.title = _cursor.getString(_cursorIndexOfSelfTitle);
          _tmpSelf.humanName = _cursor.getString(_cursorIndexOfSelfHumanName);
          _tmpSelf.backgroundColor = _cursor.getString(_cursorIndexOfSelfBackgroundColor);
        }  else  {
          _tmpSelf = null;
        }
        final HALLink _tmpDeal;
        if (! (_cursor.isNull(_cursorIndexOfDealHref) && _cursor.isNull(_cursorIndexOfDealType) && _cursor.isNull(_cursorIndexOfDealName) && _cursor.isNull(_cursorIndexOfDealTitle) && _cursor.isNull(_cursorIndexOfDealHumanName) && _cursor.isNull(_cursorIndexOfDealBackgroundColor))) {
          _tmpDeal = new HALLink();
          _tmpDeal.setHref(_cursor.getString(_cursorIndexOfDealHref));
          _tmpDeal.type = _cursor.getString(_cursorIndexOfDealType);
          _tmpDeal.name = _cursor.getString(_cursorIndexOfDealName);
          _tmpDeal.title = _cursor.getString(_cursorIndexOfDealTitle);
          _tmpDeal.humanName = _cursor.getString(_cursorIndexOfDealHumanName);
          _tmpDeal.backgroundColor = _cursor.getString(_cursorIndexOfDealBackgroundColor);
        }  else  {
          _tmpDeal = null;
        }
        final HALLink _tmpReviews;
        if (! (_cursor.isNull(_cursorIndexOfReviewsHref) && _cursor.isNull(_cursorIndexOfReviewsType) && _cursor.isNull(_cursorIndexOfReviewsName) && _cursor.isNull(_cursorIndexOfReviewsTitle) && _cursor.isNull(_cursorIndexOfReviewsHumanName) && _cursor.isNull(_cursorIndexOfReviewsBackgroundColor))) {
          _tmpReviews = new HALLink();
          _tmpReviews.setHref(_cursor.getString(_cursorIndexOfReviewsHref));
          _tmpReviews.type = _cursor.getString(_cursorIndexOfReviewsType);
          _tmpReviews.name = _cursor.getString(_cursorIndexOfReviewsName);
          _tmpReviews.title = _cursor.getString(_cursorIndexOfReviewsTitle);
          _tmpReviews.humanName = _cursor.getString(_cursorIndexOfReviewsHumanName);
          _tmpReviews.backgroundColor = _cursor.getString(_cursorIndexOfReviewsBackgroundColor);
        }  else  {
          _tmpReviews = null;
        }
        final HALLink _tmpPhotos;
        if (! (_cursor.isNull(_cursorIndexOfPhotosHref) && _cursor.isNull(_cursorIndexOfPhotosType) && _cursor.isNull(_cursorIndexOfPhotosName) && _cursor.isNull(_cursorIndexOfPhotosTitle) && _cursor.isNull(_cursorIndexOfPhotosHumanName) && _cursor.isNull(_cursorIndexOfPhotosBackgroundColor))) {
          _tmpPhotos = new HALLink();
          _tmpPhotos.setHref(_cursor.getString(_cursorIndexOfPhotosHref));
          _tmpPhotos.type = _cursor.getString(_cursorIndexOfPhotosType);
          _tmpPhotos.name = _cursor.getString(_cursorIndexOfPhotosName);
          _tmpPhotos.title = _cursor.getString(_cursorIndexOfPhotosTitle);
          _tmpPhotos.humanName = _cursor.getString(_cursorIndexOfPhotosHumanName);
          _tmpPhotos.backgroundColor = _cursor.getString(_cursorIndexOfPhotosBackgroundColor);
        }  else  {
          _tmpPhotos = null;
        }
        final HALLink _tmpVenueSeatingChart;
        if (! (_cursor.isNull(_cursorIndexOfVenueSeatingChartHref) && _cursor.isNull(_cursorIndexOfVenueSeatingChartType) && _cursor.isNull(_cursorIndexOfVenueSeatingChartName) && _cursor.isNull(_cursorIndexOfVenueSeatingChartTitle) && _cursor.isNull(_cursorIndexOfVenueSeatingChartHumanName) && _cursor.isNull(_cursorIndexOfVenueSeatingChartBackgroundColor))) {
          _tmpVenueSeatingChart = new HALLink();
          _tmpVenueSeatingChart.setHref(_cursor.getString(_cursorIndexOfVenueSeatingChartHref));
          _tmpVenueSeatingChart.type = _cursor.getString(_cursorIndexOfVenueSeatingChartType);
          _tmpVenueSeatingChart.name = _cursor.getString(_cursorIndexOfVenueSeatingChartName);
          _tmpVenueSeatingChart.title = _cursor.getString(_cursorIndexOfVenueSeatingChartTitle);
          _tmpVenueSeatingChart.humanName = _cursor.getString(_cursorIndexOfVenueSeatingChartHumanName);
          _tmpVenueSeatingChart.backgroundColor = _cursor.getString(_cursorIndexOfVenueSeatingChartBackgroundColor);
        }  else  {
          _tmpVenueSeatingChart = null;
        }
        // The Event is built after its links so they can be attached through setters at the end.
        // Plain columns are copied field by field.
        _item = new Event();
        // id is read with getInt although it was bound with bindLong. Values within int range come
        // back unchanged.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.starsCount = _cursor.getInt(_cursorIndexOfStarsCount);
        // Android's getString returns null for a NULL column, so text fields that were bound as
        // NULL come back as Java null, matching what the binder stored.
        _item.headlineAsHtml = _cursor.getString(_cursorIndexOfHeadlineAsHtml);
        _item.headlineAsText = _cursor.getString(_cursorIndexOfHeadlineAsText);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.urlSlug = _cursor.getString(_cursorIndexOfUrlSlug);
        _item.summaryAsText = _cursor.getString(_cursorIndexOfSummaryAsText);
        _item.summaryAsHtml = _cursor.getString(_cursorIndexOfSummaryAsHtml);
        _item.ourPriceRange = _cursor.getString(_cursorIndexOfOurPriceRange);
        _item.fullPriceRange = _cursor.getString(_cursorIndexOfFullPriceRange);
        _item.descriptionAsHtml = _cursor.getString(_cursorIndexOfDescriptionAsHtml);
        _item.descriptionAsText = _cursor.getString(_cursorIndexOfDescriptionAsText);
        _item.highlightsAsHtml = _cursor.getString(_cursorIndexOfHighlightsAsHtml);
        _item.highlightsAsText = _cursor.getString(_cursorIndexOfHighlightsAsText);
        _item.fullPrice = _cursor.getString(_cursorIndexOfFullPrice);
        _item.ourPrice = _cursor.getString(_cursorIndexOfOurPrice);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.titleAsText = _cursor.getString(_cursorIndexOfTitleAsText);
        _item.image = _cursor.getString(_cursorIndexOfImage);
        _item.rating = _cursor.getString(_cursorIndexOfRating);
        _item.website = _cursor.getString(_cursorIndexOfWebsite);
        _item.headline = _cursor.getString(_cursorIndexOfHeadline);
        _item.summary = _cursor.getString(_cursorIndexOfSummary);
        // Encoded columns are read as raw strings and handed to the matching Converters decoder.
        // That decoder receives null whenever the column is NULL.
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSupplier);
        _item.supplier = Converters.toSupplier(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAgency);
        _item.agency = Converters.toAgency(_tmp_1);
        _item.ratingCount = _cursor.getInt(_cursorIndexOfRatingCount);
        _item.finePrint = _cursor.getString(_cursorIndexOfFinePrint);
        final int _tmp_2;
        // Decodes the stored integer with a not-equal-to-zero test. 1 gives true, 0 gives false,
        // and any other non-zero value also gives true.
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasDiscount);
        _item.hasDiscount = _tmp_2 != 0;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfPricingTags);
        _item.pricingTags = Converters.toPricingTags(_tmp_3);
        _item.valueTag = _cursor.getString(_cursorIndexOfValueTag);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasRunTime);
        _item.hasRunTime = _tmp_4 != 0;
        _item.runTimeHours = _cursor.getInt(_cursorIndexOfRunTimeHours);
        _item.runTimeMinutes = _cursor.getInt(_cursorIndexOfRunTimeMinutes);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfVenue);
        _item.venue = Converters.toVenue(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUpcomingShows);
        _item.upcomingShows = Converters.toUpcomingShows(_tmp_6);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfCategories);
        _item.categories = Converters.toCategories(_tmp_7);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfRelatedEvents);
        _item.relatedEvents = Converters.toRelatedEvents(_tmp_8);
        // The five links, each possibly null, are attached only after all scalar fields are set.
        _item.setSelf(_tmpSelf);
        _item.setDeal(_tmpDeal);
        _item.setReviews(_tmpReviews);
        _item.setPhotos(_tmpPhotos);
        _item.setVenueSeatingChart(_tmpVenueSeatingChart);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, so both happen even if a
      // converter throws partway through the rows.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the event whose id equals eventId, or null when there is none. The mapping matches
   * getAll's row mapping, so a change to one must be made in the others.
   */
  @Override
  public Event getById(int eventId) {
    final String _sql = "SELECT * FROM events WHERE id = ?";
    // The pooled query object is requested with one argument slot, matching the single placeholder
    // in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument positions start at 1. eventId is widened to long for binding.
    _statement.bindLong(_argIndex, eventId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
      final int _cursorIndexOfHeadlineAsHtml = _cursor.getColumnIndexOrThrow("headlineAsHtml");
      final int _cursorIndexOfHeadlineAsText = _cursor.getColumnIndexOrThrow("headlineAsText");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfUrlSlug = _cursor.getColumnIndexOrThrow("urlSlug");
      final int _cursorIndexOfSummaryAsText = _cursor.getColumnIndexOrThrow("summaryAsText");
      final int _cursorIndexOfSummaryAsHtml = _cursor.getColumnIndexOrThrow("summaryAsHtml");
      final int _cursorIndexOfOurPriceRange = _cursor.getColumnIndexOrThrow("ourPriceRange");
      final int _cursorIndexOfFullPriceRange = _cursor.getColumnIndexOrThrow("fullPriceRange");
      final int _cursorIndexOfDescriptionAsHtml = _cursor.getColumnIndexOrThrow("descriptionAsHtml");
      final int _cursorIndexOfDescriptionAsText = _cursor.getColumnIndexOrThrow("descriptionAsText");
      final int _cursorIndexOfHighlightsAsHtml = _cursor.getColumnIndexOrThrow("highlightsAsHtml");
      final int _cursorIndexOfHighlightsAsText = _cursor.getColumnIndexOrThrow("highlightsAsText");
      final int _cursorIndexOfFullPrice = _cursor.getColumnIndexOrThrow("fullPrice");
      final int _cursorIndexOfOurPrice = _cursor.getColumnIndexOrThrow("ourPrice");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfTitleAsText = _cursor.getColumnIndexOrThrow("titleAsText");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfHeadline = _cursor.getColumnIndexOrThrow("headline");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfSupplier = _cursor.getColumnIndexOrThrow("supplier");
      final int _cursorIndexOfAgency = _cursor.getColumnIndexOrThrow("agency");
      final int _cursorIndexOfRatingCount = _cursor.getColumnIndexOrThrow("ratingCount");
      final int _cursorIndexOfFinePrint = _cursor.getColumnIndexOrThrow("finePrint");
      final int _cursorIndexOfHasDiscount = _cursor.getColumnIndexOrThrow("hasDiscount");
      final int _cursorIndexOfPricingTags = _cursor.getColumnIndexOrThrow("pricingTags");
      final int _cursorIndexOfValueTag = _cursor.getColumnIndexOrThrow("valueTag");
      final int _cursorIndexOfHasRunTime = _cursor.getColumnIndexOrThrow("hasRunTime");
      final int _cursorIndexOfRunTimeHours = _cursor.getColumnIndexOrThrow("runTimeHours");
      final int _cursorIndexOfRunTimeMinutes = _cursor.getColumnIndexOrThrow("runTimeMinutes");
      final int _cursorIndexOfVenue = _cursor.getColumnIndexOrThrow("venue");
      final int _cursorIndexOfUpcomingShows = _cursor.getColumnIndexOrThrow("upcomingShows");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfRelatedEvents = _cursor.getColumnIndexOrThrow("relatedEvents");
      final int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfDealHref = _cursor.getColumnIndexOrThrow("deal_link_href");
      final int _cursorIndexOfDealType = _cursor.getColumnIndexOrThrow("deal_link_type");
      final int _cursorIndexOfDealName = _cursor.getColumnIndexOrThrow("deal_link_name");
      final int _cursorIndexOfDealTitle = _cursor.getColumnIndexOrThrow("deal_link_title");
      final int _cursorIndexOfDealHumanName = _cursor.getColumnIndexOrThrow("deal_link_humanName");
      final int _cursorIndexOfDealBackgroundColor = _cursor.getColumnIndexOrThrow("deal_link_backgroundColor");
      final int _cursorIndexOfReviewsHref = _cursor.getColumnIndexOrThrow("reviews_link_href");
      final int _cursorIndexOfReviewsType = _cursor.getColumnIndexOrThrow("reviews_link_type");
      final int _cursorIndexOfReviewsName = _cursor.getColumnIndexOrThrow("reviews_link_name");
      final int _cursorIndexOfReviewsTitle = _cursor.getColumnIndexOrThrow("reviews_link_title");
      final int _cursorIndexOfReviewsHumanName = _cursor.getColumnIndexOrThrow("reviews_link_humanName");
      final int _cursorIndexOfReviewsBackgroundColor = _cursor.getColumnIndexOrThrow("reviews_link_backgroundColor");
      final int _cursorIndexOfPhotosHref = _cursor.getColumnIndexOrThrow("photos_link_href");
      final int _cursorIndexOfPhotosType = _cursor.getColumnIndexOrThrow("photos_link_type");
      final int _cursorIndexOfPhotosName = _cursor.getColumnIndexOrThrow("photos_link_name");
      final int _cursorIndexOfPhotosTitle = _cursor.getColumnIndexOrThrow("photos_link_title");
      final int _cursorIndexOfPhotosHumanName = _cursor.getColumnIndexOrThrow("photos_link_humanName");
      final int _cursorIndexOfPhotosBackgroundColor = _cursor.getColumnIndexOrThrow("photos_link_backgroundColor");
      final int _cursorIndexOfVenueSeatingChartHref = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_href");
      final int _cursorIndexOfVenueSeatingChartType = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_type");
      final int _cursorIndexOfVenueSeatingChartName = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_name");
      final int _cursorIndexOfVenueSeatingChartTitle = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_title");
      final int _cursorIndexOfVenueSeatingChartHumanName = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_humanName");
      final int _cursorIndexOfVenueSeatingChartBackgroundColor = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_backgroundColor");
      final Event _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch. If
      // several rows matched, only the first would be read.
      if(_cursor.moveToFirst()) {
        final HALLink _tmpSelf;
        // Applies the same rule as getAll: a link group that is entirely NULL becomes a null
        // HALLink, and any non-NULL column creates one.
        if (! (_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor))) {
          _tmpSelf = new HALLink();
          _tmpSelf.setHref(_cursor.getString(_cursorIndexOfSelfHref));
          _tmpSelf.type = _cursor.getString(_cursorIndexOfSelfType);
          _tmpSelf.name = _cursor.getString(_cursorIndexOfSelfName);
          _tmpSelf.title = _cursor.getString(_cursorIndexOfSelfTitle);
          _tmpSelf.humanName = _cursor.getString(_cursorIndexOfSelfHumanName);
          _tmpSelf.backgroundColor = _cursor.getString(_cursorIndexOfSelfBackgroundColor);
        }  else  {
          _tmpSelf = null;
        }
        final HALLink _tmpDeal;
        if (! (_cursor.isNull(_cursorIndexOfDealHref) && _cursor.isNull(_cursorIndexOfDealType) && _cursor.isNull(_cursorIndexOfDealName) && _cursor.isNull(_cursorIndexOfDealTitle) && _cursor.isNull(_cursorIndexOfDealHumanName) && _cursor.isNull(_cursorIndexOfDealBackgroundColor))) {
          _tmpDeal = new HALLink();
          _tmpDeal.setHref(_cursor.getString(_cursorIndexOfDealHref));
          _tmpDeal.type = _cursor.getString(_cursorIndexOfDealType);
          _tmpDeal.name = _cursor.getString(_cursorIndexOfDealName);
          _tmpDeal.title = _cursor.getString(_cursorIndexOfDealTitle);
          _tmpDeal.humanName = _cursor.getString(_cursorIndexOfDealHumanName);
          _tmpDeal.backgroundColor = _cursor.getString(_cursorIndexOfDealBackgroundColor);
        }  else  {
          _tmpDeal = null;
        }
        final HALLink _tmpReviews;
        if (! (_cursor.isNull(_cursorIndexOfReviewsHref) && _cursor.isNull(_cursorIndexOfReviewsType) && _cursor.isNull(_cursorIndexOfReviewsName) && _cursor.isNull(_cursorIndexOfReviewsTitle) && _cursor.isNull(_cursorIndexOfReviewsHumanName) && _cursor.isNull(_cursorIndexOfReviewsBackgroundColor))) {
          _tmpReviews = new HALLink();
          _tmpReviews.setHref(_cursor.getString(_cursorIndexOfReviewsHref));
          _tmpReviews.type = _cursor.getString(_cursorIndexOfReviewsType);
          _tmpReviews.name = _cursor.getString(_cursorIndexOfReviewsName);
          _tmpReviews.title = _cursor.getString(_cursorIndexOfReviewsTitle);
          _tmpReviews.humanName = _cursor.getString(_cursorIndexOfReviewsHumanName);
          _tmpReviews.backgroundColor = _cursor.getString(_cursorIndexOfReviewsBackgroundColor);
        }  else  {
          _tmpReviews = null;
        }
        final HALLink _tmpPhotos;
        if (! (_cursor.isNull(_cursorIndexOfPhotosHref) && _cursor.isNull(_cursorIndexOfPhotosType) && _cursor.isNull(_cursorIndexOfPhotosName) && _cursor.isNull(_cursorIndexOfPhotosTitle) && _cursor.isNull(_cursorIndexOfPhotosHumanName) && _cursor.isNull(_cursorIndexOfPhotosBackgroundColor))) {
          _tmpPhotos = new HALLink();
          _tmpPhotos.setHref(_cursor.getString(_cursorIndexOfPhotosHref));
          _tmpPhotos.type = _cursor.getString(_cursorIndexOfPhotosType);
          _tmpPhotos.name = _cursor.getString(_cursorIndexOfPhotosName);
          _tmpPhotos.title = _cursor.getString(_cursorIndexOfPhotosTitle);
          _tmpPhotos.humanName = _cursor.getString(_cursorIndexOfPhotosHumanName);
          _tmpPhotos.backgroundColor = _cursor.getString(_cursorIndexOfPhotosBackgroundColor);
        }  else  {
          _tmpPhotos = null;
        }
        final HALLink _tmpVenueSeatingChart;
        if (! (_cursor.isNull(_cursorIndexOfVenueSeatingChartHref) && _cursor.isNull(_cursorIndexOfVenueSeatingChartType) && _cursor.isNull(_cursorIndexOfVenueSeatingChartName) && _cursor.isNull(_cursorIndexOfVenueSeatingChartTitle) && _cursor.isNull(_cursorIndexOfVenueSeatingChartHumanName) && _cursor.isNull(_cursorIndexOfVenueSeatingChartBackgroundColor))) {
          _tmpVenueSeatingChart = new HALLink();
          _tmpVenueSeatingChart.setHref(_cursor.getString(_cursorIndexOfVenueSeatingChartHref));
          _tmpVenueSeatingChart.type = _cursor.getString(_cursorIndexOfVenueSeatingChartType);
          _tmpVenueSeatingChart.name = _cursor.getString(_cursorIndexOfVenueSeatingChartName);
          _tmpVenueSeatingChart.title = _cursor.getString(_cursorIndexOfVenueSeatingChartTitle);
          _tmpVenueSeatingChart.humanName = _cursor.getString(_cursorIndexOfVenueSeatingChartHumanName);
          _tmpVenueSeatingChart.backgroundColor = _cursor.getString(_cursorIndexOfVenueSeatingChartBackgroundColor);
        }  else  {
          _tmpVenueSeatingChart = null;
        }
        // The field-by-field copy matches the list reader's, including the converter calls and the
        // not-equal-to-zero boolean decoding.
        _result = new Event();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.starsCount = _cursor.getInt(_cursorIndexOfStarsCount);
        _result.headlineAsHtml = _cursor.getString(_cursorIndexOfHeadlineAsHtml);
        _result.headlineAsText = _cursor.getString(_cursorIndexOfHeadlineAsText);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.urlSlug = _cursor.getString(_cursorIndexOfUrlSlug);
        _result.summaryAsText = _cursor.getString(_cursorIndexOfSummaryAsText);
        _result.summaryAsHtml = _cursor.getString(_cursorIndexOfSummaryAsHtml);
        _result.ourPriceRange = _cursor.getString(_cursorIndexOfOurPriceRange);
        _result.fullPriceRange = _cursor.getString(_cursorIndexOfFullPriceRange);
        _result.descriptionAsHtml = _cursor.getString(_cursorIndexOfDescriptionAsHtml);
        _result.descriptionAsText = _cursor.getString(_cursorIndexOfDescriptionAsText);
        _result.highlightsAsHtml = _cursor.getString(_cursorIndexOfHighlightsAsHtml);
        _result.highlightsAsText = _cursor.getString(_cursorIndexOfHighlightsAsText);
        _result.fullPrice = _cursor.getString(_cursorIndexOfFullPrice);
        _result.ourPrice = _cursor.getString(_cursorIndexOfOurPrice);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.titleAsText = _cursor.getString(_cursorIndexOfTitleAsText);
        _result.image = _cursor.getString(_cursorIndexOfImage);
        _result.rating = _cursor.getString(_cursorIndexOfRating);
        _result.website = _cursor.getString(_cursorIndexOfWebsite);
        _result.headline = _cursor.getString(_cursorIndexOfHeadline);
        _result.summary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSupplier);
        _result.supplier = Converters.toSupplier(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAgency);
        _result.agency = Converters.toAgency(_tmp_1);
        _result.ratingCount = _cursor.getInt(_cursorIndexOfRatingCount);
        _result.finePrint = _cursor.getString(_cursorIndexOfFinePrint);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasDiscount);
        _result.hasDiscount = _tmp_2 != 0;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfPricingTags);
        _result.pricingTags = Converters.toPricingTags(_tmp_3);
        _result.valueTag = _cursor.getString(_cursorIndexOfValueTag);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasRunTime);
        _result.hasRunTime = _tmp_4 != 0;
        _result.runTimeHours = _cursor.getInt(_cursorIndexOfRunTimeHours);
        _result.runTimeMinutes = _cursor.getInt(_cursorIndexOfRunTimeMinutes);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfVenue);
        _result.venue = Converters.toVenue(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUpcomingShows);
        _result.upcomingShows = Converters.toUpcomingShows(_tmp_6);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfCategories);
        _result.categories = Converters.toCategories(_tmp_7);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfRelatedEvents);
        _result.relatedEvents = Converters.toRelatedEvents(_tmp_8);
        _result.setSelf(_tmpSelf);
        _result.setDeal(_tmpDeal);
        _result.setReviews(_tmpReviews);
        _result.setPhotos(_tmpPhotos);
        _result.setVenueSeatingChart(_tmpVenueSeatingChart);
      } else {
        // A missing id returns null instead of throwing, so callers must check the result before
        // using it.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on both the found and not-found paths, and also when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds an event by the href stored in its self link columns and returns the first matching row,
   * or null when none matches.
   */
  @Override
  public Event getBySelfHref(String href) {
    final String _sql = "SELECT * FROM events WHERE self_link_href = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null href is bound as NULL. In SQL, self_link_href = NULL is never true, so a null
    // argument returns null even when rows store a NULL href.
    if (href == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, href);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
      final int _cursorIndexOfHeadlineAsHtml = _cursor.getColumnIndexOrThrow("headlineAsHtml");
      final int _cursorIndexOfHeadlineAsText = _cursor.getColumnIndexOrThrow("headlineAsText");
      final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      final int _cursorIndexOfUrlSlug = _cursor.getColumnIndexOrThrow("urlSlug");
      final int _cursorIndexOfSummaryAsText = _cursor.getColumnIndexOrThrow("summaryAsText");
      final int _cursorIndexOfSummaryAsHtml = _cursor.getColumnIndexOrThrow("summaryAsHtml");
      final int _cursorIndexOfOurPriceRange = _cursor.getColumnIndexOrThrow("ourPriceRange");
      final int _cursorIndexOfFullPriceRange = _cursor.getColumnIndexOrThrow("fullPriceRange");
      final int _cursorIndexOfDescriptionAsHtml = _cursor.getColumnIndexOrThrow("descriptionAsHtml");
      final int _cursorIndexOfDescriptionAsText = _cursor.getColumnIndexOrThrow("descriptionAsText");
      final int _cursorIndexOfHighlightsAsHtml = _cursor.getColumnIndexOrThrow("highlightsAsHtml");
      final int _cursorIndexOfHighlightsAsText = _cursor.getColumnIndexOrThrow("highlightsAsText");
      final int _cursorIndexOfFullPrice = _cursor.getColumnIndexOrThrow("fullPrice");
      final int _cursorIndexOfOurPrice = _cursor.getColumnIndexOrThrow("ourPrice");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfTitleAsText = _cursor.getColumnIndexOrThrow("titleAsText");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      final int _cursorIndexOfHeadline = _cursor.getColumnIndexOrThrow("headline");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final int _cursorIndexOfSupplier = _cursor.getColumnIndexOrThrow("supplier");
      final int _cursorIndexOfAgency = _cursor.getColumnIndexOrThrow("agency");
      final int _cursorIndexOfRatingCount = _cursor.getColumnIndexOrThrow("ratingCount");
      final int _cursorIndexOfFinePrint = _cursor.getColumnIndexOrThrow("finePrint");
      final int _cursorIndexOfHasDiscount = _cursor.getColumnIndexOrThrow("hasDiscount");
      final int _cursorIndexOfPricingTags = _cursor.getColumnIndexOrThrow("pricingTags");
      final int _cursorIndexOfValueTag = _cursor.getColumnIndexOrThrow("valueTag");
      final int _cursorIndexOfHasRunTime = _cursor.getColumnIndexOrThrow("hasRunTime");
      final int _cursorIndexOfRunTimeHours = _cursor.getColumnIndexOrThrow("runTimeHours");
      final int _cursorIndexOfRunTimeMinutes = _cursor.getColumnIndexOrThrow("runTimeMinutes");
      final int _cursorIndexOfVenue = _cursor.getColumnIndexOrThrow("venue");
      final int _cursorIndexOfUpcomingShows = _cursor.getColumnIndexOrThrow("upcomingShows");
      final int _cursorIndexOfCategories = _cursor.getColumnIndexOrThrow("categories");
      final int _cursorIndexOfRelatedEvents = _cursor.getColumnIndexOrThrow("relatedEvents");
      final int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      final int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      final int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      final int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      final int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      final int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      final int _cursorIndexOfDealHref = _cursor.getColumnIndexOrThrow("deal_link_href");
      final int _cursorIndexOfDealType = _cursor.getColumnIndexOrThrow("deal_link_type");
      final int _cursorIndexOfDealName = _cursor.getColumnIndexOrThrow("deal_link_name");
      final int _cursorIndexOfDealTitle = _cursor.getColumnIndexOrThrow("deal_link_title");
      final int _cursorIndexOfDealHumanName = _cursor.getColumnIndexOrThrow("deal_link_humanName");
      final int _cursorIndexOfDealBackgroundColor = _cursor.getColumnIndexOrThrow("deal_link_backgroundColor");
      final int _cursorIndexOfReviewsHref = _cursor.getColumnIndexOrThrow("reviews_link_href");
      final int _cursorIndexOfReviewsType = _cursor.getColumnIndexOrThrow("reviews_link_type");
      final int _cursorIndexOfReviewsName = _cursor.getColumnIndexOrThrow("reviews_link_name");
      final int _cursorIndexOfReviewsTitle = _cursor.getColumnIndexOrThrow("reviews_link_title");
      final int _cursorIndexOfReviewsHumanName = _cursor.getColumnIndexOrThrow("reviews_link_humanName");
      final int _cursorIndexOfReviewsBackgroundColor = _cursor.getColumnIndexOrThrow("reviews_link_backgroundColor");
      final int _cursorIndexOfPhotosHref = _cursor.getColumnIndexOrThrow("photos_link_href");
      final int _cursorIndexOfPhotosType = _cursor.getColumnIndexOrThrow("photos_link_type");
      final int _cursorIndexOfPhotosName = _cursor.getColumnIndexOrThrow("photos_link_name");
      final int _cursorIndexOfPhotosTitle = _cursor.getColumnIndexOrThrow("photos_link_title");
      final int _cursorIndexOfPhotosHumanName = _cursor.getColumnIndexOrThrow("photos_link_humanName");
      final int _cursorIndexOfPhotosBackgroundColor = _cursor.getColumnIndexOrThrow("photos_link_backgroundColor");
      final int _cursorIndexOfVenueSeatingChartHref = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_href");
      final int _cursorIndexOfVenueSeatingChartType = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_type");
      final int _cursorIndexOfVenueSeatingChartName = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_name");
      final int _cursorIndexOfVenueSeatingChartTitle = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_title");
      final int _cursorIndexOfVenueSeatingChartHumanName = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_humanName");
      final int _cursorIndexOfVenueSeatingChartBackgroundColor = _cursor.getColumnIndexOrThrow("venue_seating_chart_link_backgroundColor");
      final Event _result;
      // Only the first matching row is mapped. With several rows sharing one href and no ORDER BY,
      // which of them is returned is left to SQLite.
      if(_cursor.moveToFirst()) {
        final HALLink _tmpSelf;
        // Rebuilds the self link from the same six columns the WHERE clause searched. Any row
        // found by a non-null href therefore has a non-null self link.
        if (! (_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor))) {
          _tmpSelf = new HALLink();
          _tmpSelf.setHref(_cursor.getString(_cursorIndexOfSelfHref));
          _tmpSelf.type = _cursor.getString(_cursorIndexOfSelfType);
          _tmpSelf.name = _cursor.getString(_cursorIndexOfSelfName);
          _tmpSelf.title = _cursor.getString(_cursorIndexOfSelfTitle);
          _tmpSelf.humanName = _cursor.getString(_cursorIndexOfSelfHumanName);
          _tmpSelf.backgroundColor = _cursor.getString(_cursorIndexOfSelfBackgroundColor);
        }  else  {
          _tmpSelf = null;
        }
        final HALLink _tmpDeal;
        if (! (_cursor.isNull(_cursorIndexOfDealHref) && _cursor.isNull(_cursorIndexOfDealType) && _cursor.isNull(_cursorIndexOfDealName) && _cursor.isNull(_cursorIndexOfDealTitle) && _cursor.isNull(_cursorIndexOfDealHumanName) && _cursor.isNull(_cursorIndexOfDealBackgroundColor))) {
          _tmpDeal = new HALLink();
          _tmpDeal.setHref(_cursor.getString(_cursorIndexOfDealHref));
          _tmpDeal.type = _cursor.getString(_cursorIndexOfDealType);
          _tmpDeal.name = _cursor.getString(_cursorIndexOfDealName);
          _tmpDeal.title = _cursor.getString(_cursorIndexOfDealTitle);
          _tmpDeal.humanName = _cursor.getString(_cursorIndexOfDealHumanName);
          _tmpDeal.backgroundColor = _cursor.getString(_cursorIndexOfDealBackgroundColor);
        }  else  {
          _tmpDeal = null;
        }
        final HALLink _tmpReviews;
        if (! (_cursor.isNull(_cursorIndexOfReviewsHref) && _cursor.isNull(_cursorIndexOfReviewsType) && _cursor.isNull(_cursorIndexOfReviewsName) && _cursor.isNull(_cursorIndexOfReviewsTitle) && _cursor.isNull(_cursorIndexOfReviewsHumanName) && _cursor.isNull(_cursorIndexOfReviewsBackgroundColor))) {
          _tmpReviews = new HALLink();
          _tmpReviews.setHref(_cursor.getString(_cursorIndexOfReviewsHref));
          _tmpReviews.type = _cursor.getString(_cursorIndexOfReviewsType);
          _tmpReviews.name = _cursor.getString(_cursorIndexOfReviewsName);
          _tmpReviews.title = _cursor.getString(_cursorIndexOfReviewsTitle);
          _tmpReviews.humanName = _cursor.getString(_cursorIndexOfReviewsHumanName);
          _tmpReviews.backgroundColor = _cursor.getString(_cursorIndexOfReviewsBackgroundColor);
        }  else  {
          _tmpReviews = null;
        }
        final HALLink _tmpPhotos;
        if (! (_cursor.isNull(_cursorIndexOfPhotosHref) && _cursor.isNull(_cursorIndexOfPhotosType) && _cursor.isNull(_cursorIndexOfPhotosName) && _cursor.isNull(_cursorIndexOfPhotosTitle) && _cursor.isNull(_cursorIndexOfPhotosHumanName) && _cursor.isNull(_cursorIndexOfPhotosBackgroundColor))) {
          _tmpPhotos = new HALLink();
          _tmpPhotos.setHref(_cursor.getString(_cursorIndexOfPhotosHref));
          _tmpPhotos.type = _cursor.getString(_cursorIndexOfPhotosType);
          _tmpPhotos.name = _cursor.getString(_cursorIndexOfPhotosName);
          _tmpPhotos.title = _cursor.getString(_cursorIndexOfPhotosTitle);
          _tmpPhotos.humanName = _cursor.getString(_cursorIndexOfPhotosHumanName);
          _tmpPhotos.backgroundColor = _cursor.getString(_cursorIndexOfPhotosBackgroundColor);
        }  else  {
          _tmpPhotos = null;
        }
        final HALLink _tmpVenueSeatingChart;
        if (! (_cursor.isNull(_cursorIndexOfVenueSeatingChartHref) && _cursor.isNull(_cursorIndexOfVenueSeatingChartType) && _cursor.isNull(_cursorIndexOfVenueSeatingChartName) && _cursor.isNull(_cursorIndexOfVenueSeatingChartTitle) && _cursor.isNull(_cursorIndexOfVenueSeatingChartHumanName) && _cursor.isNull(_cursorIndexOfVenueSeatingChartBackgroundColor))) {
          _tmpVenueSeatingChart = new HALLink();
          _tmpVenueSeatingChart.setHref(_cursor.getString(_cursorIndexOfVenueSeatingChartHref));
          _tmpVenueSeatingChart.type = _cursor.getString(_cursorIndexOfVenueSeatingChartType);
          _tmpVenueSeatingChart.name = _cursor.getString(_cursorIndexOfVenueSeatingChartName);
          _tmpVenueSeatingChart.title = _cursor.getString(_cursorIndexOfVenueSeatingChartTitle);
          _tmpVenueSeatingChart.humanName = _cursor.getString(_cursorIndexOfVenueSeatingChartHumanName);
          _tmpVenueSeatingChart.backgroundColor = _cursor.getString(_cursorIndexOfVenueSeatingChartBackgroundColor);
        }  else  {
          _tmpVenueSeatingChart = null;
        }
        // The remaining fields are copied in the same order as the other two readers, and the same
        // Converters decoders are applied to the encoded columns.
        _result = new Event();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.starsCount = _cursor.getInt(_cursorIndexOfStarsCount);
        _result.headlineAsHtml = _cursor.getString(_cursorIndexOfHeadlineAsHtml);
        _result.headlineAsText = _cursor.getString(_cursorIndexOfHeadlineAsText);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.urlSlug = _cursor.getString(_cursorIndexOfUrlSlug);
        _result.summaryAsText = _cursor.getString(_cursorIndexOfSummaryAsText);
        _result.summaryAsHtml = _cursor.getString(_cursorIndexOfSummaryAsHtml);
        _result.ourPriceRange = _cursor.getString(_cursorIndexOfOurPriceRange);
        _result.fullPriceRange = _cursor.getString(_cursorIndexOfFullPriceRange);
        _result.descriptionAsHtml = _cursor.getString(_cursorIndexOfDescriptionAsHtml);
        _result.descriptionAsText = _cursor.getString(_cursorIndexOfDescriptionAsText);
        _result.highlightsAsHtml = _cursor.getString(_cursorIndexOfHighlightsAsHtml);
        _result.highlightsAsText = _cursor.getString(_cursorIndexOfHighlightsAsText);
        _result.fullPrice = _cursor.getString(_cursorIndexOfFullPrice);
        _result.ourPrice = _cursor.getString(_cursorIndexOfOurPrice);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.titleAsText = _cursor.getString(_cursorIndexOfTitleAsText);
        _result.image = _cursor.getString(_cursorIndexOfImage);
        _result.rating = _cursor.getString(_cursorIndexOfRating);
        _result.website = _cursor.getString(_cursorIndexOfWebsite);
        _result.headline = _cursor.getString(_cursorIndexOfHeadline);
        _result.summary = _cursor.getString(_cursorIndexOfSummary);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfSupplier);
        _result.supplier = Converters.toSupplier(_tmp);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAgency);
        _result.agency = Converters.toAgency(_tmp_1);
        _result.ratingCount = _cursor.getInt(_cursorIndexOfRatingCount);
        _result.finePrint = _cursor.getString(_cursorIndexOfFinePrint);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasDiscount);
        _result.hasDiscount = _tmp_2 != 0;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfPricingTags);
        _result.pricingTags = Converters.toPricingTags(_tmp_3);
        _result.valueTag = _cursor.getString(_cursorIndexOfValueTag);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfHasRunTime);
        _result.hasRunTime = _tmp_4 != 0;
        _result.runTimeHours = _cursor.getInt(_cursorIndexOfRunTimeHours);
        _result.runTimeMinutes = _cursor.getInt(_cursorIndexOfRunTimeMinutes);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfVenue);
        _result.venue = Converters.toVenue(_tmp_5);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfUpcomingShows);
        _result.upcomingShows = Converters.toUpcomingShows(_tmp_6);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfCategories);
        _result.categories = Converters.toCategories(_tmp_7);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfRelatedEvents);
        _result.relatedEvents = Converters.toRelatedEvents(_tmp_8);
        _result.setSelf(_tmpSelf);
        _result.setDeal(_tmpDeal);
        _result.setReviews(_tmpReviews);
        _result.setPhotos(_tmpPhotos);
        _result.setVenueSeatingChart(_tmpVenueSeatingChart);
      } else {
        // No row with that href gives null, the same contract as getById.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit path, matching the other
      // two readers.
      _cursor.close();
      _statement.release();
    }
  }
}
