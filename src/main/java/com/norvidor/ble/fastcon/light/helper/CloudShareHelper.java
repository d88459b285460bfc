/*
 * Moves one set of share data between devices through the current cloud server, using a QR code.
 * upload() asks ShareDataHelper for the data, posts it wrapped in one UploadParam, and parses the
 * reply into an UploadResult whose data list holds did/token pairs. genQrString() puts the current
 * server host and one such pair into a QR URL. The scanning side passes that text to
 * downloadAsync(), which reads the cloud, did and token parameters back, queries the same host,
 * and hands the first returned entry to ShareDataHelper.applySingle. Both upload and QR generation
 * read ServerHelper's current server, so they should run while it is unchanged.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.net.Uri;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.ServerInfo;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtilsV2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 云同步
 */
public class CloudShareHelper {

    /**
     * Filled in the order host, did, token. The cloud parameter gets the "app-service-" prefix
     * here, so for host h it reads app-service-h. downloadAsync then uses that value as the whole
     * host of the download URL, reaching the same app-service-h host that upload used.
     */
    private static String URL_PREFIX_QR = "https://qr.example/share/code?cloud=app-service-%s&did=%s&token=%s";


    private static String URL_PREFIX_UPLOAD = "https://app-service-%s/appsync/group/opendevprivatedata/tmpprivatedata?action=add&dataver=v1";

    private static String URL_PREFIX_DOWNLOAD = "https://%s/appsync/group/opendevprivatedata/tmpprivatedata?action=query&dataver=v1";

    private CloudShareHelper() {

    }

    /**
     * No null checks are made; the bean is normally one entry of UploadResult.data from upload().
     */
    public static String genQrString(DidTokenBean didTokenBean) {
        ServerInfo serverInfo = ServerHelper.getInstance().getCurrent();
        return String.format(URL_PREFIX_QR, serverInfo.host, didTokenBean.did, didTokenBean.token);
    }

    public static class UploadResult extends BaseResult {
        public List<DidTokenBean> data;

        public UploadResult() {
        }

        public UploadResult(int status, String msg) {
            super(status, msg);
        }
    }

    public static class UploadHeader {
        /**
         * Read once, when the header object is built, so each request carries the device's current
         * ANDROID_ID value.
         */
        public String uuid = Settings.System.getString(EAppUtils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        /**
         * The timestamp is taken per instance, so two headers built in the same millisecond get
         * the same id.
         */
        public String messageId = "qr_data_upload_" + System.currentTimeMillis();
    }

    public static class DidTokenBean {
        public String did = "";
        public String token = "";

        public DidTokenBean() {

        }

        public DidTokenBean(String did, String token) {
            this.did = did;
            this.token = token;
        }
    }

    public static class UploadParam {
        /**
         * DevListBean in the download query uses this same pid value.
         */
        public String pid = "00000000000000000000000028270000";
        public List<DataListBean> dataList;

        public UploadParam(String param) {
            dataList = new ArrayList<>();
            dataList.add(new DataListBean(param));
        }

        public static class DataListBean {
            public String data;
            public Integer validTime = 15;//有效时长
            /**
             * The download query asks for this same tag in its mtagList.
             */
            public String mtag = "family_share";

            public DataListBean(String data) {
                this.data = data;
            }
        }
    }

