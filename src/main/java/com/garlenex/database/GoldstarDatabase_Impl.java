/*
 * Builds, checks and hands out access to an SQLite schema of eight entity tables: categories,
 * events, shows, venues, territories, purchases, holds and stars. createOpenHelper wraps a
 * RoomOpenHelper delegate whose createAllTables, dropAllTables and validateMigration methods
 * describe the same tables, columns and indexes. Any change to one table must therefore be made
 * the same way in all three, and in the identity hash passed at the end. When the delegate's
 * onOpen runs, it stores the database in the inherited mDatabase field and starts change tracking
 * over the same eight table names that createInvalidationTracker lists. Each getter uses this
 * instance's monitor and caches one data-access object built from this database.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room instantiates this concrete subclass and calls createOpenHelper and
 * createInvalidationTracker while setting up the database. Callers then reach table data only
 * through the eight getters at the bottom, each of which is backed by one of the volatile fields
 * below.
 */
public class GoldstarDatabase_Impl extends GoldstarDatabase {
    /**
     * Cached category DAO, null until getCategoryDao first runs. It is volatile so that a thread
     * reading it outside the lock sees a fully built object once another thread has assigned it
     * inside the synchronized block.
     */
    private volatile CategoryDao _categoryDao;

    /**
     * Cached event DAO, null until first requested. It is volatile for the same unlocked fast-path
     * read as the other seven DAO fields.
     */
    private volatile EventDao _eventDao;

    /**
     * Cached show DAO. It is written once under the instance monitor in getShowDao and read
     * afterwards without locking.
     */
    private volatile ShowDao _showDao;

    /**
     * Cached venue DAO, lazily assigned in getVenueDao and never reset in this class.
     */
    private volatile VenueDao _venueDao;

    /**
     * Cached territory DAO, lazily assigned in getTerritoryDao.
     */
    private volatile TerritoryDao _territoryDao;

    /**
     * Cached purchase DAO, lazily assigned in getPurchaseDao.
     */
    private volatile PurchaseDao _purchaseDao;

    /**
     * Cached hold DAO, lazily assigned in getHoldDao.
     */
    private volatile HoldDao _holdDao;

    /**
     * Cached star DAO, lazily assigned in getStarDao.
     */
    private volatile StarDao _starDao;

