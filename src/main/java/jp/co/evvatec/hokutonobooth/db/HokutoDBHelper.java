/*
 * Creates the app's SQLite schema the first time the database file is opened and seeds nine of its
 * thirteen tables from CSV files in the APK assets. singleton hands out one shared helper, and
 * SQLiteOpenHelper calls onCreate when no database file exists yet. onCreate issues one CREATE
 * TABLE per table, then calls initTableData. initTableData runs the per-table loaders in a fixed
 * order. Each loader reads its asset line by line, splits each line on commas into the matching
 * DTO and passes the DTO with its class to InsertImpl against the db given to onCreate. sp_new,
 * sp_show, daily_point and kpi are created empty.
 */
package jp.co.evvatec.hokutonobooth.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;

/**
 * DB Helperクラスのシングルトンクラス
 */
public class HokutoDBHelper extends SQLiteOpenHelper {

    // DB名
    private final static String DB_NAME = "HOKUTONOBOOTH.db";
    // DBバージョンNO
    private final static int DB_VERSION = 1;

    /**
     * Shared instance, created lazily by singleton and kept for the life of the process; nothing
     * in this class clears it.
     */
    private static HokutoDBHelper _self = null;
    /**
     * Context from the first singleton call. The loaders need it to open assets, and each
     * InsertImpl receives it.
     */
    private Context _context = null;

    // 初期時テーブルデータファイル
    private static final String INIT_SAVE_DATA_TABLE_PATH = "db/init_save_data.csv";
    /**
     * Paths are relative to the assets directory and opened with getAssets().open. Each file is
     * read as one data row per line with no header skipping, so a header line would be inserted
     * like any other row.
     */
    private static final String INIT_SAVE_ITEM_SELECT_STATUS_TABLE_PATH = "db/init_save_item_select_status.csv";
    private static final String INIT_ITEM_TABLE_PATH = "db/init_item.csv";
    private static final String INIT_ITEM_BUY_TABLE_PATH = "db/init_item_buy.csv";
    private static final String INIT_ITEM_UNLOCK_TABLE_PATH = "db/init_item_unlock.csv";
    private static final String INIT_SP_TABLE_PATH = "db/init_sp.csv";
    private static final String INIT_SP_UNLOCK_TABLE_PATH = "db/init_sp_unlock.csv";
    private static final String INIT_SP_ITEM_SET_TABLE_PATH = "db/init_sp_item_set.csv";
    private static final String INIT_ANIMATION_TABLE_PATH = "db/init_animation.csv";

    /**
     * HokutoDBHelper
     *
     * @param context コンテキスト
     */
    private HokutoDBHelper(Context context) {
        // A null cursor factory selects the default cursors. Raising DB_VERSION makes
        // SQLiteOpenHelper call onUpgrade on an existing database instead of onCreate.
        super(context, DB_NAME, null, DB_VERSION);
        this._context = context;
    }

    /**
     * シングルトンインスタンス取得<br>
     *
     * @param context コンテキスト
     * @return HokutoDBHelper
     */
    public static HokutoDBHelper singleton(Context context) {
        // Once _self is set, the context argument is ignored, so the first caller's context is the
        // one used for assets and inserts.
        if (_self != null) {
            return _self;
        } else {
            _self = new HokutoDBHelper(context);
            return _self;
        }
    }

    /**
     * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction it opens. A runtime exception
        // escaping this method rolls back every table and row created here, while a normal return
        // commits them.
        StringBuilder sb = new StringBuilder();

        /** セーブデータテーブル **/
        sb.append("CREATE TABLE save_data");
        sb.append("(");
        // Every table gets this surrogate key, so CSV rows supply only the remaining columns. The
        // id text column has no UNIQUE constraint, so duplicate ids in the data are accepted.
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        // A fresh builder is needed for each statement; otherwise the next CREATE text would be
        // appended to the previous one and execSQL would reject it.
        sb = new StringBuilder();

