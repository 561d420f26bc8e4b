package net.margaritov.preference.colorpicker;

/**
 * Stand-in for the colour picker library's view (not served): LineHeightDialog only declares a
 * field of this type.
 */
public class ColorPickerPanelView {
}
