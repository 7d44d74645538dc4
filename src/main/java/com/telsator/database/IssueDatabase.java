/*
 * Stores magazine issues and their per-issue data in a local SQLite file through Android's
 * SQLiteOpenHelper. The constructor opens the writable database right away. That makes the helper
 * run onCreate or the onUpgrade chain before any other method, and it hands the same handle to the
 * PersistentStorage it was given. The issues table holds one row per issue keyed by issueId,
 * issue_custom_data holds name/value pairs per issue, and issue_download holds a counter per issue
 * that only the three download-count methods read or write. Each public read or write wraps its
 * statements in a transaction on the shared handle, and finalize closes that handle and detaches
 * it from the storage.
 */
package com.telsator.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsator.communication.rpc.jsonobjects.CustomAttributes;
import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.publisher.settings.DigiMagKioskSettings;
import com.telsator.repositories.PersistentStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static com.telsator.log.CustomObjectsReader.logDebug;

/**
 * The class keeps one writable handle for its whole life, so every method below assumes the
 * constructor has finished and the handle is still open.
 */
public final class IssueDatabase extends SQLiteOpenHelper {

    /**
     * Prefixing the file name with the product ID means a different product ID opens a different
     * file, so issue data is kept apart per product.
     */
    private static final String DATABASE_NAME = DigiMagKioskSettings.DigiMagKioskLibrary_ProductID + "_digimagkioskdata.sqlite3";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files. The schema
     * built by onCreate must equal what the upgrade chain produces at this version, because fresh
     * and upgraded files are both read by the same positional code in loadIssues.
     */
    private static final int DATABASE_VERSION = 14;
    /**
     * Every query uses this handle, and storage is given the same one, so both work on the same
     * connection and transactions.
     */
    private SQLiteDatabase database;
    /**
     * Set only from onCreate or onUpgrade, which run inside getWritableDatabase in the
     * constructor; it stays false when the file already existed at the current version.
     */
    private boolean created = false;
    /**
     * Receives the handle in the constructor and has it cleared again in finalize.
     */
    private PersistentStorage storage;

