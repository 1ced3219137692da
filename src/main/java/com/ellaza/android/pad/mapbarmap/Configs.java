/*
 * Central holder of compile-time constants and a few mutable static settings for the map client:
 * server and update endpoint strings, storage paths, intent and preference key names, dialog ids,
 * and integer codes for activities and messages. Most message codes are grouped into nested
 * classes, each numbered upward from a base listed near the end (for example, Route starts at
 * 1600). Two static initializers run once, in declaration order, when the class is first used. The
 * first fixes SDK_INT from the running platform. The second fills the searchCity abbreviation map.
 * No method here has behaviour of its own.
 */
package com.ellaza.android.pad.mapbarmap;

import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 地图Configs配置类
 *
 */
public class Configs {
    /**
     * Not final, unlike the endpoints below, so other code can reassign it at runtime. Its text
     * ends in a query parameter whose value is left open, so whatever is concatenated next becomes
     * that value.
     */
    public static String ADSERVER = "http://mba.ellaza.com/ad/?user=";
    public static final String SERVER_ADDRESS = "http://wireless.ellaza.com/";
    /**
     * Relative paths that already open a query and end in '&' or '?', so 'key=value' pairs
     * appended directly still give a well-formed query string.
     */
    public static final String BUS_SEARCH = "bus/?gb=02&";// 公交线路提示
    public static final String DRIVER_SEARCH = "route/?gb=02&";// 驾车路线提示
    public static final String CELLID_LOCATION = "position/?gb=02&";// CELLID定位服务器
    public static final String HOT_SEARCH = "search/?gb=02&";// 热点搜索
    public static final String SERVICE_SEARCH = "channels/?";// 服务查找
    /**
     * Absolute endpoints ending in '?' or carrying a complete query; unlike the relative fragments
     * above, they are not combined with SERVER_ADDRESS inside this class.
     */
    public static final String UPDATE_ADDRESS = "http://datamobile.ellaza.com/map/mapbarmap/android/OPPO/AndroidPad(OPPO).jsp?";// 更新
    public static final String UPDATE_ADDRESS_APP = "http://datamobile.ellaza.com/map/android/update/getAppList.jsp?prj=common";
    public static final String RSF_ADDRESS = "http://datamobile.ellaza.com/map/mapbarmvf/getMvfList.jsp?prj=common";
    public static final String SEND_MMS_URL = "http://wireless.ellaza.com/space/?ch=UTF-8&tp=15_1";// 分享地图
    public static final String MAPBAR_CHARSET = "UTF-8";// mapbar字符编码
    public static final String MAPBAR_VERSION = "V1.0.84440";// mapbar发布版本号
    public static final String MAPBAR_UPDATE_FILE = "update_maps.bin";//地图补充包名
    /**
     * The stored text differs from the constant name ("UPDATE_SHOW_DATETIME"), so renaming the
     * constant is harmless. If the text is used as a storage key, changing it would orphan values
     * saved under the old text.
     */
    public static final String UPDATE_APK_SHOW_DATE = "UPDATE_SHOW_DATETIME";
    public static final String UPDATE_LOCALDATA_SHOW_DATE = "UPDATE_RSF_SHOW_DATETIME";
    public static final int NOTIFY_ID = 1003;
    /**
     * Set exactly once by the static block below. It must be final and blank so the compiler
     * enforces that single assignment.
     */
    public static final int SDK_INT;
    static {
        // 优先通过反射读取SDK_INT，失败时退回解析Build.VERSION.SDK
        int tempInt = 3;
        // Errors and exceptions are both swallowed, so each step that succeeds keeps its value. If
        // the parse fails, 3 remains. If the parse gives 8 and reflection then fails, 8 remains.
        try {
            // Build.VERSION.SDK is a string, so Integer.parseInt is needed. A non-numeric value
            // throws NumberFormatException, which skips the reflection attempt too, because it
            // sits later in the same try.
            tempInt = Integer.parseInt(Build.VERSION.SDK);
            // Reflection is used instead of reading Build.VERSION.SDK_INT directly, so the class
            // still loads where that field is absent. There getField throws NoSuchFieldException
            // and the parsed value stands.
            Build.VERSION version = new Build.VERSION();
            Class<? extends Build.VERSION> c = version.getClass();
            if (c != null) {
                Field f = c.getField("SDK_INT");
                if (f != null) {
                    // SDK_INT is static, so getInt ignores the instance passed. A successful read
                    // overrides the value parsed from the string.
                    tempInt = f.getInt(version);
                }
            }
        } catch (Error e) {
        } catch (Exception e) {
        }
        // Assigned outside the try so the final field is definitely assigned on every path,
        // including after a caught failure.
        SDK_INT = tempInt;
    }
    /**
     * activity标示
     */
    // 搜索列表async，list功能相同
    public static final int FLAG_SEARCH_LIST_ACTIVITY = 1;
    /**
     * Activity flags are plain ints with gaps (22–30, 32, 34–37, 41, 43 are unused) and are not
     * declared in numeric order; 38–40 appear at the end. Check the whole list before picking a
     * new value.
     */
    public static final int FLAG_SEARCH_ACTIVITY = 2;// 周边搜索
    public static final int FLAG_ROUTE_ACTIVITY = 3;// 路线搜索
    public static final int FLAG_ROUTE_STARTCITY_ACTIVITY = 4;// 选择城市当前会话
    public static final int FLAG_ROUTE_ENDCITY_ACTIVITY = 5;// 选择城市非当前会话(目前只用于表示终点)
    public static final int FLAG_DETAIL_ACTIVITY = 6;// 进入到表构成的列表
    public static final int FLAG_BUS_LIST_ACTIVITY = 7;
    public static final int FLAG_BUS_DETAIL_ACTIVITY = 8;
    public static final int FLAG_FAVORITE_EDIT_ACTIVITY = 9;// 添加收藏
    public static final int FLAG_SEND_SMS_ACTIVITY = 10;// 发送短信
    public static final int FLAG_CONTACT_SEARCH_ACTIVITY = 11;// 通讯录界面
    public static final int FLAG_CITY_ACTIVITY = 12;
    public static final int FLAG_VERSION_ACTIVITY = 13;
    public static final int FLAG_MAP_MODE_ACTIVITY = 14;// 地图模态对话框
    public static final int FLAG_MYFAVORI_LIST_ACTIVITY = 15;// 我的收藏页面
    public static final int FLAG_MYFAVORI_DEL_ACTIVITY = 16;// 删除收藏
    public static final int FLAG_MORESERVICE_ACTIVITY = 17;// 更多服务选择
    public static final int FLAG_SMS_MANAGER_ACTIVITY = 18;// 短信定位列表
    public static final int FLAG_SMSLIST_MANAGER_ACTIVITY = 19;// 定位周边点列表
    public static final int FLAG_LOCAL_DETAIL_ACTIVITY = 20;// 进入到表构成的列表
    public static final int FLAG_DYNAMIC_ACTIVITY = 21;// 启动页面
    public static final int FLAG_ROUTE_RESULT_ACTIVITY = 31;// 路线结果
    public static final int FLAG_ROUTE_LIST_RESULT_ACTIVITY = 33;// 路线选项
    public static final int FLAG_UPDATE_ACTIVITY = 42;// 检查更新
    public static final int FLAG_TMC_CITY = 44;// 路况城市
    public static final int FLAG_GPS_SETTING_ACTIVITY = 45;// GPS对话框
    public static final int FLAG_SEARCH_BUS_POINT = 46;// 查找公交站点
    public static final int FLAG_SEARCH_BUS_LINE = 47;//查找公交线路
    public static final int FLAG_DATA_MANAGE_ACTIVITY = 48;//数据管理
    public static final int FLAG_MYACCOUNT_ACTIVITY = 49;//我的账户
    public static final int FLAG_ACCOUNT_ACTIVITY = 50;//充值
    public static final int FLAG_REGISTER_ACTIVITY = 51;//注册
    public static final int FLAG_LOGON_MSG = 52;//登陆对话框
    public static final int FLAG_ADDCOMMENT_MSG = 53;//添加点评
    public static final int FLAG_MAP_GET_POINT = 54;//添加点评获取地图点
    public static final int FLAG_MAP_GEOCODING = 55;//经纬度获取地图信息
    public static final int FLAG_SEARCH_POILIST = 56;//经纬度获取poilist
    public static final int FLAG_SEARCH_ROUND_POILIST = 57;//周边云查询经纬度获取poilist
    
