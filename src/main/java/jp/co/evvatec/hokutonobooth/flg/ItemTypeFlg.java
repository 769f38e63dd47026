/*
 * Names the head and face slots an item can take, each as a string id paired with an index. Head
 * types use 0 and face types 1 to 5, with a none_ variant for each slot plus an empty-id NONE. The
 * two-argument constructor sets the index directly, and the one-argument one copies the index of
 * the values() entry with the same id. The is methods compare ids only.
 */
package jp.co.evvatec.hokutonobooth.flg;

public class ItemTypeFlg extends IFlag {
    public static final ItemTypeFlg NONE = new ItemTypeFlg("", 0);
    public static final ItemTypeFlg NONE_HEAD1 = new ItemTypeFlg("none_head1", 0);
    public static final ItemTypeFlg NONE_FACE1 = new ItemTypeFlg("none_face1", 1);
    public static final ItemTypeFlg NONE_FACE2 = new ItemTypeFlg("none_face2", 2);
    public static final ItemTypeFlg NONE_FACE3 = new ItemTypeFlg("none_face3", 3);
    public static final ItemTypeFlg NONE_FACE4 = new ItemTypeFlg("none_face4", 4);
    public static final ItemTypeFlg NONE_FACE5 = new ItemTypeFlg("none_face5", 5);
    public static final ItemTypeFlg HEAD1 = new ItemTypeFlg("head1", 0);
    public static final ItemTypeFlg HEAD2 = new ItemTypeFlg("head2", 0);
    public static final ItemTypeFlg FACE1 = new ItemTypeFlg("face1", 1);
    public static final ItemTypeFlg FACE2 = new ItemTypeFlg("face2", 2);
    public static final ItemTypeFlg FACE3 = new ItemTypeFlg("face3", 3);
    public static final ItemTypeFlg FACE4 = new ItemTypeFlg("face4", 4);
    public static final ItemTypeFlg FACE5 = new ItemTypeFlg("face5", 5);

    /**
     * Slot index. Several ids share a value, so the index alone does not identify the type.
     */
    private int _index;

    public ItemTypeFlg(String id) {
        super(id);
        // Stays 0 for ids not found in values(), including NONE's id and any unknown string.
        _index = 0;
        // Linear scan in values() order, where the first id match wins. Example: "face3" matches
        // FACE3 and gives index 3, and "head2" gives 0.
        for (ItemTypeFlg flg : ItemTypeFlg.values()) {
            if (flg.getId().equals(id)) {
                _index = flg.getIndex();
                break;
            }
        }
    }
    public ItemTypeFlg(String id, int index) {
        super(id);
        _index = index;
    }

    public boolean isNone() { return _id.equals(NONE.getId()); }
    public boolean isNoneHead1() { return _id.equals(NONE_HEAD1.getId()); }
    public boolean isNoneFace1() { return _id.equals(NONE_FACE1.getId()); }
    public boolean isNoneFace2() { return _id.equals(NONE_FACE2.getId()); }
    public boolean isNoneFace3() { return _id.equals(NONE_FACE3.getId()); }
    public boolean isNoneFace4() { return _id.equals(NONE_FACE4.getId()); }
    public boolean isNoneFace5() { return _id.equals(NONE_FACE5.getId()); }
    public boolean isHead1() { return _id.equals(HEAD1.getId()); }
    public boolean isHead2() { return _id.equals(HEAD2.getId()); }
    public boolean isFace1() { return _id.equals(FACE1.getId()); }
    public boolean isFace2() { return _id.equals(FACE2.getId()); }
    public boolean isFace3() { return _id.equals(FACE3.getId()); }
    public boolean isFace4() { return _id.equals(FACE4.getId()); }
    public boolean isFace5() { return _id.equals(FACE5.getId()); }

    public int getIndex() {
        return _index;
    }

    /**
     * NONE is left out, so the one-argument constructor falls back to 0 for it. A new array is
     * built on each call.
     */
    public static ItemTypeFlg[] values() {
        return new ItemTypeFlg[] {
                NONE_HEAD1,
                NONE_FACE1,
                NONE_FACE2,
                NONE_FACE3,
                NONE_FACE4,
                NONE_FACE5,
                HEAD1,
                HEAD2,
                FACE1,
                FACE2,
                FACE3,
                FACE4,
                FACE5
        };
    }
}
