/*
 * Represents a bought or not-bought state by its string id: "0" for not bought, "1" for bought,
 * and an empty-id NONE. Each is method compares this id with one constant's.
 */
package jp.co.evvatec.hokutonobooth.flg;

public class BuyFlg extends IFlag {
    public static final BuyFlg NONE = new BuyFlg("");
    public static final BuyFlg NOT_BUY = new BuyFlg("0");
    public static final BuyFlg BUY = new BuyFlg("1");

    public BuyFlg(String id) {
        super(id);
    }

    public boolean isNone() { return _id.equals(NONE.getId()); }
    public boolean isNotBuy() { return _id.equals(NOT_BUY.getId()); }
    public boolean isBuy() { return _id.equals(BUY.getId()); }

    /**
     * Lists only the two real states, leaving out NONE, in a new array on each call.
     */
    public static BuyFlg[] values() {
        return new BuyFlg[] {
                NOT_BUY,
                BUY
        };
    }
}
