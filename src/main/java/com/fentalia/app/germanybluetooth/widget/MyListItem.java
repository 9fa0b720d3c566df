package com.fentalia.app.germanybluetooth.widget;

/**
 * Element type of the unused list fields of WheelPopupWindowUtil; it has no members.
 */
public class MyListItem {
}
