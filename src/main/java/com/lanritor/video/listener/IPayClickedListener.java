/*
 * Declares a single callback that passes an int type when payment is clicked.
 */
package com.lanritor.video.listener;

public interface IPayClickedListener {
    void onClicked(int type);
}
