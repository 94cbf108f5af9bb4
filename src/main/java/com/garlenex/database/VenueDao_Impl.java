/*
 * Stores Venue objects in the venues table and reads them back, translating each object field to a
 * positional SQL parameter on the way in and to a named cursor column on the way out. The
 * constructor builds three statement adapters (insert-or-replace, delete by id, update by id),
 * each pairing SQL text with a bind routine that fills its 30 or 31 placeholders in column order.
 * The write methods hand a venue to an adapter or to the superclass's upsert logic, always inside
 * a g()/i()/h() bracket on the shared database. The read methods run SELECTs, resolve column
 * positions by name, and rebuild Venue objects. The two HALLink members are flattened into six
 * self_link_* and six tips_link_* columns, and the address and upcoming listings pass through
 * Converters as strings.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Venue;
import com.garlenex.model.rest.hal.HALLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete implementation of VenueDao: it supplies the abstract queries itself and wraps the
 * superclass's own upsert methods so that they run inside the same g()/i()/h() bracket as the
 * direct writes.
 */
public class VenueDao_Impl extends VenueDao {
  /**
   * Shared by every method here: the adapters are built against it, write methods bracket their
   * work with its g(), i() and h() calls, and read methods run their queries through its query
   * method.
   */
  private final RoomDatabase database;

  /**
   * Uses INSERT OR REPLACE, so inserting a venue whose row conflicts on a unique key replaces the
   * existing row instead of failing.
   */
  private final EntityInsertionAdapter insertAdapter;