        /** セーブアイテム選択状況テーブル **/
        sb.append("CREATE TABLE save_item_select_status");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",save_id text not null");
        sb.append(",item_id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** アイテムテーブル **/
        sb.append("CREATE TABLE item");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(",type text not null");
        sb.append(",pt integer not null");
        sb.append(",anim_type text not null");
        sb.append(",star_pt integer not null");
        // file_name is the only nullable item column. Because the loader splits with limit -1, an
        // empty CSV field reaches ItemDTO as an empty string, not null.
        sb.append(",file_name text");
        sb.append(",disp_order integer not null");
        sb.append(")");

        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** アイテム購入テーブル **/
        sb.append("CREATE TABLE item_buy");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** アイテムアンロックテーブル **/
        sb.append("CREATE TABLE item_unlock");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** SPテーブル **/
        sb.append("CREATE TABLE sp");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** SPアンロックテーブル **/
        sb.append("CREATE TABLE sp_unlock");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** 新着SPテーブル **/
        sb.append("CREATE TABLE sp_new");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** SP表示テーブル **/
        sb.append("CREATE TABLE sp_show");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** SPアイテムセットテーブル **/
        sb.append("CREATE TABLE sp_item_set");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(",item_id text not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** アニメーションテーブル **/
        sb.append("CREATE TABLE animation");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        sb.append(",id text not null");
        sb.append(",parts_id text not null");
        sb.append(",animation_id text not null");
        sb.append(",serifu_left_img text");
        sb.append(",serifu_right_img text");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** 日付ポイントテーブル **/
        sb.append("CREATE TABLE daily_point");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        // Both daily_point columns are required integers, and no loader seeds this table, so it
        // starts with zero rows.
        sb.append(",add_date_millis integer not null");
        sb.append(",point integer not null");
        sb.append(")");
        db.execSQL(sb.toString());
        sb = new StringBuilder();

        /** KPIテーブル **/
        sb.append("CREATE TABLE kpi");
        sb.append("(");
        sb.append("_id  integer primary key autoincrement not null");
        // itemid is the only nullable kpi column, and timestamp is stored as text, not as an
        // integer like daily_point's time column.
        sb.append(",logger text not null");
        sb.append(",timestamp text not null");
        sb.append(",itemid text");
        sb.append(")");
        db.execSQL(sb.toString());

        // Seeding comes after the last CREATE TABLE, because the loaders insert into these tables
        // through the same db handle.
        this.initTableData(db);
    }

    /**
     * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int,
     * int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 未使用
    }

    /**
     * With an empty body, calls to close never reach SQLiteOpenHelper.close, so the database
     * opened through the shared helper stays open.
     */
    @Override
    public synchronized void close() {
        // 未使用
    }

    /**
     * テーブルデータ初期化
     *
     * @param db SQLiteDatabase
     */
    private void initTableData(SQLiteDatabase db) {
        // All loaders share one try, so an IOException such as a missing asset skips every loader
        // after the failing one. Tables filled before it keep their rows.
        try {
            this.initSaveDataTable(db);
            this.initSaveItemSelectStatusTable(db);
            this.initItemTable(db);
            this.initItemBuyTable(db);
            this.initItemUnlockTable(db);
            this.initSpTable(db);
            this.initSpUnlockTable(db);
            this.initSpItemSetTable(db);
            this.initAnimationTable(db);
        } catch (IOException e) {
            // The exception is only printed, so onCreate returns normally and the schema is
            // committed with whatever rows were inserted. onCreate does not run again for this
            // file, so skipped tables stay unseeded.
            e.printStackTrace();
        }
    }

    /**
     * セーブTBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initSaveDataTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            // AssetManager.open throws IOException when the asset is absent. The catch below does
            // not cover it, so it propagates to initTableData.
            inputStream = this._context.getAssets().open(INIT_SAVE_DATA_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            SaveDataDTO dto;
            // readLine strips the line terminator and returns null at end of stream. A blank line
            // is not skipped; splitting it yields a one-element array holding an empty string.
            while ((line = reader.readLine()) != null) {
                // Limit -1 keeps trailing empty fields: "a,," gives "a", "", "", where the default
                // split would give just "a". DTO constructors that read fixed positions therefore
                // still find every column.
                String split_str[] = line.split(",", -1);
                dto = new SaveDataDTO(split_str);
                // Each row is a separate InsertImpl run. It receives the DTO class, whose
                // annotation names the target table, and executes against the db handed to
                // onCreate.
                new InsertImpl(this._context, SaveDataDTO.class, dto).execute(db);
            }
        } catch (SQLException e) {
            // android.database.SQLException is unchecked. Because the catch sits outside the loop,
            // the failing row ends this table's loading, and earlier rows stay inserted. The next
            // loader still runs.
            e.printStackTrace();
        } finally {
            // The finally block closes the streams on success and on failure. An IOException from
            // close reaches initTableData like a read error.
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * セーブアイテム選択状況TBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initSaveItemSelectStatusTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_SAVE_ITEM_SELECT_STATUS_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            SaveItemSelectStatusDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                dto = new SaveItemSelectStatusDTO(split_str);
                new InsertImpl(this._context, SaveItemSelectStatusDTO.class, dto).execute(db);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * アイテムTBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initItemTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_ITEM_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            ItemDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                // A CSV row must follow ItemDTO's field order: id, type, pt, anim_type, star_pt,
                // file_name, disp_order. A non-numeric pt, star_pt or disp_order raises
                // NumberFormatException. This catch does not cover it, so it escapes onCreate and
                // the whole creation is rolled back.
                dto = new ItemDTO(split_str);
                new InsertImpl(this._context, ItemDTO.class, dto).execute(db);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * アイテム購入TBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initItemBuyTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_ITEM_BUY_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            ItemBuyDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                dto = new ItemBuyDTO(split_str);
                // This loader has no SQLException catch, and initTableData catches only
                // IOException. A failed insert here is therefore thrown out of onCreate, and
                // SQLiteOpenHelper rolls back the entire creation.
                new InsertImpl(this._context, ItemBuyDTO.class, dto).execute(db);
            }
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * アイテムアンロックTBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initItemUnlockTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_ITEM_UNLOCK_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            ItemUnlockDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                dto = new ItemUnlockDTO(split_str);
                // A failing insert escapes the same way as in the item_buy loader, since there is
                // no SQLException catch here either.
                new InsertImpl(this._context, ItemUnlockDTO.class, dto).execute(db);
            }
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * SPTBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initSpTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_SP_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            SpDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                dto = new SpDTO(split_str);
                new InsertImpl(this._context, SpDTO.class, dto).execute(db);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * SPアンロックTBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initSpUnlockTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_SP_UNLOCK_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            SpUnlockDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                dto = new SpUnlockDTO(split_str);
                // Same uncaught-insert behaviour as the item_buy and item_unlock loaders.
                new InsertImpl(this._context, SpUnlockDTO.class, dto).execute(db);
            }
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * SPアイテムセットTBL初期化
     *
     * @param db SQLiteDatabase
     */
    private void initSpItemSetTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_SP_ITEM_SET_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            SpItemSetDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                dto = new SpItemSetDTO(split_str);
                // This loader runs after the item and sp loaders, so the ids a row refers to were
                // already inserted if those loaders succeeded. The schema declares no foreign
                // keys, so SQLite does not check these references.
                new InsertImpl(this._context, SpItemSetDTO.class, dto).execute(db);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }

    /**
     * アニメーション初期化
     *
     * @param db SQLiteDatabase
     */
    private void initAnimationTable(SQLiteDatabase db) throws IOException {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = this._context.getAssets().open(INIT_ANIMATION_TABLE_PATH);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            AnimationDTO dto;
            while ((line = reader.readLine()) != null) {
                String split_str[] = line.split(",", -1);
                dto = new AnimationDTO(split_str);
                // Animation is the last loader, so an IOException anywhere earlier leaves this
                // table empty.
                new InsertImpl(this._context, AnimationDTO.class, dto).execute(db);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) reader.close();
            if (inputStream != null) inputStream.close();
        }
    }
}
