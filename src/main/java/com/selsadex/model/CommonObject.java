package com.selsadex.model;

/**
 * Placeholder type of VisitHistoryFragment.commonobject; the app declares the field only.
 */
public class CommonObject {
}
