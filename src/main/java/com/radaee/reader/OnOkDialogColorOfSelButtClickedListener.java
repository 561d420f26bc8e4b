package com.radaee.reader;

/**
 * Callback fired once an OK button has been clicked.
 */
public interface OnOkDialogColorOfSelButtClickedListener
{
    //! Called when "OK" is clicked.
    void OnOkDialogColorOfSelButtClickedListener();
}
