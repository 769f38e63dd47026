/*
 * Decides which locked item IDs and special-performance IDs become available, and what is still
 * needed to unlock a given item. Item groups follow fixed rules: key items 08 and 18, a share
 * count above zero, and for item 19 a check that every other part across the head and five face
 * adapters is bought. The adapters are handed in through setters and dropped by clear, and every
 * check for 19 reads them, so they must be set first. getUnlockSps separately chains performance
 * IDs 01, then 02 to 04, then 05 and 06, then 07, using the show records stored for a save.
 */
package jp.co.evvatec.hokutonobooth.synth;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.co.evvatec.hokutonobooth.Globals;
import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.synth.list.HorizontalSelectPartsAdapter;
import jp.co.evvatec.hokutonobooth.synth.list.PartsItem;
import jp.co.evvatec.hokutonobooth.synth.list.VerticalSelectPartsAdapter;

/**
 * アンロック機能
 *
 */
public class UnlockManager {

    // アンロックに必要なアイテムID(アンロックキー)
    private static final String UNLOCK_KEY_ITEM_ID_1 = "08"; // 08番アイテムがある場合 => 09,27をアンロック
    private static final String UNLOCK_KEY_ITEM_ID_2 = "18"; // 18番アイテムがある場合 => 39をアンロック
    /**
     * Public, unlike the other keys; getUnlockKeyItem returns it for item 26 to signal that
     * sharing, not an item, is the requirement.
     */
    public static final String UNLOCK_KEY_ITEM_ID_SHARE = "00"; // 共有された場合 => 26をアンロック

    // ロックされたアイテムID群
    private static final String[] UNLOCK_ITEM_IDS_1 = {"09", "27"};
    private static final String[] UNLOCK_ITEM_IDS_2 = {"39"};
    /**
     * Item 19 has no key item of its own; its condition is owning every other part, checked
     * against the adapters.
     */
    private static final String[] UNLOCK_ITEM_IDS_3 = {"19"};
    /**
     * Unlocked by the share count, not by any item.
     */
    private static final String[] UNLOCK_ITEM_IDS_4 = {"26"};

    /**
     * Used only to read the share count in getUnlockItems.
     */
    private Context _context;

    // 他フラグ判定用アダプタ
    private HorizontalSelectPartsAdapter _headAdapter;
    /**
     * The head adapter is read with getCount and getItemPosition, the face adapters with
     * getItemsCount and getSelectItem.
     */
    private VerticalSelectPartsAdapter _face1Adapter;
    private VerticalSelectPartsAdapter _face2Adapter;
    private VerticalSelectPartsAdapter _face3Adapter;
    private VerticalSelectPartsAdapter _face4Adapter;
    private VerticalSelectPartsAdapter _face5Adapter;

    /**
     * 他フラグ判定用アダプタ set:頭
     * @param headAdapter 頭アダプタ
     * @return void なし
     */
    public void setHeadAdapter(HorizontalSelectPartsAdapter headAdapter) {
        _headAdapter = headAdapter;
    }

    /**
     * 他フラグ判定用アダプタ set:顔1
     * @param face1Adapter 顔1アダプタ
     * @return void なし
     */
    public void setFace1Adapter(VerticalSelectPartsAdapter face1Adapter) {
        _face1Adapter = face1Adapter;
    }

    /**
     * 他フラグ判定用アダプタ set:顔2
     * @param face2Adapter 顔2アダプタ
     * @return void なし
     */
    public void setFace2Adapter(VerticalSelectPartsAdapter face2Adapter) {
        _face2Adapter = face2Adapter;
    }

    /**
     * 他フラグ判定用アダプタ set:顔3
     * @param face3Adapter 顔3アダプタ
     * @return void なし
     */
    public void setFace3Adapter(VerticalSelectPartsAdapter face3Adapter) {
        _face3Adapter = face3Adapter;
    }

    /**
     * 他フラグ判定用アダプタ set:顔4
     * @param face4Adapter 顔4アダプタ
     * @return void なし
     */
    public void setFace4Adapter(VerticalSelectPartsAdapter face4Adapter) {
        _face4Adapter = face4Adapter;
    }