    /**
     * The request body is a JSON array with one UploadParam, which holds a single DataListBean.
     * Any exception while generating the data, posting or parsing is caught here and turned into
     * status -3, so callers always get a result object.
     */
    public static UploadResult upload(boolean retainSk) {
        ServerInfo serverInfo = ServerHelper.getInstance().getCurrent();
        String url = String.format(URL_PREFIX_UPLOAD, serverInfo.host);
        try {
            String data = ShareDataHelper.generateSingle(retainSk);
            List<UploadParam> paramList = new ArrayList<>();
            paramList.add(new UploadParam(data));
            String json = EOkHttpUtilsV2.getInstance().postJson(url, 5, new UploadHeader(), JSON.toJSONString(paramList));
            return JSON.parseObject(json, UploadResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UploadResult(-3, "server data parse fail");
    }


    public static class DownloadHeader {
        public String messageId = "qr_data_download_" + System.currentTimeMillis();
        public String did;

        public DownloadHeader(String did) {
            this.did = did;
        }
    }

    public static class DownloadParam {
        public List<DevListBean> devList;

        public DownloadParam(String did, String token) {
            devList = new ArrayList<>();

            devList.add(new DevListBean(did, token));
        }

        public static class DevListBean {
            public String pid = "00000000000000000000000028270000";
            public String did;
            public String token;
            public List<String> mtagList;

            public DevListBean(String did, String token) {
                this.did = did;
                this.token = token;
                mtagList = new ArrayList<>();
                mtagList.add("family_share");
            }
        }
    }

    public static class DownloadResult extends BaseResult {
        public List<DataBean> data = new ArrayList<>();

        public static class DataBean {
            public String did;
            public String devversion;
            public List<DataListBean> dataList = new ArrayList<>();

            public static class DataListBean {
                public String mtag;
                public Integer validTime;
                public String data;
                public String updateTime;
            }
        }
    }

    /**
     * Every outcome goes through the callback, which may be null. The codes are -2 when the parsed
     * Uri is null, -3 when an exception is thrown before the request is queued, and -1 on a
     * transport failure. A non-zero server status passes the DownloadResult itself, 1 means no
     * data entry came back, and otherwise the status is the return value of applySingle.
     */
    public static void downloadAsync(String qrResult, SimpleCallback<BaseResult> simpleCallback) {
        Uri qrResultUri = Uri.parse(qrResult);
        if (null == qrResultUri) {
            if (null != simpleCallback) {
                simpleCallback.onCallback(new UploadResult(-2, "param url is null"));
            }
            return;
        }
        // A missing parameter yields null, which String.format writes into the URL as the text
        // "null".
        String host = qrResultUri.getQueryParameter("cloud");
        String did = qrResultUri.getQueryParameter("did");
        String token = qrResultUri.getQueryParameter("token");

        String url = String.format(URL_PREFIX_DOWNLOAD, host);

        try {
            EOkHttpUtilsV2.getInstance().postJsonAsync(url, 5, new DownloadHeader(did), JSON.toJSONString(new DownloadParam(did, token)), new EOkHttpUtilsV2.HttpCallback() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    DownloadResult downloadResult = EOkHttpUtils.parseObject(response, DownloadResult.class);
                    // DownloadResult extends BaseResult, so the server's own status and message
                    // reach the caller unchanged.
                    if (downloadResult.status != 0) {
                        if (null != simpleCallback) {
                            simpleCallback.onCallback(downloadResult);
                        }
                        return;
                    }
                    DownloadResult.DataBean.DataListBean bean = null;
                    try {
                        // Only the first data entry of the first device is used. An empty or
                        // missing list throws here, the exception is caught, and bean stays null,
                        // which sends the flow to the timeout branch.
                        bean = downloadResult.data.get(0).dataList.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != bean) {
                        int ret = ShareDataHelper.applySingle(bean.data);
                        //下载成功 ..
                        if (null != simpleCallback) {
                            // The message is null in this case, and the status is whatever
                            // applySingle returned.
                            simpleCallback.onCallback(new UploadResult(ret, null));
                        }
                    } else {
                        //二维码超时
                        if (null != simpleCallback) {
                            simpleCallback.onCallback(new UploadResult(1, "qr code timeout"));
                        }
                    }

                }

                @Override
                public void failed(Call call, IOException e) {
                    if (null != simpleCallback) {
                        simpleCallback.onCallback(new UploadResult(-1, "server not data return"));
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while building and queueing the request land here; failures
            // after that arrive through failed().
            e.printStackTrace();
            if (null != simpleCallback) {
                simpleCallback.onCallback(new UploadResult(-3, "server data parse fail"));
            }
        }
    }
}
