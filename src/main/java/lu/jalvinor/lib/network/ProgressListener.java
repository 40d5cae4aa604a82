/*
 * Single-method callback that getProgressEntity in YLRequest hands to a ProgressEntity together
 * with the multipart body.
 */
package lu.jalvinor.lib.network;

public interface ProgressListener {
	// 显示上传进度
	public void progress(long current);
}
