package com.melvevik.privshot.utils;

/**
 * One album as the album grid shows it. Id 0 stands for the cloud gallery, id 1 for the default
 * album, whose name is null.
 */
public class AlbumInfo {
    public int id;
    public String name;
    public int fileCount;

    public AlbumInfo(int id) {
        this.id = id;
    }
}