    /**
     * Values 58–64 continue the sequence for externally launched screens. The last four lack the
     * FLAG_ prefix but sit in the same number space.
     */
    public static final int FLAG_OUTCALL_SEARCH = 58;//外部调用列表fragment
    public static final int FLAG_OUTCALL_SEARCH_SHOWPOI = 59;//外部调用中显示地图页面
    public static final int FLAG_LOGON_ACTIVITY = 60;//登录页面
    public static final int OUTCALL_ROUTE_RESULT_ACTIVITY=61;//外部调用路线结果ACTIVITY
    public static final int OUTCALL_ROUTE_LIST_RESULT_ACTIVITY=62;//外部调用路线选项ACTIVITY
    public static final int OUTCALL_BUS_DETAIL_ACTIVITY=63;//外部调用公交详情ACTIVITY
    public static final int OUTCALL_ROUTE_RESULT_ACTIVITY_ON_FOOT=64;//外部调用步行路线
    /**
     * Configs.searchNear also declares FLAG_SEARCH_ROUND_ACTIVITY, as 1305. Code inside searchNear
     * that uses the simple name gets that nested value, not 38.
     */
    public static final int FLAG_SEARCH_ROUND_ACTIVITY=38;//周边搜索
    public final static int FLAG_SEARCH_LIST_RT_ACTIVITY = 39;// 周边去这去那列表
    public static final int FLAG_PERSON_CENTER_ACTIVITY = 40;//主菜单页面

    
    /**
     * The nested classes are non-static inner classes, but they hold only static final constants,
     * so callers read them as Configs.maps.SHOW_MAPS and never need an instance. Values start just
     * above MAPS_NO (1100).
     */
    public class maps {
        public static final int SHOW_MAPS = 1101;// 显示地图
        public static final int AFTER_SHOW_MAPS = 1102;// 显示地图之后
        public static final int POP_DETAIL_MORE = 1103;// 弹出地图详细信息气泡
        public static final int FLAG_MAP_GEOCODING = 1104;// 获取地图信息
    }
    /**
     * Values start above DATAS_NO (1200). FLAG_CITY_ACTIVITY here (1203) shares its name with the
     * outer 12. Qualified names pick between them, and unqualified use inside datas means 1203.
     */
    public class datas {
        public static final int ID = 1201;// 列表的主ID
        public static final int HOT_TYPE_LIST = 1202;// 热点
        public static final int FLAG_CITY_ACTIVITY = 1203;// 城市
        public static final int NEARBY_HOT_TYPE_LIST = 1204;// 附近热点
    }
    /**
     * 周边搜索
     *
     */
    public class search {
        /**
         * Values sit just above SEARCH_NO (1300). The numbering matches searchNear's offsets one
         * hundred higher, so search.SHOW is 1303 and searchNear.SHOW is 1403.
         */
        public static final int ID = 1301;// 周边搜索flag
        public static final int FLAG_SEARCH_LIST = 1302;// 列表
        public static final int SHOW = 1303;
        public static final int HIDDEN = 1304;
    }
    /**
     * 周边搜索
     *
     */
    public class searchNear {
        public static final int ID = 1401;// 周边搜索flag
        public static final int FLAG_SEARCH_LIST = 1402;// 列表
        public static final int SHOW = 1403;
        public static final int HIDDEN = 1404;
        /**
         * This value is declared in searchNear but is numbered in search's 1300 band. Compare the
         * number itself, not the enclosing class, when checking for clashes.
         */
        public static final int  FLAG_SEARCH_ROUND_ACTIVITY= 1305;//周边搜索
    }
    /**
     * 更多
     */
    public class more {
        /**
         * Values run 1501–1509 above MORE_NO (1500); each menu entry has its own code.
         */
        public static final int ID = 1501;// 更多flag
        public static final int SHOW = 1502;
        public static final int HIDDEN = 1503;
        public static final int FAVORITE = 1504;// 我的收藏
        public static final int SMS = 1505;// 短信定位
        public static final int ABOUT = 1506;// 关于
        public static final int UPDATE = 1507;//检查更新
        public static final int DATA = 1508;// 地图管理
        public static final int ACCOUNT = 1509;// 我的账户
    }
    /**
     * 路线搜索
     */
    public class Route {
        /**
         * 基本路线搜索信息
         */
        public static final int ID = 1600;//主ID
        /**
         * Every code is ID plus an offset, so changing ID shifts the whole block. For example,
         * ROUTE_SEARCH_BUS is 1600 + 1 = 1601 and ROUTE_BUSLIST_TO_DETAIL_ERR is 1614.
         */
        public static final int ROUTE_SEARCH_BUS = ID + 1;//公交路线搜索
        public static final int ROUTE_SEARCH_DRIVER = ID + 2;//驾车路线搜索
        public static final int ROUTE_SEARCH_FOOT = ID + 3;//徒步路线搜索
        public static final int ROUTE_SEARCH_FOOT_TOO_LONG = ID + 4;//徒步路线过长
        public static final int ROUTE_SEARCH_FOOT_ERR = ID + 5;//徒步路线出错
        public static final int ROUTE_SEARCH_BUS_OK = ID + 6;//公交路程结果
        public static final int ROUTE_SEARCH_BUS_ERR = ID + 7;//公交路程结果有误
        public static final int ROUTE_SEARCH_DRIVER_ERR = ID + 8;//驾车路程搜索有误
        public static final int ROUTE_DRIVER_RETURN = ID + 9;//驾车数据回传
        public static final int ROUTE_DRIVER_RETURN_OK = ID + 10;//驾车路程结果
        public static final int ROUTE_DRIVER_RETURN_ERR = ID + 11;//驾车路程搜索有误
        public static final int ROUTE_SEARCH_WITHOUT_DATA = ID + 12;//搜索网络没有数据
        public static final int ROUTE_BUSLIST_TO_DETAIL_OK = ID + 13;//公交线路列表中传递进详情过
        public static final int ROUTE_BUSLIST_TO_DETAIL_ERR = ID + 14;//公交线路列表中传递进详情错误
        /**
         * 步行路线
         */
        public static final int ROUTE_FOOT_RETURN = ID + 15;//步行数据回传
        /**
         * The foot request, OK and ERR codes are consecutive (1615, 1616, 1617), as are the bus
         * list (1618–1620) and bus detail (1621–1623) triples below.
         */
        public static final int ROUTE_FOOT_RETURN_OK = ID + 16;//步行数据回传OK
        public static final int ROUTE_FOOT_RETURN_ERR = ID + 17;//步行数据回传ERR
        /**
         * 公交路线
         */
        public static final int ROUTE_BUSLIST = ID + 18;//公交列表请求
        public static final int ROUTE_BUSLIST_OK = ID + 19;//公交站公交列表请求OK
        public static final int ROUTE_BUSLIST_ERR = ID + 20;//公交站公交列表请求ERR
        /**
         * 公交详情
         */
        public static final int ROUTE_BUSDETAIL_RETURN = ID + 21;//公交详情回传
        public static final int ROUTE_BUSDETAIL_RETURN_OK = ID + 22;//公交详情回传OK
        public static final int ROUTE_BUSDETAIL_RETURN_ERR = ID + 23;//公交详情回传ERR
        /**
         * 基本路线搜索信息状态
         */
        public static final int SHOW = ID + 24;//显示路线
        public static final int HIDDEN = ID + 25;//隐藏路线
        public static final int ROUTE_SHOW_DRIVER = ID + 28;//显示驾车路线
        /**
         * Declaration order differs from numeric order here: ROUTE_SEARCH_BY_GEO is 1627, below
         * ROUTE_SHOW_DRIVER's 1628 declared above it. Offset 26 is not used.
         */
        public static final int ROUTE_SEARCH_BY_GEO = ID + 27;// 经纬度搜索路线状态
        public static final int ROUTE_SHOW_BUSLIST = ID + 29;//显示公交线路列表
        public static final int ROUTE_SHOW_FOOT = ID + 30;//显示步行
        public static final int ROUTE_SHOW_BUSDETAIL = ID + 31;//显示公交
        public static final int ROUTE_SEARCH_FOOT_TOO_SHORT = ID + 32;//路线太短
        /**
         * 路线搜索获取city
         */
        public static final int ROUTE_GET_CITY = ID + 33;//路线搜索起终点搜索getcity
        /**
         * 路线搜索的起点和终点
         */
        public static final int ROUTE_SEARCH_START_POI = ID + 34;//路线搜索的起点
        /**
         * The start and end requests take 1634 and 1635. Their results follow as start OK 1636,
         * start ERR 1637, end OK 1638 and end ERR 1639, which differs from the declaration order.
         */
        public static final int ROUTE_SEARCH_START_POI_OK = ID + 36;//路线搜索的起点成功
        public static final int ROUTE_SEARCH_START_POI_ERR = ID + 37;//路线搜索的起点错误
        public static final int ROUTE_SEARCH_END_POI = ID + 35;//路线搜索的终点
        public static final int ROUTE_SEARCH_END_POI_OK = ID + 38;//路线搜索的终点成功
        public static final int ROUTE_SEARCH_END_POI_ERR = ID + 39;//路线搜索的终点错误

