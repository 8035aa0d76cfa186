/*
 * Collects SensitiveWord items in a list created on first add, beside an int count that is set
 * separately. addSensitiveWord appends, and setSensitiveWords replaces the list reference with the
 * caller's.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

import java.util.ArrayList;
import java.util.List;

public class SensitiveWords implements IUtility {

    /**
     * count is not changed when items are added or the list is replaced, so it may differ from the
     * list's size.
     */
    private int count = 0;

    /**
     * With no initializer this field is null, and getSensitiveWords returns null until an add or a
     * set.
     */
    private List<SensitiveWord> sensitiveWord;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<SensitiveWord> getSensitiveWords() {
        return sensitiveWord;
    }

    public void setSensitiveWords(List<SensitiveWord> sensitiveWord) {
        this.sensitiveWord = sensitiveWord;
    }

    public void addSensitiveWord(SensitiveWord item) {
        // A new ArrayList is created on first add; duplicates and nulls are appended as given.
        if (sensitiveWord == null) {
            sensitiveWord = new ArrayList<SensitiveWord>();
        }
        sensitiveWord.add(item);
    }
}