  /**
   * Removes rows by id alone; no other field of the venue passed in affects which row is deleted.
   */
  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  /**
   * Rewrites every column of the row whose id matches the venue's id, using UPDATE OR ABORT
   * conflict handling.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Builds all three adapters once, against the same database. Each later call reuses the SQL and
   * bind logic defined here.
   */
  public VenueDao_Impl(RoomDatabase db) {
    this.database = db;
    // The SQL text and the bind method below must stay in step: the Nth column named in the INSERT
    // receives the value bound at position N.
    this.insertAdapter = new EntityInsertionAdapter<Venue>(db) {
      @Override
      public String createQuery() {
        // Thirty columns and thirty placeholders. Adding a Venue field means adding the column
        // here, a placeholder, a bind call at the matching position, and a column lookup in each
        // read method.
        return "INSERT OR REPLACE INTO `venues`(`id`,`starsCount`,`capacity`,`geocodeLatitude`,`geocodeLongitude`,`facebookUsername`,`twitterUsername`,`foursquareId`,`handicapAvailability`,`handicapInfo`,`imageUrl`,`name`,`phone`,`website`,`description`,`dbSuggested`,`address`,`upcomingListings`,`self_link_href`,`self_link_type`,`self_link_name`,`self_link_title`,`self_link_humanName`,`self_link_backgroundColor`,`tips_link_href`,`tips_link_type`,`tips_link_name`,`tips_link_title`,`tips_link_humanName`,`tips_link_backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venue value) {
        // The three int fields (id, starsCount, capacity) are primitives, so they are bound
        // directly as longs with no null branch.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.starsCount);
        stmt.bindLong(3, value.capacity);
        // Each nullable String follows the same pattern: a null field is written as SQL NULL and
        // any other value as text, so the read side gets null back from getString.
        if (value.geocodeLatitude == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.geocodeLatitude);
        }
        if (value.geocodeLongitude == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.geocodeLongitude);
        }
        if (value.facebookUsername == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.facebookUsername);
        }
        if (value.twitterUsername == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.twitterUsername);
        }
        if (value.foursquareId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.foursquareId);
        }
        if (value.handicapAvailability == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.handicapAvailability);
        }
        if (value.handicapInfo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.handicapInfo);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.imageUrl);
        }
        if (value.name == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.name);
        }
        if (value.phone == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.phone);
        }
        if (value.website == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.website);
        }
        if (value.description == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.description);
        }
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0. The read methods map any nonzero value back to true.
        stmt.bindLong(16, value.dbSuggested ? 1 : 0);
        // The address object is stored as a single text column. Whatever string Converters
        // produces is written, and a null from the converter becomes SQL NULL.
        String _tmp = Converters.addressToString(value.address);
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        // The upcoming listings are collapsed into one text column the same way. The read side
        // uses Converters.stringToListings to rebuild them, so both converter directions must
        // agree on the format.
        String _tmp_1 = Converters.listingsToString(value.upcomingListings);
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
        // The self link is not a separate table. Its six fields go into columns 19 to 24 of the
        // same row.
        final HALLink _tmpSelf = value.getSelf();
        if (_tmpSelf != null) {
          if (_tmpSelf.getHref() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpSelf.getHref());
          }
          if (_tmpSelf.type == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpSelf.type);
          }
          if (_tmpSelf.name == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpSelf.name);
          }
          if (_tmpSelf.title == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpSelf.title);
          }
          if (_tmpSelf.humanName == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpSelf.humanName);
          }
          if (_tmpSelf.backgroundColor == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpSelf.backgroundColor);
          }
        } else {
          // With no self link, all six columns are bound as NULL. The read methods treat a row
          // whose six self_link columns are all NULL as having no self link and set it to null.
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        // The tips link is flattened the same way, into columns 25 to 30, with the same all-NULL
        // convention when the link is absent.
        final HALLink _tmpTips = value.getTips();
        if (_tmpTips != null) {
          if (_tmpTips.getHref() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpTips.getHref());
          }
          if (_tmpTips.type == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpTips.type);
          }
          if (_tmpTips.name == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpTips.name);
          }
          if (_tmpTips.title == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpTips.title);
          }
          if (_tmpTips.humanName == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpTips.humanName);
          }
          if (_tmpTips.backgroundColor == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpTips.backgroundColor);
          }
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
        }
      }
    };
    // Binds only the id. A venue object with just its id set is enough to delete the matching row.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Venue>(db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `venues` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venue value) {
        // Position 1 is the WHERE id placeholder. If no row has this id, the statement affects
        // nothing.
        stmt.bindLong(1, value.id);
      }
    };
    // The bind method below repeats the insert's 30 positions and then adds one more for the WHERE
    // clause, so its order must match the SET list exactly.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Venue>(db) {
      @Override
      public String createQuery() {
        // Thirty SET placeholders plus one WHERE placeholder, 31 in all. Under OR ABORT, a
        // constraint violation aborts this statement; if no row matches the id, nothing changes.
        return "UPDATE OR ABORT `venues` SET `id` = ?,`starsCount` = ?,`capacity` = ?,`geocodeLatitude` = ?,`geocodeLongitude` = ?,`facebookUsername` = ?,`twitterUsername` = ?,`foursquareId` = ?,`handicapAvailability` = ?,`handicapInfo` = ?,`imageUrl` = ?,`name` = ?,`phone` = ?,`website` = ?,`description` = ?,`dbSuggested` = ?,`address` = ?,`upcomingListings` = ?,`self_link_href` = ?,`self_link_type` = ?,`self_link_name` = ?,`self_link_title` = ?,`self_link_humanName` = ?,`self_link_backgroundColor` = ?,`tips_link_href` = ?,`tips_link_type` = ?,`tips_link_name` = ?,`tips_link_title` = ?,`tips_link_humanName` = ?,`tips_link_backgroundColor` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Venue value) {
        // Positions 1 to 30 match the SET list, in the same order and with the same null handling
        // as the insert adapter.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.starsCount);
        stmt.bindLong(3, value.capacity);
        if (value.geocodeLatitude == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.geocodeLatitude);
        }
        if (value.geocodeLongitude == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.geocodeLongitude);
        }
        if (value.facebookUsername == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.facebookUsername);
        }
        if (value.twitterUsername == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.twitterUsername);
        }
        if (value.foursquareId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.foursquareId);
        }
        if (value.handicapAvailability == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.handicapAvailability);
        }
        if (value.handicapInfo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.handicapInfo);
        }
        if (value.imageUrl == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.imageUrl);
        }
        if (value.name == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.name);
        }
        if (value.phone == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.phone);
        }
        if (value.website == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.website);
        }
        if (value.description == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.description);
        }
        stmt.bindLong(16, value.dbSuggested ? 1 : 0);
        String _tmp = Converters.addressToString(value.address);
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        String _tmp_1 = Converters.listingsToString(value.upcomingListings);
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_1);
        }
        final HALLink _tmpSelf = value.getSelf();
        if (_tmpSelf != null) {
          if (_tmpSelf.getHref() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpSelf.getHref());
          }
          if (_tmpSelf.type == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpSelf.type);
          }
          if (_tmpSelf.name == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpSelf.name);
          }
          if (_tmpSelf.title == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpSelf.title);
          }
          if (_tmpSelf.humanName == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpSelf.humanName);
          }
          if (_tmpSelf.backgroundColor == null) {
            stmt.bindNull(24);
          } else {
            stmt.bindString(24, _tmpSelf.backgroundColor);
          }
        } else {
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        final HALLink _tmpTips = value.getTips();
        if (_tmpTips != null) {
          if (_tmpTips.getHref() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpTips.getHref());
          }
          if (_tmpTips.type == null) {
            stmt.bindNull(26);
          } else {
            stmt.bindString(26, _tmpTips.type);
          }
          if (_tmpTips.name == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpTips.name);
          }
          if (_tmpTips.title == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpTips.title);
          }
          if (_tmpTips.humanName == null) {
            stmt.bindNull(29);
          } else {
            stmt.bindString(29, _tmpTips.humanName);
          }
          if (_tmpTips.backgroundColor == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpTips.backgroundColor);
          }
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
        }
        // Position 31 fills WHERE id. Because position 1 also binds value.id, the id is rewritten
        // to itself. For example, a venue with id 7 produces SET id = 7 ... WHERE id = 7, so the
        // row's id never changes through this adapter.
        stmt.bindLong(31, value.id);
      }
    };
  }

  /**
   * Writes one venue through the insert-or-replace adapter. Because h() sits in finally, it runs
   * whether or not the adapter call throws, while i() is reached only when the adapter call
   * returns normally.
   */
  @Override
  public void insertVenue(Venue venue) {
    // g() is called before the try, so if g() itself throws, h() is not called.
    database.g();
    try {
      // Passes the venue to the insert adapter's a method.
      insertAdapter.a(venue);
      database.i();
    } finally {
      database.h();
    }
  }

  /**
   * Writes one venue through the update adapter, which matches its row by id. It uses the same
   * g(), then i() on success, then h() in finally bracket as insertVenue.
   */
  @Override
  public void updateVenue(Venue venue) {
    database.g();
    try {
      // i() is skipped if handle throws, and h() still runs.
      updateAdapter.handle(venue);
      database.i();
    } finally {
      database.h();
    }
  }

  /**
   * Runs the superclass's upsert logic for a single venue inside the g()/i()/h() bracket, so every
   * DAO call the superclass makes for this venue happens within one bracket.
   */
  @Override
  public Venue upsertVenue(Venue venue) {
    database.g();
    try {
      // The superclass's result is kept, then i() runs before it is returned. If super throws, i()
      // is skipped and h() still runs.
      Venue _result = super.upsertVenue(venue);
      database.i();
      return _result;
    } finally {
      database.h();
    }
  }

  /**
   * One bracket covers the whole list, not one per venue. An exception partway through skips i()
   * for the entire batch.
   */
  @Override
  public void upsertVenues(List<Venue> venues) {
    database.g();
    try {
      super.upsertVenues(venues);
      database.i();
    } finally {
      database.h();
    }
  }

  /**
   * Loads the venue whose id column equals the argument, or returns null when no row matches. Only
   * the first row of the result is used.
   */
  @Override
  public Venue findVenueById(int id) {
    final String _sql = "SELECT * FROM venues WHERE id = ?";
    // Declares one argument slot for the single ? placeholder. The statement is handed back
    // through b() in the finally block.
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Column positions are not assumed from SELECT *: each one is looked up by name below, so a
    // change in table column order does not break the mapping.
    Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws if a column is missing from the result, so a table that lacks
      // any of the 30 columns fails here before any row is read.
      int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
      int _cursorIndexOfCapacity = _cursor.getColumnIndexOrThrow("capacity");
      int _cursorIndexOfGeocodeLatitude = _cursor.getColumnIndexOrThrow("geocodeLatitude");
      int _cursorIndexOfGeocodeLongitude = _cursor.getColumnIndexOrThrow("geocodeLongitude");
      int _cursorIndexOfFacebookUsername = _cursor.getColumnIndexOrThrow("facebookUsername");
      int _cursorIndexOfTwitterUsername = _cursor.getColumnIndexOrThrow("twitterUsername");
      int _cursorIndexOfFoursquareId = _cursor.getColumnIndexOrThrow("foursquareId");
      int _cursorIndexOfHandicapAvailability = _cursor.getColumnIndexOrThrow("handicapAvailability");
      int _cursorIndexOfHandicapInfo = _cursor.getColumnIndexOrThrow("handicapInfo");
      int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      int _cursorIndexOfDbSuggested = _cursor.getColumnIndexOrThrow("dbSuggested");
      int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      int _cursorIndexOfUpcomingListings = _cursor.getColumnIndexOrThrow("upcomingListings");
      int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      int _cursorIndexOfTipsHref = _cursor.getColumnIndexOrThrow("tips_link_href");
      int _cursorIndexOfTipsType = _cursor.getColumnIndexOrThrow("tips_link_type");
      int _cursorIndexOfTipsName = _cursor.getColumnIndexOrThrow("tips_link_name");
      int _cursorIndexOfTipsTitle = _cursor.getColumnIndexOrThrow("tips_link_title");
      int _cursorIndexOfTipsHumanName = _cursor.getColumnIndexOrThrow("tips_link_humanName");
      int _cursorIndexOfTipsBackgroundColor = _cursor.getColumnIndexOrThrow("tips_link_backgroundColor");
      final Venue _result;
      // On an empty result moveToFirst returns false and the method returns null instead of an
      // empty Venue.
      if(_cursor.moveToFirst()) {
        final HALLink _tmpSelf;
        // A HALLink is created only if at least one of its six columns is non-NULL. For example, a
        // row with only self_link_href set yields a link with that href and five null fields,
        // while six NULL columns yield a null self link.
        if (!(_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor))) {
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
        final HALLink _tmpTips;
        // Same rule for the tips link: all six tips_link columns NULL means getTips() on the
        // result returns null.
        if (!(_cursor.isNull(_cursorIndexOfTipsHref) && _cursor.isNull(_cursorIndexOfTipsType) && _cursor.isNull(_cursorIndexOfTipsName) && _cursor.isNull(_cursorIndexOfTipsTitle) && _cursor.isNull(_cursorIndexOfTipsHumanName) && _cursor.isNull(_cursorIndexOfTipsBackgroundColor))) {
          _tmpTips = new HALLink();
          _tmpTips.setHref(_cursor.getString(_cursorIndexOfTipsHref));
          _tmpTips.type = _cursor.getString(_cursorIndexOfTipsType);
          _tmpTips.name = _cursor.getString(_cursorIndexOfTipsName);
          _tmpTips.title = _cursor.getString(_cursorIndexOfTipsTitle);
          _tmpTips.humanName = _cursor.getString(_cursorIndexOfTipsHumanName);
          _tmpTips.backgroundColor = _cursor.getString(_cursorIndexOfTipsBackgroundColor);
        }  else  {
          _tmpTips = null;
        }
        // The Venue is created only after both links are decided. The links are attached at the
        // end through setSelf and setTips.
        _result = new Venue();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.starsCount = _cursor.getInt(_cursorIndexOfStarsCount);
        _result.capacity = _cursor.getInt(_cursorIndexOfCapacity);
        _result.geocodeLatitude = _cursor.getString(_cursorIndexOfGeocodeLatitude);
        _result.geocodeLongitude = _cursor.getString(_cursorIndexOfGeocodeLongitude);
        _result.facebookUsername = _cursor.getString(_cursorIndexOfFacebookUsername);
        _result.twitterUsername = _cursor.getString(_cursorIndexOfTwitterUsername);
        _result.foursquareId = _cursor.getString(_cursorIndexOfFoursquareId);
        _result.handicapAvailability = _cursor.getString(_cursorIndexOfHandicapAvailability);
        _result.handicapInfo = _cursor.getString(_cursorIndexOfHandicapInfo);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        _result.website = _cursor.getString(_cursorIndexOfWebsite);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        final int _tmp;
        // Reads the stored integer flag. Any nonzero value gives true, so 1 becomes true and 0
        // becomes false.
        _tmp = _cursor.getInt(_cursorIndexOfDbSuggested);
        _result.dbSuggested = _tmp != 0;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAddress);
        // Reverses the text conversion done at insert time, rebuilding the address object from the
        // stored string, which may be NULL.
        _result.address = Converters.stringToAddress(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUpcomingListings);
        // Reverses the listings text conversion. Whatever stringToListings returns for a NULL
        // column is stored unchanged on the venue.
        _result.upcomingListings = Converters.stringToListings(_tmp_2);
        _result.setSelf(_tmpSelf);
        _result.setTips(_tmpTips);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen even if mapping
      // throws partway through a row.
      _cursor.close();
      _statement.b();
    }
  }

  /**
   * Finds a venue by the href of its self link, which is stored in the self_link_href column, and
   * returns the first matching row or null.
   */
  @Override
  public Venue findVenueByKey(String key) {
    final String _sql = "SELECT * FROM venues WHERE self_link_href = ?";
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as SQL NULL. Under SQL rules, self_link_href = NULL is never true, so a
    // null key matches no row and the method returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The query result is mapped exactly as in findVenueById: column positions are resolved by
    // name, then the first row is read.
    Cursor _cursor = database.query(_statement);
    try {
      int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
      int _cursorIndexOfCapacity = _cursor.getColumnIndexOrThrow("capacity");
      int _cursorIndexOfGeocodeLatitude = _cursor.getColumnIndexOrThrow("geocodeLatitude");
      int _cursorIndexOfGeocodeLongitude = _cursor.getColumnIndexOrThrow("geocodeLongitude");
      int _cursorIndexOfFacebookUsername = _cursor.getColumnIndexOrThrow("facebookUsername");
      int _cursorIndexOfTwitterUsername = _cursor.getColumnIndexOrThrow("twitterUsername");
      int _cursorIndexOfFoursquareId = _cursor.getColumnIndexOrThrow("foursquareId");
      int _cursorIndexOfHandicapAvailability = _cursor.getColumnIndexOrThrow("handicapAvailability");
      int _cursorIndexOfHandicapInfo = _cursor.getColumnIndexOrThrow("handicapInfo");
      int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      int _cursorIndexOfDbSuggested = _cursor.getColumnIndexOrThrow("dbSuggested");
      int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      int _cursorIndexOfUpcomingListings = _cursor.getColumnIndexOrThrow("upcomingListings");
      int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      int _cursorIndexOfTipsHref = _cursor.getColumnIndexOrThrow("tips_link_href");
      int _cursorIndexOfTipsType = _cursor.getColumnIndexOrThrow("tips_link_type");
      int _cursorIndexOfTipsName = _cursor.getColumnIndexOrThrow("tips_link_name");
      int _cursorIndexOfTipsTitle = _cursor.getColumnIndexOrThrow("tips_link_title");
      int _cursorIndexOfTipsHumanName = _cursor.getColumnIndexOrThrow("tips_link_humanName");
      int _cursorIndexOfTipsBackgroundColor = _cursor.getColumnIndexOrThrow("tips_link_backgroundColor");
      final Venue _result;
      // No matching row gives null. If several venues share an href, only the first row returned
      // is mapped.
      if(_cursor.moveToFirst()) {
        final HALLink _tmpSelf;
        // The self link is rebuilt only when at least one self_link column is non-NULL. Any row
        // this query matches has a non-NULL href, so its self link is never null here.
        if (!(_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor))) {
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
        final HALLink _tmpTips;
        // The tips link keeps the all-NULL means absent rule independently of the self link.
        if (!(_cursor.isNull(_cursorIndexOfTipsHref) && _cursor.isNull(_cursorIndexOfTipsType) && _cursor.isNull(_cursorIndexOfTipsName) && _cursor.isNull(_cursorIndexOfTipsTitle) && _cursor.isNull(_cursorIndexOfTipsHumanName) && _cursor.isNull(_cursorIndexOfTipsBackgroundColor))) {
          _tmpTips = new HALLink();
          _tmpTips.setHref(_cursor.getString(_cursorIndexOfTipsHref));
          _tmpTips.type = _cursor.getString(_cursorIndexOfTipsType);
          _tmpTips.name = _cursor.getString(_cursorIndexOfTipsName);
          _tmpTips.title = _cursor.getString(_cursorIndexOfTipsTitle);
          _tmpTips.humanName = _cursor.getString(_cursorIndexOfTipsHumanName);
          _tmpTips.backgroundColor = _cursor.getString(_cursorIndexOfTipsBackgroundColor);
        }  else  {
          _tmpTips = null;
        }
        _result = new Venue();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.starsCount = _cursor.getInt(_cursorIndexOfStarsCount);
        _result.capacity = _cursor.getInt(_cursorIndexOfCapacity);
        _result.geocodeLatitude = _cursor.getString(_cursorIndexOfGeocodeLatitude);
        _result.geocodeLongitude = _cursor.getString(_cursorIndexOfGeocodeLongitude);
        _result.facebookUsername = _cursor.getString(_cursorIndexOfFacebookUsername);
        _result.twitterUsername = _cursor.getString(_cursorIndexOfTwitterUsername);
        _result.foursquareId = _cursor.getString(_cursorIndexOfFoursquareId);
        _result.handicapAvailability = _cursor.getString(_cursorIndexOfHandicapAvailability);
        _result.handicapInfo = _cursor.getString(_cursorIndexOfHandicapInfo);
        _result.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.phone = _cursor.getString(_cursorIndexOfPhone);
        _result.website = _cursor.getString(_cursorIndexOfWebsite);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDbSuggested);
        // Nonzero means true, as in the other read methods.
        _result.dbSuggested = _tmp != 0;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAddress);
        // Address and listings go back through the same Converters methods used when the row was
        // written.
        _result.address = Converters.stringToAddress(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUpcomingListings);
        _result.upcomingListings = Converters.stringToListings(_tmp_2);
        _result.setSelf(_tmpSelf);
        _result.setTips(_tmpTips);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup order matches the other read methods: close the cursor, then call b() on the
      // statement.
      _cursor.close();
      _statement.b();
    }
  }

  /**
   * Returns only rows whose dbSuggested column equals 1, which are the venues stored with
   * dbSuggested set to true. Venues stored with false are left out.
   */
  @Override
  public List<Venue> getAllVenues() {
    final String _sql = "SELECT * FROM venues WHERE dbSuggested = 1";
    // Zero argument slots, because the filter value is written into the SQL text.
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    Cursor _cursor = database.query(_statement);
    try {
      int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
      int _cursorIndexOfCapacity = _cursor.getColumnIndexOrThrow("capacity");
      int _cursorIndexOfGeocodeLatitude = _cursor.getColumnIndexOrThrow("geocodeLatitude");
      int _cursorIndexOfGeocodeLongitude = _cursor.getColumnIndexOrThrow("geocodeLongitude");
      int _cursorIndexOfFacebookUsername = _cursor.getColumnIndexOrThrow("facebookUsername");
      int _cursorIndexOfTwitterUsername = _cursor.getColumnIndexOrThrow("twitterUsername");
      int _cursorIndexOfFoursquareId = _cursor.getColumnIndexOrThrow("foursquareId");
      int _cursorIndexOfHandicapAvailability = _cursor.getColumnIndexOrThrow("handicapAvailability");
      int _cursorIndexOfHandicapInfo = _cursor.getColumnIndexOrThrow("handicapInfo");
      int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
      int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
      int _cursorIndexOfWebsite = _cursor.getColumnIndexOrThrow("website");
      int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      int _cursorIndexOfDbSuggested = _cursor.getColumnIndexOrThrow("dbSuggested");
      int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      int _cursorIndexOfUpcomingListings = _cursor.getColumnIndexOrThrow("upcomingListings");
      int _cursorIndexOfSelfHref = _cursor.getColumnIndexOrThrow("self_link_href");
      int _cursorIndexOfSelfType = _cursor.getColumnIndexOrThrow("self_link_type");
      int _cursorIndexOfSelfName = _cursor.getColumnIndexOrThrow("self_link_name");
      int _cursorIndexOfSelfTitle = _cursor.getColumnIndexOrThrow("self_link_title");
      int _cursorIndexOfSelfHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
      int _cursorIndexOfSelfBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
      int _cursorIndexOfTipsHref = _cursor.getColumnIndexOrThrow("tips_link_href");
      int _cursorIndexOfTipsType = _cursor.getColumnIndexOrThrow("tips_link_type");
      int _cursorIndexOfTipsName = _cursor.getColumnIndexOrThrow("tips_link_name");
      int _cursorIndexOfTipsTitle = _cursor.getColumnIndexOrThrow("tips_link_title");
      int _cursorIndexOfTipsHumanName = _cursor.getColumnIndexOrThrow("tips_link_humanName");
      int _cursorIndexOfTipsBackgroundColor = _cursor.getColumnIndexOrThrow("tips_link_backgroundColor");
      // Sized from the row count up front. A query with no matching rows gives an empty list,
      // never null.
      final List<Venue> _result = new ArrayList<Venue>(_cursor.getCount());
      // A fresh cursor sits before the first row, so the first moveToNext lands on row 0, and the
      // loop stops after the last row.
      while(_cursor.moveToNext()) {
        final Venue _item;
        final HALLink _tmpSelf;
        // Each row gets its own decision and its own HALLink instances, so venues in the list
        // never share link objects.
        if (!(_cursor.isNull(_cursorIndexOfSelfHref) && _cursor.isNull(_cursorIndexOfSelfType) && _cursor.isNull(_cursorIndexOfSelfName) && _cursor.isNull(_cursorIndexOfSelfTitle) && _cursor.isNull(_cursorIndexOfSelfHumanName) && _cursor.isNull(_cursorIndexOfSelfBackgroundColor))) {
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
        final HALLink _tmpTips;
        if (!(_cursor.isNull(_cursorIndexOfTipsHref) && _cursor.isNull(_cursorIndexOfTipsType) && _cursor.isNull(_cursorIndexOfTipsName) && _cursor.isNull(_cursorIndexOfTipsTitle) && _cursor.isNull(_cursorIndexOfTipsHumanName) && _cursor.isNull(_cursorIndexOfTipsBackgroundColor))) {
          _tmpTips = new HALLink();
          _tmpTips.setHref(_cursor.getString(_cursorIndexOfTipsHref));
          _tmpTips.type = _cursor.getString(_cursorIndexOfTipsType);
          _tmpTips.name = _cursor.getString(_cursorIndexOfTipsName);
          _tmpTips.title = _cursor.getString(_cursorIndexOfTipsTitle);
          _tmpTips.humanName = _cursor.getString(_cursorIndexOfTipsHumanName);
          _tmpTips.backgroundColor = _cursor.getString(_cursorIndexOfTipsBackgroundColor);
        }  else  {
          _tmpTips = null;
        }
        // Each iteration builds a new Venue from the current row only. Nothing carries over from
        // the previous row except the column positions resolved before the loop.
        _item = new Venue();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.starsCount = _cursor.getInt(_cursorIndexOfStarsCount);
        _item.capacity = _cursor.getInt(_cursorIndexOfCapacity);
        _item.geocodeLatitude = _cursor.getString(_cursorIndexOfGeocodeLatitude);
        _item.geocodeLongitude = _cursor.getString(_cursorIndexOfGeocodeLongitude);
        _item.facebookUsername = _cursor.getString(_cursorIndexOfFacebookUsername);
        _item.twitterUsername = _cursor.getString(_cursorIndexOfTwitterUsername);
        _item.foursquareId = _cursor.getString(_cursorIndexOfFoursquareId);
        _item.handicapAvailability = _cursor.getString(_cursorIndexOfHandicapAvailability);
        _item.handicapInfo = _cursor.getString(_cursorIndexOfHandicapInfo);
        _item.imageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.phone = _cursor.getString(_cursorIndexOfPhone);
        _item.website = _cursor.getString(_cursorIndexOfWebsite);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDbSuggested);
        // Always true for rows returned by this query, since the WHERE clause keeps only rows with
        // dbSuggested = 1.
        _item.dbSuggested = _tmp != 0;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfAddress);
        _item.address = Converters.stringToAddress(_tmp_1);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfUpcomingListings);
        _item.upcomingListings = Converters.stringToListings(_tmp_2);
        _item.setSelf(_tmpSelf);
        _item.setTips(_tmpTips);
        // Venues are appended in the order the cursor returns them. The SQL has no ORDER BY, so
        // that order is whatever SQLite produces.
        _result.add(_item);
      }
      return _result;
    } finally {
      // As in the single-row queries, cleanup runs in finally, so an exception while mapping any
      // row still closes the cursor and calls b() on the statement.
      _cursor.close();
      _statement.b();
    }
  }
}
