/*
 * Groups the recommendation, notice, guide, article-analysis, advertisement, revenue and news-list
 * requests as static helpers. Each builds its form fields and posts them through the HttpHelper
 * instance for the handler's context. The second argument to postUrl varies by method: null, an
 * empty string, or a caller-supplied int. Whichever int fills that slot is not itself added to the
 * request body. Responses arrive only through the HttpJsonDataHandler, and the class holds no
 * state.
 */
package com.ng.mp.laoa.net.api;

import com.loopj.android.http.RequestParams;
import com.ng.mp.laoa.net.HttpHelper;
import com.ng.mp.laoa.net.HttpJsonDataHandler;

public class APIMore {
    /**
     * 获取更多信息
     *
     * @param pageSize
     * @param pageIndex
     * @param type
     * @param handler
     */
    public static void getRecommends(final int pageSize, final int pageIndex, final int type,
                                     final HttpJsonDataHandler handler) {
        // type is not part of the request: only page_index and page_total are sent. type reaches
        // postUrl as its second argument, autoboxed to Integer.
        RequestParams content = new RequestParams();
        content.add("page_index", pageIndex + "");
        content.add("page_total", pageSize + "");
        HttpHelper.getInstance(handler.getContext()).postUrl(handler, type,
                "/recommend/getPage", content);
    }

    public static void getNotice(final HttpJsonDataHandler handler) {
        HttpHelper.getInstance(handler.getContext()).postUrl(handler, null, "/notice/get");
    }

    public static void getGuide(final HttpJsonDataHandler handler) {
        HttpHelper.getInstance(handler.getContext()).postUrl(handler, null, "/guide/list");
    }

    public static void getArticleAnalies(final int pageSize,
                                         final int pageIndex, final String passport,
                                         final HttpJsonDataHandler handler) {
        RequestParams content = new RequestParams();
        content.add("page_total", pageSize + "");
        content.add("page_index", pageIndex + "");
        // passport + "" turns a null passport into the text "null" instead of leaving the field
        // out.
        content.add("u_pass_port", passport + "");
        HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
                "/articleAnaly/list", content);
    }

    public static void getAdvertisementList(final int pageSize,
                                            final int pageIndex,
                                            final int type,
                                            final int backCode,
                                            final HttpJsonDataHandler handler) {
        // type is sent in the body, while backCode is only handed to postUrl. Two calls with the
        // same page values and type but a different backCode therefore send identical requests.
        RequestParams content = new RequestParams();
        content.add("page_index", pageIndex + "");
        content.add("page_total", pageSize + "");
        content.add("type", type + "");
        HttpHelper.getInstance(handler.getContext()).postUrl(handler, backCode,
                "/recommendad/user/list", content);
    }

    public static void updateViewCount(int newsId,
                                       final HttpJsonDataHandler handler) {
        // newsId is appended to the path as a query string rather than sent as a form field, so 42
        // gives /appnewsitem/updateViewCount?newsId=42. An empty string rather than null fills the
        // second argument.
        HttpHelper.getInstance(handler.getContext()).postUrl(handler, "",
                "/appnewsitem/updateViewCount?newsId=" + newsId);
    }

    public static void getADRevenueList(final int pageSize,
                                        final int pageIndex,
                                        final int backCode,
                                        final HttpJsonDataHandler handler) {
        RequestParams content = new RequestParams();
        content.add("page_index", pageIndex + "");
        content.add("page_total", pageSize + "");
        // backCode travels only as postUrl's second argument; the body holds just the page index
        // and page size.
        HttpHelper.getInstance(handler.getContext()).postUrl(handler,
                backCode,
                "/adurl/getADRevenue",
                content);
    }

    public static void getAppnewsCategory(final HttpJsonDataHandler handler) {
        HttpHelper.getInstance(handler.getContext()).postUrl(handler, null,
                "/appnews/list");
    }

    /**
     * page_total is the only non-final parameter. type is forwarded as postUrl's second argument
     * and, unlike category_id, page_index and page_total, is not put in the body.
     */
    public static void getAppnewsItemCategory(final int category_id,
                                              final int page_index, int page_total,
                                              final int type,
                                              final HttpJsonDataHandler handler) {
        RequestParams content = new RequestParams();
        content.add("category_id", category_id + "");
        content.add("page_index", page_index + "");
        content.add("page_total", page_total + "");
        HttpHelper.getInstance(handler.getContext()).postUrl(handler,
                type,
                "/appnewsitem/list",
                content);
    }
}
