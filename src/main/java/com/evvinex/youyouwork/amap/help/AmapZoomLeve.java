/*
 * Maps a zoom level to a distance that shrinks as the zoom grows: 50000 for levels 3 to 9, down to
 * 100 for 19 and 20.
 */
package com.evvinex.youyouwork.amap.help;

public class AmapZoomLeve {

    public static int LevelToDistance(int zoomLevel) {
        // Level 14 and any level outside 3 to 20 keep this default, so 14 returns 2000.
        int distance = 2000;
        if (zoomLevel >= 3 && zoomLevel <= 9) {
            distance = 50000;
        } else if (zoomLevel == 10) {
            distance = 30000;
        } else if (zoomLevel == 11) {
            distance = 20000;
        } else if (zoomLevel == 12) {
            distance = 10000;
        } else if (zoomLevel == 13) {
            distance = 5000;
        } else if (zoomLevel == 15) {
            distance = 1500;
        } else if (zoomLevel == 16) {
            distance = 800;
        } else if (zoomLevel == 17) {
            distance = 500;
        } else if (zoomLevel == 18) {
            distance = 300;
        } else if (zoomLevel == 19 || zoomLevel == 20) {
            distance = 100;
        }
        return distance;
    }

}
