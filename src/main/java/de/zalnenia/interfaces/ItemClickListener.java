/*
 * Listener that receives an id and a string for a tap or a long press on a list item.
 */
package de.zalnenia.interfaces;

public interface ItemClickListener {
    void onItemClick(long id, String str);

    void onRecyclerViewLongClick(long id, String str);
}
