package lu.jalvinor.lib.network;

import android.text.TextUtils;

import com.google.gson.Gson;

import lu.jalvinor.lib.base.BaseRequest;
import lu.jalvinor.lib.bean.VideoInfoBean;

import org.json.JSONObject;

public class GetM3u8Info {

	/**
	 * Returns the segsize of the entry with modetype 1 (the m3u8 mode), wherever it stands in the
	 * list; 0 unless the response has result 1 and such an entry.
	 */
	public long getSize(String url) {
		long size = 0;
		String result = BaseRequest.getInstance().getM3U8Info(url);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				if (code == 1) {
					JSONObject jsonData = jsonObject.optJSONObject("data");
					String jsonStr = jsonData.optString("videoinfo");
					VideoInfoBean infoBean = new Gson().fromJson(jsonStr, VideoInfoBean.class);
					if (infoBean.getVideos() == null || infoBean.getVideos().size() == 0) {
						return size;
					}
					for (VideoInfoBean.VideoBean videoBean : infoBean.getVideos()) {
						if (videoBean.getModetype() == 1) {
							size = videoBean.getSegsize();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}
}
