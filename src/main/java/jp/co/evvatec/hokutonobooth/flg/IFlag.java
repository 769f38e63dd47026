/*
 * Holds a flag's string id, set in the constructor and returned unchanged by getId.
 */
package jp.co.evvatec.hokutonobooth.flg;

/**
 * Base of the string-id flags. DTO and the OR mapper read and write a flag column through getId().
 */
public class IFlag {
    protected String _id;

    public IFlag(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }
}
