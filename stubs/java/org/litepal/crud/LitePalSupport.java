/*
 * Stand-in for LitePal's model base class org.litepal.crud.LitePalSupport (LitePal is not served here);
 * the storage work is done by the org.litepal.LitePal stand-in.
 */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    /** Updates the rows of this model's table that match the conditions (where text, then its args), else inserts this one. */
    public boolean saveOrUpdate(String... conditions) {
        return LitePal.save(this, conditions);
    }
}
