/*
 * Downloads one stored part of a video on a pool thread, writes it to the part's local path, and
 * records the finished byte count in VideoPartDao after every buffer. For type 0, treated as MP4,
 * it prefixes Constant.MEDIA_URL and resumes with an HTTP Range header from the stored finish
 * value. For other types it deletes any existing file and starts again. The VideoBean is shared
 * with the other parts of the same video; the task writes size, progress and error status into it
 * and passes it to the listener. On exit the part's status is 3 when complete, 2 on error, and
 * left unchanged when interrupted.
 */
package lu.jalvinor.phone.download;

import android.content.Context;
import lu.jalvinor.lib.util.Constant;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;

import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.bean.VideoPartBean;
import lu.jalvinor.phone.db.VideoDao.VideoStatus;
import lu.jalvinor.phone.db.VideoPartDao;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadTask implements Runnable{

    private Context      context; // 组件环境
    /**
     * Shared with every other task for the same video and mutated from several threads; bean is
     * this task's own part.
     */
    private VideoBean    videoBean;
    private VideoPartBean          bean; // 要下载的分段
    private VideoPartDao          dao;
    private DownLoadServer.DownLoadListener listener;

    public DownloadTask(Context context, VideoBean videoBean, VideoPartBean bean, DownLoadServer.DownLoadListener listener){
        this.context = context;
        this.videoBean = videoBean;
        this.bean = bean;
        dao = VideoPartDao.getInstance(context);
        this.listener = listener;
    }


    @Override
    public void run(){
		/*
         * 下载过PART
		 * 1.暂停后继续下载
		 * 2.下载失败重新下载
		 */

        String url = bean.getUrl();
        boolean isMP4 = videoBean.getType() == 0;
        if(isMP4){
            url = Constant.MEDIA_URL + bean.getUrl();
        }else{ // 非MP4的分段重新下载
            File f = new File(bean.getPath());
            // 如果文件存在则删除
            if(f.exists()){
                // If the stale file cannot be removed, the task ends here with no status written
                // and no callback sent.
                if(!f.delete()){
                    // 删除失败，则不需要向下执行。
                    return;
                }
            }
        }
        try{
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            // The value is null when no row or no progress exists, which means a fresh start from
            // byte 0.
            String value = dao.getValue(VideoPartDao.FINISH, bean.getSecId(), bean.getSecOrder(), bean.getM3u8Order()); // 得到当前已下载的长度
            if(!TextUtils.isEmpty(value) && isMP4){
                // 从已下载的位置取到结束处的数据段
                Header header_size = new BasicHeader("Range", "bytes=" + value + "-");
                request.addHeader(header_size);
            }
            HttpResponse response = client.execute(request);
            // Only a 200 response records the size, because it carries the whole file. With 206
            // the content length covers only the remaining bytes, so the size stored earlier is
            // kept. A 200 reply to a Range request means the server ignored the range and is
            // sending everything.
            if(response.getStatusLine().getStatusCode() == 200){ //code 200 代表正常的服务器相应
                long fileSize = response.getEntity().getContentLength();
                bean.setSize(fileSize);
                if(isMP4){
                    videoBean.setSize(fileSize);
                }
                dao.setValue(VideoPartDao.SIZE, bean.getSecId(), bean.getSecOrder(), bean.getM3u8Order(), bean.getSize() + "");
            }

            // 下载开始
            int len = 0;
            byte[] buff = new byte[10240]; // 下载缓冲窗口
            long downloadFileSize = 0;
            InputStream inputStream = response.getEntity().getContent();
            RandomAccessFile outputStream = new RandomAccessFile(bean.getPath(), "rw");
            // Sizing the file first lets each later seek and write land inside the file.
            if(bean.getSize() >= 0){ // 分块传输的响应没有长度(-1), 不预设文件长度
                outputStream.setLength(bean.getSize());
            }
            if(response.getStatusLine().getStatusCode() == 206){
                outputStream.seek(bean.getFinish());
            }else if(response.getStatusLine().getStatusCode() != 200){// 其他响应码视为失败
                // Thrown so the catch below marks the part 2 and the video ERROR.
                throw new UnknownHostException("服务器响应码(" + response.getStatusLine().getStatusCode() + ")不能相应。");
            }

            if(!TextUtils.isEmpty(value) && isMP4 && response.getStatusLine().getStatusCode() == 206){ // 服务器按 Range 续传才接着写; m3u8 的分段已删除、200 的整个文件都从头重新下载
                // Starting the counter at the resume offset keeps FINISH an absolute position:
                // resuming at "5000" and reading 10240 bytes stores "15240".
                downloadFileSize += Long.valueOf(value);
                outputStream.seek(Long.valueOf(value)); // 从已下载的位置继续写
            }

            while((len = inputStream.read(buff)) != -1){
                // Checked after each read and before writing, so once interrupted, no further
                // bytes are written or recorded.
                if(Thread.currentThread().isInterrupted()){
                    break;
                }
                outputStream.write(buff, 0, len);
                downloadFileSize += len;
                dao.setValue(VideoPartDao.FINISH, bean.getSecId(), bean.getSecOrder(), bean.getM3u8Order(), downloadFileSize + ""); // 记录一下已下载的进度
                //更新界面进度显示
                if(!Thread.currentThread().isInterrupted()){
                    if(isMP4){
                        videoBean.setFinish(downloadFileSize);
                    }else{
                        // Progress from one part is not the video's progress, so -1 tells
                        // updateProgress to total it from the database.
                        videoBean.setFinish(-1);
                    }
                    notifyDataSetChanged();
                }
            }
            inputStream.close();
            outputStream.close();
            if(Thread.currentThread().isInterrupted()){
                // No finish callback is sent, and the part's status keeps its old value outside 1,
                // 2 and 3, so createDownloadTask will run it again next time.
                return; // 被停止的分段没有下载完, 不记为完成
            }

            // Status 3 is what createDownloadTask skips and onTaskFinishCallBack counts as done.
            dao.setValue(VideoPartDao.STATUS, bean.getSecId(), bean.getSecOrder(), bean.getM3u8Order(), "3");

        }catch(Exception e){
            e.printStackTrace();
            // Status 2 is also skipped by createDownloadTask, so a failed part is not retried
            // automatically.
            dao.setValue(VideoPartDao.STATUS, bean.getSecId(), bean.getSecOrder(), bean.getM3u8Order(), "2");
            videoBean.setStatus(VideoStatus.ERROR); // 下载出错, 不能记为完成
        }
        // Reached after both success and error, but not on the early returns above.
        notifyDownLoadFinish(); // 通知分段下载结束
    }

    // 通知 进度显示
    private void notifyDataSetChanged(){
        if(listener != null){
            listener.onUpdateProgress(videoBean);
        }
    }

    // 通知  DownloadServer 分段下载结束
    private void notifyDownLoadFinish(){
        if(listener != null){
            listener.onDownLoadFinish(videoBean);
        }
    }
}