    /**
     * Returns a helper that has not yet opened the file. The schema work happens later, through
     * the callback, when the helper first opens the database. Room then uses the delegate's
     * createAllTables on a fresh file, or runs migrations followed by validateMigration on an
     * older one. When a destructive fallback applies, it uses dropAllTables followed by
     * createAllTables instead.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 14 passed to Delegate is the schema version the helper compares with the file's
        // stored version to decide between create, upgrade and plain open. The string passed after
        // the delegate is the expected identity hash. It must stay identical to the value that
        // createAllTables writes into room_master_table, or opening an existing file fails the
        // integrity check.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(14) {
            // Expects a file that has none of these indexes yet. Tables use IF NOT EXISTS but the
            // CREATE INDEX statements do not, so a second run on a populated file would stop with
            // an error at the first index. Every name and column here has a matching entry in
            // validateMigration.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The primary key is declared separately as PRIMARY KEY(`id`). Columns marked NOT
                // NULL reject inserts without a value, and the others accept null. The six columns
                // starting with self_link_ form one group of href, type, name, title, humanName
                // and backgroundColor; the same six suffixes recur under other prefixes in later
                // tables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER NOT NULL, `position` INTEGER NOT NULL, `categoryType` TEXT, `shortName` TEXT, `featuredImageUrl` TEXT, `image2xUrl` TEXT, `imageUrl` TEXT, `shortDescription` TEXT, `starsCount` INTEGER NOT NULL, `name` TEXT, `slug` TEXT, `headline` TEXT, `bgcolor` TEXT, `active` INTEGER NOT NULL, `dbSuggested` INTEGER NOT NULL, `self_link_href` TEXT, `self_link_type` TEXT, `self_link_name` TEXT, `self_link_title` TEXT, `self_link_humanName` TEXT, `self_link_backgroundColor` TEXT, PRIMARY KEY(`id`))");
                // All indexes in this method are non-unique, because none uses UNIQUE. That
                // matches the false flag given to every TableInfo.Index in validateMigration. The
                // double space after CREATE is accepted by SQLite.
                _db.execSQL("CREATE  INDEX `index_categories_id` ON `categories` (`id`)");
                // Indexes the categories table by slug. The name index_categories_slug must match
                // the entry in validateMigration exactly, since indexes are compared by name as
                // well as by column.
                _db.execSQL("CREATE  INDEX `index_categories_slug` ON `categories` (`slug`)");
                // Indexes dbSuggested, an INTEGER NOT NULL column, on categories. The venues table
                // repeats the same column and index pattern further down.
                _db.execSQL("CREATE  INDEX `index_categories_dbSuggested` ON `categories` (`dbSuggested`)");
                // This is the widest table, with 67 columns. pricingTags, upcomingShows,
                // categories and relatedEvents are TEXT NOT NULL, so each insert must supply a
                // non-null text value for them. Six prefixed link groups (self, deal, reviews,
                // photos and venue_seating_chart) each add the same six columns.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER NOT NULL, `starsCount` INTEGER NOT NULL, `headlineAsHtml` TEXT, `headlineAsText` TEXT, `imageUrl` TEXT, `urlSlug` TEXT, `summaryAsText` TEXT, `summaryAsHtml` TEXT, `ourPriceRange` TEXT, `fullPriceRange` TEXT, `descriptionAsHtml` TEXT, `descriptionAsText` TEXT, `highlightsAsHtml` TEXT, `highlightsAsText` TEXT, `fullPrice` TEXT, `ourPrice` TEXT, `title` TEXT, `titleAsText` TEXT, `image` TEXT, `rating` TEXT, `website` TEXT, `headline` TEXT, `summary` TEXT, `supplier` TEXT, `agency` TEXT, `ratingCount` INTEGER NOT NULL, `finePrint` TEXT, `hasDiscount` INTEGER NOT NULL, `pricingTags` TEXT NOT NULL, `valueTag` TEXT, `hasRunTime` INTEGER NOT NULL, `runTimeHours` INTEGER NOT NULL, `runTimeMinutes` INTEGER NOT NULL, `venue` TEXT, `upcomingShows` TEXT NOT NULL, `categories` TEXT NOT NULL, `relatedEvents` TEXT NOT NULL, `self_link_href` TEXT, `self_link_type` TEXT, `self_link_name` TEXT, `self_link_title` TEXT, `self_link_humanName` TEXT, `self_link_backgroundColor` TEXT, `deal_link_href` TEXT, `deal_link_type` TEXT, `deal_link_name` TEXT, `deal_link_title` TEXT, `deal_link_humanName` TEXT, `deal_link_backgroundColor` TEXT, `reviews_link_href` TEXT, `reviews_link_type` TEXT, `reviews_link_name` TEXT, `reviews_link_title` TEXT, `reviews_link_humanName` TEXT, `reviews_link_backgroundColor` TEXT, `photos_link_href` TEXT, `photos_link_type` TEXT, `photos_link_name` TEXT, `photos_link_title` TEXT, `photos_link_humanName` TEXT, `photos_link_backgroundColor` TEXT, `venue_seating_chart_link_href` TEXT, `venue_seating_chart_link_type` TEXT, `venue_seating_chart_link_name` TEXT, `venue_seating_chart_link_title` TEXT, `venue_seating_chart_link_humanName` TEXT, `venue_seating_chart_link_backgroundColor` TEXT, PRIMARY KEY(`id`))");
                // Indexes events by id. The expected index set in validateMigration lists this
                // index and the self_link_href index, and no others.
                _db.execSQL("CREATE  INDEX `index_events_id` ON `events` (`id`)");
                // Indexes events by the href of the self link group, a nullable TEXT column.
                _db.execSQL("CREATE  INDEX `index_events_self_link_href` ON `events` (`self_link_href`)");
                // eventId is INTEGER NOT NULL and indexed, but no REFERENCES clause is declared.
                // SQLite therefore does not check that a matching events row exists, and deleting
                // an event leaves its shows in place. calendarDates and dateAndTimeNote are the
                // NOT NULL text columns here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `shows` (`id` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `dateAndTime` TEXT, `fulfillmentInstructions` TEXT, `fuzzyTime` TEXT, `ourPriceRange` TEXT, `fullPriceRange` TEXT, `advisoryAsHtml` TEXT, `advisoryAsText` TEXT, `purchaseAgreementAsHtml` TEXT, `purchaseAgreementAsText` TEXT, `sortByDateAndTime` TEXT, `calendarDateAndTime` TEXT, `timeNote` TEXT, `soldOut` INTEGER NOT NULL, `allowPurchaseCancellations` INTEGER NOT NULL, `allowSitWithFriends` INTEGER NOT NULL, `redVelvetPrioritySeating` INTEGER NOT NULL, `calendarDates` TEXT NOT NULL, `dateAndTimeNote` TEXT NOT NULL, `fulfillmentHumanized` TEXT, `fulfillmentShortDescription` TEXT, `valueTag` TEXT, `mobileTicketType` TEXT, `onDate` TEXT, `displayDate` TEXT, `date` TEXT, `expiresAt` TEXT, `expiresAtFormatted` TEXT, `releaseTime` TEXT, `allowsRedVelvetHold` INTEGER NOT NULL, `event_link_href` TEXT, `event_link_type` TEXT, `event_link_name` TEXT, `event_link_title` TEXT, `event_link_humanName` TEXT, `event_link_backgroundColor` TEXT, `inventories_link_href` TEXT, `inventories_link_type` TEXT, `inventories_link_name` TEXT, `inventories_link_title` TEXT, `inventories_link_humanName` TEXT, `inventories_link_backgroundColor` TEXT, `self_link_href` TEXT, `self_link_type` TEXT, `self_link_name` TEXT, `self_link_title` TEXT, `self_link_humanName` TEXT, `self_link_backgroundColor` TEXT, PRIMARY KEY(`id`))");
                // Indexes shows by its primary key column.
                _db.execSQL("CREATE  INDEX `index_shows_id` ON `shows` (`id`)");
                // Indexes shows by eventId, which supports lookups of all shows for one event
                // without scanning the table.
                _db.execSQL("CREATE  INDEX `index_shows_eventId` ON `shows` (`eventId`)");
                // This table has 30 columns. upcomingListings is the only NOT NULL text column.
                // Besides self_link_, the venues table carries a tips_link_ group with the same
                // six suffixes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `venues` (`id` INTEGER NOT NULL, `starsCount` INTEGER NOT NULL, `capacity` INTEGER NOT NULL, `geocodeLatitude` TEXT, `geocodeLongitude` TEXT, `facebookUsername` TEXT, `twitterUsername` TEXT, `foursquareId` TEXT, `handicapAvailability` TEXT, `handicapInfo` TEXT, `imageUrl` TEXT, `name` TEXT, `phone` TEXT, `website` TEXT, `description` TEXT, `dbSuggested` INTEGER NOT NULL, `address` TEXT, `upcomingListings` TEXT NOT NULL, `self_link_href` TEXT, `self_link_type` TEXT, `self_link_name` TEXT, `self_link_title` TEXT, `self_link_humanName` TEXT, `self_link_backgroundColor` TEXT, `tips_link_href` TEXT, `tips_link_type` TEXT, `tips_link_name` TEXT, `tips_link_title` TEXT, `tips_link_humanName` TEXT, `tips_link_backgroundColor` TEXT, PRIMARY KEY(`id`))");
                // Indexes venues by id.
                _db.execSQL("CREATE  INDEX `index_venues_id` ON `venues` (`id`)");
                // Indexes venues by dbSuggested, the same pattern as index_categories_dbSuggested.
                _db.execSQL("CREATE  INDEX `index_venues_dbSuggested` ON `venues` (`dbSuggested`)");
                // Indexes venues by self link href. events and purchases carry a matching index on
                // their own self_link_href columns.
                _db.execSQL("CREATE  INDEX `index_venues_self_link_href` ON `venues` (`self_link_href`)");
                // This is the smallest table, with eight columns. Only id and popular are NOT
                // NULL; the rest, including latitude and longitude stored as TEXT, may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `territories` (`id` INTEGER NOT NULL, `name` TEXT, `slug` TEXT, `initials` TEXT, `timezone` TEXT, `latitude` TEXT, `longitude` TEXT, `popular` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // territories has exactly one index, matching the single-entry index set in
                // validateMigration.
                _db.execSQL("CREATE  INDEX `index_territories_id` ON `territories` (`id`)");
                // The column `order` is an SQL keyword, so the backticks around every identifier
                // are needed here. Removing them would make this statement fail to parse. id is
                // the primary key even though userId and quantity come first; the PRIMARY KEY
                // clause, not column order, decides the key. Seven prefixed link groups follow.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`userId` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `id` INTEGER NOT NULL, `seatingGroupLeaderSlug` TEXT, `totalOurPrice` TEXT, `totalFees` TEXT, `firstName` TEXT, `lastName` TEXT, `purchaseGroupSlug` TEXT, `totalServiceFees` TEXT, `status` TEXT, `website` TEXT, `additionalInformation` TEXT NOT NULL, `claims` TEXT NOT NULL, `fulfillmentMethod` TEXT, `goTokensUsed` INTEGER NOT NULL, `order` TEXT, `event` TEXT, `show` TEXT, `user` TEXT, `attendees` TEXT NOT NULL, `self_link_href` TEXT, `self_link_type` TEXT, `self_link_name` TEXT, `self_link_title` TEXT, `self_link_humanName` TEXT, `self_link_backgroundColor` TEXT, `receipts_link_href` TEXT, `receipts_link_type` TEXT, `receipts_link_name` TEXT, `receipts_link_title` TEXT, `receipts_link_humanName` TEXT, `receipts_link_backgroundColor` TEXT, `attendance_link_href` TEXT, `attendance_link_type` TEXT, `attendance_link_name` TEXT, `attendance_link_title` TEXT, `attendance_link_humanName` TEXT, `attendance_link_backgroundColor` TEXT, `preview_purchase_cancellation_link_href` TEXT, `preview_purchase_cancellation_link_type` TEXT, `preview_purchase_cancellation_link_name` TEXT, `preview_purchase_cancellation_link_title` TEXT, `preview_purchase_cancellation_link_humanName` TEXT, `preview_purchase_cancellation_link_backgroundColor` TEXT, `download_tickets_link_href` TEXT, `download_tickets_link_type` TEXT, `download_tickets_link_name` TEXT, `download_tickets_link_title` TEXT, `download_tickets_link_humanName` TEXT, `download_tickets_link_backgroundColor` TEXT, `purchase_group_link_href` TEXT, `purchase_group_link_type` TEXT, `purchase_group_link_name` TEXT, `purchase_group_link_title` TEXT, `purchase_group_link_humanName` TEXT, `purchase_group_link_backgroundColor` TEXT, `add_a_ticket_link_href` TEXT, `add_a_ticket_link_type` TEXT, `add_a_ticket_link_name` TEXT, `add_a_ticket_link_title` TEXT, `add_a_ticket_link_humanName` TEXT, `add_a_ticket_link_backgroundColor` TEXT, PRIMARY KEY(`id`))");
                // Indexes purchases by id.
                _db.execSQL("CREATE  INDEX `index_purchases_id` ON `purchases` (`id`)");
                // Indexes purchases by self link href.
                _db.execSQL("CREATE  INDEX `index_purchases_self_link_href` ON `purchases` (`self_link_href`)");
                // id appears eleventh in the column list and is still the sole primary key through
                // PRIMARY KEY(`id`). claims is the one NOT NULL text column. expiryNoticeSent,
                // showId, userId and quantity are NOT NULL integers.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `holds` (`fulfillmentMethod` TEXT, `expiresAt` TEXT, `createdAt` TEXT, `updatedAt` TEXT, `checkoutNote` TEXT, `kind` TEXT, `expiryNoticeSent` INTEGER NOT NULL, `showId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `quantity` INTEGER NOT NULL, `id` INTEGER NOT NULL, `event` TEXT, `show` TEXT, `inventory` TEXT, `claims` TEXT NOT NULL, `self_link_href` TEXT, `self_link_type` TEXT, `self_link_name` TEXT, `self_link_title` TEXT, `self_link_humanName` TEXT, `self_link_backgroundColor` TEXT, `inventories_link_href` TEXT, `inventories_link_type` TEXT, `inventories_link_name` TEXT, `inventories_link_title` TEXT, `inventories_link_humanName` TEXT, `inventories_link_backgroundColor` TEXT, PRIMARY KEY(`id`))");
                // holds has the most indexes of any table, four in total. All four must appear in
                // the expected index set in validateMigration.
                _db.execSQL("CREATE  INDEX `index_holds_id` ON `holds` (`id`)");
                // Indexes holds by showId; like eventId in shows, it has no declared foreign key.
                _db.execSQL("CREATE  INDEX `index_holds_showId` ON `holds` (`showId`)");
                // Indexes holds by userId.
                _db.execSQL("CREATE  INDEX `index_holds_userId` ON `holds` (`userId`)");
                // Indexes holds by kind, a nullable TEXT column. SQLite still indexes rows where
                // kind is null.
                _db.execSQL("CREATE  INDEX `index_holds_kind` ON `holds` (`kind`)");
                // stars is the only entity table with no index on id. Its expected index set in
                // validateMigration likewise contains only the userId and starrableType indexes.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `stars` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `starrableType` TEXT, `event` TEXT, `venue` TEXT, `tellMeWhen` TEXT, `tip` TEXT, `review` TEXT, `category` TEXT, `add_tell_me_when_link_href` TEXT, `add_tell_me_when_link_type` TEXT, `add_tell_me_when_link_name` TEXT, `add_tell_me_when_link_title` TEXT, `add_tell_me_when_link_humanName` TEXT, `add_tell_me_when_link_backgroundColor` TEXT, PRIMARY KEY(`id`))");
                // Indexes stars by userId.
                _db.execSQL("CREATE  INDEX `index_stars_userId` ON `stars` (`userId`)");
                // Indexes stars by starrableType.
                _db.execSQL("CREATE  INDEX `index_stars_starrableType` ON `stars` (`starrableType`)");
                // This bookkeeping table sits outside the eight entity tables. It is not in
                // dropAllTables and not in the invalidation tracker list.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed id keeps at most one row, so rerunning creation
                // overwrites the stored hash instead of adding a second row. The hash literal must
                // equal the last argument of the RoomOpenHelper constructor below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c394e96712bde5f75ab112d38f88272b\")");
            }

            // Removes only the eight entity tables. Their indexes go with them in SQLite.
            // room_master_table is left alone, and the INSERT OR REPLACE in createAllTables
            // overwrites its row afterwards.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drop order among these statements does not matter, because no table declares a
                // foreign key to another.
                _db.execSQL("DROP TABLE IF EXISTS `categories`");
                _db.execSQL("DROP TABLE IF EXISTS `events`");
                _db.execSQL("DROP TABLE IF EXISTS `shows`");
                _db.execSQL("DROP TABLE IF EXISTS `venues`");
                _db.execSQL("DROP TABLE IF EXISTS `territories`");
                _db.execSQL("DROP TABLE IF EXISTS `purchases`");
                _db.execSQL("DROP TABLE IF EXISTS `holds`");
                _db.execSQL("DROP TABLE IF EXISTS `stars`");
            }

            // Runs once after the tables of a brand-new file exist, and not on later opens. It
            // forwards the open database to every callback registered on the inherited mCallbacks
            // list. When that list is null, no callbacks run.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // The inherited callback list may be null when no callbacks were added, so the
                // loop is guarded.
                if (mCallbacks != null) {
                    // Indexed iteration with the size read once walks the list in registration
                    // order without creating an iterator.
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after any create or upgrade step. The order matters. mDatabase
            // is set first so that anything reading the inherited field during tracker setup or in
            // the callbacks finds this connection. Change tracking is then prepared on this
            // connection before user onOpen callbacks see it.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open connection in the inherited field that the rest of the database
                // class uses.
                mDatabase = _db;
                // Prepares change tracking for the tables named in createInvalidationTracker on
                // this connection.
                internalInitInvalidationTracker(_db);
                // The same null guard as in onCreate. Callbacks run only after the tracker is
                // initialized.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Runs after migrations. For each table in turn, it builds the expected description,
            // reads the real one from the file and compares the two. The first difference throws
            // IllegalStateException with both descriptions in its message, so later tables are not
            // checked. Every entry here must mirror createAllTables column for column and index
            // for index.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The map's initial capacity equals the column count, 21 here. Each Column takes a
                // name, a type affinity, a not-null flag and a primary key position. Position 1
                // marks the single key column and 0 marks every other column.
                final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(21);
                // id is INTEGER, not null, at key position 1, matching `id` INTEGER NOT NULL and
                // PRIMARY KEY(`id`). Changing the key flag or position here without changing the
                // table would fail the comparison.
                _columnsCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsCategories.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
                // false in the third argument means the column may hold null, which matches a TEXT
                // column declared without NOT NULL.
                _columnsCategories.put("categoryType", new TableInfo.Column("categoryType", "TEXT", false, 0));
                _columnsCategories.put("shortName", new TableInfo.Column("shortName", "TEXT", false, 0));
                _columnsCategories.put("featuredImageUrl", new TableInfo.Column("featuredImageUrl", "TEXT", false, 0));
                _columnsCategories.put("image2xUrl", new TableInfo.Column("image2xUrl", "TEXT", false, 0));
                _columnsCategories.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
                _columnsCategories.put("shortDescription", new TableInfo.Column("shortDescription", "TEXT", false, 0));
                // starsCount is NOT NULL in the table, so the flag is true. A migration that added
                // it as a nullable column would be reported here.
                _columnsCategories.put("starsCount", new TableInfo.Column("starsCount", "INTEGER", true, 0));
                _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsCategories.put("slug", new TableInfo.Column("slug", "TEXT", false, 0));
                _columnsCategories.put("headline", new TableInfo.Column("headline", "TEXT", false, 0));
                _columnsCategories.put("bgcolor", new TableInfo.Column("bgcolor", "TEXT", false, 0));
                _columnsCategories.put("active", new TableInfo.Column("active", "INTEGER", true, 0));
                _columnsCategories.put("dbSuggested", new TableInfo.Column("dbSuggested", "INTEGER", true, 0));
                _columnsCategories.put("self_link_href", new TableInfo.Column("self_link_href", "TEXT", false, 0));
                _columnsCategories.put("self_link_type", new TableInfo.Column("self_link_type", "TEXT", false, 0));
                _columnsCategories.put("self_link_name", new TableInfo.Column("self_link_name", "TEXT", false, 0));
                _columnsCategories.put("self_link_title", new TableInfo.Column("self_link_title", "TEXT", false, 0));
                _columnsCategories.put("self_link_humanName", new TableInfo.Column("self_link_humanName", "TEXT", false, 0));
                _columnsCategories.put("self_link_backgroundColor", new TableInfo.Column("self_link_backgroundColor", "TEXT", false, 0));
                // This set is empty because categories declares no REFERENCES clause. Adding a
                // foreign key to the table requires a matching entry here.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
                // The three non-unique indexes, matching the three CREATE INDEX statements for
                // categories.
                final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(3);
                // Each Index takes a name, a uniqueness flag and its ordered column list. A
                // one-column list must name exactly the column indexed in createAllTables.
                _indicesCategories.add(new TableInfo.Index("index_categories_id", false, Arrays.asList("id")));
                _indicesCategories.add(new TableInfo.Index("index_categories_slug", false, Arrays.asList("slug")));
                _indicesCategories.add(new TableInfo.Index("index_categories_dbSuggested", false, Arrays.asList("dbSuggested")));
                // Combines name, columns, foreign keys and indexes into the expected description
                // that is compared with the file.
                final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
                // Reads the table as it actually exists in the opened file. A table that a
                // migration never created reads back with no columns, which also fails the
                // comparison below.
                final TableInfo _existingCategories = TableInfo.read(_db, "categories");
                // Example: if a migration created categories but left out index_categories_slug,
                // the found index set has two entries against three expected. equals returns false
                // and the exception below is thrown.
                if (! _infoCategories.equals(_existingCategories)) {
                    // The message names the table and its entity class, then prints both
                    // descriptions so the differing column or index can be found by eye.
                    throw new IllegalStateException("Migration didn't properly handle categories(com.garlenex.model.rest.bean.Category).\n"
                            + " Expected:\n" + _infoCategories + "\n"
                            + " Found:\n" + _existingCategories);
                }
                // 67 expected columns for events, matching the CREATE TABLE statement entry for
                // entry.
                final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(67);
                // events keys on id at position 1, as every table here does.
                _columnsEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsEvents.put("starsCount", new TableInfo.Column("starsCount", "INTEGER", true, 0));
                _columnsEvents.put("headlineAsHtml", new TableInfo.Column("headlineAsHtml", "TEXT", false, 0));
                _columnsEvents.put("headlineAsText", new TableInfo.Column("headlineAsText", "TEXT", false, 0));
                _columnsEvents.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
                _columnsEvents.put("urlSlug", new TableInfo.Column("urlSlug", "TEXT", false, 0));
                _columnsEvents.put("summaryAsText", new TableInfo.Column("summaryAsText", "TEXT", false, 0));
                _columnsEvents.put("summaryAsHtml", new TableInfo.Column("summaryAsHtml", "TEXT", false, 0));
                _columnsEvents.put("ourPriceRange", new TableInfo.Column("ourPriceRange", "TEXT", false, 0));
                _columnsEvents.put("fullPriceRange", new TableInfo.Column("fullPriceRange", "TEXT", false, 0));
                _columnsEvents.put("descriptionAsHtml", new TableInfo.Column("descriptionAsHtml", "TEXT", false, 0));
                _columnsEvents.put("descriptionAsText", new TableInfo.Column("descriptionAsText", "TEXT", false, 0));
                _columnsEvents.put("highlightsAsHtml", new TableInfo.Column("highlightsAsHtml", "TEXT", false, 0));
                _columnsEvents.put("highlightsAsText", new TableInfo.Column("highlightsAsText", "TEXT", false, 0));
                _columnsEvents.put("fullPrice", new TableInfo.Column("fullPrice", "TEXT", false, 0));
                _columnsEvents.put("ourPrice", new TableInfo.Column("ourPrice", "TEXT", false, 0));
                _columnsEvents.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsEvents.put("titleAsText", new TableInfo.Column("titleAsText", "TEXT", false, 0));
                _columnsEvents.put("image", new TableInfo.Column("image", "TEXT", false, 0));
                _columnsEvents.put("rating", new TableInfo.Column("rating", "TEXT", false, 0));
                _columnsEvents.put("website", new TableInfo.Column("website", "TEXT", false, 0));
                _columnsEvents.put("headline", new TableInfo.Column("headline", "TEXT", false, 0));
                _columnsEvents.put("summary", new TableInfo.Column("summary", "TEXT", false, 0));
                _columnsEvents.put("supplier", new TableInfo.Column("supplier", "TEXT", false, 0));
                _columnsEvents.put("agency", new TableInfo.Column("agency", "TEXT", false, 0));
                _columnsEvents.put("ratingCount", new TableInfo.Column("ratingCount", "INTEGER", true, 0));
                _columnsEvents.put("finePrint", new TableInfo.Column("finePrint", "TEXT", false, 0));
                _columnsEvents.put("hasDiscount", new TableInfo.Column("hasDiscount", "INTEGER", true, 0));
                // pricingTags is TEXT with the not-null flag true, matching TEXT NOT NULL in the
                // table. The four list-like text columns of events all follow this pattern.
                _columnsEvents.put("pricingTags", new TableInfo.Column("pricingTags", "TEXT", true, 0));
                _columnsEvents.put("valueTag", new TableInfo.Column("valueTag", "TEXT", false, 0));
                _columnsEvents.put("hasRunTime", new TableInfo.Column("hasRunTime", "INTEGER", true, 0));
                _columnsEvents.put("runTimeHours", new TableInfo.Column("runTimeHours", "INTEGER", true, 0));
                _columnsEvents.put("runTimeMinutes", new TableInfo.Column("runTimeMinutes", "INTEGER", true, 0));
                _columnsEvents.put("venue", new TableInfo.Column("venue", "TEXT", false, 0));
                // upcomingShows is not null in both places. Loosening it to nullable in the table
                // alone would fail validation.
                _columnsEvents.put("upcomingShows", new TableInfo.Column("upcomingShows", "TEXT", true, 0));
                _columnsEvents.put("categories", new TableInfo.Column("categories", "TEXT", true, 0));
                _columnsEvents.put("relatedEvents", new TableInfo.Column("relatedEvents", "TEXT", true, 0));
                // From here the six-column link groups repeat, with every member nullable TEXT,
                // matching the table definition.
                _columnsEvents.put("self_link_href", new TableInfo.Column("self_link_href", "TEXT", false, 0));
                _columnsEvents.put("self_link_type", new TableInfo.Column("self_link_type", "TEXT", false, 0));
                _columnsEvents.put("self_link_name", new TableInfo.Column("self_link_name", "TEXT", false, 0));
                _columnsEvents.put("self_link_title", new TableInfo.Column("self_link_title", "TEXT", false, 0));
                _columnsEvents.put("self_link_humanName", new TableInfo.Column("self_link_humanName", "TEXT", false, 0));
                _columnsEvents.put("self_link_backgroundColor", new TableInfo.Column("self_link_backgroundColor", "TEXT", false, 0));
                _columnsEvents.put("deal_link_href", new TableInfo.Column("deal_link_href", "TEXT", false, 0));
                _columnsEvents.put("deal_link_type", new TableInfo.Column("deal_link_type", "TEXT", false, 0));
                _columnsEvents.put("deal_link_name", new TableInfo.Column("deal_link_name", "TEXT", false, 0));
                _columnsEvents.put("deal_link_title", new TableInfo.Column("deal_link_title", "TEXT", false, 0));
                _columnsEvents.put("deal_link_humanName", new TableInfo.Column("deal_link_humanName", "TEXT", false, 0));
                _columnsEvents.put("deal_link_backgroundColor", new TableInfo.Column("deal_link_backgroundColor", "TEXT", false, 0));
                _columnsEvents.put("reviews_link_href", new TableInfo.Column("reviews_link_href", "TEXT", false, 0));
                _columnsEvents.put("reviews_link_type", new TableInfo.Column("reviews_link_type", "TEXT", false, 0));
                _columnsEvents.put("reviews_link_name", new TableInfo.Column("reviews_link_name", "TEXT", false, 0));
                _columnsEvents.put("reviews_link_title", new TableInfo.Column("reviews_link_title", "TEXT", false, 0));
                _columnsEvents.put("reviews_link_humanName", new TableInfo.Column("reviews_link_humanName", "TEXT", false, 0));
                _columnsEvents.put("reviews_link_backgroundColor", new TableInfo.Column("reviews_link_backgroundColor", "TEXT", false, 0));
                _columnsEvents.put("photos_link_href", new TableInfo.Column("photos_link_href", "TEXT", false, 0));
                _columnsEvents.put("photos_link_type", new TableInfo.Column("photos_link_type", "TEXT", false, 0));
                _columnsEvents.put("photos_link_name", new TableInfo.Column("photos_link_name", "TEXT", false, 0));
                _columnsEvents.put("photos_link_title", new TableInfo.Column("photos_link_title", "TEXT", false, 0));
                _columnsEvents.put("photos_link_humanName", new TableInfo.Column("photos_link_humanName", "TEXT", false, 0));
                _columnsEvents.put("photos_link_backgroundColor", new TableInfo.Column("photos_link_backgroundColor", "TEXT", false, 0));
                _columnsEvents.put("venue_seating_chart_link_href", new TableInfo.Column("venue_seating_chart_link_href", "TEXT", false, 0));
                _columnsEvents.put("venue_seating_chart_link_type", new TableInfo.Column("venue_seating_chart_link_type", "TEXT", false, 0));
                _columnsEvents.put("venue_seating_chart_link_name", new TableInfo.Column("venue_seating_chart_link_name", "TEXT", false, 0));
                _columnsEvents.put("venue_seating_chart_link_title", new TableInfo.Column("venue_seating_chart_link_title", "TEXT", false, 0));
                _columnsEvents.put("venue_seating_chart_link_humanName", new TableInfo.Column("venue_seating_chart_link_humanName", "TEXT", false, 0));
                _columnsEvents.put("venue_seating_chart_link_backgroundColor", new TableInfo.Column("venue_seating_chart_link_backgroundColor", "TEXT", false, 0));
                // events declares no foreign keys.
                final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
                // Two expected indexes for events: id and self_link_href.
                final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(2);
                _indicesEvents.add(new TableInfo.Index("index_events_id", false, Arrays.asList("id")));
                _indicesEvents.add(new TableInfo.Index("index_events_self_link_href", false, Arrays.asList("self_link_href")));
                // Expected description for events, compared just below with what TableInfo.read
                // finds.
                final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
                final TableInfo _existingEvents = TableInfo.read(_db, "events");
                // This is reached only if categories already matched, since each failing table
                // throws before the next is checked.
                if (! _infoEvents.equals(_existingEvents)) {
                    throw new IllegalStateException("Migration didn't properly handle events(com.garlenex.model.rest.bean.Event).\n"
                            + " Expected:\n" + _infoEvents + "\n"
                            + " Found:\n" + _existingEvents);
                }
                // 49 expected columns for shows.
                final HashMap<String, TableInfo.Column> _columnsShows = new HashMap<String, TableInfo.Column>(49);
                _columnsShows.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                // eventId is an INTEGER that is not null and not part of the key.
                _columnsShows.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0));
                _columnsShows.put("dateAndTime", new TableInfo.Column("dateAndTime", "TEXT", false, 0));
                _columnsShows.put("fulfillmentInstructions", new TableInfo.Column("fulfillmentInstructions", "TEXT", false, 0));
                _columnsShows.put("fuzzyTime", new TableInfo.Column("fuzzyTime", "TEXT", false, 0));
                _columnsShows.put("ourPriceRange", new TableInfo.Column("ourPriceRange", "TEXT", false, 0));
                _columnsShows.put("fullPriceRange", new TableInfo.Column("fullPriceRange", "TEXT", false, 0));
                _columnsShows.put("advisoryAsHtml", new TableInfo.Column("advisoryAsHtml", "TEXT", false, 0));
                _columnsShows.put("advisoryAsText", new TableInfo.Column("advisoryAsText", "TEXT", false, 0));
                _columnsShows.put("purchaseAgreementAsHtml", new TableInfo.Column("purchaseAgreementAsHtml", "TEXT", false, 0));
                _columnsShows.put("purchaseAgreementAsText", new TableInfo.Column("purchaseAgreementAsText", "TEXT", false, 0));
                _columnsShows.put("sortByDateAndTime", new TableInfo.Column("sortByDateAndTime", "TEXT", false, 0));
                _columnsShows.put("calendarDateAndTime", new TableInfo.Column("calendarDateAndTime", "TEXT", false, 0));
                _columnsShows.put("timeNote", new TableInfo.Column("timeNote", "TEXT", false, 0));
                _columnsShows.put("soldOut", new TableInfo.Column("soldOut", "INTEGER", true, 0));
                _columnsShows.put("allowPurchaseCancellations", new TableInfo.Column("allowPurchaseCancellations", "INTEGER", true, 0));
                _columnsShows.put("allowSitWithFriends", new TableInfo.Column("allowSitWithFriends", "INTEGER", true, 0));
                _columnsShows.put("redVelvetPrioritySeating", new TableInfo.Column("redVelvetPrioritySeating", "INTEGER", true, 0));
                // calendarDates and dateAndTimeNote, on this and the next line, carry not-null
                // true to match their TEXT NOT NULL declarations.
                _columnsShows.put("calendarDates", new TableInfo.Column("calendarDates", "TEXT", true, 0));
                _columnsShows.put("dateAndTimeNote", new TableInfo.Column("dateAndTimeNote", "TEXT", true, 0));
                _columnsShows.put("fulfillmentHumanized", new TableInfo.Column("fulfillmentHumanized", "TEXT", false, 0));
                _columnsShows.put("fulfillmentShortDescription", new TableInfo.Column("fulfillmentShortDescription", "TEXT", false, 0));
                _columnsShows.put("valueTag", new TableInfo.Column("valueTag", "TEXT", false, 0));
                _columnsShows.put("mobileTicketType", new TableInfo.Column("mobileTicketType", "TEXT", false, 0));
                _columnsShows.put("onDate", new TableInfo.Column("onDate", "TEXT", false, 0));
                _columnsShows.put("displayDate", new TableInfo.Column("displayDate", "TEXT", false, 0));
                _columnsShows.put("date", new TableInfo.Column("date", "TEXT", false, 0));
                _columnsShows.put("expiresAt", new TableInfo.Column("expiresAt", "TEXT", false, 0));
                _columnsShows.put("expiresAtFormatted", new TableInfo.Column("expiresAtFormatted", "TEXT", false, 0));
                _columnsShows.put("releaseTime", new TableInfo.Column("releaseTime", "TEXT", false, 0));
                _columnsShows.put("allowsRedVelvetHold", new TableInfo.Column("allowsRedVelvetHold", "INTEGER", true, 0));
                _columnsShows.put("event_link_href", new TableInfo.Column("event_link_href", "TEXT", false, 0));
                _columnsShows.put("event_link_type", new TableInfo.Column("event_link_type", "TEXT", false, 0));
                _columnsShows.put("event_link_name", new TableInfo.Column("event_link_name", "TEXT", false, 0));
                _columnsShows.put("event_link_title", new TableInfo.Column("event_link_title", "TEXT", false, 0));
                _columnsShows.put("event_link_humanName", new TableInfo.Column("event_link_humanName", "TEXT", false, 0));
                _columnsShows.put("event_link_backgroundColor", new TableInfo.Column("event_link_backgroundColor", "TEXT", false, 0));
                _columnsShows.put("inventories_link_href", new TableInfo.Column("inventories_link_href", "TEXT", false, 0));
                _columnsShows.put("inventories_link_type", new TableInfo.Column("inventories_link_type", "TEXT", false, 0));
                _columnsShows.put("inventories_link_name", new TableInfo.Column("inventories_link_name", "TEXT", false, 0));
                _columnsShows.put("inventories_link_title", new TableInfo.Column("inventories_link_title", "TEXT", false, 0));
                _columnsShows.put("inventories_link_humanName", new TableInfo.Column("inventories_link_humanName", "TEXT", false, 0));
                _columnsShows.put("inventories_link_backgroundColor", new TableInfo.Column("inventories_link_backgroundColor", "TEXT", false, 0));
                _columnsShows.put("self_link_href", new TableInfo.Column("self_link_href", "TEXT", false, 0));
                _columnsShows.put("self_link_type", new TableInfo.Column("self_link_type", "TEXT", false, 0));
                _columnsShows.put("self_link_name", new TableInfo.Column("self_link_name", "TEXT", false, 0));
                _columnsShows.put("self_link_title", new TableInfo.Column("self_link_title", "TEXT", false, 0));
                _columnsShows.put("self_link_humanName", new TableInfo.Column("self_link_humanName", "TEXT", false, 0));
                _columnsShows.put("self_link_backgroundColor", new TableInfo.Column("self_link_backgroundColor", "TEXT", false, 0));
                // No foreign keys are expected, so the eventId link to events is not checked by
                // the schema.
                final HashSet<TableInfo.ForeignKey> _foreignKeysShows = new HashSet<TableInfo.ForeignKey>(0);
                // Two expected indexes for shows: id and eventId.
                final HashSet<TableInfo.Index> _indicesShows = new HashSet<TableInfo.Index>(2);
                _indicesShows.add(new TableInfo.Index("index_shows_id", false, Arrays.asList("id")));
                _indicesShows.add(new TableInfo.Index("index_shows_eventId", false, Arrays.asList("eventId")));
                final TableInfo _infoShows = new TableInfo("shows", _columnsShows, _foreignKeysShows, _indicesShows);
                final TableInfo _existingShows = TableInfo.read(_db, "shows");
                // A mismatch in shows stops validation before venues and the later tables are
                // examined.
                if (! _infoShows.equals(_existingShows)) {
                    throw new IllegalStateException("Migration didn't properly handle shows(com.garlenex.model.rest.bean.Show).\n"
                            + " Expected:\n" + _infoShows + "\n"
                            + " Found:\n" + _existingShows);
                }
                // 30 expected columns for venues.
                final HashMap<String, TableInfo.Column> _columnsVenues = new HashMap<String, TableInfo.Column>(30);
                _columnsVenues.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsVenues.put("starsCount", new TableInfo.Column("starsCount", "INTEGER", true, 0));
                _columnsVenues.put("capacity", new TableInfo.Column("capacity", "INTEGER", true, 0));
                _columnsVenues.put("geocodeLatitude", new TableInfo.Column("geocodeLatitude", "TEXT", false, 0));
                _columnsVenues.put("geocodeLongitude", new TableInfo.Column("geocodeLongitude", "TEXT", false, 0));
                _columnsVenues.put("facebookUsername", new TableInfo.Column("facebookUsername", "TEXT", false, 0));
                _columnsVenues.put("twitterUsername", new TableInfo.Column("twitterUsername", "TEXT", false, 0));
                _columnsVenues.put("foursquareId", new TableInfo.Column("foursquareId", "TEXT", false, 0));
                _columnsVenues.put("handicapAvailability", new TableInfo.Column("handicapAvailability", "TEXT", false, 0));
                _columnsVenues.put("handicapInfo", new TableInfo.Column("handicapInfo", "TEXT", false, 0));
                _columnsVenues.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
                _columnsVenues.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsVenues.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
                _columnsVenues.put("website", new TableInfo.Column("website", "TEXT", false, 0));
                _columnsVenues.put("description", new TableInfo.Column("description", "TEXT", false, 0));
                _columnsVenues.put("dbSuggested", new TableInfo.Column("dbSuggested", "INTEGER", true, 0));
                _columnsVenues.put("address", new TableInfo.Column("address", "TEXT", false, 0));
                // upcomingListings is the only not-null text column in venues.
                _columnsVenues.put("upcomingListings", new TableInfo.Column("upcomingListings", "TEXT", true, 0));
                _columnsVenues.put("self_link_href", new TableInfo.Column("self_link_href", "TEXT", false, 0));
                _columnsVenues.put("self_link_type", new TableInfo.Column("self_link_type", "TEXT", false, 0));
                _columnsVenues.put("self_link_name", new TableInfo.Column("self_link_name", "TEXT", false, 0));
                _columnsVenues.put("self_link_title", new TableInfo.Column("self_link_title", "TEXT", false, 0));
                _columnsVenues.put("self_link_humanName", new TableInfo.Column("self_link_humanName", "TEXT", false, 0));
                _columnsVenues.put("self_link_backgroundColor", new TableInfo.Column("self_link_backgroundColor", "TEXT", false, 0));
                // tips_link_ is the second six-column link group on venues.
                _columnsVenues.put("tips_link_href", new TableInfo.Column("tips_link_href", "TEXT", false, 0));
                _columnsVenues.put("tips_link_type", new TableInfo.Column("tips_link_type", "TEXT", false, 0));
                _columnsVenues.put("tips_link_name", new TableInfo.Column("tips_link_name", "TEXT", false, 0));
                _columnsVenues.put("tips_link_title", new TableInfo.Column("tips_link_title", "TEXT", false, 0));
                _columnsVenues.put("tips_link_humanName", new TableInfo.Column("tips_link_humanName", "TEXT", false, 0));
                _columnsVenues.put("tips_link_backgroundColor", new TableInfo.Column("tips_link_backgroundColor", "TEXT", false, 0));
                // venues declares no foreign keys.
                final HashSet<TableInfo.ForeignKey> _foreignKeysVenues = new HashSet<TableInfo.ForeignKey>(0);
                // Three expected indexes: id, dbSuggested and self_link_href.
                final HashSet<TableInfo.Index> _indicesVenues = new HashSet<TableInfo.Index>(3);
                _indicesVenues.add(new TableInfo.Index("index_venues_id", false, Arrays.asList("id")));
                _indicesVenues.add(new TableInfo.Index("index_venues_dbSuggested", false, Arrays.asList("dbSuggested")));
                _indicesVenues.add(new TableInfo.Index("index_venues_self_link_href", false, Arrays.asList("self_link_href")));
                final TableInfo _infoVenues = new TableInfo("venues", _columnsVenues, _foreignKeysVenues, _indicesVenues);
                final TableInfo _existingVenues = TableInfo.read(_db, "venues");
                // Compares the expected venues description with the file.
                if (! _infoVenues.equals(_existingVenues)) {
                    throw new IllegalStateException("Migration didn't properly handle venues(com.garlenex.model.rest.bean.Venue).\n"
                            + " Expected:\n" + _infoVenues + "\n"
                            + " Found:\n" + _existingVenues);
                }
                // Eight expected columns for territories.
                final HashMap<String, TableInfo.Column> _columnsTerritories = new HashMap<String, TableInfo.Column>(8);
                _columnsTerritories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsTerritories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsTerritories.put("slug", new TableInfo.Column("slug", "TEXT", false, 0));
                _columnsTerritories.put("initials", new TableInfo.Column("initials", "TEXT", false, 0));
                _columnsTerritories.put("timezone", new TableInfo.Column("timezone", "TEXT", false, 0));
                _columnsTerritories.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
                _columnsTerritories.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
                // popular is INTEGER NOT NULL, while latitude and longitude above are nullable
                // TEXT.
                _columnsTerritories.put("popular", new TableInfo.Column("popular", "INTEGER", true, 0));
                // territories declares no foreign keys.
                final HashSet<TableInfo.ForeignKey> _foreignKeysTerritories = new HashSet<TableInfo.ForeignKey>(0);
                // territories has a single expected index.
                final HashSet<TableInfo.Index> _indicesTerritories = new HashSet<TableInfo.Index>(1);
                _indicesTerritories.add(new TableInfo.Index("index_territories_id", false, Arrays.asList("id")));
                final TableInfo _infoTerritories = new TableInfo("territories", _columnsTerritories, _foreignKeysTerritories, _indicesTerritories);
                final TableInfo _existingTerritories = TableInfo.read(_db, "territories");
                // Compares territories with the file.
                if (! _infoTerritories.equals(_existingTerritories)) {
                    throw new IllegalStateException("Migration didn't properly handle territories(com.garlenex.model.rest.bean.Territory).\n"
                            + " Expected:\n" + _infoTerritories + "\n"
                            + " Found:\n" + _existingTerritories);
                }
                // 63 expected columns for purchases, which includes seven link groups of six
                // columns each.
                final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(63);
                // Map insertion order does not matter to the comparison, so userId and quantity
                // can come before id here just as they do in the table.
                _columnsPurchases.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
                _columnsPurchases.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0));
                // id is third in the table but is still the only column at key position 1.
                _columnsPurchases.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPurchases.put("seatingGroupLeaderSlug", new TableInfo.Column("seatingGroupLeaderSlug", "TEXT", false, 0));
                _columnsPurchases.put("totalOurPrice", new TableInfo.Column("totalOurPrice", "TEXT", false, 0));
                _columnsPurchases.put("totalFees", new TableInfo.Column("totalFees", "TEXT", false, 0));
                _columnsPurchases.put("firstName", new TableInfo.Column("firstName", "TEXT", false, 0));
                _columnsPurchases.put("lastName", new TableInfo.Column("lastName", "TEXT", false, 0));
                _columnsPurchases.put("purchaseGroupSlug", new TableInfo.Column("purchaseGroupSlug", "TEXT", false, 0));
                _columnsPurchases.put("totalServiceFees", new TableInfo.Column("totalServiceFees", "TEXT", false, 0));
                _columnsPurchases.put("status", new TableInfo.Column("status", "TEXT", false, 0));
                _columnsPurchases.put("website", new TableInfo.Column("website", "TEXT", false, 0));
                // additionalInformation, claims and attendees are the not-null text columns of
                // purchases.
                _columnsPurchases.put("additionalInformation", new TableInfo.Column("additionalInformation", "TEXT", true, 0));
                _columnsPurchases.put("claims", new TableInfo.Column("claims", "TEXT", true, 0));
                _columnsPurchases.put("fulfillmentMethod", new TableInfo.Column("fulfillmentMethod", "TEXT", false, 0));
                _columnsPurchases.put("goTokensUsed", new TableInfo.Column("goTokensUsed", "INTEGER", true, 0));
                // The name is stored as plain order without backticks. Quoting is needed only in
                // SQL text, and the reader returns plain names.
                _columnsPurchases.put("order", new TableInfo.Column("order", "TEXT", false, 0));
                _columnsPurchases.put("event", new TableInfo.Column("event", "TEXT", false, 0));
                _columnsPurchases.put("show", new TableInfo.Column("show", "TEXT", false, 0));
                _columnsPurchases.put("user", new TableInfo.Column("user", "TEXT", false, 0));
                _columnsPurchases.put("attendees", new TableInfo.Column("attendees", "TEXT", true, 0));
                _columnsPurchases.put("self_link_href", new TableInfo.Column("self_link_href", "TEXT", false, 0));
                _columnsPurchases.put("self_link_type", new TableInfo.Column("self_link_type", "TEXT", false, 0));
                _columnsPurchases.put("self_link_name", new TableInfo.Column("self_link_name", "TEXT", false, 0));
                _columnsPurchases.put("self_link_title", new TableInfo.Column("self_link_title", "TEXT", false, 0));
                _columnsPurchases.put("self_link_humanName", new TableInfo.Column("self_link_humanName", "TEXT", false, 0));
                _columnsPurchases.put("self_link_backgroundColor", new TableInfo.Column("self_link_backgroundColor", "TEXT", false, 0));
                _columnsPurchases.put("receipts_link_href", new TableInfo.Column("receipts_link_href", "TEXT", false, 0));
                _columnsPurchases.put("receipts_link_type", new TableInfo.Column("receipts_link_type", "TEXT", false, 0));
                _columnsPurchases.put("receipts_link_name", new TableInfo.Column("receipts_link_name", "TEXT", false, 0));
                _columnsPurchases.put("receipts_link_title", new TableInfo.Column("receipts_link_title", "TEXT", false, 0));
                _columnsPurchases.put("receipts_link_humanName", new TableInfo.Column("receipts_link_humanName", "TEXT", false, 0));
                _columnsPurchases.put("receipts_link_backgroundColor", new TableInfo.Column("receipts_link_backgroundColor", "TEXT", false, 0));
                _columnsPurchases.put("attendance_link_href", new TableInfo.Column("attendance_link_href", "TEXT", false, 0));
                _columnsPurchases.put("attendance_link_type", new TableInfo.Column("attendance_link_type", "TEXT", false, 0));
                _columnsPurchases.put("attendance_link_name", new TableInfo.Column("attendance_link_name", "TEXT", false, 0));
                _columnsPurchases.put("attendance_link_title", new TableInfo.Column("attendance_link_title", "TEXT", false, 0));
                _columnsPurchases.put("attendance_link_humanName", new TableInfo.Column("attendance_link_humanName", "TEXT", false, 0));
                _columnsPurchases.put("attendance_link_backgroundColor", new TableInfo.Column("attendance_link_backgroundColor", "TEXT", false, 0));
                _columnsPurchases.put("preview_purchase_cancellation_link_href", new TableInfo.Column("preview_purchase_cancellation_link_href", "TEXT", false, 0));
                _columnsPurchases.put("preview_purchase_cancellation_link_type", new TableInfo.Column("preview_purchase_cancellation_link_type", "TEXT", false, 0));
                _columnsPurchases.put("preview_purchase_cancellation_link_name", new TableInfo.Column("preview_purchase_cancellation_link_name", "TEXT", false, 0));
                _columnsPurchases.put("preview_purchase_cancellation_link_title", new TableInfo.Column("preview_purchase_cancellation_link_title", "TEXT", false, 0));
                _columnsPurchases.put("preview_purchase_cancellation_link_humanName", new TableInfo.Column("preview_purchase_cancellation_link_humanName", "TEXT", false, 0));
                _columnsPurchases.put("preview_purchase_cancellation_link_backgroundColor", new TableInfo.Column("preview_purchase_cancellation_link_backgroundColor", "TEXT", false, 0));
                _columnsPurchases.put("download_tickets_link_href", new TableInfo.Column("download_tickets_link_href", "TEXT", false, 0));
                _columnsPurchases.put("download_tickets_link_type", new TableInfo.Column("download_tickets_link_type", "TEXT", false, 0));
                _columnsPurchases.put("download_tickets_link_name", new TableInfo.Column("download_tickets_link_name", "TEXT", false, 0));
                _columnsPurchases.put("download_tickets_link_title", new TableInfo.Column("download_tickets_link_title", "TEXT", false, 0));
                _columnsPurchases.put("download_tickets_link_humanName", new TableInfo.Column("download_tickets_link_humanName", "TEXT", false, 0));
                _columnsPurchases.put("download_tickets_link_backgroundColor", new TableInfo.Column("download_tickets_link_backgroundColor", "TEXT", false, 0));
                _columnsPurchases.put("purchase_group_link_href", new TableInfo.Column("purchase_group_link_href", "TEXT", false, 0));
                _columnsPurchases.put("purchase_group_link_type", new TableInfo.Column("purchase_group_link_type", "TEXT", false, 0));
                _columnsPurchases.put("purchase_group_link_name", new TableInfo.Column("purchase_group_link_name", "TEXT", false, 0));
                _columnsPurchases.put("purchase_group_link_title", new TableInfo.Column("purchase_group_link_title", "TEXT", false, 0));
                _columnsPurchases.put("purchase_group_link_humanName", new TableInfo.Column("purchase_group_link_humanName", "TEXT", false, 0));
                _columnsPurchases.put("purchase_group_link_backgroundColor", new TableInfo.Column("purchase_group_link_backgroundColor", "TEXT", false, 0));
                _columnsPurchases.put("add_a_ticket_link_href", new TableInfo.Column("add_a_ticket_link_href", "TEXT", false, 0));
                _columnsPurchases.put("add_a_ticket_link_type", new TableInfo.Column("add_a_ticket_link_type", "TEXT", false, 0));
                _columnsPurchases.put("add_a_ticket_link_name", new TableInfo.Column("add_a_ticket_link_name", "TEXT", false, 0));
                _columnsPurchases.put("add_a_ticket_link_title", new TableInfo.Column("add_a_ticket_link_title", "TEXT", false, 0));
                _columnsPurchases.put("add_a_ticket_link_humanName", new TableInfo.Column("add_a_ticket_link_humanName", "TEXT", false, 0));
                _columnsPurchases.put("add_a_ticket_link_backgroundColor", new TableInfo.Column("add_a_ticket_link_backgroundColor", "TEXT", false, 0));
                // purchases declares no foreign keys.
                final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
                // Two expected indexes for purchases: id and self_link_href.
                final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(2);
                _indicesPurchases.add(new TableInfo.Index("index_purchases_id", false, Arrays.asList("id")));
                _indicesPurchases.add(new TableInfo.Index("index_purchases_self_link_href", false, Arrays.asList("self_link_href")));
                final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
                final TableInfo _existingPurchases = TableInfo.read(_db, "purchases");
                // Compares purchases with the file.
                if (! _infoPurchases.equals(_existingPurchases)) {
                    throw new IllegalStateException("Migration didn't properly handle purchases(com.garlenex.model.rest.bean.Purchase).\n"
                            + " Expected:\n" + _infoPurchases + "\n"
                            + " Found:\n" + _existingPurchases);
                }
                // 27 expected columns for holds.
                final HashMap<String, TableInfo.Column> _columnsHolds = new HashMap<String, TableInfo.Column>(27);
                _columnsHolds.put("fulfillmentMethod", new TableInfo.Column("fulfillmentMethod", "TEXT", false, 0));
                _columnsHolds.put("expiresAt", new TableInfo.Column("expiresAt", "TEXT", false, 0));
                _columnsHolds.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0));
                _columnsHolds.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", false, 0));
                _columnsHolds.put("checkoutNote", new TableInfo.Column("checkoutNote", "TEXT", false, 0));
                _columnsHolds.put("kind", new TableInfo.Column("kind", "TEXT", false, 0));
                // expiryNoticeSent, showId, userId and quantity on the following lines are
                // not-null integers, matching their NOT NULL declarations.
                _columnsHolds.put("expiryNoticeSent", new TableInfo.Column("expiryNoticeSent", "INTEGER", true, 0));
                _columnsHolds.put("showId", new TableInfo.Column("showId", "INTEGER", true, 0));
                _columnsHolds.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
                _columnsHolds.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0));
                // id is the primary key at position 1 even though it is the eleventh column.
                _columnsHolds.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsHolds.put("event", new TableInfo.Column("event", "TEXT", false, 0));
                _columnsHolds.put("show", new TableInfo.Column("show", "TEXT", false, 0));
                _columnsHolds.put("inventory", new TableInfo.Column("inventory", "TEXT", false, 0));
                // claims is not null here, just as it is in purchases.
                _columnsHolds.put("claims", new TableInfo.Column("claims", "TEXT", true, 0));
                _columnsHolds.put("self_link_href", new TableInfo.Column("self_link_href", "TEXT", false, 0));
                _columnsHolds.put("self_link_type", new TableInfo.Column("self_link_type", "TEXT", false, 0));
                _columnsHolds.put("self_link_name", new TableInfo.Column("self_link_name", "TEXT", false, 0));
                _columnsHolds.put("self_link_title", new TableInfo.Column("self_link_title", "TEXT", false, 0));
                _columnsHolds.put("self_link_humanName", new TableInfo.Column("self_link_humanName", "TEXT", false, 0));
                _columnsHolds.put("self_link_backgroundColor", new TableInfo.Column("self_link_backgroundColor", "TEXT", false, 0));
                _columnsHolds.put("inventories_link_href", new TableInfo.Column("inventories_link_href", "TEXT", false, 0));
                _columnsHolds.put("inventories_link_type", new TableInfo.Column("inventories_link_type", "TEXT", false, 0));
                _columnsHolds.put("inventories_link_name", new TableInfo.Column("inventories_link_name", "TEXT", false, 0));
                _columnsHolds.put("inventories_link_title", new TableInfo.Column("inventories_link_title", "TEXT", false, 0));
                _columnsHolds.put("inventories_link_humanName", new TableInfo.Column("inventories_link_humanName", "TEXT", false, 0));
                _columnsHolds.put("inventories_link_backgroundColor", new TableInfo.Column("inventories_link_backgroundColor", "TEXT", false, 0));
                // holds declares no foreign keys, so showId and userId are not tied to other
                // tables by the schema.
                final HashSet<TableInfo.ForeignKey> _foreignKeysHolds = new HashSet<TableInfo.ForeignKey>(0);
                // Four expected indexes, the most of any table: id, showId, userId and kind.
                final HashSet<TableInfo.Index> _indicesHolds = new HashSet<TableInfo.Index>(4);
                _indicesHolds.add(new TableInfo.Index("index_holds_id", false, Arrays.asList("id")));
                _indicesHolds.add(new TableInfo.Index("index_holds_showId", false, Arrays.asList("showId")));
                _indicesHolds.add(new TableInfo.Index("index_holds_userId", false, Arrays.asList("userId")));
                _indicesHolds.add(new TableInfo.Index("index_holds_kind", false, Arrays.asList("kind")));
                final TableInfo _infoHolds = new TableInfo("holds", _columnsHolds, _foreignKeysHolds, _indicesHolds);
                final TableInfo _existingHolds = TableInfo.read(_db, "holds");
                // Compares holds with the file.
                if (! _infoHolds.equals(_existingHolds)) {
                    throw new IllegalStateException("Migration didn't properly handle holds(com.garlenex.model.rest.bean.Hold).\n"
                            + " Expected:\n" + _infoHolds + "\n"
                            + " Found:\n" + _existingHolds);
                }
                // 15 expected columns for stars.
                final HashMap<String, TableInfo.Column> _columnsStars = new HashMap<String, TableInfo.Column>(15);
                // id is the key. Unlike the other tables, no index on id is expected here.
                _columnsStars.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsStars.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
                _columnsStars.put("starrableType", new TableInfo.Column("starrableType", "TEXT", false, 0));
                _columnsStars.put("event", new TableInfo.Column("event", "TEXT", false, 0));
                _columnsStars.put("venue", new TableInfo.Column("venue", "TEXT", false, 0));
                _columnsStars.put("tellMeWhen", new TableInfo.Column("tellMeWhen", "TEXT", false, 0));
                _columnsStars.put("tip", new TableInfo.Column("tip", "TEXT", false, 0));
                _columnsStars.put("review", new TableInfo.Column("review", "TEXT", false, 0));
                _columnsStars.put("category", new TableInfo.Column("category", "TEXT", false, 0));
                // add_tell_me_when_link_ is the only link group on stars.
                _columnsStars.put("add_tell_me_when_link_href", new TableInfo.Column("add_tell_me_when_link_href", "TEXT", false, 0));
                _columnsStars.put("add_tell_me_when_link_type", new TableInfo.Column("add_tell_me_when_link_type", "TEXT", false, 0));
                _columnsStars.put("add_tell_me_when_link_name", new TableInfo.Column("add_tell_me_when_link_name", "TEXT", false, 0));
                _columnsStars.put("add_tell_me_when_link_title", new TableInfo.Column("add_tell_me_when_link_title", "TEXT", false, 0));
                _columnsStars.put("add_tell_me_when_link_humanName", new TableInfo.Column("add_tell_me_when_link_humanName", "TEXT", false, 0));
                _columnsStars.put("add_tell_me_when_link_backgroundColor", new TableInfo.Column("add_tell_me_when_link_backgroundColor", "TEXT", false, 0));
                // stars declares no foreign keys.
                final HashSet<TableInfo.ForeignKey> _foreignKeysStars = new HashSet<TableInfo.ForeignKey>(0);
                // Two expected indexes: userId and starrableType.
                final HashSet<TableInfo.Index> _indicesStars = new HashSet<TableInfo.Index>(2);
                _indicesStars.add(new TableInfo.Index("index_stars_userId", false, Arrays.asList("userId")));
                _indicesStars.add(new TableInfo.Index("index_stars_starrableType", false, Arrays.asList("starrableType")));
                final TableInfo _infoStars = new TableInfo("stars", _columnsStars, _foreignKeysStars, _indicesStars);
                final TableInfo _existingStars = TableInfo.read(_db, "stars");
                // stars is checked last. Passing this comparison means all eight tables matched.
                if (! _infoStars.equals(_existingStars)) {
                    throw new IllegalStateException("Migration didn't properly handle stars(com.garlenex.model.rest.bean.Star).\n"
                            + " Expected:\n" + _infoStars + "\n"
                            + " Found:\n" + _existingStars);
                }
            }
        }, "c394e96712bde5f75ab112d38f88272b");
        // The file name comes from the configuration. For the platform's open helper, a null name
        // gives an in-memory database. The callback attached here is how the delegate above gets
        // invoked.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory supplied through the configuration builds the helper. The file is only
        // opened, and the callback run, when the helper's database is first requested.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Lists the tables whose writes can be observed. A table missing from this list is not
     * tracked, so a new entity table must be added here as well as to the schema methods above.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The names must match the SQL table names exactly, and these eight are the same tables
        // created in createAllTables.
        return new InvalidationTracker(this, "categories","events","shows","venues","territories","purchases","holds","stars");
    }

    /**
     * Double-checked locking: a non-null volatile read returns without locking. Otherwise the
     * field is re-checked under this instance's monitor, so two racing first callers still create
     * only one CategoryDao_Impl. Example: thread A and thread B both see null. A enters the block
     * and assigns the DAO. B then enters, finds the field set and returns the same object.
     */
    @Override
    public CategoryDao getCategoryDao() {
        if (_categoryDao != null) {
            return _categoryDao;
        } else {
            // The lock is the database object itself, shared by all eight getters, so first-time
            // creation of different DAOs is serialized.
            synchronized(this) {
                // This second check inside the lock is what prevents a duplicate instance when
                // another thread assigned the field after the unlocked read.
                if(_categoryDao == null) {
                    _categoryDao = new CategoryDao_Impl(this);
                }
                return _categoryDao;
            }
        }
    }

