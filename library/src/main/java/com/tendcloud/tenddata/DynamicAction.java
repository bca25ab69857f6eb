/*
 * Extends the OTAUpdatable contract with one action() hook.
 */
package com.tendcloud.tenddata;

import com.welritix.android.common.OTAUpdatable;

public interface DynamicAction extends OTAUpdatable {
    public void action();
}
