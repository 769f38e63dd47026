/*
 * Represents a new or not-new state by its string id: "0" not new, "1" new, and an empty-id NONE.
 * The is methods compare ids, and values() returns a new array holding only NOT_NEW and NEW.
 */
package jp.co.evvatec.hokutonobooth.flg;

public class NewFlg extends IFlag {
    public static final NewFlg NONE = new NewFlg("");
    public static final NewFlg NOT_NEW = new NewFlg("0");
    public static final NewFlg NEW = new NewFlg("1");

    public NewFlg(String id) {
        super(id);
    }

    public boolean isNone() { return _id.equals(NONE.getId()); }
    public boolean isNotNew() { return _id.equals(NOT_NEW.getId()); }
    public boolean isNew() { return _id.equals(NEW.getId()); }

    public static NewFlg[] values() {
        return new NewFlg[] {
                NOT_NEW,
                NEW
        };
    }
}
