/*
 * Listener with one no-argument callback for reporting that an attachment was deleted.
 */
package com.selsadex.xtremum;

public interface  DeleteAttachmentInterface {
public void deleteAttachmentListener();
}
