package com.cysanex.common.view.topbar;

/**
 * Callback that processes a key.
 *
 * @param <T> The object returned by the call back.
 */
public interface IArrowNavigatorCallBack<T extends Comparable<T>>
{
    /**
     * Receives a key, which must be Comparable like the navigator keys.
     */
    void process(T code);
}
