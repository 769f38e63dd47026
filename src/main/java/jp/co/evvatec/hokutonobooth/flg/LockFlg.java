/*
 * Represents a lock state by its string id: "0" unlocked, "1" locked, and an empty-id NONE. The is
 * methods compare ids, and values() returns a new array holding only UNLOCK and LOCK.
 */
package jp.co.evvatec.hokutonobooth.flg;

public class LockFlg extends IFlag {
    public static final LockFlg NONE = new LockFlg("");
    public static final LockFlg UNLOCK = new LockFlg("0");
    public static final LockFlg LOCK = new LockFlg("1");

    public LockFlg(String id) {
        super(id);
    }

    public boolean isNone() { return _id.equals(NONE.getId()); }
    public boolean isUnlock() { return _id.equals(UNLOCK.getId()); }
    public boolean isLock() { return _id.equals(LOCK.getId()); }

    public static LockFlg[] values() {
        return new LockFlg[] {
                UNLOCK,
                LOCK
        };
    }
}
