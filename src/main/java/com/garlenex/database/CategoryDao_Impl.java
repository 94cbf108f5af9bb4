/*
 * Stores and reads Category rows in the categories table of a RoomDatabase. Each field maps to one
 * column, and the Category's HALLink self link is spread over six self_link_* columns. The
 * constructor builds three statement adapters that bind a Category into INSERT OR REPLACE, DELETE
 * by id and UPDATE OR ABORT statements. The write methods run those adapters inside one database
 * transaction, so a whole list is applied or none of it is. Each of the three query methods runs a
 * fixed SELECT, finds column positions by name and rebuilds one Category per cursor row. Booleans
 * are stored as 1 or 0, and each query closes its cursor and releases its pooled statement in a
 * finally block.
 */
package com.garlenex.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.garlenex.model.rest.bean.Category;
import com.garlenex.model.rest.hal.HALLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CategoryDao against the database passed to the constructor. It holds no state beyond
 * that database and the three adapters, which are created once and then used by every call.
 */
public class CategoryDao_Impl implements CategoryDao {
    /**
     * Database that every adapter and query in this class runs against. It also supplies the
     * begin, success and end transaction calls used by the write methods.
     */
    private final RoomDatabase database;
    /**
     * Binds all 21 columns of a Category for INSERT OR REPLACE; within this class only
     * insertCategories uses it.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Binds only the Category id into a DELETE that matches on id.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Binds 22 values for UPDATE OR ABORT: the 21 columns, then the id again for the WHERE clause.
     * updateCategories uses it.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * The SQL text and the bind order of all three adapters are fixed here. A column added to the
     * table must be added to each createQuery string and each bind method at the same placeholder
     * position.
     */
    public CategoryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Category>(database) {
            @Override
            public String createQuery() {
                // Placeholder k takes the k-th column in this list, and bind fills 1 to 21 in
                // exactly this order. With OR REPLACE, a row that breaks a uniqueness constraint
                // is removed and the new row written, so a clash overwrites the old row instead of
                // failing the insert.
                return "INSERT OR REPLACE INTO `categories`(`id`,`position`,`categoryType`,`shortName`,`featuredImageUrl`,`image2xUrl`,`imageUrl`,`shortDescription`,`starsCount`,`name`,`slug`,`headline`,`bgcolor`,`active`,`dbSuggested`,`self_link_href`,`self_link_type`,`self_link_name`,`self_link_title`,`self_link_humanName`,`self_link_backgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Category value) {
                // id, position and starsCount are passed to bindLong directly, with no null
                // branch.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.position);
                // Each String field is checked first: null goes in through bindNull, so the column
                // holds SQL NULL, and any other value goes through bindString.
                if (value.categoryType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.categoryType);
                }

                if (value.shortName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.shortName);
                }

