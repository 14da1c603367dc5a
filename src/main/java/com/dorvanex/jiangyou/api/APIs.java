/*
 * Static endpoint strings and URL builders for the app. Relative API paths such as "wx/auth/login"
 * are meant to be joined to a host elsewhere. H5 page addresses are built here by prefixing h5Api,
 * which resolves to the https base in yumingAllApi. Most page routes are hash fragments ("#/..."),
 * while agent and extension go through a separate agent.html entry.
 */
package com.dorvanex.jiangyou.api;

/**API接口
 */
public class APIs {
    /**
     * 微信appid
     */
    public static String wxappid = "YOUR_WECHAT_APP_ID";

    /**
     * yumingApi holds the bare host, and yumingAllApi holds the same host as a full https URL with
     * a trailing slash. Page paths are appended to the full URL directly, with no separator added.
     */
    public static String yumingApi = "shop.example";
    public static String yumingAllApi = "https://shop.example/";
    /**
     * Static fields initialise in textual order, so debugApi and h5Api must stay below
     * yumingAllApi. The page-URL fields further down read h5Api during class initialisation.
     */
    public static String debugApi = yumingAllApi ;
    public static String h5Api = debugApi ;



    /**
     * 获取热销商品列表
     */
    public static String queryHotCommodity(int pageNum, int pageSize) {
        // Returns a relative path with a query string, for example (1, 10) gives
        // "commodity/queryHotCommodity?pageNum=1&pageSize=10".
        return "commodity/queryHotCommodity?pageNum=" + pageNum + "&pageSize=" + pageSize;
    }

    public static String login = "wx/auth/login";

    public static String login_by_wei_xin = "wx/auth/login_by_wei_xin";

    //查询账号是否存在
    public static String getUserByMobile(String mobile) {
        // Unlike the other relative paths, this one begins with "/", so joining it to a base that
        // ends in "/" yields a double slash.
        return "/wx/user/getUserByMobile?mobile=" + mobile;
    }

    //绑定手机号(微信登录)
    public static String bindWeChat = "wx/auth/bindWeChat";
    //等级返利
    public static String addMember = "wx/distribution/addMember";

    //注册
    public static String register = "wx/auth/register";

    //图片验证
    public static String captcha = "wx/auth/captcha?userId=2";

    //校验验证码
    public static String verifySms = "wx/auth/verifySms";

    //退出登录
    public static String logout = "wx/auth/logout";

    //首页数据
    public static String newIndex = "wx/home/newIndex";
    //用户信息数据
    public static String index = "wx/user/index";
    //用户信息个人数据
    public static String info = "wx/auth/info";

    //重置密码
    public static String reset = "wx/auth/reset";

    //刷新token
    public static String updateToken = "wx/auth/updateToken";

    //图片验证码
    public static String regCaptcha = "wx/auth/regCaptcha";

    public static String search = h5Api + "#/search";
    //我的收藏
    public static String collect = h5Api + "#/collect";
    //我的足迹
    public static String footprint = h5Api + "#/footprint";
    //我的优惠券
    public static String coupon = h5Api + "#/coupon/0";
    //我的售后
    public static String afterSale = h5Api + "#/afterSaleList/1";
    //我的客服
    public static String server = h5Api + "#/service";
    //个人地址
    public static String address = h5Api + "#/addressList";
    //个人信息
    public static String information = h5Api + "#/setInformation";

    public static String agent = h5Api + "agent.html#/main";
    //提交订单
    public static String order = h5Api + "#/cart";
    //商品详情
    public static String detail(int goodsId) {
        return h5Api + "#/goodsDetail/" + goodsId;
    }
    //全部订单
    public static String order(int status) {
        return h5Api + "#/orderList/" + status;
    }
    //溯源
    public static String traceabilityResults = h5Api + "#/shop/traceabilityResults?traceCode=";
    //分类
    public static String classification = h5Api + "#/classification";
    //用户协议
    public static String agreement = h5Api + "#/agreement";
    //隐私政策
    public static String policy = h5Api + "#/policy";
   //推广
   public static String extension = debugApi + "agent.html#/extension";
}
