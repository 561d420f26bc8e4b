package com.radaee.reader;

/**
 * LineHeightDialog casts its context to this type and calls it on OK.
 */
public interface OnOkDialogButtonClickedListener
{
    //! Called when "OK" is clicked.
    void onOkDialogButtonClickedListener();
}
