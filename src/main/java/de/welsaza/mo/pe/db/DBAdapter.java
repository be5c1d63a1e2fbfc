/*
 * Stores location fixes, a short window of recent fixes used for alarm checks, processed fixes
 * with movement data, user actions, alarm keys, an error log and received notifications, all in
 * one Android SQLite database. A caller builds the adapter with a Context and calls open(), which
 * runs the nested helper to create or upgrade the schema and keeps one writable handle in mDb. The
 * caller then uses the insert, query, update and delete methods and finally calls close(). Each
 * database method catches its own exceptions, records them through addError under a numeric code,
 * and returns a default value such as 0, false, an empty list, "0" coordinates or a null Cursor.
 * Some inserts also trim their table: notifications are cut to 300 before each insert, and the
 * alarm-location window is cut to ten after each insert.
 */
package de.welsaza.mo.pe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import de.welsaza.mo.pe.customClasses.LocationTemplate;
import de.welsaza.mo.pe.customClasses.NotificationClass;
import de.welsaza.mo.pe.customEnums.AlarmTypes;

import java.util.ArrayList;

/**
 * State is the Context plus the helper and database pair that open() creates. If open() has not
 * set mDb, each method fails inside its own try block and returns its default.
 */
public class DBAdapter {

    /**
     * Log tag used by every Log.i call in this class.
     */
    private static final String TAG = "deb";

    /**
     * Name of the autoincrement primary key in every table created below.
     */
    public static final String KEY_ROWID = "_id";

    // For locations Table
    public static final String KEY_PROVIDER = "provider";

    /**
     * These location column names are shared by the locations, tbl_Top_locations and
     * tbl_Processed_locations schemas.
     */
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_ACCURACY = "accuracy";
    public static final String KEY_TIME = "time";

    // For Actions Table

    public static final String KEY_ActionName = "name";
    /**
     * Holds the same literal "time" as KEY_TIME, but names a text column of the actions table
     * instead of the integer time of the location tables.
     */
    public static final String KEY_ActionTime = "time";
    public static final String KEY_ActionStatus = "status";
    public static final String KEY_ActionPhoneNo = "phoneno";

    // For tbl_Errlogs Table

    public static final String KEY_ErrorMessage = "Message";
    public static final String KEY_ErrorCode = "ErrorCode";

    // For tbl_Processed_locations Table

    public static final String KEY_MovingAction = "Action";
    public static final String KEY_Distance = "Distance";
    public static final String KEY_Speed = "Speed";
    public static final String KEY_TimeDiff = "TimeDiff";

    /**
     * Works as a 0/1 flag in tbl_alarms: fetchAllAlarms returns only rows with 0, and
     * UpdateAlarmsStatus sets matched rows to 1.
     */
    public static final String KEY_Alarm_AlreadySend = "AlreadySend";

    /**
     * From here down to KEY_Address these names are columns of tbl_notifications, and all of them
     * are created as NOT NULL text.
     */
    public static final String KEY_AlarmTypeID = "AlarmTypeID";
    public static final String KEY_StartDate = "StartDate";
    public static final String KEY_EndDate = "EndDate";
    public static final String KEY_ZoneID = "ZoneID";
    public static final String KEY_Variable = "Variable";

    public static final String KEY_AlarmName = "AlarmName";
    public static final String KEY_AlarmTime = "AlarmTime";
    public static final String KEY_AlarmID = "AlarmID";

    public static final String KEY_DeviceID = "DeviceID";

    public static final String KEY_AboutDeviceID = "AboutDeviceID";
    public static final String KEY_AboutDeviceName = "AboutDeviceName";

    public static final String KEY_Notif_Title = "Notif_Title";
    public static final String KEY_Notif_Content = "Notif_Content";

    /**
     * Each notification query reads this column back into NotificationClass.OccurredVariable at
     * cursor index 15.
     */
    public static final String KEY_OccurredVariable = "OccurredVariable";

    public static final String KEY_Path = "Path";
    public static final String KEY_PathName = "PathName";
    public static final String KEY_Radius = "Radius";
    public static final String KEY_Address = "Address";
    /**
     * The capitalised Latitude and Longitude name text columns of tbl_notifications. The
     * lower-case KEY_LATITUDE and KEY_LONGITUDE name real columns of the location tables.
     */
    public static final String KEY_Latitude = "Latitude";
    public static final String KEY_Longitude = "Longitude";

    /**
     * Read flag of a notification: 0 means unread and is counted by GetNewNotificationsCount, 1
     * means read. The schema default and addNotification both start it at 0.
     */
    public static final String KEY_WATCHED = "Watched";

    /**
     * The column is declared as "Provider" while inserts use KEY_PROVIDER ("provider"); SQLite
     * matches column names without regard to case, so the values land in this column. The accuracy
     * column has INTEGER affinity, so a float such as 12.0 is stored as 12 while 12.5 stays real.
     */
    private static final String DATABASE_CREATE_Table_Location =
            "create table locations (_id integer primary key autoincrement, "
                    + "Provider text not null, " + KEY_LATITUDE
                    + " real not null, " + KEY_LONGITUDE + " real not null, " + KEY_ACCURACY
                    + " integer not null, " + KEY_TIME + " integer not null);";

    /**
     * Table names used by onUpgrade and by every query. The CREATE strings spell the same names
     * out literally, so a rename has to change both places.
     */
    private static final String DATABASE_TABLE_LOCATIONS = "locations";
    private static final String DATABASE_TABLE_ACTIONS = "actions";
    private static final String DATABASE_TABLE_ALARMS = "tbl_alarms";
    private static final String DATABASE_TABLE_ERRLOGS = "tbl_Errlogs";
    private static final String DATABASE_TABLE_TOP_LOCATIONS = "tbl_Top_locations";
    private static final String DATABASE_TABLE_PROCESSED_LOCATIONS = "tbl_Processed_locations";
    private static final String DATABASE_TABLE_NOTIFICATIONS = "tbl_notifications";

    /**
     * When the stored database has a lower version, SQLiteOpenHelper runs onUpgrade, and onUpgrade
     * drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * File name of the database inside the app's database directory.
     */
    private static final String DATABASE_NAME = "data";
    private final Context mCtx;

    /**
     * Every actions column, time included, is NOT NULL text, so addAction needs four non-null
     * strings.
     */
    private static final String DATABASE_CREATE_Table_actions =
            "create table actions (_id integer primary key autoincrement, "
                    + KEY_ActionName + " text not null,"
                    + KEY_ActionTime + " text not null, "
                    + KEY_ActionStatus + " text not null, "
                    + KEY_ActionPhoneNo + " text not null);";

    /**
     * Has the same columns as the locations table, which lets addLocation insert one ContentValues
     * object into both tables.
     */
    private static final String DATABASE_CREATE_Table_Top_Ten_Locations =
            "create table tbl_Top_locations (_id integer primary key autoincrement, "
                    + "Provider text not null, " + KEY_LATITUDE
                    + " real not null, " + KEY_LONGITUDE + " real not null, " + KEY_ACCURACY
                    + " integer not null, " + KEY_TIME + " integer not null);";

    /**
     * Adds four NOT NULL movement columns to the location layout. addProcessedLocation fills all
     * four.
     */
    private static final String DATABASE_CREATE_Table_Processed_Locations =
            "create table tbl_Processed_locations (_id integer primary key autoincrement, "
                    + "Provider text not null, " + KEY_LATITUDE
                    + " real not null, " + KEY_LONGITUDE + " real not null, " + KEY_ACCURACY
                    + " integer not null, " + KEY_TIME + " integer not null,"

