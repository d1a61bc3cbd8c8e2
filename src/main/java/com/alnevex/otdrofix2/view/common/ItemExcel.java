package com.alnevex.otdrofix2.view.common;

/**
 * Element type of MeasureActivity's Excel report list (mItems); the report writes its rows
 * directly, so no member of it is used.
 */
public class ItemExcel {
}