    /**
     * Same lazy single-instance pattern, for events. The DAO is built with this database as its
     * only argument.
     */
    @Override
    public EventDao getEventDao() {
        if (_eventDao != null) {
            return _eventDao;
        } else {
            synchronized(this) {
                if(_eventDao == null) {
                    _eventDao = new EventDao_Impl(this);
                }
                return _eventDao;
            }
        }
    }

    /**
     * Lazily creates and caches the show DAO using the same double-checked pattern.
     */
    @Override
    public ShowDao getShowDao() {
        if (_showDao != null) {
            return _showDao;
        } else {
            synchronized(this) {
                if(_showDao == null) {
                    _showDao = new ShowDao_Impl(this);
                }
                return _showDao;
            }
        }
    }

    /**
     * Lazily creates and caches the venue DAO. Once it is set, later calls return it without
     * locking.
     */
    @Override
    public VenueDao getVenueDao() {
        if (_venueDao != null) {
            return _venueDao;
        } else {
            synchronized(this) {
                if(_venueDao == null) {
                    _venueDao = new VenueDao_Impl(this);
                }
                return _venueDao;
            }
        }
    }

    /**
     * Lazily creates and caches the territory DAO.
     */
    @Override
    public TerritoryDao getTerritoryDao() {
        if (_territoryDao != null) {
            return _territoryDao;
        } else {
            synchronized(this) {
                if(_territoryDao == null) {
                    _territoryDao = new TerritoryDao_Impl(this);
                }
                return _territoryDao;
            }
        }
    }

    /**
     * Lazily creates and caches the purchase DAO.
     */
    @Override
    public PurchaseDao getPurchaseDao() {
        if (_purchaseDao != null) {
            return _purchaseDao;
        } else {
            synchronized(this) {
                if(_purchaseDao == null) {
                    _purchaseDao = new PurchaseDao_Impl(this);
                }
                return _purchaseDao;
            }
        }
    }

    /**
     * Lazily creates and caches the hold DAO.
     */
    @Override
    public HoldDao getHoldDao() {
        if (_holdDao != null) {
            return _holdDao;
        } else {
            synchronized(this) {
                if(_holdDao == null) {
                    _holdDao = new HoldDao_Impl(this);
                }
                return _holdDao;
            }
        }
    }

    /**
     * Lazily creates and caches the star DAO. This is the last of the eight getters, all of which
     * share the instance monitor.
     */
    @Override
    public StarDao getStarDao() {
        if (_starDao != null) {
            return _starDao;
        } else {
            synchronized(this) {
                if(_starDao == null) {
                    _starDao = new StarDao_Impl(this);
                }
                return _starDao;
            }
        }
    }
}
