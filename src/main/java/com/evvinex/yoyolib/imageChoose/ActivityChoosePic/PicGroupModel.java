/*
 * Pairs a picture file path with an id; PictureGridAdapter draws id -1 as its camera tile.
 */
package com.evvinex.yoyolib.imageChoose.ActivityChoosePic;

public class PicGroupModel {
    public String path="";
    public int id=0;
    public PicGroupModel(String _path,int _id){
        this.path=_path;
        this.id=_id;
    }
}
