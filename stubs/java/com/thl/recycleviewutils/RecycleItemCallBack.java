/*
 * Replacement for the maker's recycleviewutils library: the callback a data holder reports its
 * row's events to.
 */
package com.thl.recycleviewutils;

/**
 * Events of one row. eventId tells which part of the row was clicked: 0 is the whole row (the
 * adapters send it for a tap on the row), other ids are the holder's own.
 */
public interface RecycleItemCallBack<T> {

    void onItemClick(int position, T data, int eventId);

    /**
     * A row was checked or unchecked. RecyclerRadioAdapter.selectPosition reports the row it
     * checks with isChecked true.
     */
    void onItemCheck(int position, T data, boolean isChecked);
}
