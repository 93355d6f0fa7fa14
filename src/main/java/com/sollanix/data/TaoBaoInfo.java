/*
 * Holds a favourites-item query reply as nested beans whose field names keep their underscores. A
 * single top-level response object wraps a request id, a total and a results part, and the results
 * part holds the item list. Each item carries texts, urls, ids, prices, counts and a small-images
 * part whose only field is a list of strings named string. Every method is a plain getter or
 * setter; nothing parses, converts or validates values, so times and prices stay as strings.
 */
package com.sollanix.data;

import java.util.List;

public class TaoBaoInfo {

    /**
     * Sole field, and its getter returns null until it is set, so every path down to the items
     * starts with a null check here.
     */
    private TbkUatmFavoritesItemGetResponseBean tbk_uatm_favorites_item_get_response;

    public TbkUatmFavoritesItemGetResponseBean getTbk_uatm_favorites_item_get_response() {
        return tbk_uatm_favorites_item_get_response;
    }

    public void setTbk_uatm_favorites_item_get_response(TbkUatmFavoritesItemGetResponseBean tbk_uatm_favorites_item_get_response) {
        this.tbk_uatm_favorites_item_get_response = tbk_uatm_favorites_item_get_response;
    }

    public static class TbkUatmFavoritesItemGetResponseBean {

        /**
         * Kept as a string and only read back through its getter.
         */
        private String request_id;
        private ResultsBean results;
        /**
         * This int is set independently of the list, so it need not equal uatm_tbk_item.size();
         * e.g. a total of 40 can sit beside a list of 20.
         */
        private int total_results;

        public String getRequest_id() {
            return request_id;
        }

        public ResultsBean getResults() {
            return results;
        }

        public int getTotal_results() {
            return total_results;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        public void setResults(ResultsBean results) {
            this.results = results;
        }

        public void setTotal_results(int total_results) {
            this.total_results = total_results;
        }

        public static class ResultsBean {
            /**
             * Null until set; the getter returns the list itself rather than a copy.
             */
            private List<UatmTbkItemBean> uatm_tbk_item;

            public List<UatmTbkItemBean> getUatm_tbk_item() {
                return uatm_tbk_item;
            }

            public void setUatm_tbk_item(List<UatmTbkItemBean> uatm_tbk_item) {
                this.uatm_tbk_item = uatm_tbk_item;
            }

            public static class UatmTbkItemBean {

                /**
                 * Start and end times stay raw strings; compare or sort them only after parsing.
                 */
                private String event_end_time;
                private String event_start_time;
                private String item_url;
                private String nick;
                /**
                 * Held as long so that ids beyond the int limit of 2147483647 fit; the same holds
                 * for seller_id below.
                 */
                private long num_iid;
                private String pict_url;
                private String provcity;
                /**
                 * Prices and rates here are strings, so this class does no rounding, but comparing
                 * them as text misorders values: "9.90" sorts after "10.00" because '9' is greater
                 * than '1'.
                 */
                private String reserve_price;
                private long seller_id;
                private String shop_title;
                /**
                 * Nested holder reached through getSmall_images().getString(); either step can
                 * return null.
                 */
                private SmallImagesBean small_images;
                /**
                 * These int codes are stored without interpretation and read 0 when never set.
                 */
                private int status;
                private String title;
                private String tk_rate;
                private int type;
                private int user_type;
                private int volume;
                /**
                 * Two separate price strings; setting one leaves the other unchanged.
                 */
                private String zk_final_price;
                private String zk_final_price_wap;

                public String getEvent_end_time() {
                    return event_end_time;
                }

                public String getEvent_start_time() {
                    return event_start_time;
                }

                public String getItem_url() {
                    return item_url;
                }

                public String getNick() {
                    return nick;
                }

                public long getNum_iid() {
                    return num_iid;
                }

                public String getPict_url() {
                    return pict_url;
                }

                public String getProvcity() {
                    return provcity;
                }

                public String getReserve_price() {
                    return reserve_price;
                }

                public long getSeller_id() {
                    return seller_id;
                }

                public String getShop_title() {
                    return shop_title;
                }

                public SmallImagesBean getSmall_images() {
                    return small_images;
                }

                public int getStatus() {
                    return status;
                }

                public String getTitle() {
                    return title;
                }

                public String getTk_rate() {
                    return tk_rate;
                }

                public int getType() {
                    return type;
                }

                public int getUser_type() {
                    return user_type;
                }

                public int getVolume() {
                    return volume;
                }

                public String getZk_final_price() {
                    return zk_final_price;
                }

                public String getZk_final_price_wap() {
                    return zk_final_price_wap;
                }

                public void setEvent_end_time(String event_end_time) {
                    this.event_end_time = event_end_time;
                }

                public void setEvent_start_time(String event_start_time) {
                    this.event_start_time = event_start_time;
                }

                public void setItem_url(String item_url) {
                    this.item_url = item_url;
                }

                public void setNick(String nick) {
                    this.nick = nick;
                }

                public void setNum_iid(long num_iid) {
                    this.num_iid = num_iid;
                }

                public void setPict_url(String pict_url) {
                    this.pict_url = pict_url;
                }

                public void setProvcity(String provcity) {
                    this.provcity = provcity;
                }

                public void setReserve_price(String reserve_price) {
                    this.reserve_price = reserve_price;
                }

                public void setSeller_id(long seller_id) {
                    this.seller_id = seller_id;
                }

                public void setShop_title(String shop_title) {
                    this.shop_title = shop_title;
                }

                public void setSmall_images(SmallImagesBean small_images) {
                    this.small_images = small_images;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setTk_rate(String tk_rate) {
                    this.tk_rate = tk_rate;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public void setUser_type(int user_type) {
                    this.user_type = user_type;
                }

                public void setVolume(int volume) {
                    this.volume = volume;
                }

                public void setZk_final_price(String zk_final_price) {
                    this.zk_final_price = zk_final_price;
                }

                public void setZk_final_price_wap(String zk_final_price_wap) {
                    this.zk_final_price_wap = zk_final_price_wap;
                }

                /**
                 * Wraps exactly one field, a list of strings whose name is string; the getter
                 * returns that list object itself.
                 */
                public static class SmallImagesBean {

                    private List<String> string;

                    public List<String> getString() {
                        return string;
                    }

                    public void setString(List<String> string) {
                        this.string = string;
                    }
                }
            }
        }
    }
}
