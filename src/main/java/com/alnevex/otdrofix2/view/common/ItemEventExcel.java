package com.alnevex.otdrofix2.view.common;

/**
 * Element type of MeasureActivity's Excel event list (mEvents); the report writes its event rows
 * directly, so no member of it is used.
 */
public class ItemEventExcel {
}
