/*
 * Home page reply: TongyongBean's errno and errmsg, plus a data object holding five lists: popups,
 * hotspots, activities, banners and floors of goods. Hotspot, banner and activity entries all
 * reuse PopupBean's url and link, and an activity adds a name and a content. Each floor carries
 * its own goods list. There are no setters, so each getter returns whatever the object was built
 * with, and null for any list it never received.
 */
package com.dorvanex.jiangyou.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * The home page document (wx/home/newIndex).
 */
public class ShouyeBean extends TongyongBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Any of the five lists may be null when absent, so callers check for null before iterating.
     */
    public static class DataBean {
        private List<PopupBean> popup;
        private List<HotspotBean> hotspot;
        private List<ActivityBean> activity;
        private List<BannerBean> banner;
        private List<FloorGoodsListBean> floorGoodsList;

        public List<PopupBean> getPopup() {
            return popup;
        }

        public List<HotspotBean> getHotspot() {
            return hotspot;
        }

        public List<ActivityBean> getActivity() {
            return activity;
        }

        public List<BannerBean> getBanner() {
            return banner;
        }

        public List<FloorGoodsListBean> getFloorGoodsList() {
            return floorGoodsList;
        }

        /**
         * An image and the page it links to.
         */
        public static class PopupBean {
            private String url;
            private String link;

            public String getUrl() {
                return url;
            }

            public String getLink() {
                return link;
            }
        }

        /**
         * Same two fields as PopupBean; only the type differs.
         */
        public static class HotspotBean extends PopupBean {
        }

        public static class BannerBean extends PopupBean {
        }

        public static class ActivityBean extends PopupBean {
            private String name;
            private String content;

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }
        }

        /**
         * One floor; its goods come in goodsList, which may also be null.
         */
        public static class FloorGoodsListBean {
            private List<GoodsListBean> goodsList;

            public List<GoodsListBean> getGoodsList() {
                return goodsList;
            }

            public static class GoodsListBean {
                private int id;
                private String name;
                private String picUrl;
                /**
                 * BigDecimal keeps the exact decimal digits. Compare prices with compareTo, since
                 * equals also compares scale, so 2.0 and 2.00 are not equal.
                 */
                private BigDecimal retailPrice;
                private BigDecimal counterPrice;
                private BigDecimal goodsProfit;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getPicUrl() {
                    return picUrl;
                }

                public BigDecimal getRetailPrice() {
                    return retailPrice;
                }

                public BigDecimal getCounterPrice() {
                    return counterPrice;
                }

                public BigDecimal getGoodsProfit() {
                    return goodsProfit;
                }
            }
        }
    }
}