        /**
         * The dialog codes continue at 1640 and 1641 after the POI results.
         */
        public static final int ROUTE_SEARCH_SHOW_DIALOG = ID + 40;//路线搜索显示对话框
        public static final int ROUTE_CHOOSE_DIALOG = ID + 41;//路线搜索显示选择路线

    }
    public class Service {
        /**
         * Same ID-plus-offset scheme as Route, giving 1701–1706 above SERVICE_NO.
         */
        public final static int ID = 1700;//详情搜索的主ID
        public final static int SERVICE_SEARCH_SERVICE_POINT = ID + 1;
        public final static int SERVICE_SEARCH_SERVICE_POINT_OK = ID + 2;
        public final static int SERVICE_SEARCH_SERVICE_POINT_ERR = ID + 3;

        public final static int SHOW = ID + 4;//显示更多服务的搜索结果
        public final static int HIDDEN = ID + 5;//隐藏更多服务的搜索结果
        public final static int SERVICE_GET_CITY = ID + 6;//获得服务搜索地址
    }
    public class Pop {
        /**
         * The only code in the POP_NO (1800) band.
         */
        public final static int POP_DO_COMMENT = 1801;// 评论
    }
    /**
     * These bases mark where each nested group's numbering starts; the nested classes do not
     * reference them. Route.ID and Service.ID repeat 1600 and 1700 as literals, so changing a base
     * here does not move those groups.
     */
    public final static int PAD_NO = 1000;// PAD错误起始标示
    public final static int MAPS_NO = 1100;// 地图错误起始标示
    public final static int DATAS_NO = 1200;// 列表错误位
    public final static int SEARCH_NO = 1300;// 周边搜索flag
    public final static int SEARCH_NEAR_NO = 1400;// 搜附近flag
    public final static int MORE_NO = 1500;// 更多flag
    public final static int ROUTE_NO = 1600;// 路线搜索起始标示
    public final static int SERVICE_NO = 1700;// 服务起始标示
    public final static int POP_NO = 1800;// 气泡起始标示
    /**
     * Holds the same value as PAD_NO. A switch that tested both constants would not compile,
     * because case labels must be distinct.
     */
    public final static int UNAVAIL_TIP_FALG = 1000;//数据不可用提示flag
    public final static String KEY_INPUT_WORDS = "INPUT_WORDS";
    /**
     * Not final, so callers can repoint the suffix and the storage roots at runtime. Reads always
     * see the current value, because non-final fields are not inlined like the constants above.
     */
    public static String MAPBAR_APP_SUFFIX = ".atb";
    /**
     * The absolute paths are stored as given; nothing here resolves them against the device's
     * actual external storage directory.
     */
    public static String MAPBAR_APP_PATH = "/sdcard/mapbar/map/app";
    public static String MAPBAR_DATA_PATH = "/sdcard/mapbar/";
    public static String MAPBAR_DATA_PATH_TEMP = "/sdcard/external/mapbar/";
    /**** 城市hashmap ***/
    public static HashMap<String, String> searchCity = new HashMap<String, String>();
    static {
        // HashMap.put replaces the value of a key already present, so each key appears once. Keys
        // carry numeric suffixes ("cz1" to "cz7") so that cities sharing letters stay distinct.
        searchCity.put("bj1", "北京市");
        // Keys are lowercase abbreviations and values are full city names. The map is filled
        // during class initialization, before any other code can read it. Lookups must use the
        // exact key: get("sh") returns 上海市, but get("bj") returns null because Beijing is stored
        // under "bj1". Iteration order follows hashing, not this insertion order. The map is
        // public and mutable, so entries can be added or replaced at runtime.
        searchCity.put("sh", "上海市");
        searchCity.put("cq", "重庆市");
        searchCity.put("tj", "天津市");
        searchCity.put("sjz", "石家庄市");
        searchCity.put("zjk", "张家口市");
        searchCity.put("cd1", "承德市");
        searchCity.put("qhd", "秦皇岛市");
        searchCity.put("ts1", "唐山市");
        searchCity.put("lf", "廊坊市");
        searchCity.put("bd", "保定市");
        searchCity.put("cz1", "沧州市");
        searchCity.put("hs1", "衡水市");
        searchCity.put("xt1", "邢台市");
        searchCity.put("hd", "邯郸市");
        searchCity.put("ty", "太原市");
        searchCity.put("sz1", "朔州市");
        searchCity.put("yq", "阳泉市");
        searchCity.put("cz2", "长治市");
        searchCity.put("yc1", "运城市");
        searchCity.put("ll", "吕梁市");
        searchCity.put("hhht", "呼和浩特市");
        searchCity.put("bt", "包头市");
        searchCity.put("cf", "赤峰市");
        searchCity.put("tl1", "通辽市");
        searchCity.put("eeds", "鄂尔多斯市");
        searchCity.put("zz1", "郑州市");
        searchCity.put("smx", "三门峡市");
        searchCity.put("ly1", "洛阳市");
        searchCity.put("jz", "焦作市");
        searchCity.put("xx", "新乡市");
        searchCity.put("hb1", "鹤壁市");
        searchCity.put("ay", "安阳市");
        searchCity.put("kf", "开封市");
        searchCity.put("sq", "商丘市");
        searchCity.put("xc1", "许昌市");
        searchCity.put("pds", "平顶山市");
        searchCity.put("ny", "南阳市");
        searchCity.put("xy2", "信阳市");
        searchCity.put("zmd", "驻马店市");
        searchCity.put("jy", "济源市");
        searchCity.put("cs", "长沙市");
        searchCity.put("yy", "益阳市");
        searchCity.put("yy2", "岳阳市");
        searchCity.put("zz2", "株洲市");
        searchCity.put("xt2", "湘潭市");
        searchCity.put("hy", "衡阳市");
        searchCity.put("cz3", "郴州市");
        searchCity.put("hh", "怀化市");
        searchCity.put("ld", "娄底市");
        searchCity.put("wh3", "武汉市");
        searchCity.put("xf", "襄樊市");
        searchCity.put("jz2", "荆州市");
        searchCity.put("yc2", "宜昌市");
        searchCity.put("heb", "哈尔滨市");
        searchCity.put("qqhe", "齐齐哈尔市");
        searchCity.put("dq", "大庆市");
        searchCity.put("hg", "鹤岗市");
        searchCity.put("jms", "佳木斯市");
        searchCity.put("mdj", "牡丹江市");
        searchCity.put("yc3", "伊春市");
        searchCity.put("cc", "长春市");
        searchCity.put("yb", "延边朝鲜族自治州");
        searchCity.put("bc", "白城市");
        searchCity.put("jl", "吉林市");
        searchCity.put("sp", "四平市");
        searchCity.put("ly2", "辽源市");
        searchCity.put("th", "通化市");
        searchCity.put("bs", "白山市");
        searchCity.put("sy", "沈阳市");
        searchCity.put("cy", "朝阳市");
        searchCity.put("tl2", "铁岭市");
        searchCity.put("fs", "抚顺市");
        searchCity.put("bx", "本溪市");
        searchCity.put("as", "鞍山市");
        searchCity.put("dd", "丹东市");
        searchCity.put("dl1", "大连市");
        searchCity.put("yk", "营口市");
        searchCity.put("jz3", "锦州市");
        searchCity.put("hld", "葫芦岛市");
        searchCity.put("cd2", "成都市");
        searchCity.put("my", "绵阳市");
        searchCity.put("dy1", "德阳市");
        searchCity.put("nc1", "南充市");
        searchCity.put("gn", "广安市");
        searchCity.put("pzh", "攀枝花市");
        searchCity.put("dz", "达州市");
        searchCity.put("km", "昆明市");
        searchCity.put("lj", "丽江市");
        searchCity.put("dl2", "大理白族自治州");
        searchCity.put("gy", "贵阳市");
        searchCity.put("ls1", "拉萨市");
        searchCity.put("wlmq", "乌鲁木齐市");
        searchCity.put("cj", "昌吉回族自治州");
        searchCity.put("ht", "和田地区");
        searchCity.put("xa", "西安市");
        searchCity.put("xy1", "咸阳市");
        searchCity.put("wn", "渭南市");
        searchCity.put("ya", "延安市");
        searchCity.put("bj2", "宝鸡市");
        searchCity.put("hz1", "汉中市");
        searchCity.put("tc", "铜川市");
        searchCity.put("yl", "榆林市");
        searchCity.put("sl", "商洛市");
        searchCity.put("ak", "安康市");
        searchCity.put("lz", "兰州市");
        searchCity.put("ts2", "天水市");
        searchCity.put("yc4", "银川市");
        searchCity.put("xn", "西宁市");
        searchCity.put("hk", "香港");
        searchCity.put("gz1", "广州市");
        searchCity.put("sg", "韶关市");
        searchCity.put("hy2", "河源市");
        searchCity.put("mz", "梅州市");
        searchCity.put("cz4", "潮州市");
        searchCity.put("st", "汕头市");
        searchCity.put("jy2", "揭阳市");
        searchCity.put("hz2", "惠州市");
        searchCity.put("dg", "东莞市");
        searchCity.put("sz2", "深圳市");
        searchCity.put("zh", "珠海市");
        searchCity.put("zs2", "中山市");
        searchCity.put("jm", "江门市");
        searchCity.put("fs2", "佛山市");
        searchCity.put("zq", "肇庆市");
        searchCity.put("mm", "茂名市");
        searchCity.put("zj", "湛江市");
        searchCity.put("nn", "南宁市");
        searchCity.put("gl", "桂林市");
        searchCity.put("bs2", "百色市");
        searchCity.put("bh", "北海市");
        searchCity.put("wz2", "梧州市");
        searchCity.put("hk2", "海口市");
        searchCity.put("sy2", "三亚市");
        searchCity.put("nj", "南京市");
        searchCity.put("xz", "徐州市");
        searchCity.put("lyg", "连云港市");
        searchCity.put("yc5", "盐城市");
        searchCity.put("tz1", "泰州市");
        searchCity.put("zj2", "镇江市");
        searchCity.put("nt", "南通市");
        searchCity.put("cz5", "常州市");
        searchCity.put("wx", "无锡市");
        searchCity.put("sz3", "苏州市");
        searchCity.put("ha", "淮安市");
        searchCity.put("sq2", "宿迁市");
        searchCity.put("yz", "扬州市");
        searchCity.put("hz3", "杭州市");
        searchCity.put("sx", "绍兴市");
        searchCity.put("nb", "宁波市");
        searchCity.put("hz4", "湖州市");
        searchCity.put("js", "嘉兴市");
        searchCity.put("jh", "金华市");
        searchCity.put("ls2", "丽水市");
        searchCity.put("wz1", "温州市");
        searchCity.put("tz2", "台州市");
        searchCity.put("zs1", "舟山市");
        searchCity.put("qz1", "衢州市");
        searchCity.put("fz", "福州市");
        searchCity.put("pt", "莆田市");
        searchCity.put("np", "南平市");
        searchCity.put("xm", "厦门市");
        searchCity.put("qz2", "泉州市");
        searchCity.put("zz3", "漳州市");
        searchCity.put("sm", "三明市");
        searchCity.put("ly3", "龙岩市");
        searchCity.put("nd", "宁德市");
        searchCity.put("jn1", "济南市");
        searchCity.put("lc", "聊城市");
        searchCity.put("yt", "烟台市");
        searchCity.put("wh1", "威海市");
        searchCity.put("qd", "青岛市");
        searchCity.put("ta", "泰安市");
        searchCity.put("lw", "莱芜市");
        searchCity.put("jn2", "济宁市");
        searchCity.put("ly4", "临沂市");
        searchCity.put("zb", "淄博市");
        searchCity.put("wf", "潍坊市");
        searchCity.put("rz", "日照市");
        searchCity.put("dy2", "东营市");
        searchCity.put("nc2", "南昌市");
        searchCity.put("jj", "九江市");
        searchCity.put("sr", "上饶市");
        searchCity.put("gz2", "赣州市");
        searchCity.put("hf", "合肥市");
        searchCity.put("wh2", "芜湖市");
        searchCity.put("hs2", "黄山市");
        searchCity.put("aq", "安庆市");
        searchCity.put("bb", "蚌埠市");
        searchCity.put("bz", "亳州市");
        searchCity.put("ch", "巢湖市");
        searchCity.put("cz6", "池州市");
        searchCity.put("cz7", "滁州市");
        searchCity.put("fy", "阜阳市");
        searchCity.put("hb2", "淮北市");
        searchCity.put("la", "六安市");
        searchCity.put("mas", "马鞍山市");
        searchCity.put("sz4", "宿州市");
        searchCity.put("tl3", "铜陵市");
        searchCity.put("xc2", "宣城市");
        searchCity.put("hn", "淮南市");
    }
    /**
     * Mutable and defaulting to 0; other code may change it at runtime.
     */
    public static int SETTINGS_NET = 0;
    /**
     * Negative, so it cannot collide with any code in this class; every other int here is zero or
     * positive.
     */
    public final static int PAD_NET_WORD_FAILED = -1000;
    /*************** Tags start ************************/
    public final static String SMS_MSG_HEADER = "[图吧服务]";// 短信标示
    /**
     * Both counts are plain limits, and nothing in this class enforces them.
     */
    public final static int MAX_SMS_COUNT = 300;// 最大短信保存数
    public final static int SMS_SINGLE_MSG_COUNT = 70;
    /**
     * Ten rows per page means 35 results span 4 pages, the last holding 5 rows.
     */
    public final static int LIST_ROWNUMBER = 10;// 列表每页条数
    public final static int BUS_LIST_POSITION = 34;// 公交详情页面跳转
    /******* 启动页面显示或者不显示 ********/
    public final static String STARTUP_SHOW_TIP = "STARTUP_SHOW_TIP";
    /********* 搜索结果Activity 传递进AC中的数据 ************/
    public final static String URL_SEARCH_KEYWORD = "URL_SEARCH_KEYWORD";
    /**
     * The key text equals the constant name for these extras keys. A sender and receiver must use
     * the same constant for data passed under it to be found.
     */
    public final static String URL_ROUTE_KEYWORD = "URL_ROUTE_KEYWORD";
    public final static String CITY_RETURN_VALUE = "CITY_RETURN_VALUE";//城市选择结果
    /********* 更多搜索Activity 存储的ACTION_KEY ***********/
    public final static String SEARCH_RETURN_ACTION = "SEARCH_RETURN_ACTION";// 列表
    public final static String ROUTE_RETURN_ACTION = "ROUTE_RETURN_ACTION";// 路线
    public final static String ROUTE_SEARCH_ACTION = "ROUTE_SEARCH_ACTION";// 路线
    public final static String SMS_RETURN_ACTION = "SMS_RETURN_ACTION";// 短信
    public final static String DETAIL_RETURN_ACTION = "DETAIL_RETURN_ACTION";// 收藏
    public final static String FAVORITELIST_RETURN_ACTION = "FAVORITELIST_RETURN_ACTION";// 收藏列表
    public final static String BUSLIST_RETURN_ACTION = "BUSLIST_RETURN_ACTION";// 公交结果列表
    /******* 列表KEY ********/
    public final static String BUS_DETAIL_POSITION = "BUS_DETAIL_POSITION";
    /**
     * The text "FAVORITY_POINT" differs from the constant name. Code that matches on the string
     * must use that text, not the name.
     */
    public final static String FAVORITY_POINT_INFO = "FAVORITY_POINT";// 收藏点信息
    public final static String CONTACTS_SELECTED = "CONTACTS_SELECTED";// 通讯录显示地图点信息
    public final static String POI_LIST_POSITION = "POI_LIST_POSITION";// 列表位置信息
    public final static String CHOSE_MAP_TARGET_FLAG = "CHOSE_MAP_TARGET_FLAG";// 选择地图终点标示
    /******* 地图配置KEY ********/
    public final static String MAP_CONFIGS_ZOOM = "MAP_CONFIGS_ZOOM";
    /**
     * As with the other keys here, if a key names a stored setting, changing its text loses values
     * saved under the old text.
     */
    public final static String MAP_CONFIGS_ZOOM_FIXED = "MAP_CONFIGS_ZOOM_FIXED";
    public final static String MAP_CONFIGS_TMC = "MAP_CONFIGS_TMC";
    public final static String MAP_CONFIGS_LAT = "MAP_CONFIGS_LAT";//纬度
    public final static String MAP_CONFIGS_LON = "MAP_CONFIGS_LON";//经度
    public final static String NEARBY_CTR_LAT = "NEARBY_CTR_LAT";
    public final static String NEARBY_CTR_LON = "NEARBY_CTR_LON";
    public final static String MAP_SEARCH_KEYWORD = "MAP_SEARCH_KEYWORD";
    public final static String MAP_SEARCH_START_KEYWORD = "MAP_SEARCH_START_KEYWORD";
    public final static String MAP_SEARCH_END_KEYWORD = "MAP_SEARCH_END_KEYWORD";
    public final static String MAP_GPS_LAT = "MAP_GPS_LAT";
    public final static String MAP_GPS_LON = "MAP_GPS_LON";
    public final static String MAP_GPS_OFFSET_LAT = "MAP_GPS_OFFSET_LAT";
    public final static String MAP_GPS_OFFSET_LON = "MAP_GPS_OFFSET_LON";
    public final static String MAP_LOCATION = "MAP_LOCATION";
    /**
     * Valid zoom levels run from MAP_MIN_ZOOM to MAP_MAX_ZOOM inclusive, 0 to 13, giving 14
     * levels.
     */
    public final static int MAP_MAX_ZOOM = 13;// 地图最大缩放级别
    public final static int MAP_MIN_ZOOM = 0;// 地图最小缩放级别
    public final static int MAP_CONTENT_RIGHT = 360;
    /*************** Tags end ************************/
    /*************** 对话框id start ***********************/
    public final static int DIALOG_DELETE_LOCSMS = 8;
    /**
     * The dialog ids are not in numeric order and share a number space with the FLAG_MAP_VIEW
     * group below. Check existing values before adding one.
     */
    public final static int DIALOG_BAD_SOCKET = 28;
    public final static int DIALOG_FAILED_DOWNLOAD = 29;
    public final static int DIALOG_FAILED_PARSE_UPDATEFILE = 30;
    public final static int DIALOG_STARTUP_MESSAGE = 31;
    public final static int DIALOG_UPGRADE_LOCALDATA = 32;
    public final static int DIALOG_UPGRADE_LOCALDATA_BRANDNEW = 37;
    public final static int DIALOG_LOGON = 33;
    public final static int DIALOG_LOGON_FAILED = 36;//登录失败
    public final static int REGISTER_WAIT_MSG = 34;//注册
    public final static int LOGON_WAIT_MSG = 35;//登陆
    /**
     * These map flags reuse numbers from the dialog ids above (32, 35, 36), so they must not share
     * a switch with those ids.
     */
    public final static int FLAG_MAP_VIEW = 32;
    public final static int FLAG_BUS_MAP_POSITION = 35;
    public final static int FLAG_MAP_POINT = 36;
    public final static int DIALOG_UPDATE_OFFLINE_DATA = 37;
    public final static int DIALOG_LAST_VERSION = 26;
    public final static int DIALOG_SET_MODEL = 27;
    public final static int DIALOG_LOADING = 5;
    public final static int DIALOG_LOCAL_INSTALL = 23;
    public final static int DIALOG_FINISHLOAD_INSTALL = 24;
    public final static int DIALOG_NETWORK_UPDATE = 22;
    public final static int DIALOG_NETWORK_WAITING = 25;
    /*************** 对话框id end ***********************/
    /*****************rsf_start***********************/
    public static final String RSF_PATH = "/sdcard/mapbar/local/china/";
    /**
     * The finished and in-progress suffixes differ, so a file name ending in one never matches a
     * check for the other.
     */
    public static final String RSF_SUFFIX = ".mvf";
    public static final String RSF_DOWNLOADING_SUFFIX = ".down";
    /**
     * A plain upper bound of 3; this class only declares it and does nothing to enforce it.
     */
    public static final int RSF_MAX_THREAD = 3;
    /*****************rsf_end***********************/

}
