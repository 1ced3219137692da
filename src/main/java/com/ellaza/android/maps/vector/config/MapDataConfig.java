/*
 * Holds per-level lookup tables for multi-level map data, indexed by level or zoom number. The
 * static initializer fills SCALE_FACTORS and MAX_LON_RANGE from GRID_SIZES. It then overwrites the
 * literal MAP_LON_SCALES and MAP_LAT_SCALES values with figures built from grid size, MapConfig2
 * resolution and the Camera3D step tables. getViewZoomLevel turns a zoom into a display level
 * through VIEW_ZOOMS.
 */
package com.ellaza.android.maps.vector.config;

import com.ellaza.android.maps.Camera3D;
import com.ellaza.android.maps.util.MapConfig2;

/**
 * 地图多级数据重构配置文件
 */
public class MapDataConfig {
    
    /**
     * 各级网格大小
     */
    public final static double[] GRID_SIZES = { 
        0.002, 0.010, 0.010, 0.01, 0.04, 0.04, 0.2, 0.2, 1.0, 1.0, 4.0, 4.0, 20.0, 20.0, 20.0
    };

    /**
     * 多级数据源等级
     */
    public final static int[] GRID_DATA_LEVELS = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 5, 5
    };

    /**
     * Fifteen entries, one per GRID_SIZES level, rising from 0 to 6, with levels 1 to 3 and later
     * pairs sharing a value.
     */
    public static int[] VIEW_ZOOM_INDEX = {
        0, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6
    };
    /**
     * 第一个参数：当前缩放级别<br>
     * 第二个参数：显示等级
     */
    public static int[] VIEW_ZOOMS = {
        14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1
    };

    /**
     * Holds the same values as VIEW_ZOOMS but is a separate array, so changing one does not change
     * the other.
     */
    public static int[] LABEL_VIEW_ZOOMS = {
        14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1
    };

    
    //对标准显示级上限的等级编号
    public final static int[] UPPER_VIEW_ZOOM_LEVELS = {
        4, 4, 4, 4, 6, 6, 8, 8, 10, 10, 12, 12, 12, 12, 12
     };

    /**
     * One entry per GRID_SIZES level; from level 4 on, each value lies between the matching
     * UPPER_VIEW_ZOOM_LEVELS and MAX_VIEW_ZOOM_LEVELS values minus two.
     */
    public final static int[] STD_VIEW_ZOOM_LEVELS = {
        1, 1, 1, 1, 4, 4, 6, 6, 8, 8, 10, 10, 12, 12, 12
     };
    
    //对标准显示级下限的等级编号
    public final static int[] MAX_VIEW_ZOOM_LEVELS = {
        3, 3, 3, 3, 5, 5, 7, 7, 9, 9, 11, 11, 14, 14, 14
     };
     
    /**
     * 从此等级上的数据生成此等级的数据
     */
    public final static int[] UPPER_ZOOM_LEVELS = {
        -1, -1, -1, 2, 2, 4, 4, 6, 6, 8, 8, 10, 10 ,10, 10
    };
    
    /**
     * True only at levels 2, 4, 6, 8 and 10, which are the source levels listed in
     * UPPER_ZOOM_LEVELS.
     */
    public final static boolean[] FORCED_ZOOM_LEVELS = {
        false, false, true, false, true, false, true, false, true, false,
        true, false, false, false, false
    };

    /**
     * 各级地图中每格字符数
     */
    public static int[] MAX_LABELS_PER_GRID = {
        24, 48, 96, 24, 48, 24, 48, 24, 48, 24, 48, 24, 48, 96, 256, 512
    };
    
    /**
     * 地形地图中X轴的地图刻度值
     */
    public static int[] MAP_LON_SCALES = {  
    	13, 30, 60, 120, 240, 60, 120, 240, 60, 120, 240, 60, 120, 240, 600, 1200, 2400, 6000
    };
    /**
     * 地形地图中Y轴的地图刻度值
     */
    public static int[] MAP_LAT_SCALES = {  
    	16,37,75,150,300,75,150,300,75,150,300,75,150,300,750,1500,3000,7500

    };
    /**
     * 各级地图的缩放因子
     */
    public static final int[] SCALE_FACTORS;

    /**
     *  各级地图的经度整幅范围大小
     */
    public static final int[] MAX_LON_RANGE;
    
    static { 
        // Both arrays get one slot per GRID_SIZES entry, which is 15.
        SCALE_FACTORS = new int[GRID_SIZES.length];
        MAX_LON_RANGE = new int[GRID_SIZES.length];
        try {
			for (int i = 0; i < MAX_LON_RANGE.length; i++) {
			    // Example: level 0 has size 0.002, giving 360 / 0.002 = 180000 cells and 1000 /
			    // 0.002 = 500000; level 12 has size 20.0, giving 18 and 50.
			    MAX_LON_RANGE[i] = (int) Math.round(360.0 / GRID_SIZES[i]);
			    SCALE_FACTORS[i] = (int) Math.round(1000.0 / GRID_SIZES[i]);
			}
			// MAP_LON_SCALES has 18 entries, so VIEW_ZOOMS[i] runs from 14 down to 1 and always
			// stays a valid GRID_SIZES index. Camera3D.MAP_LON_STEPS and MAP_LAT_STEPS must also
			// have at least 18 entries.
			for(int i=0; i< MAP_LON_SCALES.length; i++){
				// Scale equals 100000 × grid size × resolution × 0.8 / step / 2, rounded. It is
				// computed at class load, so later resolution changes are not picked up.
				MAP_LON_SCALES[i] = (int) Math.round(100000.0*GRID_SIZES[VIEW_ZOOMS[i]]
						*MapConfig2.resolution * 0.8 / Camera3D.MAP_LON_STEPS[i] / 2);
				MAP_LAT_SCALES[i] = (int) Math.round(100000.0*GRID_SIZES[VIEW_ZOOMS[i]]*
						MapConfig2.currentResolution * 0.8 / Camera3D.MAP_LAT_STEPS[i] / 2);
			}
		} catch (Exception e) {
			// If any step throws, the loop stops and the rest of the entries keep their literal
			// values; the class still loads.
			e.printStackTrace();
		}
    	
    };

    /**
     * 取得视图在当前缩放条件下，对应的数据等级
     */
    public static int getViewZoomLevel(int zoom) {
        // Valid zooms are 0 to 17. Zoom 0 gives 14, zoom 5 gives 9, and zoom 13 or above gives 1.
        // Anything outside that range throws ArrayIndexOutOfBoundsException.
        return VIEW_ZOOMS[zoom];
    }
    
}
