/*
 * Runs form and multipart HTTP posts for an activity and delivers the reply to the subclass's
 * onFinish. post with a map shows a shared progress dialog and sends a URL-encoded body,
 * postNoDialog sends the same body without a dialog, and postFile sends a multipart body. Each
 * builds its entity and calls the three-argument post, which calls BaseRequest.postJson on a new
 * thread and posts the result back through the static Handler. With a dialog, analyticalData
 * unwraps the reply and closes the dialog first; otherwise onFinish gets the raw text.
 */
package lu.jalvinor.lib.network;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class YLRequest {
    /**
     * Built when the class initializes, so it is bound to the looper of the thread that first
     * touches YLRequest, and onFinish runs on that thread.
     */
    private static Handler handler = new Handler();

    private Activity context;

    // 这个请求是否显示了对话框: 显示了的, 回应经 analyticalData 解析
    private boolean withDialog;

    /**
     * @param context
     */
    public YLRequest(Activity context) {
        this.context = context;
    }

    /**
     * Static, so one dialog is shared by every request instance across activities.
     */
    private static ZProgressHUD progress;

    /**
     * Reuses an existing dialog that is still showing, even if another activity created it.
     */
    private synchronized void showDialog() {
        // Set before the request starts so the callback in post routes the response through
        // analyticalData; it is never reset to false, so later postNoDialog calls on the same
        // instance are routed the same way.
        withDialog = true;
        if (progress == null || !progress.isShowing()) {// 已取消(不再显示)的对话框可能属于已结束的活动, 不再用
            progress = new ZProgressHUD(context);

        }
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    /**
     * A message over five characters closes the dialog and shows a toast. A shorter one goes to
     * dismissWithFailure, and an empty one just closes it. Each request decides by itself whether
     * its response goes through analyticalData (see withDialog).
     */
    public synchronized void dismissDialog(String str) {

        if (progress == null) {
            return;

        }
        if (!progress.isShowing()) {
            progress = null; // 用户已取消的对话框不再留用
            return;
        }
        if (!TextUtils.isEmpty(str)) {
            // From analyticalData, 解析数据失败 has six characters and produces a toast, while 无返回数据 has
            // five and goes to dismissWithFailure.
            if (str.length() > 5) {
                progress.dismiss();
                UIToast.show(context, str);
            } else {
                progress.dismissWithFailure(str);
            }
        } else {
            progress.dismiss();
        }
        // Cleared so the next showDialog builds a fresh dialog for its own activity.
        progress = null;

    }


    /**
     * 构建带文件的 multipart 请求体
     *
     * @param params
     * @param files
     * @return
     */
    public HttpEntity getHttpEntity(Map<String, String> params, Map<String, String> files) {
        // Stays null if building the multipart body throws, and the caller then receives null.
        HttpEntity httpEntity = null;
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            if (params != null) {
                for (String name : params.keySet()) {
                    builder.addTextBody(name, params.get(name), ContentType.TEXT_PLAIN);

                }
            }

            if (files != null) {
                for (String name : files.keySet()) {

                    // Each map value is read as a file path, and the map key becomes the form
                    // field name.
                    FileBody body = new FileBody(new File(files.get(name)));
                    builder.addPart(name, body);
                }
            }
            httpEntity = builder.build();
        } catch (final Exception e) {
            e.printStackTrace();

        }
        return httpEntity;
    }

    /**
     * 这里对单参数的进行处理
     *
     * @param params
     * @return
     */
    public HttpEntity getHttpEntity(Map<String, String> params) {
        HttpEntity httpEntity = null;
        try {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            if (params != null) {
                for (String key : params.keySet()) {
                    formparams.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            // Returns null only if UTF-8 encoding is reported unsupported.
            httpEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return httpEntity;
    }

    public ProgressEntity getProgressEntity(Map<String, String> params, Map<String, String> files, ProgressListener progressListener) {
        HttpEntity multiPart = getHttpEntity(params, files);
        return new ProgressEntity(multiPart, progressListener);
    }

    public void post(final String url, final HttpEntity entity, final boolean isFile) {
        new Thread() {
            public void run() {
                // Runs the blocking request on the new thread; the Handler then moves the result
                // back to deliver it.
                final String result = BaseRequest.getInstance().postJson(url, entity, isFile);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!withDialog) {
                            onFinish(result);
                        } else {
                            String jsonStr = analyticalData(result);
                            // When analyticalData returns null the dialog has already been closed
                            // with the error, and onFinish is skipped.
                            if (!TextUtils.isEmpty(jsonStr)) {
                                onFinish(jsonStr);
                            }

                        }

                    }
                });

            }
        }.start();

    }

    public void post(String url, Map<String, String> params) {
        showDialog();
        postNoDialog(url, params);
    }

    public void postNoDialog(String url, Map<String, String> params) {
        HttpEntity entity = getHttpEntity(params);
        post(url, entity, false);
    }

    public void postFile(String url, Map<String, String> params, Map<String, String> files) {
        HttpEntity entity = getHttpEntity(params, files);
        post(url, entity, true);
    }

    /**
     * For {"code":1,"result":{...}} it returns the inner object's JSON text and closes the dialog
     * plainly; any other code shows msg, while a missing result object or unparseable text gives a
     * fixed error message, and each failure returns null.
     */
    protected String analyticalData(String result) {
        String errorStr = null;
        String jsonStr = null;
        try {
            JSONObject res = new JSONObject(result);
            if (res.getInt("code") == 1) {
                JSONObject data = res.optJSONObject("result");
                if (data != null) {
                    jsonStr = data.toString();
                } else {
                    errorStr = "无返回数据";
                }
            } else {
                errorStr = res.getString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorStr = "解析数据失败";
        }
        // Called on every path, success included, so the dialog is closed before onFinish runs.
        dismissDialog(errorStr);
        return jsonStr;
    }

    public abstract void onFinish(String result);

}