                if (value.featuredImageUrl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.featuredImageUrl);
                }

                if (value.image2xUrl == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.image2xUrl);
                }

                if (value.imageUrl == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.imageUrl);
                }

                if (value.shortDescription == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.shortDescription);
                }

                stmt.bindLong(9, value.starsCount);
                if (value.name == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.name);
                }

                if (value.slug == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.slug);
                }

                if (value.headline == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.headline);
                }

                if (value.bgcolor == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.bgcolor);
                }

                // Booleans are stored as integers, true as 1 and false as 0.
                // getSuggestedCategories depends on this when it filters with dbSuggested = 1.
                stmt.bindLong(14, value.active?1:0);
                stmt.bindLong(15, value.dbSuggested?1:0);
                // The self link is spread over placeholders 16 to 21. href is read through
                // getHref, while the other five values are read as fields.
                HALLink _self_link = value.getSelf();
                if(_self_link!=null){
                    if (_self_link.getHref() == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, _self_link.getHref());
                    }

                    if (_self_link.type == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, _self_link.type);
                    }

                    if (_self_link.name == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, _self_link.name);
                    }

                    if (_self_link.title == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, _self_link.title);
                    }

                    if (_self_link.humanName == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _self_link.humanName);
                    }

                    if (_self_link.backgroundColor == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _self_link.backgroundColor);
                    }
                }else{
                    // A missing link writes NULL to all six link columns. The query methods turn a
                    // row whose six link columns are all NULL back into a null self link, so a
                    // link whose six values are all null also comes back as null, not as an empty
                    // HALLink.
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Category>(database) {
            @Override
            public String createQuery() {
                // The single placeholder is the Category's id, so no other field of the object
                // passed in affects which row is removed.
                return "DELETE FROM `categories` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Category value) {
                // id is the only value bound; the rest of the Category is ignored.
                stmt.bindLong(1, value.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Category>(database) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation aborts the statement and throws. The WHERE
                // placeholder is the 22nd, after the 21 SET values.
                return "UPDATE OR ABORT `categories` SET `id` = ?,`position` = ?,`categoryType` = ?,`shortName` = ?,`featuredImageUrl` = ?,`image2xUrl` = ?,`imageUrl` = ?,`shortDescription` = ?,`starsCount` = ?,`name` = ?,`slug` = ?,`headline` = ?,`bgcolor` = ?,`active` = ?,`dbSuggested` = ?,`self_link_href` = ?,`self_link_type` = ?,`self_link_name` = ?,`self_link_title` = ?,`self_link_humanName` = ?,`self_link_backgroundColor` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Category value) {
                // Placeholders 1 to 21 are bound exactly as in the insert adapter, so a change to
                // one bind method has to be repeated in the other.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.position);
                if (value.categoryType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.categoryType);
                }

                if (value.shortName == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.shortName);
                }

                if (value.featuredImageUrl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.featuredImageUrl);
                }

                if (value.image2xUrl == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.image2xUrl);
                }

                if (value.imageUrl == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.imageUrl);
                }

                if (value.shortDescription == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.shortDescription);
                }

                stmt.bindLong(9, value.starsCount);
                if (value.name == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.name);
                }

                if (value.slug == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.slug);
                }

                if (value.headline == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.headline);
                }

                if (value.bgcolor == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.bgcolor);
                }

                stmt.bindLong(14, value.active?1:0);
                stmt.bindLong(15, value.dbSuggested?1:0);
                // The same spreading of the self link into placeholders 16 to 21 as in the insert
                // adapter.
                HALLink _self_link = value.getSelf();
                if(_self_link!=null){
                    if (_self_link.getHref() == null) {
                        stmt.bindNull(16);
                    } else {
                        stmt.bindString(16, _self_link.getHref());
                    }

                    if (_self_link.type == null) {
                        stmt.bindNull(17);
                    } else {
                        stmt.bindString(17, _self_link.type);
                    }

                    if (_self_link.name == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, _self_link.name);
                    }

                    if (_self_link.title == null) {
                        stmt.bindNull(19);
                    } else {
                        stmt.bindString(19, _self_link.title);
                    }

                    if (_self_link.humanName == null) {
                        stmt.bindNull(20);
                    } else {
                        stmt.bindString(20, _self_link.humanName);
                    }

                    if (_self_link.backgroundColor == null) {
                        stmt.bindNull(21);
                    } else {
                        stmt.bindString(21, _self_link.backgroundColor);
                    }
                }else{
                    // With no link, all six link columns are set to NULL, the same as on insert.
                    stmt.bindNull(16);
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                    stmt.bindNull(19);
                    stmt.bindNull(20);
                    stmt.bindNull(21);
                }

                // The id is bound a second time for WHERE id = ?. Slot 1 sets id to that same
                // value, so the matched row keeps its id. A Category whose id matches no row
                // changes nothing.
                stmt.bindLong(22, value.id);
            }
        };
    }

    @Override
    public void insertCategories(List<Category> items) {
        // The whole list runs in one transaction. If inserting any item throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally rolls back the
        // items already written. Example: with three items where the third throws, none of the
        // three remain.
        this.database.beginTransaction();

        try {
            // Runs the insert statement once per item, in list order. An empty list writes
            // nothing, and the transaction ends with no change.
            this.insertAdapter.insert(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public int updateCategories(List<Category> items) {
        this.database.beginTransaction();

        int updatedCount;
        try {
            // If any update throws, this assignment is not completed. The finally rolls back the
            // earlier updates and the exception propagates, so no count is returned.
            updatedCount = this.updateAdapter.handleMultiple(items) + 0;
            this.database.setTransactionSuccessful();
        } finally {
            // Runs on every path; because success was marked only after all updates finished, a
            // failure leaves the table as it was.
            this.database.endTransaction();
        }

        return updatedCount;
    }

    /**
     * Reads every row, sorted by name ascending, into a new list. An empty table gives an empty
     * list, not null.
     */
    @Override
    public List<Category> getCategories() {
        String _sql = "SELECT * FROM categories ORDER BY name ASC";
        // Takes a query with zero bind arguments from RoomSQLiteQuery's shared pool. It must be
        // released after use, which the finally block does even when reading fails.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.database.query(_statement);

        List<Category> categories;
        try {
            // Column positions are looked up once by name before the loop, so the order of columns
            // in SELECT * does not matter. getColumnIndexOrThrow throws IllegalArgumentException
            // for a missing column, and the finally block still closes the cursor.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            int _cursorIndexOfCategoryType = _cursor.getColumnIndexOrThrow("categoryType");
            int _cursorIndexOfShortName = _cursor.getColumnIndexOrThrow("shortName");
            int _cursorIndexOfFeaturedImageUrl = _cursor.getColumnIndexOrThrow("featuredImageUrl");
            int _cursorIndexOfImage2xUrl = _cursor.getColumnIndexOrThrow("image2xUrl");
            int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
            int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
            int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfSlug = _cursor.getColumnIndexOrThrow("slug");
            int _cursorIndexOfHeadline = _cursor.getColumnIndexOrThrow("headline");
            int _cursorIndexOfBgcolor = _cursor.getColumnIndexOrThrow("bgcolor");
            int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            int _cursorIndexOfDbSuggested = _cursor.getColumnIndexOrThrow("dbSuggested");
            int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
            int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
            int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
            int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
            int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
            int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
            // Sized to the row count up front, so the list does not grow while being filled.
            List<Category> _result = new ArrayList<>(_cursor.getCount());

            // Advances one row per pass and stops when moveToNext returns false. With no rows the
            // loop exits on its first check.
            while(true) {
                if (!_cursor.moveToNext()) {
                    break;
                }

                HALLink _tmpSelf;
                // A self link is built when at least one of the six link columns is non-null.
                // Example: a row with only self_link_href set gives a HALLink with that href and
                // the other five values null. When all six are NULL, the Category's self link is
                // null.
                if (!_cursor.isNull(_cursorIndexOfSelfLinkHref) || !_cursor.isNull(_cursorIndexOfSelfLinkType) || !_cursor.isNull(_cursorIndexOfSelfLinkName) || !_cursor.isNull(_cursorIndexOfSelfLinkTitle) || !_cursor.isNull(_cursorIndexOfSelfLinkHumanName) || !_cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor)) {
                    HALLink _tmpSelfItem = new HALLink();
                    _tmpSelfItem.setHref(_cursor.getString(_cursorIndexOfSelfLinkHref));
                    _tmpSelfItem.type = (_cursor.getString(_cursorIndexOfSelfLinkType));
                    _tmpSelfItem.name = (_cursor.getString(_cursorIndexOfSelfLinkName));
                    _tmpSelfItem.title = (_cursor.getString(_cursorIndexOfSelfLinkTitle));
                    _tmpSelfItem.humanName = (_cursor.getString(_cursorIndexOfSelfLinkHumanName));
                    _tmpSelfItem.backgroundColor = (_cursor.getString(_cursorIndexOfSelfLinkBackgroundColor));
                    _tmpSelf = _tmpSelfItem;
                } else {
                    _tmpSelf = null;
                }
                Category _item = new Category();
                // getInt reads the integer columns. getString returns null for a NULL column, so
                // String fields written as null come back as null.
                _item.id = (_cursor.getInt(_cursorIndexOfId));
                _item.position = (_cursor.getInt(_cursorIndexOfPosition));
                _item.categoryType = (_cursor.getString(_cursorIndexOfCategoryType));
                _item.shortName = (_cursor.getString(_cursorIndexOfShortName));
                _item.featuredImageUrl = (_cursor.getString(_cursorIndexOfFeaturedImageUrl));
                _item.image2xUrl = (_cursor.getString(_cursorIndexOfImage2xUrl));
                _item.imageUrl = (_cursor.getString(_cursorIndexOfImageUrl));
                _item.shortDescription = (_cursor.getString(_cursorIndexOfShortDescription));
                _item.starsCount = (_cursor.getInt(_cursorIndexOfStarsCount));
                _item.name = (_cursor.getString(_cursorIndexOfName));
                _item.slug = (_cursor.getString(_cursorIndexOfSlug));
                _item.headline = (_cursor.getString(_cursorIndexOfHeadline));
                _item.bgcolor = (_cursor.getString(_cursorIndexOfBgcolor));
                // Any non-zero stored value reads as true, not just 1.
                _item.active = (_cursor.getInt(_cursorIndexOfActive)!=0)?true:false;
                _item.dbSuggested = (_cursor.getInt(_cursorIndexOfDbSuggested)!=0)?true:false;
                // The link is attached through setSelf, the counterpart of the getSelf call used
                // when binding.
                _item.setSelf(_tmpSelf);
                _result.add(_item);
            }

            categories = _result;
        } finally {
            // Both calls run whether or not mapping throws, so the cursor is closed and the pooled
            // query returned on every path.
            _cursor.close();
            _statement.release();
        }

        return categories;
    }

    @Override
    public List<Category> getSuggestedCategories() {
        // Rows written through this class hold only 0 or 1 in dbSuggested, so this selects the
        // Categories saved with dbSuggested true.
        String _sql = "SELECT * FROM categories WHERE dbSuggested = 1 ORDER BY name ASC";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Same pooled-query pattern as getCategories: no bind arguments, and the statement is
        // released in the finally block.
        Cursor _cursor = this.database.query(_statement);

        List<Category> categories;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            int _cursorIndexOfCategoryType = _cursor.getColumnIndexOrThrow("categoryType");
            int _cursorIndexOfShortName = _cursor.getColumnIndexOrThrow("shortName");
            int _cursorIndexOfFeaturedImageUrl = _cursor.getColumnIndexOrThrow("featuredImageUrl");
            int _cursorIndexOfImage2xUrl = _cursor.getColumnIndexOrThrow("image2xUrl");
            int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
            int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
            int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfSlug = _cursor.getColumnIndexOrThrow("slug");
            int _cursorIndexOfHeadline = _cursor.getColumnIndexOrThrow("headline");
            int _cursorIndexOfBgcolor = _cursor.getColumnIndexOrThrow("bgcolor");
            int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            int _cursorIndexOfDbSuggested = _cursor.getColumnIndexOrThrow("dbSuggested");
            int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
            int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
            int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
            int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
            int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
            int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
            List<Category> _result = new ArrayList<>(_cursor.getCount());

            while(true) {
                if (!_cursor.moveToNext()) {
                    break;
                }

                HALLink _tmpSelf;
                // As in getCategories, the link is null only when all six link columns are NULL.
                if (!_cursor.isNull(_cursorIndexOfSelfLinkHref) || !_cursor.isNull(_cursorIndexOfSelfLinkType) || !_cursor.isNull(_cursorIndexOfSelfLinkName) || !_cursor.isNull(_cursorIndexOfSelfLinkTitle) || !_cursor.isNull(_cursorIndexOfSelfLinkHumanName) || !_cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor)) {
                    HALLink _tmpSelfItem = new HALLink();
                    _tmpSelfItem.setHref(_cursor.getString(_cursorIndexOfSelfLinkHref));
                    _tmpSelfItem.type = (_cursor.getString(_cursorIndexOfSelfLinkType));
                    _tmpSelfItem.name = (_cursor.getString(_cursorIndexOfSelfLinkName));
                    _tmpSelfItem.title = (_cursor.getString(_cursorIndexOfSelfLinkTitle));
                    _tmpSelfItem.humanName = (_cursor.getString(_cursorIndexOfSelfLinkHumanName));
                    _tmpSelfItem.backgroundColor = (_cursor.getString(_cursorIndexOfSelfLinkBackgroundColor));
                    _tmpSelf = _tmpSelfItem;
                } else {
                    _tmpSelf = null;
                }
                Category _item = new Category();
                _item.id = (_cursor.getInt(_cursorIndexOfId));
                _item.position = (_cursor.getInt(_cursorIndexOfPosition));
                _item.categoryType = (_cursor.getString(_cursorIndexOfCategoryType));
                _item.shortName = (_cursor.getString(_cursorIndexOfShortName));
                _item.featuredImageUrl = (_cursor.getString(_cursorIndexOfFeaturedImageUrl));
                _item.image2xUrl = (_cursor.getString(_cursorIndexOfImage2xUrl));
                _item.imageUrl = (_cursor.getString(_cursorIndexOfImageUrl));
                _item.shortDescription = (_cursor.getString(_cursorIndexOfShortDescription));
                _item.starsCount = (_cursor.getInt(_cursorIndexOfStarsCount));
                _item.name = (_cursor.getString(_cursorIndexOfName));
                _item.slug = (_cursor.getString(_cursorIndexOfSlug));
                _item.headline = (_cursor.getString(_cursorIndexOfHeadline));
                _item.bgcolor = (_cursor.getString(_cursorIndexOfBgcolor));
                _item.active = (_cursor.getInt(_cursorIndexOfActive)!=0)?true:false;
                // For rows returned by this query the flag reads true, since the WHERE clause
                // keeps only rows holding 1.
                _item.dbSuggested = (_cursor.getInt(_cursorIndexOfDbSuggested)!=0)?true:false;
                _item.setSelf(_tmpSelf);
                _result.add(_item);
            }

            categories = _result;
        } finally {
            // Closed and released on every path, matching getCategories.
            _cursor.close();
            _statement.release();
        }

        return categories;
    }

    @Override
    public List<Category> getCategoriesWithPresetIds() {
        // There is no ORDER BY, so the order of the returned rows is not fixed by the query,
        // unlike the other two queries. A caller that needs a particular order must sort the list
        // itself.
        String _sql = "SELECT * FROM categories WHERE id = 43 OR id = 24 OR id = " + "25 OR id = 23";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The ids are written into the SQL text, so the pooled statement takes zero bind
        // arguments.
        Cursor _cursor = database.query(_statement);

        List<Category> categories;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPosition = _cursor.getColumnIndexOrThrow("position");
            int _cursorIndexOfCategoryType = _cursor.getColumnIndexOrThrow("categoryType");
            int _cursorIndexOfShortName = _cursor.getColumnIndexOrThrow("shortName");
            int _cursorIndexOfFeaturedImageUrl = _cursor.getColumnIndexOrThrow("featuredImageUrl");
            int _cursorIndexOfImage2xUrl = _cursor.getColumnIndexOrThrow("image2xUrl");
            int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
            int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
            int _cursorIndexOfStarsCount = _cursor.getColumnIndexOrThrow("starsCount");
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            int _cursorIndexOfSlug = _cursor.getColumnIndexOrThrow("slug");
            int _cursorIndexOfHeadline = _cursor.getColumnIndexOrThrow("headline");
            int _cursorIndexOfBgcolor = _cursor.getColumnIndexOrThrow("bgcolor");
            int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
            int _cursorIndexOfDbSuggested = _cursor.getColumnIndexOrThrow("dbSuggested");
            int _cursorIndexOfSelfLinkHref = _cursor.getColumnIndexOrThrow("self_link_href");
            int _cursorIndexOfSelfLinkType = _cursor.getColumnIndexOrThrow("self_link_type");
            int _cursorIndexOfSelfLinkName = _cursor.getColumnIndexOrThrow("self_link_name");
            int _cursorIndexOfSelfLinkTitle = _cursor.getColumnIndexOrThrow("self_link_title");
            int _cursorIndexOfSelfLinkHumanName = _cursor.getColumnIndexOrThrow("self_link_humanName");
            int _cursorIndexOfSelfLinkBackgroundColor = _cursor.getColumnIndexOrThrow("self_link_backgroundColor");
            List<Category> _result = new ArrayList<>(_cursor.getCount());

            while(true) {
                if (!_cursor.moveToNext()) {
                    break;
                }

                HALLink _tmpSelf;
                // The link is rebuilt only when at least one of the six link columns is non-null,
                // the same rule as in the other two queries.
                if (!_cursor.isNull(_cursorIndexOfSelfLinkHref) || !_cursor.isNull(_cursorIndexOfSelfLinkType) || !_cursor.isNull(_cursorIndexOfSelfLinkName) || !_cursor.isNull(_cursorIndexOfSelfLinkTitle) || !_cursor.isNull(_cursorIndexOfSelfLinkHumanName) || !_cursor.isNull(_cursorIndexOfSelfLinkBackgroundColor)) {
                    HALLink _tmpSelfItem = new HALLink();
                    _tmpSelfItem.setHref(_cursor.getString(_cursorIndexOfSelfLinkHref));
                    _tmpSelfItem.type = (_cursor.getString(_cursorIndexOfSelfLinkType));
                    _tmpSelfItem.name = (_cursor.getString(_cursorIndexOfSelfLinkName));
                    _tmpSelfItem.title = (_cursor.getString(_cursorIndexOfSelfLinkTitle));
                    _tmpSelfItem.humanName = (_cursor.getString(_cursorIndexOfSelfLinkHumanName));
                    _tmpSelfItem.backgroundColor = (_cursor.getString(_cursorIndexOfSelfLinkBackgroundColor));
                    _tmpSelf = _tmpSelfItem;
                } else {
                    _tmpSelf = null;
                }
                Category _item = new Category();
                _item.id = (_cursor.getInt(_cursorIndexOfId));
                _item.position = (_cursor.getInt(_cursorIndexOfPosition));
                _item.categoryType = (_cursor.getString(_cursorIndexOfCategoryType));
                _item.shortName = (_cursor.getString(_cursorIndexOfShortName));
                _item.featuredImageUrl = (_cursor.getString(_cursorIndexOfFeaturedImageUrl));
                _item.image2xUrl = (_cursor.getString(_cursorIndexOfImage2xUrl));
                _item.imageUrl = (_cursor.getString(_cursorIndexOfImageUrl));
                _item.shortDescription = (_cursor.getString(_cursorIndexOfShortDescription));
                _item.starsCount = (_cursor.getInt(_cursorIndexOfStarsCount));
                _item.name = (_cursor.getString(_cursorIndexOfName));
                _item.slug = (_cursor.getString(_cursorIndexOfSlug));
                _item.headline = (_cursor.getString(_cursorIndexOfHeadline));
                _item.bgcolor = (_cursor.getString(_cursorIndexOfBgcolor));
                _item.active = (_cursor.getInt(_cursorIndexOfActive)!=0)?true:false;
                // Non-zero reads as true, as in the other queries. This query does not filter on
                // the flag, so both values can appear.
                _item.dbSuggested = (_cursor.getInt(_cursorIndexOfDbSuggested)!=0)?true:false;
                _item.setSelf(_tmpSelf);
                _result.add(_item);
            }

            categories = _result;
        } finally {
            // Cursor closed and pooled statement released even if reading a row throws.
            _cursor.close();
            _statement.release();
        }

        return categories;
    }
}