    /**
     * 他フラグ判定用アダプタ set:顔5
     * @param face5Adapter 顔5アダプタ
     * @return void なし
     */
    public void setFace5Adapter(VerticalSelectPartsAdapter face5Adapter) {
        _face5Adapter = face5Adapter;
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public UnlockManager(Context context)
    {
        _context = context;
    }

    /**
     * アンロックに必要なアイテムキー取得
     * @param itemId アイテムID
     * @return String アイテムID
     */
    public String getUnlockKeyItem(String itemId)
    {
        // The sets are rebuilt from the constant arrays on each call.
        HashSet<String> lockItems1 = new HashSet<>(Arrays.asList(UNLOCK_ITEM_IDS_1));
        HashSet<String> lockItems2 = new HashSet<>(Arrays.asList(UNLOCK_ITEM_IDS_2));
        HashSet<String> lockItems3 = new HashSet<>(Arrays.asList(UNLOCK_ITEM_IDS_3));
        HashSet<String> lockItems4 = new HashSet<>(Arrays.asList(UNLOCK_ITEM_IDS_4));

        PartsItem partsItem;

        // 該当アイテムの場合,必須アイテムID返却:
        if (lockItems1.contains(itemId))
        {
            // For example, itemId "27" returns "08".
            return UNLOCK_KEY_ITEM_ID_1;
        }
        else if (lockItems2.contains(itemId))
        {
            return UNLOCK_KEY_ITEM_ID_2;
        }
        else if (lockItems3.contains(itemId))
        {
            // 頭:
            for (int i = 0; i < _headAdapter.getCount(); i++)
            {
                // アイテム取得:
                partsItem = _headAdapter.getItemPosition(i);
                // Item 19 itself is skipped, so it never counts as its own missing requirement.
                if (lockItems3.contains(partsItem.getItemViewDTO().getId()))
                {
                    continue;
                }
                // Only the buy flag is checked here; getUnlockItems also treats a part with its
                // lock flag set as missing.
                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy())
                {
                    // Returns the first unbought part found, searching the head first and then
                    // face1 to face5 in list order, so the answer names one missing part, not all
                    // of them.
                    return partsItem.getItemViewDTO().getId();
                }
            }

            // パーツ1-5:
            int i;
            // These loops use the adapters without a null check, so all six setters must have been
            // called before asking about item 19.
            for (i = 0; i < _face1Adapter.getItemsCount(); i++)
            {
                // アイテム取得:
                partsItem = _face1Adapter.getSelectItem(i);
                if (lockItems3.contains(partsItem.getItemViewDTO().getId()))
                {
                    continue;
                }
                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy())
                {
                    return partsItem.getItemViewDTO().getId();
                }
            }
            for (i = 0; i < _face2Adapter.getItemsCount(); i++)
            {
                // アイテム取得:
                partsItem = _face2Adapter.getSelectItem(i);
                if (lockItems3.contains(partsItem.getItemViewDTO().getId()))
                {
                    continue;
                }
                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy())
                {
                    return partsItem.getItemViewDTO().getId();
                }
            }
            for (i = 0; i < _face3Adapter.getItemsCount(); i++)
            {
                // アイテム取得:
                partsItem = _face3Adapter.getSelectItem(i);
                if (lockItems3.contains(partsItem.getItemViewDTO().getId()))
                {
                    continue;
                }
                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy())
                {
                    return partsItem.getItemViewDTO().getId();
                }
            }
            for (i = 0; i < _face4Adapter.getItemsCount(); i++)
            {
                // アイテム取得:
                partsItem = _face4Adapter.getSelectItem(i);
                if (lockItems3.contains(partsItem.getItemViewDTO().getId()))
                {
                    continue;
                }
                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy())
                {
                    return partsItem.getItemViewDTO().getId();
                }
            }
            // face5 is the last place searched; if every part here is bought too, control falls
            // through to the empty result.
            for (i = 0; i < _face5Adapter.getItemsCount(); i++)
            {
                // アイテム取得:
                partsItem = _face5Adapter.getSelectItem(i);
                if (lockItems3.contains(partsItem.getItemViewDTO().getId()))
                {
                    continue;
                }
                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy())
                {
                    return partsItem.getItemViewDTO().getId();
                }
            }
        }
        else if (lockItems4.contains(itemId))
        {
            // 共有で入手可能なアイテム:
            return UNLOCK_KEY_ITEM_ID_SHARE;
        }

        // Reached for IDs in no group, and for 19 when every other part is bought; the empty
        // string then means no key item is named.
        return "";
    }

    /**
     * アンロックアイテムID取得
     * @param itemIds アイテムID群
     * @return String[] アイテムID
     */
    public String[] getUnlockItems(HashSet<String> itemIds)
    {
        // The groups' IDs do not overlap and each group is added at most once, so no ID appears
        // twice in the result.
        List<String> unlockItemIds = new ArrayList<>();

        // 共有回数カウント:
        if (Globals.getShareCount(_context) > 0)
        {
            // 共有によるアンロック:
            unlockItemIds.addAll(Arrays.asList(UNLOCK_ITEM_IDS_4));
        }

        // 該当アイテムIDがあれば必須アイテム追加:
        if ((itemIds != null)
                && (itemIds.size() > 0))
        {
            // Each check is made on its own, so one purchase may unlock several groups.
            if (itemIds.contains(UNLOCK_KEY_ITEM_ID_1))
            {
                // 08番アイテムの場合,アンロック対象:
                unlockItemIds.addAll(Arrays.asList(UNLOCK_ITEM_IDS_1));
            }
            // Example: itemIds {"08","18"}, a share count of 0 and some part still missing give
            // ["09","27","39"].
            if (itemIds.contains(UNLOCK_KEY_ITEM_ID_2))
            {
                // 18番アイテムの場合,アンロック対象:
                unlockItemIds.addAll(Arrays.asList(UNLOCK_ITEM_IDS_2));
            }
            {
                // 19番アイテムの場合,アンロック対象(アンロック対象の他アイテムが全て入手済みの場合のみ):
                HashSet<String> lockItems3 = new HashSet<>(Arrays.asList(UNLOCK_ITEM_IDS_3));

                // This block has no condition of its own, so the check for 19 runs whenever
                // itemIds is non-empty, whatever keys it holds; with a null or empty set, 19 is
                // never added.
                PartsItem partsItem;

                // 全パーツをチェックしアイテムが手に入れているかいないかをチェック:
                boolean isGetAll = true;

                // A missing adapter counts as not having everything, so 19 stays locked until all
                // six adapters are set.
                if (_headAdapter != null)
                {
                    for (int i = 0; i < _headAdapter.getCount(); i++)
                    {
                        // アイテム取得:
                        partsItem = _headAdapter.getItemPosition(i);
                        // Parts in the 19 group are left out; every other part must be bought and
                        // must not be locked.
                        if (!lockItems3.contains(partsItem.getItemViewDTO().getId()))
                        {
                            // 未入手またはロック中:
                            if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy() ||
                                    partsItem.getItemViewDTO().getLockFlg().isLock())
                            {
                                // The loop continues after a miss, but the isGetAll checks below
                                // skip the remaining adapters.
                                isGetAll = false;
                            }
                        }
                    }
                }
                else
                {
                    isGetAll = false;
                }

                // Each face adapter is examined only while everything checked so far is owned.
                if (isGetAll)
                {
                    if (_face1Adapter != null)
                    {
                        // Same test as for the head, run over the face1 list.
                        for (int i = 0; i < _face1Adapter.getItemsCount(); i++)
                        {
                            // アイテム取得:
                            partsItem = _face1Adapter.getSelectItem(i);
                            if (!lockItems3.contains(partsItem.getItemViewDTO().getId()))
                            {
                                // 未入手またはロック中:
                                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy() ||
                                        partsItem.getItemViewDTO().getLockFlg().isLock()) {
                                    isGetAll = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        isGetAll = false;
                    }
                }

                if (isGetAll)
                {
                    if (_face2Adapter != null)
                    {
                        for (int i = 0; i < _face2Adapter.getItemsCount(); i++)
                        {
                            // アイテム取得:
                            partsItem = _face2Adapter.getSelectItem(i);
                            if (!lockItems3.contains(partsItem.getItemViewDTO().getId()))
                            {
                                // 未入手またはロック中:
                                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy() ||
                                        partsItem.getItemViewDTO().getLockFlg().isLock()) {
                                    isGetAll = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        isGetAll = false;
                    }
                }

                if (isGetAll)
                {
                    if (_face3Adapter != null)
                    {
                        for (int i = 0; i < _face3Adapter.getItemsCount(); i++)
                        {
                            // アイテム取得:
                            partsItem = _face3Adapter.getSelectItem(i);
                            if (!lockItems3.contains(partsItem.getItemViewDTO().getId()))
                            {
                                // 未入手またはロック中:
                                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy() ||
                                        partsItem.getItemViewDTO().getLockFlg().isLock()) {
                                    isGetAll = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        isGetAll = false;
                    }
                }

                if (isGetAll)
                {
                    if (_face4Adapter != null)
                    {
                        for (int i = 0; i < _face4Adapter.getItemsCount(); i++)
                        {
                            // アイテム取得:
                            partsItem = _face4Adapter.getSelectItem(i);
                            if (!lockItems3.contains(partsItem.getItemViewDTO().getId()))
                            {
                                // 未入手またはロック中:
                                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy() ||
                                        partsItem.getItemViewDTO().getLockFlg().isLock()) {
                                    isGetAll = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        isGetAll = false;
                    }
                }

                // face5 is the last gate before 19 is added.
                if (isGetAll)
                {
                    if (_face5Adapter != null)
                    {
                        for (int i = 0; i < _face5Adapter.getItemsCount(); i++)
                        {
                            // アイテム取得:
                            partsItem = _face5Adapter.getSelectItem(i);
                            if (!lockItems3.contains(partsItem.getItemViewDTO().getId()))
                            {
                                // 未入手またはロック中:
                                if (partsItem.getItemViewDTO().getBuyFlg().isNotBuy() ||
                                        partsItem.getItemViewDTO().getLockFlg().isLock()) {
                                    isGetAll = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        isGetAll = false;
                    }
                }

                // True only if all six adapters were set and every part outside the 19 group in
                // them passed.
                if (isGetAll)
                {
                    // 19番アイテム:
                    unlockItemIds.addAll(Arrays.asList(UNLOCK_ITEM_IDS_3));
                }
            }
        }

        // Share unlocks come first, followed by the key groups. The result is an empty array when
        // nothing applies.
        return unlockItemIds.toArray(new String[0]);
    }

    /**
     * アンロック演技ID取得
     * @param context コンテキスト
     * @param saveId セーブID
     * @param synthId 合成演技ID
     * @return String[] 演技ID
     */
    public String[] getUnlockSps(Context context, String saveId, String synthId)
    {
        // 単体SPの場合:
        if ("01".equals(synthId))
        {
            // 01 -> 02,03,04をアンロックする
            return new String[]{"02", "03", "04"};
        }
        else if ("02".equals(synthId) || "03".equals(synthId) || "04".equals(synthId))
        {
            // 02,03,04が全て表示済みなら05,06をアンロックする
            Cursor c = FindImpl.querySpShowBySp(HokutoDBHelper.singleton(
                    context.getApplicationContext()), saveId, "02", "03", "04");
            // The cursor holds show records for this save among 02, 03 and 04; only a count of
            // exactly three unlocks 05 and 06, and any other count unlocks nothing.
            if (c.getCount() == 3)
            {
                // The cursor is closed on both branches before the method leaves, whether or not
                // the count matched.
                c.close();

                return new String[]{"05","06"};
            }
            c.close();
        }
        else if ("05".equals(synthId) || "06".equals(synthId))
        {
            // 05,06が全て表示済みなら07をアンロックする
            Cursor c = FindImpl.querySpShowBySp(HokutoDBHelper.singleton(
                    context.getApplicationContext()), saveId, "05", "06");
            // Same rule for 05 and 06, needing exactly two records to unlock 07.
            if (c.getCount() == 2)
            {
                c.close();

                return new String[]{"07"};
            }
            c.close();
        }

        // Returned for 07, unknown IDs and unmet conditions, for example synthId "03" when only 02
        // and 03 have records.
        return new String[]{};
    }

    /**
     * クリア
     * @return void なし
     */
    public void clear() {
        // After this, getUnlockItems no longer adds 19 until the adapters are set again, and
        // getUnlockKeyItem must not be asked about 19 before then.
        _headAdapter = null;
        _face1Adapter = null;
        _face2Adapter = null;
        _face3Adapter = null;
        _face4Adapter = null;
        _face5Adapter = null;
    }
}
