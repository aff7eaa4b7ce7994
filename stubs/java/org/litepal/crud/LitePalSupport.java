/*
 * Replacement for LitePal (org.litepal, not served here): the base class of a stored model.
 */
package org.litepal.crud;

/**
 * A subclass is stored in the table named after its simple class name, one column per plain
 * field (see LitePal). The row id is kept here, out of the model's own fields.
 */
public class LitePalSupport {

    /**
     * The row's id once saved or read; 0 before. transient: JSON converters leave it out.
     */
    private transient long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    void setBaseObjId(long id) {
        baseObjId = id;
    }
}
