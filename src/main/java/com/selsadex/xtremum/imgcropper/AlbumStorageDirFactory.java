/*
 * Abstract factory whose subclasses return the storage directory for a named album.
 */
package com.selsadex.xtremum.imgcropper;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