                    + KEY_Distance + " real not null,"
                    + KEY_Speed + " real not null,"
                    + KEY_TimeDiff + " real not null,"
                    + KEY_MovingAction + " integer not null);";

    /**
     * The name column is written as a literal "name" here and in addAlarm, CheckAlarmExists and
     * deleteAlarmsList, not through a constant.
     */
    private static final String DATABASE_CREATE_Table_tbl_alarms =
            " create table tbl_alarms (_id integer primary key autoincrement, "
                    + "name text not null,"
                    + KEY_Alarm_AlreadySend + " integer not null);";

    /**
     * addError keeps at most one row per ErrorCode, and messages are cut to 100 characters before
     * insert.
     */
    private static final String DATABASE_CREATE_Table_tbl_Errlogs =
            " create table tbl_Errlogs (_id integer primary key autoincrement, "
                    + KEY_ErrorMessage + " text not null,"
                    + KEY_ErrorCode + " integer not null);";

    /**
     * Every column except Watched is NOT NULL, so a NotificationClass with any null field makes
     * SQLiteDatabase.insert fail, and addNotification then returns -1.
     */
    private static final String DATABASE_CREATE_Table_tbl_notifications =
            " create table tbl_notifications (_id integer primary key autoincrement, "
                    + KEY_AlarmTypeID + " text not null, "
                    + KEY_StartDate + " text not null, "
                    + KEY_EndDate + " text not null, "
                    + KEY_ZoneID + " text not null,"
                    + KEY_Variable + " text not null, "
                    + KEY_AlarmName + " text not null, "
                    + KEY_AlarmTime + " text not null, "
                    + KEY_AlarmID + " text not null,"
                    + KEY_Notif_Title + " text not null, "
                    + KEY_Notif_Content + " text not null, "
                    + KEY_AboutDeviceID + " text not null,"
                    + KEY_AboutDeviceName + " text not null, "
                    + KEY_Latitude + " text not null, "
                    + KEY_Longitude + " text not null, "
                    + KEY_OccurredVariable + " text not null, "
                    + KEY_DeviceID + " text not null, "
                    + KEY_PathName + " text not null, "
                    + KEY_Path + " text not null, "
                    + KEY_Radius + " text not null, "
                    + KEY_Address + " text not null,"
                    + KEY_WATCHED + " INTEGER DEFAULT 0 );";

    /**
     * Cap passed to KeepTopNotificationsOnly before each insert. The table therefore holds at most
     * 301 rows right after an insert: 300 kept plus the new one.
     */
    final int MaxNotificationsNoToKeepInDB = 300;

