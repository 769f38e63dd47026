/*
 * Records usage events by building a KpiDTO with a logger name, the current time and an item id,
 * then inserting it. postBuy and postItemOpen differ only in the logger name they pass to post.
 */
package jp.co.evvatec.hokutonobooth.kpi;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.evvatec.hokutonobooth.db.KpiDTO;
import jp.co.evvatec.hokutonobooth.db.command.InsertImpl;

/**
 * KPI記録
 * Each event is stored as one row of the kpi table (logger, timestamp, itemid); no server is
 * named, and FindImpl.queryAllKPIData reads the rows back.
 */
public class KpiManager {

    /**
     * ロガー名: パーツ購入
     */
    public static final String LOGGER_BUY = "buy";

    /**
     * ロガー名: アイテム解放
     */
    public static final String LOGGER_ITEM_OPEN = "item_open";

    /**
     * パーツ購入を記録
     * @param context Context
     * @param itemId アイテムID
     */
    public static void postBuy(Context context, String itemId) {
        post(context, LOGGER_BUY, itemId);
    }

    /**
     * アイテム解放を記録
     * @param context Context
     * @param itemId アイテムID
     */
    public static void postItemOpen(Context context, String itemId) {
        post(context, LOGGER_ITEM_OPEN, itemId);
    }

    /**
     * 1行登録
     * The timestamp is text in the format InsertImpl uses for dates. Through the shared helper the
     * row joins a transaction the caller has open on this thread.
     */
    private static void post(Context context, String logger, String itemId) {
        KpiDTO dto = new KpiDTO();
        dto.setLogger(logger);
        // Each call makes its own formatter, which uses the device's default time zone; HH is
        // 24-hour, so a quarter past two in the afternoon is written 14:15:00.
        dto.setTimestamp(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        dto.setItemId(itemId);
        // Nothing here checks, retries or reports the outcome of the insert.
        new InsertImpl(context, KpiDTO.class, dto).execute();
    }
}
