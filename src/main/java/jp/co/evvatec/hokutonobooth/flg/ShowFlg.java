/*
 * Represents a shown or hidden state by its string id: "0" not shown, "1" shown, and an empty-id
 * NONE. The is methods compare ids, and values() returns a new array holding only NOT_SHOW and
 * SHOW.
 */
package jp.co.evvatec.hokutonobooth.flg;

public class ShowFlg extends IFlag {
    public static final ShowFlg NONE = new ShowFlg("");
    public static final ShowFlg NOT_SHOW = new ShowFlg("0");
    public static final ShowFlg SHOW = new ShowFlg("1");

    public ShowFlg(String id) {
        super(id);
    }

    public boolean isNone() { return _id.equals(NONE.getId()); }
    public boolean isNotShow() { return _id.equals(NOT_SHOW.getId()); }
    public boolean isShow() { return _id.equals(SHOW.getId()); }

    public static ShowFlg[] values() {
        return new ShowFlg[] {
                NOT_SHOW,
                SHOW
        };
    }
}