    /**
     * Only stores the Context; no database work happens until open().
     */
    public DBAdapter(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Set by open(). close() closes mDbHelper, which also closes the handle held in mDb.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * SQLiteOpenHelper subclass: onCreate runs when the database file does not exist yet, and
     * onUpgrade runs when the stored version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The seven CREATE statements run in order inside one try. An exception stops the
            // statements after it, and its message is only logged, not rethrown.
            try {
                db.execSQL(DATABASE_CREATE_Table_Location);
                db.execSQL(DATABASE_CREATE_Table_actions);
                db.execSQL(DATABASE_CREATE_Table_tbl_alarms);
                db.execSQL(DATABASE_CREATE_Table_tbl_Errlogs);
                db.execSQL(DATABASE_CREATE_Table_Top_Ten_Locations);
                db.execSQL(DATABASE_CREATE_Table_Processed_Locations);
                db.execSQL(DATABASE_CREATE_Table_tbl_notifications);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage());
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all seven tables and rebuilds them, so every stored row is lost on an upgrade.
            Log.i(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The drops have to come before onCreate, because the CREATE statements have no IF NOT
            // EXISTS and would fail on tables that still exist.
            db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_LOCATIONS);
            db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_ACTIONS);
            db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_ALARMS);
            db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_ERRLOGS);
            db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_TOP_LOCATIONS);
            db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_PROCESSED_LOCATIONS);
            db.execSQL("DROP TABLE IF EXISTS  " + DATABASE_TABLE_NOTIFICATIONS);
            onCreate(db);
        }
    }

    /**
     * Returns this so a caller can chain it, for example new DBAdapter(ctx).open(). If
     * getWritableDatabase throws, mDb keeps its previous value and the failure is recorded under
     * code 1041.
     */
    public DBAdapter open() throws SQLException {
        try {
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            addError(e.getMessage(), 1041);
        }
        return this;
    }

    /**
     * After this call mDb refers to a closed database, so it must not be used until open() runs
     * again. Calling close() before open() throws on the null helper, and the catch records code
     * 1042.
     */
    public void close() {
        try {
            mDbHelper.close();
        } catch (Exception e) {
            addError(e.getMessage(), 1042);
        }

    }

    /**
     * Trims the table before inserting. The new row is then not a candidate for deletion in this
     * call, even when its AlarmTime sorts below the 300 rows kept. Returns the new row id, -1 when
     * SQLiteDatabase.insert reports a failure, and 0 when an exception is caught.
     */
    public long addNotification(NotificationClass notification) {
        long rowId = 0;

        try {
            KeepTopNotificationsOnly(MaxNotificationsNoToKeepInDB);

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_AboutDeviceID, notification.AboutDeviceID);
            contentValues.put(KEY_AboutDeviceName, notification.AboutDeviceName);
            contentValues.put(KEY_AlarmID, notification.AlarmID);
            contentValues.put(KEY_AlarmName, notification.AlarmName);
            contentValues.put(KEY_AlarmTime, notification.AlarmTime);
            contentValues.put(KEY_AlarmTypeID, notification.AlarmTypeID);
            contentValues.put(KEY_DeviceID, notification.DeviceID);
            contentValues.put(KEY_StartDate, notification.StartDate);
            contentValues.put(KEY_EndDate, notification.EndDate);
            contentValues.put(KEY_Latitude, notification.Latitude);
            contentValues.put(KEY_Longitude, notification.Longitude);
            contentValues.put(KEY_ZoneID, notification.ZoneID);
            contentValues.put(KEY_Notif_Title, notification.Notif_Title);
            contentValues.put(KEY_Notif_Content, notification.Notif_Content);
            contentValues.put(KEY_Variable, notification.Variable);
            contentValues.put(KEY_OccurredVariable, notification.OccurredVariable);
            contentValues.put(KEY_PathName, notification.PathName);
            contentValues.put(KEY_Path, notification.Path);
            contentValues.put(KEY_Radius, notification.Radius);
            contentValues.put(KEY_Address, notification.Address);

            // A new notification starts unread so that GetNewNotificationsCount counts it.
            contentValues.put(KEY_WATCHED, 0);

            rowId = mDb.insert(DATABASE_TABLE_NOTIFICATIONS, null, contentValues);
        } catch (Exception e) {
            addError(e.getMessage(), 10460);
        }

        return rowId;
    }

    /**
     * Deletes every row whose _id is not among the mCount rows with the highest AlarmTime.
     * AlarmTime is a text column, so the order is by string: "9" sorts above "10". With mCount 0
     * the subquery is empty and all rows go. A negative count means no limit in SQLite, so nothing
     * is deleted.
     */
    public int KeepTopNotificationsOnly(int mCount) {
        int deletedRows = 0;

        try {
            String Where = KEY_ROWID
                    + " NOT IN (SELECT " + KEY_ROWID
                    + " FROM " + DATABASE_TABLE_NOTIFICATIONS
                    + " order by " + KEY_AlarmTime + " DESC limit " + mCount + ")";

            // Returns the number of rows removed by the NOT IN filter, for example 5 when the
            // table held 305 rows and mCount is 300.
            deletedRows = mDb.delete(DATABASE_TABLE_NOTIFICATIONS, Where, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10462);
        }

        return deletedRows;
    }

    /**
     * A null where clause removes every row of the notifications table only.
     */
    public int clearNotificationsDatabase() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            deletedRows = mDb.delete(DATABASE_TABLE_NOTIFICATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10463);
        }

        return deletedRows;
    }

    /**
     * Deletes by _id passed as text. The INTEGER affinity of _id turns "42" into 42 for the
     * comparison. Returns true only when at least one row was removed, so an unknown id gives
     * false.
     */
    public boolean deleteNotification(String mNotifID) {
        boolean result = false;

        try {
            String mWhere = KEY_ROWID + " = ?";
            result = mDb.delete(DATABASE_TABLE_NOTIFICATIONS, mWhere, new String[]{mNotifID}) > 0;
        } catch (Exception e) {
            addError(e.getMessage(), 10465);
        }

        return result;
    }

    /**
     * Counts unread notifications that concern any device in a semicolon-separated list, matching
     * either AboutDeviceID or DeviceID. For "A;B" the filter is Watched=0 and ((AboutDeviceID='A'
     * or DeviceID='A') OR (AboutDeviceID='B' or DeviceID='B')). A blank list counts every unread
     * row.
     */
    public int GetNewNotificationsCount(String Devices) {
        int result = 0;

        try {
            String mWhereDevice = "";
            String selectQuery = "";

            // The string is split again on each pass. String.split drops trailing empty pieces, so
            // "A;B;" yields two pieces, while an inner empty piece such as in "A;;B" is skipped by
            // the length check below.
            for (int loop = 0; loop < Devices.trim().split(";").length; loop++) {
                // Single quotes are doubled because the id is placed inside a quoted SQL literal,
                // so O'Neil becomes O''Neil.
                String Device = Devices.trim().split(";")[loop].trim().replace("'", "''");

                if (Device.trim().length() > 0) {
                    mWhereDevice = mWhereDevice
                            + "(" + KEY_AboutDeviceID + "= '"
                            + Device.trim()
                            + "' or " + KEY_DeviceID + "= '"
                            + Device.trim() + "') ";
                    // " OR " is added only when this piece is not the last element of the split
                    // array.
                    if (loop < Devices.trim().split(";").length - 1) {
                        mWhereDevice = mWhereDevice + " OR ";
                    }
                }
            }

            // Any device clause is wrapped in parentheses so that its ORs stay inside the AND with
            // Watched=0.
            if (mWhereDevice.trim().length() > 0) {
                mWhereDevice = " WHERE " + KEY_WATCHED + "=0 and (" + mWhereDevice + ")";
            } else {
                mWhereDevice = " WHERE " + KEY_WATCHED + "=0 ";
            }

            selectQuery = "SELECT " + KEY_ROWID
                    + " FROM   " + DATABASE_TABLE_NOTIFICATIONS
                    + mWhereDevice;

            Cursor c = mDb.rawQuery(selectQuery, null);
            c.moveToFirst();

            // The result is the number of rows in the result set, not a stored value.
            result = c.getCount();
            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10468);
        }

        return result;
    }

    /**
     * Uses the same device filter as GetNewNotificationsCount and sets Watched to 1 on the
     * matching rows. A blank list marks every notification as read. Returns true once the UPDATE
     * has run.
     */
    public boolean UpdateNotificationsOfDevicesToRead(String Devices) {
        boolean done = false;

        try {
            // This check only logs. With a null mDb the isOpen call below throws, the catch
            // records code 10467, and false is returned.
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                String mWhereDevice = "";

                for (int loop = 0; loop < Devices.trim().split(";").length; loop++) {
                    String Device = Devices.trim().split(";")[loop].trim().replace("'", "''");

                    if (Device.trim().length() > 0) {
                        mWhereDevice = mWhereDevice
                                + "(" + KEY_AboutDeviceID + "= '"
                                + Device.trim()
                                + "' or " + KEY_DeviceID + "= '"
                                + Device.trim() + "') ";

                        if (loop < Devices.trim().split(";").length - 1) {
                            mWhereDevice = mWhereDevice + " OR ";
                        }
                    }
                }

                // With no device clause the UPDATE has no WHERE, so it touches all rows.
                if (mWhereDevice.trim().length() > 0) {
                    mDb.execSQL("UPDATE "
                            + DATABASE_TABLE_NOTIFICATIONS
                            + " SET " + KEY_WATCHED + "=1"
                            + " WHERE " + mWhereDevice);
                } else {
                    mDb.execSQL("UPDATE "
                            + DATABASE_TABLE_NOTIFICATIONS
                            + " SET " + KEY_WATCHED + "=1"
                            + " ");
                }

                done = true;
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10467);
        }

        return done;
    }

    /**
     * Moves every notification that names OldID, as DeviceID or as AboutDeviceID, over to NewID.
     * Both ids are trimmed and bound as parameters. The two UPDATEs do not share a transaction, so
     * if the second throws, the first has already been applied.
     */
    public boolean UpdateNotificationsWithNewLoginDevice(String OldID, String NewID) {
        boolean done = false;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                mDb.execSQL("UPDATE "
                        + DATABASE_TABLE_NOTIFICATIONS
                        + " SET " + KEY_DeviceID + "=? WHERE "
                        + KEY_DeviceID + "=?", new Object[]{NewID.trim(), OldID.trim()});

                mDb.execSQL("UPDATE "
                        + DATABASE_TABLE_NOTIFICATIONS
                        + " SET " + KEY_AboutDeviceID + "=? WHERE "
                        + KEY_AboutDeviceID + "=?", new Object[]{NewID.trim(), OldID.trim()});

                done = true;
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10487);
        }

        return done;
    }

    /**
     * Returns the notifications for a semicolon-separated device list, highest AlarmTime string
     * first. It reads 18 columns: no Path, Radius or Address.
     */
    public ArrayList<NotificationClass> returnFilteredNotificationsByDevices(String Devices) {
        ArrayList<NotificationClass> notificationsList = new ArrayList<>();

        try {
            Cursor c=null;
            NotificationClass notification;

            String mWhere = "";
            String mWhereDevice = "";
            String mWhereALarmType = "";

            for (int loop = 0; loop < Devices.trim().split(";").length; loop++) {
                String Device = Devices.trim().split(";")[loop].trim().replace("'", "''");

                if (Device.trim().length() > 0) {
                    mWhereDevice = mWhereDevice
                            + "(" + KEY_AboutDeviceID + "= '"
                            + Device.trim()
                            + "' or " + KEY_DeviceID + "= '"
                            + Device.trim() + "') ";

                    if (loop < Devices.trim().split(";").length - 1) {
                        mWhereDevice = mWhereDevice + " OR ";
                    }
                }
            }

            // mWhereALarmType stays empty in this method, so only the device-only branch can apply
            // here. When no device is given there is no WHERE and every row is returned.
            if (mWhereDevice.trim().length() > 0 && mWhereALarmType.trim().length() > 0) {
                mWhere = " Where (" + mWhereDevice + ") and (" + mWhereALarmType + ")";
            } else if (mWhereDevice.trim().length() > 0) {
                mWhere = " Where " + mWhereDevice;
            } else if (mWhereALarmType.trim().length() > 0) {
                mWhere = " Where " + mWhereALarmType;
            }

            // The order of the columns in this SELECT sets the cursor indexes 0 to 17 read below,
            // so both lists have to change together.
            c = mDb.rawQuery("SELECT "
                    + KEY_ROWID + " , "

                    + KEY_AlarmTypeID + " , "
                    + KEY_StartDate + " , "
                    + KEY_EndDate + " , "

                    + KEY_ZoneID + " , "
                    + KEY_Variable + " , "

                    + KEY_AlarmName + " , "
                    + KEY_AlarmTime + " , "
                    + KEY_AlarmID + " , "

                    + KEY_Notif_Title + " , "
                    + KEY_Notif_Content + " , "

                    + KEY_AboutDeviceID + " , "
                    + KEY_AboutDeviceName + " , "

                    + KEY_Latitude + " , "
                    + KEY_Longitude + " , "

                    + KEY_OccurredVariable + " , "
                    + KEY_DeviceID + " , "
                    + KEY_PathName

                    + " FROM "
                    + DATABASE_TABLE_NOTIFICATIONS

                    + mWhere

                    + " order by " + KEY_AlarmTime + " DESC", null);

            // moveToFirst on an empty result leaves the cursor after the last row, so the loop
            // body does not run and the list stays empty.
            if (c != null) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    notification = new NotificationClass();

                    // The integer _id is turned into the string Id; deleteNotification takes this
                    // form back.
                    notification.Id = "" + c.getInt(0);

                    notification.AlarmTypeID = c.getString(1);
                    notification.StartDate = c.getString(2);
                    notification.EndDate = c.getString(3);

                    notification.ZoneID = c.getString(4);
                    notification.Variable = c.getString(5);

                    notification.AlarmName = c.getString(6);
                    notification.AlarmTime = c.getString(7);
                    notification.AlarmID = c.getString(8);

                    notification.Notif_Title = c.getString(9);
                    notification.Notif_Content = c.getString(10);

                    notification.AboutDeviceID = c.getString(11);
                    notification.AboutDeviceName = c.getString(12);

                    notification.Latitude = c.getString(13);
                    notification.Longitude = c.getString(14);

                    notification.OccurredVariable = c.getString(15);
                    notification.DeviceID = c.getString(16);
                    notification.PathName = c.getString(17);
                    notificationsList.add(notification);
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10466);
        }

        return notificationsList;
    }

    /**
     * Filters notifications by device list and alarm type list, joined with AND, and reads 21
     * columns, Path, Radius and Address included. An alarm type of "-1" excludes the Speed,
     * Enter_Zone and Leave_Zone types instead of selecting one.
     */
    public ArrayList<NotificationClass> returnFilteredNotifications(String Device,
                                                                    String ALarmType) {
        ArrayList<NotificationClass> notificationsList = new ArrayList<>();

        try {
            Cursor c=null;
            NotificationClass notification;

            // Escape quotes before the values are embedded in SQL literals
            Device = Device.replace("'", "''");
            ALarmType = ALarmType.replace("'", "''");

            String mWhere = "";
            String mWhereDevice = "";
            String mWhereALarmType = "";

            // Unlike the other device filters, the pieces here are not trimmed or checked for
            // being empty. With "A; B" the second comparison is against " B" with its leading
            // space.
            if (Device.contains(";")) {
                if (Device.trim().length() > 0) {
                    // For "A;B" the clause becomes AboutDeviceID='A' or DeviceID='A' or
                    // AboutDeviceID='B' or DeviceID='B'.
                    mWhereDevice = KEY_AboutDeviceID
                            + "= '" + Device.trim().split(";")[0]
                            + "' or " + KEY_DeviceID
                            + "= '" + Device.trim().split(";")[0] + "' ";
                    for (int pointer = 1;
                         pointer < Device.trim().split(";").length; pointer++) {
                        mWhereDevice = mWhereDevice + " or " + KEY_AboutDeviceID
                                + "= '" + Device.trim().split(";")[pointer]
                                + "' or " + KEY_DeviceID
                                + "= '" + Device.trim().split(";")[pointer] + "' ";
                    }
                }
            } else {
                if (Device.trim().length() > 0) {
                    mWhereDevice = KEY_AboutDeviceID + "= '"
                            + Device.trim()
                            + "' or " + KEY_DeviceID + "= '"
                            + Device.trim() + "' ";
                }
            }

            if (ALarmType.contains(";")) {
                if (ALarmType.trim().length() > 0) {
                    if (ALarmType.trim().equalsIgnoreCase("-1")) {
                        mWhereALarmType = KEY_AlarmTypeID + "!= '" + AlarmTypes.Speed.intValue()
                                + "' and " +
                                KEY_AlarmTypeID + "!= '" + AlarmTypes.Enter_Zone.intValue()
                                + "' and " +
                                KEY_AlarmTypeID + "!= '" + AlarmTypes.Leave_Zone.intValue() + "' ";
                    } else {
                        // Several type ids are ORed together, so "3;5" gives AlarmTypeID='3' or
                        // AlarmTypeID='5'.
                        mWhereALarmType = KEY_AlarmTypeID + "= '" + ALarmType.trim().split(";")[0] + "'";
                        for (int pointer = 1;
                             pointer < ALarmType.trim().split(";").length; pointer++) {
                            mWhereALarmType = mWhereALarmType + " or " + KEY_AlarmTypeID
                                    + "= '" + ALarmType.trim().split(";")[pointer] + "'";
                        }
                    }
                }
            } else {
                // Each intValue() is written as a quoted string, because AlarmTypeID is a text
                // column and the comparison is done between strings.
                if (ALarmType.trim().equalsIgnoreCase("-1")) {
                    mWhereALarmType = KEY_AlarmTypeID + "!= '" + AlarmTypes.Speed.intValue()
                            + "' and " +
                            KEY_AlarmTypeID + "!= '" + AlarmTypes.Enter_Zone.intValue()
                            + "' and " +
                            KEY_AlarmTypeID + "!= '" + AlarmTypes.Leave_Zone.intValue() + "' ";
                } else {
                    // A single type id is matched exactly. A blank type adds no type filter.
                    if (ALarmType.trim().length() > 0) {
                        mWhereALarmType = KEY_AlarmTypeID +
                                "= '" + ALarmType.trim() + "'";
                    }
                }
            }

            // Each clause gets its own parentheses because both may contain ORs. Without them, A
            // or B and C would bind as A or (B and C).
            if (mWhereDevice.trim().length() > 0 && mWhereALarmType.trim().length() > 0) {
                mWhere = " Where (" + mWhereDevice + ") and (" + mWhereALarmType + ")";
            } else if (mWhereDevice.trim().length() > 0) {
                mWhere = " Where " + mWhereDevice;
            } else if (mWhereALarmType.trim().length() > 0) {
                mWhere = " Where " + mWhereALarmType;
            }

            // Columns 18 to 20 (Path, Radius, Address) are read only by this method. The other
            // notification queries stop at PathName.
            c = mDb.rawQuery("SELECT "
                    + KEY_ROWID + " , "

                    + KEY_AlarmTypeID + " , "
                    + KEY_StartDate + " , "
                    + KEY_EndDate + " , "

                    + KEY_ZoneID + " , "
                    + KEY_Variable + " , "

                    + KEY_AlarmName + " , "
                    + KEY_AlarmTime + " , "
                    + KEY_AlarmID + " , "

                    + KEY_Notif_Title + " , "
                    + KEY_Notif_Content + " , "

                    + KEY_AboutDeviceID + " , "
                    + KEY_AboutDeviceName + " , "

                    + KEY_Latitude + " , "
                    + KEY_Longitude + " , "

                    + KEY_OccurredVariable + " , "
                    + KEY_DeviceID + " , "
                    + KEY_PathName + " , "
                    + KEY_Path + " , " + KEY_Radius + " , " + KEY_Address

                    + " FROM "
                    + DATABASE_TABLE_NOTIFICATIONS

                    + mWhere

                    + " order by " + KEY_AlarmTime + " DESC", null);

            if (c != null) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    notification = new NotificationClass();

                    // The cursor indexes below follow the SELECT order above, from 0 for _id
                    // through 20 for Address.
                    notification.Id = "" + c.getInt(0);

                    notification.AlarmTypeID = c.getString(1);
                    notification.StartDate = c.getString(2);
                    notification.EndDate = c.getString(3);

                    notification.ZoneID = c.getString(4);
                    notification.Variable = c.getString(5);

                    notification.AlarmName = c.getString(6);
                    notification.AlarmTime = c.getString(7);
                    notification.AlarmID = c.getString(8);

                    notification.Notif_Title = c.getString(9);
                    notification.Notif_Content = c.getString(10);

                    notification.AboutDeviceID = c.getString(11);
                    notification.AboutDeviceName = c.getString(12);

                    notification.Latitude = c.getString(13);
                    notification.Longitude = c.getString(14);

                    notification.OccurredVariable = c.getString(15);
                    notification.DeviceID = c.getString(16);
                    notification.PathName = c.getString(17);
                    notification.Path = c.getString(18);
                    notification.Radius = c.getString(19);
                    notification.Address = c.getString(20);
                    notificationsList.add(notification);
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10464);
        }

        return notificationsList;
    }

    /**
     * Reads every notification with no filter, highest AlarmTime string first, using the same
     * 18-column layout as returnFilteredNotificationsByDevices. Its failure code 10464 is shared
     * with returnFilteredNotifications, and addError keeps one row per code.
     */
    public ArrayList<NotificationClass> returnAllNotifications() {
        ArrayList<NotificationClass> notificationsList = new ArrayList<>();

        try {
            Cursor c=null;
            NotificationClass notification;
            c = mDb.rawQuery(" SELECT "
                    + KEY_ROWID + " , "

                    + KEY_AlarmTypeID + " , "
                    + KEY_StartDate + " , "
                    + KEY_EndDate + " , "

                    + KEY_ZoneID + " , "
                    + KEY_Variable + " , "

                    + KEY_AlarmName + " , "
                    + KEY_AlarmTime + " , "
                    + KEY_AlarmID + " , "

                    + KEY_Notif_Title + " , "
                    + KEY_Notif_Content + " , "

                    + KEY_AboutDeviceID + " , "
                    + KEY_AboutDeviceName + " , "

                    + KEY_Latitude + " , "
                    + KEY_Longitude + " , "

                    + KEY_OccurredVariable + " , "
                    + KEY_DeviceID + " , "
                    + KEY_PathName

                    + " FROM "
                    + DATABASE_TABLE_NOTIFICATIONS

                    + " order by " + KEY_AlarmTime + " DESC", null);

            if (c != null) {

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    notification = new NotificationClass();

                    notification.Id = "" + c.getInt(0);

                    notification.AlarmTypeID = c.getString(1);
                    notification.StartDate = c.getString(2);
                    notification.EndDate = c.getString(3);

                    notification.ZoneID = c.getString(4);
                    notification.Variable = c.getString(5);

                    notification.AlarmName = c.getString(6);
                    notification.AlarmTime = c.getString(7);
                    notification.AlarmID = c.getString(8);

                    notification.Notif_Title = c.getString(9);
                    notification.Notif_Content = c.getString(10);

                    notification.AboutDeviceID = c.getString(11);
                    notification.AboutDeviceName = c.getString(12);

                    notification.Latitude = c.getString(13);
                    notification.Longitude = c.getString(14);

                    notification.OccurredVariable = c.getString(15);
                    notification.DeviceID = c.getString(16);
                    notification.PathName = c.getString(17);

                    notificationsList.add(notification);

                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10464);
        }

        return notificationsList;
    }

    /**
     * Writes one processed fix. The provider is always "gps"; the coordinates, accuracy and time
     * come from the wrapped Location, and the movement fields come from the template itself.
     * Returns the row id, -1 on an insert failure, or 0 after an exception.
     */
    public long addProcessedLocation(LocationTemplate location) {
        long rowId = 0;
        try {
            Log.i(TAG, "Writing new location:" + location.toString());
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_PROVIDER, "gps");
            contentValues.put(KEY_LATITUDE, location.location.getLatitude());
            contentValues.put(KEY_LONGITUDE, location.location.getLongitude());
            contentValues.put(KEY_ACCURACY, location.location.getAccuracy());
            contentValues.put(KEY_TIME, location.location.getTime());

            contentValues.put(KEY_Distance, location.Distance);
            contentValues.put(KEY_Speed, location.Speed);
            contentValues.put(KEY_TimeDiff, location.TimeDiff);
            contentValues.put(KEY_MovingAction, location.Action);

            rowId = mDb.insert(DATABASE_TABLE_PROCESSED_LOCATIONS, null, contentValues);
        } catch (Exception e) {
            addError(e.getMessage(), 10443);
        }

        return rowId;
    }

    /**
     * Stores a raw fix in the locations table and then copies the same values into the alarm
     * window. A null location throws at the log call before anything is written and is recorded
     * under code 1043.
     */
    public long addLocation(Location location) {
        long rowId = 0;

        try {
            Log.i(TAG, "Writing new location:" + location.toString());
            ContentValues contentValues = new ContentValues();

            contentValues.put(KEY_PROVIDER, location.getProvider());
            contentValues.put(KEY_LATITUDE, location.getLatitude());
            contentValues.put(KEY_LONGITUDE, location.getLongitude());
            contentValues.put(KEY_ACCURACY, location.getAccuracy());
            contentValues.put(KEY_TIME, location.getTime());

            rowId = mDb.insert(DATABASE_TABLE_LOCATIONS, null, contentValues);

            // The same ContentValues can be reused because tbl_Top_locations has exactly the
            // columns of locations. This call still runs when the first insert returned -1.
            addTopLocations_4_Alarm(contentValues);
        } catch (Exception e) {
            addError(e.getMessage(), 1043);

        }

        return rowId;
    }

    /**
     * Inserts first, then keeps only the ten rows with the highest time. Eleven rows become ten by
     * removing the one with the smallest time, which may be the row just inserted if its time is
     * the oldest.
     */
    public long addTopLocations_4_Alarm(ContentValues contentValues) {
        long rowId = 0;

        try {
            rowId = mDb.insert(DATABASE_TABLE_TOP_LOCATIONS, null, contentValues);

            KeepTopLocationsOnly_4_Alarms(10);
        } catch (Exception e) {
            addError(e.getMessage(), 10432);
        }

        return rowId;
    }

    /**
     * Each value goes to a NOT NULL text column, so a null argument makes insert return -1. The
     * returned id is 0 if an exception is caught.
     */
    public long addAction(String mName, String mTime, String mStatus, String mPhoneNo) {
        long rowId = 0;
        try {
            Log.i(TAG, "Writing new Action:" + mName);
            ContentValues contentValues = new ContentValues();

            contentValues.put(KEY_ActionName, mName);
            contentValues.put(KEY_ActionTime, mTime);
            contentValues.put(KEY_ActionStatus, mStatus);
            contentValues.put(KEY_ActionPhoneNo, mPhoneNo);

            rowId = mDb.insert(DATABASE_TABLE_ACTIONS, null, contentValues);
        } catch (Exception e) {
            addError(e.getMessage(), 1044);
        }

        return rowId;
    }

    /**
     * execSQL does not report a row id, so the method returns 1 on success and 0 on failure.
     * mAlreadySend is bound as text into an INTEGER column; affinity stores "0" as 0, so
     * fetchAllAlarms' "= 0" filter matches it.
     */
    public long addAlarm(String mName, String mAlreadySend) {
        long rowId = 0;
        try {
            Log.i(TAG, "Writing new Action:" + mName);

            String sql = "INSERT INTO "
                    + DATABASE_TABLE_ALARMS
                    + " (name," + KEY_Alarm_AlreadySend + ")  VALUES (? , ? )";

            mDb.execSQL(sql, new Object[]{String.valueOf(mName), mAlreadySend});
            rowId = 1;
        } catch (Exception e) {
            addError(e.getMessage(), 1045);
        }

        return rowId;
    }

    /**
     * Error log with rotation and one row per code. Over 50 rows, the 25 oldest are removed. A
     * code that already has a row is not inserted again, so only the first message for each code
     * is kept. Messages are cut to 100 characters and their quotes doubled. Its own failures are
     * swallowed, since reporting them through addError would enter this method again.
     */
    public long addError(String mErrorMessage, int mErrorCode) {
        long rowId = 0;

        try {
            String sql = "";

            // Example: with 51 rows, deleteErrorsRows removes the 25 lowest ids and leaves 26.
            if (GetErrorsCount(0) > 50) deleteErrorsRows();

            // GetErrorsCount returns 0 when its own query fails, and the row is then treated as
            // new.
            if (GetErrorsCount(mErrorCode) == 0) {
                // e.getMessage() can return null. A null message throws here, and the empty catch
                // below drops the error.
                if (mErrorMessage.length() > 100)
                    mErrorMessage = mErrorMessage.substring(0, 100);

                sql = "INSERT INTO "
                        + DATABASE_TABLE_ERRLOGS
                        + " (" + KEY_ErrorMessage + "," + KEY_ErrorCode + ")  VALUES ('"
                        + mErrorMessage.replace("'", "''")
                        + "', " + mErrorCode + ")";
            }

            mDb.execSQL(sql);
            rowId = 1;
        } catch (Exception e) {
        }

        return rowId;
    }

    /**
     * Each table is emptied in its own try, so a failure on one table does not stop the rest. Only
     * the count from the final locations delete is returned. Errlogs is emptied early, so failures
     * on the later tables are logged into the emptied error table.
     */
    public int clearAllTables() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            mDb.delete(DATABASE_TABLE_NOTIFICATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10461);
        }

        try {
            mDb.delete(DATABASE_TABLE_PROCESSED_LOCATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10458);
        }

        try {
            mDb.delete(DATABASE_TABLE_TOP_LOCATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10459);
        }

        try {
            mDb.delete(DATABASE_TABLE_ERRLOGS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 1047);
        }

        try {
            mDb.delete(DATABASE_TABLE_ALARMS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 1048);
        }

        try {
            mDb.delete(DATABASE_TABLE_ACTIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 1049);
        }

        try {
            deletedRows = mDb.delete(DATABASE_TABLE_LOCATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10410);
        }

        return deletedRows;
    }

    /**
     * Deletes the mCount newest rows by time from the raw locations table, not from
     * tbl_Top_locations. With mCount 5 the five highest times are removed.
     */
    public int clearTopLocations(int mCount) {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            String Where = KEY_ROWID
                    + " IN (SELECT " + KEY_ROWID
                    + " FROM " + DATABASE_TABLE_LOCATIONS
                    + " order by " + KEY_TIME + " DESC limit " + mCount + ")";

            deletedRows = mDb.delete(DATABASE_TABLE_LOCATIONS, Where, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10411);
        }

        return deletedRows;
    }

    /**
     * Same newest-first deletion as clearTopLocations, applied to tbl_Processed_locations.
     */
    public int clearTopProcessedLocations(int mCount) {
        int deletedRows = 0;

        try {
            String Where = KEY_ROWID
                    + " IN (SELECT " + KEY_ROWID
                    + " FROM " + DATABASE_TABLE_PROCESSED_LOCATIONS
                    + " order by " + KEY_TIME + " DESC limit " + mCount + ")";

            deletedRows = mDb.delete(DATABASE_TABLE_PROCESSED_LOCATIONS, Where, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10456);
        }

        return deletedRows;
    }

    /**
     * Keeps the mCount rows with the highest time in tbl_Top_locations and deletes the rest.
     * addTopLocations_4_Alarm calls it with 10 after each insert.
     */
    public int KeepTopLocationsOnly_4_Alarms(int mCount) {
        int deletedRows = 0;

        try {
            String Where = KEY_ROWID
                    + " NOT IN (SELECT " + KEY_ROWID
                    + " FROM " + DATABASE_TABLE_TOP_LOCATIONS
                    + " order by " + KEY_TIME + " DESC limit " + mCount + ")";

            deletedRows = mDb.delete(DATABASE_TABLE_TOP_LOCATIONS, Where, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10437);
        }

        return deletedRows;
    }

    /**
     * Empties only the raw locations table. The alarm window in tbl_Top_locations keeps its rows.
     */
    public int clearLocationsDatabase() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            deletedRows = mDb.delete(DATABASE_TABLE_LOCATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10412);
        }

        return deletedRows;
    }

    public int clearProcessedLocationsDatabase() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            deletedRows = mDb.delete(DATABASE_TABLE_PROCESSED_LOCATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10454);
        }

        return deletedRows;
    }

    /**
     * Empties the alarm window, so returnOldestLocationInLocations4Alarms falls back to "0" values
     * until new fixes arrive.
     */
    public int clearTopLocations_4_Alarms_Database() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            deletedRows = mDb.delete(DATABASE_TABLE_TOP_LOCATIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10439);

        }

        return deletedRows;
    }

    public int clearActionsDatabase() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            deletedRows = mDb.delete(DATABASE_TABLE_ACTIONS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10413);
        }

        return deletedRows;
    }

    public int clearAlarmsDatabase() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;

        try {
            deletedRows = mDb.delete(DATABASE_TABLE_ALARMS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10414);
        }

        return deletedRows;
    }

    /**
     * If this delete fails, the failure is logged into the same error table it was trying to
     * empty.
     */
    public int clearErrorsDatabase() {
        Log.i(TAG, "clearDatabase()");
        int deletedRows = 0;
        try {
            deletedRows = mDb.delete(DATABASE_TABLE_ERRLOGS, null, null);
        } catch (Exception e) {
            addError(e.getMessage(), 10415);
        }

        return deletedRows;
    }

    /**
     * Returns {latitude, longitude} of the fix with the highest time as text, for example "52.5".
     * Both stay "0" when the table is empty or the query fails.
     */
    public String[] returnLastLocation() {
        String[] LatLong = new String[2];

        LatLong[0] = "0";
        LatLong[1] = "0";

        try {
            String selectQuery = "SELECT "
                    + KEY_LATITUDE + " , "
                    + KEY_LONGITUDE + " FROM "
                    + DATABASE_TABLE_LOCATIONS
                    + " order by " + KEY_TIME + " DESC limit 1";

            Cursor c = mDb.rawQuery(selectQuery, null);
            // moveToFirst returns false on an empty result, so the "0" defaults are kept.
            if (c.moveToFirst()) {
                LatLong[0] = String.valueOf(c.getDouble(0));
                LatLong[1] = String.valueOf(c.getDouble(1));
            }

            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10416);
        }

        return LatLong;
    }

    /**
     * Same as returnLastLocation but reads tbl_Processed_locations and records failures as 10453.
     */
    public String[] returnLastProcessedLocation() {
        String[] LatLong = new String[2];

        LatLong[0] = "0";
        LatLong[1] = "0";

        try {
            String selectQuery = "SELECT "
                    + KEY_LATITUDE + " , "
                    + KEY_LONGITUDE + " FROM "
                    + DATABASE_TABLE_PROCESSED_LOCATIONS
                    + " order by " + KEY_TIME + " DESC limit 1";

            Cursor c = mDb.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                LatLong[0] = String.valueOf(c.getDouble(0));
                LatLong[1] = String.valueOf(c.getDouble(1));
            }

            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10453);
        }

        return LatLong;
    }

    /**
     * Returns latitude, longitude and time of the oldest fix in the alarm window. The time is read
     * with getDouble, so a value like 1700000000000 is returned as "1.7E12".
     */
    public String[] returnOldestLocationInLocations4Alarms() {
        String[] LatLong = new String[3];

        LatLong[0] = "0";
        LatLong[1] = "0";
        LatLong[2] = "0";

        try {
            String selectQuery = "SELECT "
                    + KEY_LATITUDE + " , "
                    + KEY_LONGITUDE + " , "
                    + KEY_TIME + " FROM "
                    + DATABASE_TABLE_TOP_LOCATIONS
                    + " order by " + KEY_TIME + " ASC limit 1";

            Cursor c = mDb.rawQuery(selectQuery, null);
            // On an empty table the getDouble below throws, and all three entries stay "0". The
            // failure code 10416 is shared with returnLastLocation, so addError records only
            // whichever fails first.
            c.moveToFirst();

            LatLong[0] = String.valueOf(c.getDouble(0));
            LatLong[1] = String.valueOf(c.getDouble(1));
            LatLong[2] = String.valueOf(c.getDouble(2));

            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10416);
        }

        return LatLong;
    }

    /**
     * The count is the size of the result set of all ids. The three count methods after this one
     * do the same for their own tables.
     */
    public int GetLocationsCount() {
        int result = 0;

        try {
            String selectQuery = "SELECT "
                    + KEY_ROWID + " FROM   " + DATABASE_TABLE_LOCATIONS;

            Cursor c = mDb.rawQuery(selectQuery, null);
            c.moveToFirst();

            result = c.getCount();
            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10417);
        }

        return result;
    }

    public int GetProcessedLocationsCount() {
        int result = 0;

        try {
            String selectQuery = "SELECT "
                    + KEY_ROWID + " FROM   " + DATABASE_TABLE_PROCESSED_LOCATIONS;

            Cursor c = mDb.rawQuery(selectQuery, null);
            c.moveToFirst();

            result = c.getCount();
            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10452);
        }

        return result;
    }

    public int GetTopLocations_4_Alarms_Count() {
        int result = 0;

        try {
            String selectQuery = "SELECT "
                    + KEY_ROWID + " FROM   " + DATABASE_TABLE_TOP_LOCATIONS;

            Cursor c = mDb.rawQuery(selectQuery, null);
            c.moveToFirst();

            result = c.getCount();

            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10435);
        }

        return result;
    }

    public int GetAlarmsCount() {
        int result = 0;

        try {
            String selectQuery = "SELECT "
                    + KEY_ROWID + " FROM   " + DATABASE_TABLE_ALARMS;

            Cursor c = mDb.rawQuery(selectQuery, null);
            c.moveToFirst();

            result = c.getCount();

            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10418);
        }

        return result;
    }

    /**
     * Returns how many alarm names contain ALarmID, using LIKE '%id%'. With "12" it matches both
     * "12;x" and "112;y". SQLite's LIKE ignores case for ASCII letters. An empty id becomes LIKE
     * '', which matches only empty names.
     */
    public int CheckAlarmExists(String ALarmID) {
        int result = 0;

        try {
            ALarmID = ALarmID.replace("'", "''");

            String selectQuery = " select "
                    + KEY_ROWID + " from  "
                    + DATABASE_TABLE_ALARMS + " where "
                    + "name like  '"
                    + (ALarmID.length() == 0 ? ALarmID : "%" + ALarmID + "%")
                    + "' ";

            Cursor c = mDb.rawQuery(selectQuery, null);
            c.moveToFirst();

            result = c.getCount();

            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10430);
        }

        return result;
    }

    /**
     * Code 0 counts every error row; any other code counts the rows with that code, bound as a
     * parameter. Failures return 0 without calling addError, because addError itself calls this
     * method.
     */
    public int GetErrorsCount(int Code) {
        int result = 0;

        try {
            String selectQuery = "SELECT "
                    + KEY_ROWID + " FROM   " + DATABASE_TABLE_ERRLOGS;

            Cursor c = null;

            if (Code == 0) {
                c = mDb.rawQuery(selectQuery, null);
                c.moveToFirst();

                result = c.getCount();
                c.close();
            } else {
                selectQuery = selectQuery + " WHERE " + KEY_ErrorCode
                        + " = ? ";

                c = mDb.rawQuery(selectQuery, new String[]
                        {
                                String.valueOf(Code)
                        });

                c.moveToFirst();

                result = c.getCount();

                c.close();
            }
        } catch (Exception e) {
        }

        return result;
    }

    public int GetActionsCount() {
        int result = 0;

        try {
            String selectQuery = "SELECT "
                    + KEY_ROWID + " FROM " + DATABASE_TABLE_ACTIONS;

            Cursor c = mDb.rawQuery(selectQuery, null);
            c.moveToFirst();
            result = c.getCount();

            c.close();
        } catch (Exception e) {
            addError(e.getMessage(), 10420);
        }

        return result;
    }

    /**
     * Deletes every second row by _id order. cnt is a row's rank, the number of rows whose _id is
     * at or below its own, and rows with an even rank are removed. Ids 1,2,3,5,8 have ranks 1 to
     * 5, so ids 2 and 5 are deleted and the table roughly halves.
     */
    public boolean deleteLocationRows() {
        boolean result = false;

        try {

            String mWhere = KEY_ROWID + " IN "
                    + "(select _id from ("
                    + "select " + KEY_ROWID + ", "
                    + "(select count(*) from "
                    + "  " + DATABASE_TABLE_LOCATIONS + " b "
                    + " where   " + "a." + KEY_ROWID + " >= "
                    + "b." + KEY_ROWID
                    + ") as cnt from  "
                    + DATABASE_TABLE_LOCATIONS + "  a where cnt % 2  = 0))";

            result = mDb.delete(DATABASE_TABLE_LOCATIONS, mWhere, null) > 0;
        } catch (Exception e) {
            addError(e.getMessage(), 10421);
        }

        return result;
    }

    public boolean deleteProcessedLocationRows() {
        boolean result = false;

        try {

            String mWhere = KEY_ROWID + " IN "
                    + "(select _id from ("
                    + "select " + KEY_ROWID + ", "
                    + "(select count(*) from "
                    + "  " + DATABASE_TABLE_PROCESSED_LOCATIONS + " b "
                    + " where   " + "a." + KEY_ROWID + " >= "
                    + "b." + KEY_ROWID
                    + ") as cnt from  "
                    + DATABASE_TABLE_PROCESSED_LOCATIONS + "  a where cnt % 2  = 0))";

            result = mDb.delete(DATABASE_TABLE_PROCESSED_LOCATIONS, mWhere, null) > 0;
        } catch (Exception e) {
            addError(e.getMessage(), 10451);
        }

        return result;
    }

    /**
     * Removes the 100 rows with the lowest _id. Returns true when at least one row went.
     */
    public boolean deleteAlarmRows() {
        boolean result = false;

        try {
            String mWhere = KEY_ROWID + " IN "
                    + "(select _id from  "
                    + DATABASE_TABLE_ALARMS + " order by "
                    + KEY_ROWID + " ASC limit 100)";

            result = mDb.delete(DATABASE_TABLE_ALARMS, mWhere, null) > 0;
        } catch (Exception e) {
            addError(e.getMessage(), 10422);
        }

        return result;
    }

    /**
     * Takes alarm keys separated by '#' and deletes alarms whose name starts with the key followed
     * by ';'. For "7#9" the filter is (name like '7;%') or (name like '9;%').
     */
    public boolean deleteAlarmsList(String ALarmsIDs) {
        boolean result = false;

        try {
            ALarmsIDs = ALarmsIDs.replace("'", "''");

            // The four leading spaces make the four-character strip below safe when no clause was
            // added: "    " becomes "", fails the length check, and nothing is deleted.
            String selectQuery = "    ";
            String mWhere = KEY_ROWID + " IN "
                    + "( select _id from  " + DATABASE_TABLE_ALARMS
                    + " where ";

            for (int mPointer = 0; mPointer < ALarmsIDs.split("#").length; mPointer++) {
                if (ALarmsIDs.split("#")[mPointer].trim().length() > 0) {
                    selectQuery = selectQuery + " (name" +
                            " like '" + ALarmsIDs.split("#")[mPointer].trim() + ";%') or ";
                }
            }

            // Strip the trailing " or "
            selectQuery = selectQuery.substring(0, selectQuery.length() - 4);

            if (selectQuery.trim().length() > 5) {
                mWhere = mWhere + selectQuery + " )";

                result = mDb.delete(DATABASE_TABLE_ALARMS, mWhere, null) > 0;
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10422);
        }

        return result;
    }

    /**
     * Removes the 25 oldest error rows by _id. addError calls it once the table holds more than 50
     * rows.
     */
    public boolean deleteErrorsRows() {
        boolean result = false;

        try {
            String mWhere = KEY_ROWID + " IN "
                    + "(select _id from  "
                    + DATABASE_TABLE_ERRLOGS + " order by "
                    + KEY_ROWID + " ASC limit 25)";

            result = mDb.delete(DATABASE_TABLE_ERRLOGS, mWhere, null) > 0;
        } catch (Exception e) {
            addError(e.getMessage(), 10423);
        }

        return result;
    }

    /**
     * Same even-rank deletion as deleteLocationRows, applied to the actions table.
     */
    public boolean deleteActionRows() {
        boolean result = false;

        try {
            String mWhere = KEY_ROWID + " IN "
                    + "(select _id from ("
                    + "select " + KEY_ROWID + ", "
                    + "(select count(*) from "
                    + "  " + DATABASE_TABLE_ACTIONS + " b "
                    + " where   " + "a." + KEY_ROWID + " >= "
                    + "b." + KEY_ROWID
                    + ") as cnt from  "
                    + DATABASE_TABLE_ACTIONS +
                    "  a where cnt % 2  = 0))";

            result = mDb.delete(DATABASE_TABLE_ACTIONS, mWhere, null) > 0;
        } catch (Exception e) {
            addError(e.getMessage(), 10424);
        }

        return result;
    }

    /**
     * Returns a Cursor over all columns of the mCount newest raw fixes, highest time first, and
     * the caller must close it. Returns null when the database is closed or the query fails.
     */
    public Cursor fetchTopLocations(int mCount) {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                String selectQuery = "SELECT"
                        + " * FROM " + DATABASE_TABLE_LOCATIONS
                        + " order by " + KEY_TIME + " DESC limit " + mCount;

                result = mDb.rawQuery(selectQuery, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10425);
        }

        return result;
    }

    public Cursor fetchTopProcessedLocations(int mCount) {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                String selectQuery = "SELECT"
                        + " * FROM " + DATABASE_TABLE_PROCESSED_LOCATIONS
                        + " order by " + KEY_TIME + " DESC limit " + mCount;

                result = mDb.rawQuery(selectQuery, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10450);
        }

        return result;
    }

    /**
     * Returns a cursor that the caller must close. The query has no ORDER BY, so the row order is
     * up to SQLite.
     */
    public Cursor fetchAllLocations() {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                result = mDb.query(DATABASE_TABLE_LOCATIONS,
                        new String[]{KEY_ROWID, KEY_PROVIDER, KEY_LATITUDE,
                                KEY_LONGITUDE, KEY_ACCURACY, KEY_TIME}, null, null, null, null, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10426);
        }

        return result;
    }

    public Cursor fetchAllProcessedLocations() {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                result = mDb.query(DATABASE_TABLE_PROCESSED_LOCATIONS,
                        new String[]{KEY_ROWID, KEY_PROVIDER, KEY_LATITUDE,
                                KEY_LONGITUDE, KEY_ACCURACY, KEY_TIME, KEY_Distance,
                                KEY_Speed, KEY_TimeDiff, KEY_MovingAction},
                        null, null, null, null, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10449);
        }

        return result;
    }

    /**
     * Returns the alarm window oldest first, the reverse of the newest-first fetch methods.
     */
    public Cursor fetchAllTopLocations_4_Alarms() {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                String selectQuery;

                selectQuery = "SELECT"
                        + " " + KEY_ROWID + " , "
                        + KEY_PROVIDER + " , "
                        + KEY_LATITUDE + " , "
                        + KEY_LONGITUDE + " , "
                        + KEY_ACCURACY + " , "
                        + KEY_TIME + "  FROM "
                        + DATABASE_TABLE_TOP_LOCATIONS + " order by "
                        + KEY_TIME + " ASC  ";

                result = mDb.rawQuery(selectQuery, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10440);
        }

        return result;
    }

    public Cursor fetchAllActions() {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                result = mDb.query(DATABASE_TABLE_ACTIONS,
                        new String[]{KEY_ROWID, KEY_ActionName,
                                KEY_ActionTime, KEY_ActionStatus, KEY_ActionPhoneNo}, null, null,
                        null, null, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10427);
        }

        return result;
    }

    /**
     * Returns only alarms whose AlreadySend is still 0, meaning UpdateAlarmsStatus has not marked
     * them.
     */
    public Cursor fetchAllAlarms() {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                String selectQuery = "SELECT * FROM "
                        + DATABASE_TABLE_ALARMS + " where "
                        + KEY_Alarm_AlreadySend + " = 0 ";

                result = mDb.rawQuery(selectQuery, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10428);
        }

        return result;
    }

    /**
     * IDsList is appended as the whole body of the WHERE clause, so the caller passes a full
     * condition such as "_id IN (1,2)". An empty string leaves "WHERE " on its own, the statement
     * throws, and false is returned. Code 10487 is shared with
     * UpdateNotificationsWithNewLoginDevice.
     */
    public boolean UpdateAlarmsStatus(String IDsList) {

        boolean done = false;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                mDb.execSQL("UPDATE "
                        + DATABASE_TABLE_ALARMS
                        + " SET " + KEY_Alarm_AlreadySend + "=1"
                        + " WHERE " + IDsList);

                done = true;
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10487);
        }

        return done;
    }

    /**
     * Returns a cursor over the id, message and code of each stored error, for the caller to read
     * and close.
     */
    public Cursor fetchAllErrors() {
        Cursor result = null;

        try {
            if (mDb == null) {
                Log.i(TAG, "SQL object is null");
            }

            if (mDb.isOpen()) {
                result = mDb.query(DATABASE_TABLE_ERRLOGS,
                        new String[]{KEY_ROWID, KEY_ErrorMessage,
                                KEY_ErrorCode}, null, null, null, null, null);
            } else {
                Log.i(TAG, "SQL is closed");
            }
        } catch (Exception e) {
            addError(e.getMessage(), 10429);
        }

        return result;
    }

}
