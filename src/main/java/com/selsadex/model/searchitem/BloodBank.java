/*
 * A search item type that adds no members to SearchItem.
 */
package com.selsadex.model.searchitem;

public class BloodBank extends SearchItem {
}
