/*
 * One album row: a date title or a file entry, with its title row's index and date label.
 */
package com.melvenex.cameralib.ui.local;

import com.melvenex.cameralib.manager.LocalFileManager;

public class LocalFileData {
    public static final int ITEM_TYPE_CONTENT = 0;
    public static final int ITEM_TYPE_TITLE = 1;
    public String title;
    public LocalFileManager.LocalFile item;
    public int itemType;
    public int titlePosition;
    public String dateTitle;
}
