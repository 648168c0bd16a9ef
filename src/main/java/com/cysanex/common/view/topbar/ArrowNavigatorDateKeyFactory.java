/*
 * Saves Date keys as their millisecond time in decimal and rebuilds a Date from that string.
 */
package com.cysanex.common.view.topbar;

import java.util.Date;

public class ArrowNavigatorDateKeyFactory implements IArrowNavigatorKeyFactory<Date>
{
    @Override
    public String getState(Date key)
    {
        return Long.toString(key.getTime());
    }
    
    @Override
    public Date newKey(String state)
    {
        return new Date(Long.valueOf(state)); 
    }
}
