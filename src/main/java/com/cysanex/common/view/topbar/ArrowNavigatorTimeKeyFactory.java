/*
 * Saves AscendingGmtTime keys as the decimal millisecond value from toMillis(false) and rebuilds a
 * new instance by setting that value.
 */
package com.cysanex.common.view.topbar;

import com.cysanex.common.data.AscendingGmtTime;

public class ArrowNavigatorTimeKeyFactory implements IArrowNavigatorKeyFactory<AscendingGmtTime> 
{
    @Override
    public String getState(AscendingGmtTime key) 
    {
        return Long.toString(key.toMillis(false));
    }

    @Override
    public AscendingGmtTime newKey(String state) 
    {
        AscendingGmtTime time = new AscendingGmtTime();
        time.set(Long.parseLong(state));
        return time;
    }
}
