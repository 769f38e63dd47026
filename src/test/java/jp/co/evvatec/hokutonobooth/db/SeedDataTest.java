/*
 * Builds a fresh database and reads its seed rows back through the FindImpl queries the screens
 * use. It compares each item selector's rows with a compact string of ids and flags. It checks
 * that every SP set has items with at most one item per selector, reads sample save "0" and its
 * six selections, and reads item 02's animations. Every image name it meets must resolve to a
 * drawable resource.
 */
package jp.co.evvatec.hokutonobooth.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import jp.co.evvatec.hokutonobooth.TestSupport;
import jp.co.evvatec.hokutonobooth.db.command.FindImpl;
import jp.co.evvatec.hokutonobooth.db.view.ItemViewDTO;
import jp.co.evvatec.hokutonobooth.db.view.SpViewDTO;
import jp.co.evvatec.hokutonobooth.flg.ItemTypeFlg;
import jp.co.evvatec.hokutonobooth.util.HokutoUtil;

/**
 * A fresh database holds the seed rows of assets db/ as the app's queries read them.
 */
@RunWith(RobolectricTestRunner.class)
public class SeedDataTest {

	private HokutoDBHelper _db;

	@Before
	public void setUp() {
		// The reset must come before singleton(), so that the helper created here is new and seeds
		// this test's empty data directory.
		TestSupport.resetDatabase();
		_db = HokutoDBHelper.singleton(RuntimeEnvironment.getApplication());
	}

	/** Each item as "id:buy_flg lock_flg" (buy 1 = bought, lock 1 = locked), in selector order. */
	private String items(ItemTypeFlg... types) {
		StringBuilder sb = new StringBuilder();
		Cursor c = FindImpl.queryItemViewByItemType(_db, types);
		while (c.moveToNext()) {
			ItemViewDTO dto = new ItemViewDTO(c);
			// Each row adds the id, a colon, then the buy flag id and the lock flag id with no
			// separator. For example, "09:01" is buy 0 and lock 1.
			sb.append(dto.getId()).append(':').append(dto.getBuyFlg().getId()).append(dto.getLockFlg().getId()).append(' ');
			// 画像名は R.drawable に存在すること
			assertNotEquals(dto.getFileName(), 0, HokutoUtil.getDrawableResAtName(dto.getFileName()));
		}
		c.close();
		return sb.toString().trim();
	}

	@Test
	public void freshDatabaseHoldsSeedRows() {
		// 先頭は「なし」、無料は購入済み、08→09/27、18→39、19 は全入手、26 は共有でアンロック
		assertEquals("01:10 02:10 03:10 04:10 05:00 08:00 09:01 19:01",
				items(ItemTypeFlg.NONE_HEAD1, ItemTypeFlg.HEAD1, ItemTypeFlg.HEAD2));
		assertEquals("10:10 11:10 12:00 18:00 39:01", items(ItemTypeFlg.NONE_FACE1, ItemTypeFlg.FACE1));
		assertEquals("20:10 21:10 22:00 26:11 27:01", items(ItemTypeFlg.NONE_FACE2, ItemTypeFlg.FACE2));
		assertEquals("30:10 31:10 32:00", items(ItemTypeFlg.NONE_FACE3, ItemTypeFlg.FACE3));
		assertEquals("40:10 41:10 42:00", items(ItemTypeFlg.NONE_FACE4, ItemTypeFlg.FACE4));
		assertEquals("50:10 51:10 52:00", items(ItemTypeFlg.NONE_FACE5, ItemTypeFlg.FACE5));

		// SP 01 だけがアンロック済み (show lock new)。各 SP のセットは selector ごとに 1 つまで
		StringBuilder sps = new StringBuilder();
		Cursor c = FindImpl.queryAllSpView(_db);
		while (c.moveToNext()) {
			SpViewDTO sp = new SpViewDTO(c);
			// Each SP adds "id:" followed by its show, lock and new flag ids, then ",itemId" for
			// each item in its set. For example, "05:010,32,18,08" is show 0, lock 1, new 0 with
			// items 32, 18 and 08.
			sps.append(sp.getId()).append(':').append(sp.getShowFlg().getId()).append(sp.getLockFlg().getId())
					.append(sp.getNewFlg().getId());
			Set<Integer> selectors = new HashSet<Integer>();
			Cursor set = FindImpl.queryItemBySp(_db, sp.getId());
			// An SP with an empty set fails, and the message carries the SP's id.
			assertTrue(sp.getId(), set.getCount() > 0);
			while (set.moveToNext()) {
				ItemDTO item = new ItemDTO(set);
				sps.append(',').append(item.getId());
				// HashSet.add returns false for a type index already seen, so two items of one
				// selector in the same set fail the test.
				assertTrue(sp.getId(), selectors.add(item.getType().getIndex()));
			}
			set.close();
			sps.append(' ');
		}
		c.close();
		assertEquals("01:000,02,11 02:010,21,03 03:010,31,04 04:010,42,05 05:010,32,18,08 06:010,27,39,09 07:010,26,19",
				sps.toString().trim());

		// サンプル "0" は 6 つの選択を持つ
		assertEquals("0", FindImpl.querySaveDataAtLast(_db).getId());
		StringBuilder sample = new StringBuilder();
		c = FindImpl.querySaveItemSelectStatusById(_db, "0");
		while (c.moveToNext()) {
			sample.append(new SaveItemSelectStatusDTO(c).getItemId()).append(' ');
		}
		c.close();
		assertEquals("02 11 21 31 41 51", sample.toString().trim());

		// 頭 02 のアニメーションは順に 2, 3 で、セリフ画像がある
		c = FindImpl.queryAnimationByPartsId(_db, "02");
		StringBuilder anims = new StringBuilder();
		while (c.moveToNext()) {
			AnimationDTO anim = new AnimationDTO(c);
			anims.append(anim.getAnimationId()).append(' ');
			// Uses the left speech image unless that name is empty, then the right one. Whichever
			// is chosen must name a drawable.
			String img = anim.getSerifuLeftImg().isEmpty() ? anim.getSerifuRightImg() : anim.getSerifuLeftImg();
			assertNotEquals(img, 0, HokutoUtil.getDrawableResAtName(img));
		}
		c.close();
		assertEquals("2 3", anims.toString().trim());
	}
}
