/*
 * Converts navigator keys to strings and back for getState and resumeState.
 */
package com.cysanex.common.view.topbar;

public interface IArrowNavigatorKeyFactory<T>
{
    String getState(T key);
    
    T newKey(String state);
}
