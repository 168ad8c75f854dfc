/*
 * Abstract hook mapping a resource name to a storage directory File.
 */
package com.selsadex.model;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String mMachineResourceName);
}