    public IssueDatabase(Context context, PersistentStorage storage) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.storage = storage;
        // getWritableDatabase runs onCreate or onUpgrade here when needed, so the schema is
        // current and created is settled before the handle is passed to storage and before the
        // constructor returns.
        this.database = getWritableDatabase();
        this.storage.setSQLiteDatabase(database);
    }

    /**
     * Runs only for a file that does not exist yet and builds the version 14 schema directly. The
     * column order of issues must match the order the upgrade chain reaches, because loadIssues
     * reads columns by position.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create tables
        db.execSQL("CREATE TABLE issue_custom_data (issueId VARCHAR, name VARCHAR, value BLOB, PRIMARY KEY (issueId, name));");
        // Columns 0 to 16 in this order are what loadIssues reads by index; thumb at index 6 is
        // created but neither written nor read by this class.
        db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, totalSize INTEGER, parentId VARCHAR, isParent INTEGER, type INTEGER, isProgressive INTEGER, purchaseState INTEGER, downloadState INTEGER, minAppVersion VARCHAR, childOrder INTEGER, PRIMARY KEY (issueId));");
        // One counter row per issue; getDownloadingIssueIds expands each count into repeated ids.
        db.execSQL("CREATE TABLE issue_download (issueId INTEGER, issueCount INTEGER, PRIMARY KEY (issueId))");
        // Same table the 13 to 14 upgrade adds; this class writes no rows to it.
        db.execSQL("CREATE TABLE issue_stores (issueId INTEGER, storeName VARCHAR, PRIMARY KEY (issueId));");
        created = true;
    }

    /**
     * Each step is guarded by an exact oldVersion match and then sets oldVersion to the next
     * number, so the steps run one after another from the stored version up to newVersion.
     * Example: a file at version 11 opened with version 14 runs 11 to 12, then 12 to 13, then 13
     * to 14 in one call, each step in its own transaction.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        logDebug("Database", "onUpgrade()#oldVersion = " + oldVersion + "; newVersion = " + newVersion);
        // Upgrade from v1 to v2
        if (oldVersion == 1 && newVersion >= 2) {
            logDebug("Database", "Upgrading database from version 1 to 2");
            // This step rebuilds both tables only to add primary keys. The copies use SELECT *, so
            // each backup column list must match its old table column for column.
            db.beginTransaction();
            try {
                // Backup tables
                db.execSQL("CREATE TEMPORARY TABLE issue_custom_data_backup (issueId VARCHAR, name VARCHAR, value BLOB);");
                // Rows go into a temporary table first because the real table has to be dropped
                // before it can be recreated with the key.
                db.execSQL("INSERT INTO issue_custom_data_backup SELECT * FROM issue_custom_data;");
                db.execSQL("DROP TABLE issue_custom_data");
                // The new key rejects duplicate (issueId, name) pairs, so the copy back succeeds
                // only when the old rows are already unique by that pair.
                db.execSQL("CREATE TABLE issue_custom_data (issueId VARCHAR, name VARCHAR, value BLOB, PRIMARY KEY (issueId, name));");
                db.execSQL("INSERT INTO issue_custom_data SELECT * FROM issue_custom_data_backup;");
                db.execSQL("DROP TABLE issue_custom_data_backup;");

                // The backup lists the thirteen version 1 columns in stored order, including
                // description, downloaded and dlPercentage, which later steps drop or replace.
                db.execSQL("CREATE TEMPORARY TABLE issues_backup (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, description BLOB, thumb VARCHAR, magazineUrl VARCHAR, downloaded INTEGER, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER);");
                db.execSQL("INSERT INTO issues_backup SELECT * FROM issues;");
                db.execSQL("DROP TABLE issues;");
                db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, description BLOB, thumb VARCHAR, magazineUrl VARCHAR, downloaded INTEGER, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));");
                db.execSQL("INSERT INTO issues SELECT * FROM issues_backup;");
                db.execSQL("DROP TABLE issues_backup;");

                // setTransactionSuccessful is the last step inside try, so an exception from any
                // statement above makes endTransaction roll the whole step back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Setting oldVersion lets the next guard match, which is what chains the steps within
            // one call.
            oldVersion = 2;
        }

        // Upgrade from v2 to v3
        if (oldVersion == 2 && newVersion >= 3) {
            logDebug("Database", "Upgrading database from version 2 to 3");
            db.beginTransaction();
            try {
                // Backup tables
                db.execSQL("ALTER TABLE issues RENAME TO issues_backup;");

                db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, downloaded INTEGER, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));");
                // Naming the columns drops description from the copy. This step and the later ones
                // use ALTER TABLE only to rename or add columns, so removing or retyping a column
                // is done by renaming, recreating, copying and dropping the table.
                db.execSQL("INSERT INTO issues SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, downloaded, dlPercentage, parentId, isParent FROM issues_backup;");
                db.execSQL("DROP TABLE issues_backup;");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 3;
        }

        // Upgrade from v3 to v4
        // Use issue states instead of the downloaded column
        if (oldVersion == 3 && newVersion >= 4) {
            logDebug("Database", "Upgrading database from version 3 to 4");
            db.beginTransaction();
            try {
                // Backup tables
                db.execSQL("ALTER TABLE issues RENAME TO issues_backup;");

                db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, issueState VARCHAR, dlPercentage INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));");
                // issueState is left out of the column list so it starts as NULL. The three
                // updates below fill it from the old downloaded code of the matching backup row,
                // and a row whose code is not 0, 1 or 2 keeps NULL.
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, dlPercentage, parentId, isParent) SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, dlPercentage, parentId, isParent FROM issues_backup;");

                // Downloaded(int): 0 - Downloading, 1 - Download complete, 2 - Install complete
                db.execSQL("UPDATE issues SET issueState='downloading' WHERE EXISTS (SELECT issues_backup.issueId FROM issues_backup WHERE downloaded=0 AND issues_backup.issueId=issues.issueId);");
                // Example: a backup row with issueId 5 and downloaded=1 makes only this
                // statement's EXISTS true for issue 5, giving it issueState 'installing'.
                db.execSQL("UPDATE issues SET issueState='installing' WHERE EXISTS (SELECT issues_backup.issueId FROM issues_backup WHERE downloaded=1 AND issues_backup.issueId=issues.issueId);");
                db.execSQL("UPDATE issues SET issueState='installed' WHERE EXISTS (SELECT issues_backup.issueId FROM issues_backup WHERE downloaded=2 AND issues_backup.issueId=issues.issueId);");
                // The backup can be dropped only after all three updates, since each one
                // correlates against it.
                db.execSQL("DROP TABLE issues_backup;");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 4;
        }

        // Upgrade from v4 to v5
        // Rename the dlPercentage to progress and change type to real value
        if (oldVersion == 4 && newVersion >= 5) {
            logDebug("Database", "Upgrading database from version 4 to 5");
            db.beginTransaction();
            try {
                // Backup tables
                db.execSQL("ALTER TABLE issues RENAME TO issues_backup;");

                db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, issueState VARCHAR, progress REAL, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));");
                // dlPercentage values are copied into progress, which has REAL affinity, so
                // existing integer percentages keep their numbers.
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, progress, parentId, isParent) SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, dlPercentage, parentId, isParent FROM issues_backup;");
                db.execSQL("DROP TABLE issues_backup;");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 5;
        }

        // Upgrade from v5 to v6
        // Add a new table that stores to be downloaded issues
        if (oldVersion == 5 && newVersion >= 6) {
            logDebug("Database", "Upgrading database from version 5 to 6");
            db.beginTransaction();
            try {
                // Only a new table is added here; issues is untouched, so no copy is needed.
                db.execSQL("CREATE TABLE issue_download (issueId INTEGER, issueCount INTEGER, PRIMARY KEY (issueId))");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 6;
        }

        // Upgrade from v6 to v7
        // Add totalSize
        if (oldVersion == 6 && newVersion >= 7) {
            logDebug("Database", "Upgrading database from version 6 to 7");
            db.beginTransaction();
            try {
                // Backup tables
                db.execSQL("ALTER TABLE issues RENAME TO issues_backup;");

                db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, issueState VARCHAR, totalSize INTEGER, parentId VARCHAR, isParent INTEGER, PRIMARY KEY (issueId));");
                // progress is dropped, and totalSize starts at the literal 0 for every existing
                // row until saveIssue writes a real size.
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, totalSize, parentId, isParent) SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, issueState, 0, parentId, isParent FROM issues_backup;");
                db.execSQL("DROP TABLE issues_backup;");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 7;
        }

        // Upgrade from v7 to v8
        // Add type
        if (oldVersion == 7 && newVersion >= 8) {
            logDebug("Database", "Upgrading database from version 7 to 8");
            db.beginTransaction();
            try {
                // ADD COLUMN appends type at the end and leaves it NULL in existing rows.
                db.execSQL("ALTER TABLE issues ADD COLUMN type INTEGER");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 8;
        }

        // Upgrade from v8 to v9
        // Add isReadable
        if (oldVersion == 8 && newVersion >= 9) {
            logDebug("Database", "Upgrading database from version 8 to 9");
            db.beginTransaction();
            try {
                // isReadable exists only from version 9 to 12; the 12 to 13 step rebuilds the
                // table without it.
                db.execSQL("ALTER TABLE issues ADD COLUMN isReadable INTEGER");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 9;
        }

        // Upgrade from v9 to v10
        // Add isProgressive
        if (oldVersion == 9 && newVersion >= 10) {
            logDebug("Database", "Upgrading database from version 9 to 10");
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE issues ADD COLUMN isProgressive INTEGER");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 10;
        }

        // Upgrade from v10 to v11
        // Add downloadStarted and installStarted
        if (oldVersion == 10 && newVersion >= 11) {
            logDebug("Database", "Upgrading database from version 10 to 11");
            db.beginTransaction();
            try {
                // These two columns are not listed in the version 12 table built in the next step,
                // so values stored in them are not carried past version 11.
                db.execSQL("ALTER TABLE issues ADD COLUMN downloadStarted INTEGER");
                db.execSQL("ALTER TABLE issues ADD COLUMN installStarted INTEGER");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 11;
        }

        // Upgrade from v11 to v12
        // Replace the issueState column by purchaseState and downloadState
        if (oldVersion == 11 && newVersion >= 12) {
            logDebug("Database", "Upgrading database from version 11 to 12");
            db.beginTransaction();
            try {
                // Backup tables
                db.execSQL("ALTER TABLE issues RENAME TO issues_backup;");

                // The new table replaces the text issueState with purchaseState and downloadState,
                // stored as integer enum ordinals.
                db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, totalSize INTEGER, parentId VARCHAR, isParent INTEGER, type INTEGER, isReadable INTEGER, isProgressive INTEGER, purchaseState INTEGER, downloadState INTEGER, PRIMARY KEY (issueId));");

                // Each of the five inserts copies the rows with one issueState text and writes a
                // fixed ordinal pair for them. Example: 'downloading' becomes PURCHASED with
                // DOWNLOAD_HALTED, and 'installing' becomes PURCHASED with INSTALL_HALTED. A row
                // whose issueState matches none of the five texts, NULL included, is not copied
                // into the new table.
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, purchaseState, downloadState) " +
                        "SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, " + Issue.PurchaseState.PURCHASED.ordinal() + ", " + Issue.DownloadState.NONE.ordinal() + " FROM issues_backup WHERE issues_backup.issueState = 'purchased'");
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, purchaseState, downloadState) " +
                        "SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, " + Issue.PurchaseState.PURCHASED.ordinal() + ", " + Issue.DownloadState.INSTALLED.ordinal() + " FROM issues_backup WHERE issues_backup.issueState = 'installed'");
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, purchaseState, downloadState) " +
                        "SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, " + Issue.PurchaseState.PURCHASED.ordinal() + ", " + Issue.DownloadState.DOWNLOAD_HALTED.ordinal() + " FROM issues_backup WHERE issues_backup.issueState = 'downloading'");
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, purchaseState, downloadState) " +
                        "SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, " + Issue.PurchaseState.PURCHASED.ordinal() + ", " + Issue.DownloadState.INSTALL_HALTED.ordinal() + " FROM issues_backup WHERE issues_backup.issueState = 'installing'");
                // notPurchased is the only text mapped to NOT_PURCHASED; the other four texts all
                // map to PURCHASED.
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, purchaseState, downloadState) " +
                        "SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isReadable, isProgressive, " + Issue.PurchaseState.NOT_PURCHASED.ordinal() + ", " + Issue.DownloadState.NONE.ordinal() + " FROM issues_backup WHERE issues_backup.issueState = 'notPurchased'");

                db.execSQL("DROP TABLE issues_backup;");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 12;
        }

        // Upgrade from v12 to v13
        // Remove isReadable
        if (oldVersion == 12 && newVersion >= 13) {
            logDebug("Database", "Upgrading database from version 12 to 13");
            db.beginTransaction();
            try {
                // Backup tables
                db.execSQL("ALTER TABLE issues RENAME TO issues_backup;");

                db.execSQL("CREATE TABLE issues (issueId INTEGER, secretKey VARCHAR, productId VARCHAR, name VARCHAR, purchaseDate INTEGER, publishDate INTEGER, thumb VARCHAR, magazineUrl VARCHAR, totalSize INTEGER, parentId VARCHAR, isParent INTEGER, type INTEGER, isProgressive INTEGER, purchaseState INTEGER, downloadState INTEGER, PRIMARY KEY (issueId));");
                // Same columns and order as version 12 minus isReadable, so the indexes 0 to 14 in
                // loadIssues line up.
                db.execSQL("INSERT INTO issues (issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isProgressive, purchaseState, downloadState) SELECT issueId, secretKey, productId, name, purchaseDate, publishDate, thumb, magazineUrl, totalSize, parentId, isParent, type, isProgressive, purchaseState, downloadState FROM issues_backup;");

                db.execSQL("DROP TABLE issues_backup;");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            oldVersion = 13;
        }

        // Upgrade from v13 to v14
        // Add issue_stores table which holds on the issueId and its associated store.
        // Add new columns which hold an issue's min app version and its child order.
        if (oldVersion == 13 && newVersion >= 14) {
            logDebug("Database", "Upgrading database from version 13 to 14");
            db.beginTransaction();
            try {
                // The new table matches the one onCreate makes, so fresh and upgraded files share
                // a schema.
                db.execSQL("CREATE TABLE issue_stores (issueId INTEGER, storeName VARCHAR, PRIMARY KEY (issueId));");

                // Appending these two last puts them at indexes 15 and 16, the positions
                // loadIssues reads; existing rows get NULL in both.
                db.execSQL("ALTER TABLE issues ADD COLUMN minAppVersion VARCHAR");
                db.execSQL("ALTER TABLE issues ADD COLUMN childOrder INTEGER");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Marks that the schema was built or changed during this open, for isCreated.
        created = true;
    }

    /**
     * Reads the current counter, writes the count plus one, and inserts a new row when the update
     * touched nothing. Example: a stored count of 2 becomes 3, and an issue with no row gets a new
     * row holding 1.
     */
    public void incrementDownloadCount(int issueId) {
        // getIssueDownloadCount returns 0 for a missing row, so in that case the incremented value
        // and the insert branch below both store 1.
        int downloadCount = getIssueDownloadCount(issueId);

        ContentValues values = new ContentValues();
        values.put("issueId", issueId);
        values.put("issueCount", (++downloadCount));

        String[] args = {Integer.toString(issueId)};

        database.beginTransaction();

        try {
            int ret = database.update("issue_download", values, "issueId=?", args);

            // update returns the number of rows changed, so 0 means the issue has no counter row
            // yet.
            if (ret == 0) {
                // No entry yet for this issue, create one in the database
                values = new ContentValues();

                values.put("issueId", issueId);
                values.put("issueCount", 1);

                database.insert("issue_download", null, values);
            } else if (ret == -1) {
                logDebug("Database", "Error putting issue download in database");
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Lowers each listed issue's counter by one inside one transaction, then deletes every row
     * whose count is zero or below, so an issue stays in getDownloadingIssueIds only while its
     * count is positive. Each iteration rereads the count, so an issue listed twice drops by two.
     * Example: counts {4: 1, 9: 3} with the list [4, 9, 9] leave issue 4 at 0, which is then
     * deleted, and issue 9 at 1.
     */
    public void decrementDownloadCounts(List<Issue> issues) {
        database.beginTransaction();

        try {
            for (Issue issue : issues) {
                // The read opens a transaction nested in this one on the same handle. An issue
                // with no row reads 0, and its update below then matches no row.
                int downloadCount = getIssueDownloadCount(issue.getId());

                downloadCount--;

                ContentValues values = new ContentValues();
                values.put("issueId", Integer.toString(issue.getId()));
                values.put("issueCount", downloadCount);

                String[] args = {Integer.toString(issue.getId())};

                database.update("issue_download", values, "issueId=?", args);
            }

            // Remove counts that reached zero
            String[] args = {"0"};

            // The sweep covers the whole table, not only the listed issues, so any row at or below
            // zero is cleared.
            database.delete("issue_download", "issueCount<=?", args);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns each issue id repeated as many times as its counter, in query order. Example: rows
     * (7, 2) and (3, 1) give [7, 7, 3]. A count of zero or less adds nothing, and an empty table
     * gives an empty list.
     */
    public ArrayList<Integer> getDownloadingIssueIds() {
        ArrayList<Integer> result = new ArrayList<Integer>();

        // selected columns
        String[] columns = {"issueId", "issueCount"};

        database.beginTransaction();

        Cursor cursor;

        try {
            cursor = database.query("issue_download", columns, null, null, null, null, null);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Positions come from getColumnIndex on the names in columns, so this loop
                    // does not depend on the table's column order.
                    int issueId = cursor.getInt(cursor.getColumnIndex(columns[0]));
                    int issueCount = cursor.getInt(cursor.getColumnIndex(columns[1]));

                    for (int i = 0; i < issueCount; i++) {
                        result.add(issueId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns the stored counter for one issue, or 0 when no row exists. Both counter-changing
     * methods use it, and when it is called inside their transaction, its own transaction nests in
     * theirs.
     */
    private int getIssueDownloadCount(int issueId) {
        int result = 0;

        // selected columns
        String[] columns = {"issueCount"};

        // selection arguments
        String[] args = {Integer.toString(issueId)};

        database.beginTransaction();

        try {
            Cursor cursor = database.query("issue_download", columns, "issueId=?", args, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getInt(cursor.getColumnIndex(columns[0]));
                }
                cursor.close();
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * Builds one Issue per row of issues, in query order, and fills its custom list from
     * issue_custom_data with a second query per issue, so n issues cost n + 1 queries. Returns an
     * empty list when the table is empty.
     */
    public Collection<Issue> loadIssues() {
        ArrayList<Issue> issues = new ArrayList<Issue>();

        database.beginTransaction();

        Cursor cursor;

        try {
            cursor = database.query("issues", null, null, null, null, null, null);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Issue issue = new Issue();
                    // Indexes are positional and follow the column order set by onCreate and the
                    // upgrade chain, skipping index 6 (thumb). Adding or reordering columns in
                    // issues means updating these indexes.
                    issue.setId(cursor.getInt(0));
                    // The secretKey column feeds setIat, the same field saveIssue writes back into
                    // secretKey.
                    issue.setIat(cursor.getString(1));
                    issue.setProductId(cursor.getString(2));
                    issue.setName(cursor.getString(3));
                    issue.setPurchaseDate(cursor.getInt(4));
                    issue.setPublishDate(cursor.getInt(5));
                    issue.setMagazineUrl(cursor.getString(7));
                    issue.setTotalSize(cursor.getInt(8));
                    issue.setParentId(cursor.getInt(9));
                    issue.setisParent((cursor.getInt(10) != 0));
                    issue.setType(cursor.getInt(11));
                    issue.setisProgressive((cursor.getInt(12) != 0));
                    // States are stored as ordinals and values()[n] maps them back. Reordering or
                    // removing enum constants changes what stored numbers mean, and a number
                    // outside the enum's range throws ArrayIndexOutOfBoundsException.
                    issue.setPurchaseState(Issue.PurchaseState.values()[cursor.getInt(13)]);
                    issue.setDownloadState(Issue.DownloadState.values()[cursor.getInt(14)]);
                    // These two columns hold NULL for rows that existed before the 13 to 14
                    // upgrade and have not been saved since.
                    issue.setMinApplicationVersion(cursor.getString(15));
                    issue.setChildOrder(cursor.getInt(16));

                    // Attributes come back in query order; index 1 is name and 2 is value,
                    // following the table's (issueId, name, value) layout.
                    Cursor innerCursor = database.query("issue_custom_data", null, "issueId=?", new String[]{Integer.toString(issue.getId())}, null, null, null);
                    if (innerCursor != null) {
                        if (innerCursor.moveToFirst()) {
                            do {
                                CustomAttributes attributes = new CustomAttributes();
                                attributes.setName(innerCursor.getString(1));
                                attributes.setValue(innerCursor.getString(2));

                                // The add relies on getCustom() returning a mutable collection on
                                // a freshly built Issue.
                                issue.getCustom().add(attributes);
                            } while (innerCursor.moveToNext());
                        }
                        innerCursor.close();
                    }

                    issues.add(issue);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return issues;
    }

    /**
     * Upserts one issue: it updates by issueId and inserts when no row matched, then does the same
     * for each custom attribute keyed by (issueId, name), all in one transaction. Custom rows not
     * present in issue.getCustom() are left in place, and thumb is not written.
     */
    public final void saveIssue(Issue issue) {
        ContentValues values = new ContentValues();

        values.put("issueId", issue.getId());
        values.put("productId", issue.getProductId());
        values.put("name", issue.getName());
        values.put("purchaseDate", issue.getPurchaseDate());
        values.put("publishDate", issue.getPublishDate());
        values.put("magazineUrl", issue.getMagazineUrl());
        values.put("totalSize", Long.valueOf(issue.getTotalSize()));
        values.put("secretKey", issue.getIat());
        values.put("parentId", issue.getParentId());
        values.put("isParent", (issue.isParent()) ? 1 : 0);
        values.put("type", issue.getType());
        values.put("isProgressive", (issue.isProgressive()) ? 1 : 0);
        // Stored as ordinals, which loadIssues turns back into constants by indexing values().
        values.put("purchaseState", issue.getPurchaseState().ordinal());
        values.put("downloadState", issue.getDownloadState().ordinal());
        values.put("minAppVersion", issue.getMinApplicationVersion());
        values.put("childOrder", issue.getChildOrder());

        String[] args = {Integer.toString(issue.getId())};

        database.beginTransaction();

        try {
            // update returns the number of matched rows; issueId is the primary key, so at most
            // one row matches and 0 means the issue is new.
            int ret = database.update("issues", values, "issueId=?", args);
            if (ret == 0) {
                // No rows were updated, so we insert the new
                // values as a complete new row
                if (database.insert("issues", null, values) == -1) {
                    logDebug("Database", "Error inserting issue: " + issue.getId());
                }
            } else if (ret == -1) {
                logDebug("Database", "Error updating issue: " + issue.getId());
            }

            // Attributes are written one by one, so if a name repeats within getCustom() the last
            // value wins.
            for (CustomAttributes attributes : issue.getCustom()) {
                values = new ContentValues();

                values.put("issueId", issue.getId());
                values.put("name", attributes.getName());
                values.put("value", attributes.getValue());

                args = new String[]{Integer.toString(issue.getId()), attributes.getName()};

                ret = database.update("issue_custom_data", values, "issueId=? AND name=?", args);

                if (ret == 0) {
                    // No rows were updated, so we insert the new
                    // values as a complete new row
                    if (database.insertWithOnConflict("issue_custom_data", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                        logDebug("Database", "Error inserting issue custom data: " + issue.getId());
                    }
                } else if (ret == -1) {
                    logDebug("Database", "Error updating issue custom data: " + issue.getId());
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The outer transaction makes each saveIssue transaction nest inside it. On Android, nested
     * work is committed only when this outer transaction ends successfully, so all issues are
     * stored together in one commit, and an exception from any one rolls back the whole batch.
     */
    public final void saveIssues(Collection<Issue> issues) {
        logDebug("Database", "saveIssuesToDatabase");

        database.beginTransaction();

        try {
            for (Issue issue : issues) {
                saveIssue(issue);
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the issue's custom attributes and then its issues row in one transaction. It returns
     * the number of issues rows removed: 1 when the issue was stored, 0 when it was not. The id is
     * joined into the where clause as an int, so no selection args are passed.
     */
    public int deleteIssue(Issue issue) {
        int result;

        database.beginTransaction();
        try {
            database.delete("issue_custom_data", "issueId=" + issue.getId(), null);
            result = database.delete("issues", "issueId=" + issue.getId(), null);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return result;
    }

    /**
     * True only when this instance created or upgraded the schema while opening; a file already at
     * version 14 leaves it false.
     */
    public boolean isCreated() {
        return created;
    }

    /**
     * Runs when the garbage collector reclaims the helper, at no defined time. It closes the
     * handle if it is still open and then detaches it from storage, and super.finalize runs even
     * if either step throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            if (database.isOpen()) {
                close();
            }

            storage.unsetSQLiteDatabase();
        } finally {
            super.finalize();
        }
    }
}
