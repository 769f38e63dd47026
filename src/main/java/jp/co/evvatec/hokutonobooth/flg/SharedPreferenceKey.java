/*
 * Six enum constants serving as keys. Reordering them changes their ordinal values.
 */
package jp.co.evvatec.hokutonobooth.flg;

public enum SharedPreferenceKey {
    LIBRARY_VERSION,
    CARRIED_POINT,
    DEVELOPER_PAYLOAD,
    USER_ID,
    WILL_ADD_POINT,
    SHARE_COUNT
}
