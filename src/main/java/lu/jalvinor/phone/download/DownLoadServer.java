/*
 * Downloads one video at a time, running one DownloadTask per unfinished stored part on a
 * five-thread pool. Requests arrive through the AIDL binder or an in-app broadcast, and both turn
 * a VideoBean into a call to createDownloadTask. loadingVideo is the shared state: while it is
 * non-null no other video can start, and createNewDownload compares against it to decide whether a
 * finished callback should advance the queue. Tasks report through DownLoadProgress, and the
 * finish path updates VideoDao, notifies the UI through the registered callback and a broadcast,
 * then picks the next video. Stopping interrupts the pool and replaces it with a fresh one.
 */
package lu.jalvinor.phone.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lu.jalvinor.phone.DACallback;
import lu.jalvinor.phone.IDownLoadAidl;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.bean.VideoPartBean;
import lu.jalvinor.phone.db.VideoDao;
import lu.jalvinor.phone.db.VideoDao.VideoStatus;
import lu.jalvinor.phone.db.VideoPartDao;

public class DownLoadServer extends Service{

    /**
     * Reassigned by stopDownloadTask, so tasks are always submitted to the current pool. Five
     * threads means at most five parts of a video download at once, and any further parts wait in
     * the queue.
     */
    private ExecutorService executorService;
    // 下载任务的进度和完成回调
    private DownLoadProgress downLoadProgress;

    // 下载相关回调这些统一接口
    private DACallback daCallback;

    /**
     * 正在下载的视频
     */
    private VideoBean loadingVideo;

    @Override
    public void onCreate(){
        executorService = Executors.newFixedThreadPool(5);
        downLoadProgress = new DownLoadProgress();
        super.onCreate();
        // 注册自动下载的接收者 (应用内广播, 只有本应用能发给它)
        receiver = new AutoDownLoadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lu.jalvinor.phone.AUTO_DOWNLOAD");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

    }

    /**
     * A new stub is returned for each bind, but all stubs act on this service's shared fields.
     * Binder calls arrive on binder threads, so the synchronization on createDownloadTask is what
     * orders them against task callbacks.
     */
    @Override
    public IBinder onBind(Intent arg0){
        // 	在service 里面生成一个 stub， 用这个接口和活动连接
        return new IDownLoadAidl.Stub(){
            // A null bean or secId 0 means "choose for me", which asks the callback first and then
            // the database. PAUSE stops every part and chooses another video. A status numerically
            // at or below DOWNLOADING is reloaded from the database and becomes null if already
            // complete. Any other status is passed through unchanged. createDownloadTask then
            // ignores the bean if another video is still loading.
            @Override
            public void changeDownload(VideoBean bean) throws RemoteException{
                if(bean == null || bean.getSecId() == 0){
                    bean = getDownLoadBean();
                }
                if(bean != null){
                    if(bean.getStatus() == VideoStatus.PAUSE){// 用户点击停止了 就终止所有的线程
                        stopDownloadTask();
                        bean = getDownLoadBean();// 重新获取要下载的视频
                    }else if(bean.getStatus() <= VideoStatus.DOWNLOADING){
                        bean = getDownLoadBean(bean.getSecId(), bean.getSecOrder()); // 非下载结束， 还要进行下载
                    }
                    createDownloadTask(bean);
                }
            }

            // Stops whatever video is loading whenever the given bean's status is DOWNLOADING,
            // without comparing it to loadingVideo. A null bean throws before any check.
            @Override
            public boolean stopDownload(VideoBean bean) throws RemoteException{
                boolean re = false;
                if(bean.getStatus() == VideoStatus.DOWNLOADING){
                    stopDownloadTask();
                    re = true;
                }
                return re;
            }

            @Override
            public boolean isLoading() throws RemoteException{
                return loadingVideo == null ? false : true;
            }

            @Override
            public void registerCallback(DACallback daCallback) throws RemoteException{
                DownLoadServer.this.daCallback = daCallback;
            }
        };
    }

    /**
     * Returning true asks Android to call onRebind, rather than onBind, when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent){
        return true;
    }

    /**
     * Unregistering before stopping means no broadcast can start a new download while the tasks
     * are being interrupted.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        stopDownloadTask(); // 停止掉任务
    }

    /**
     * 得到下一个要下载的视频 自动下载 下载结束后 ，自动下载下一个视频
     */
    private VideoBean getDownLoadBean(){
        // A RemoteException or a null answer from the callback both fall through to
        // VideoDao.getNoDownLoad, so the result is null only when both sources have nothing to
        // offer.
        VideoBean videoBean = null;
        // 先由回调取， 取不到再由数据库中取数据
        if(daCallback != null){
            try{
                videoBean = daCallback.getNextDownLoad();
            }catch(RemoteException e){
                e.printStackTrace();
            }
            if(videoBean != null){
                return videoBean;
            }
        }
        VideoDao videoDao = VideoDao.getInstance(this);
        videoBean = videoDao.getNoDownLoad();
        return videoBean;
    }

    /** 根据章节取需要下载的视频， 已下载完成的返回null */
    private VideoBean getDownLoadBean(long secId, int secOrder){
        // For example, a row with size 1000 and finish 1000 in DOWNLOADING is treated as complete
        // and gives null, while the same numbers in WAIT are still returned for download.
        VideoBean videoBean = null;
        VideoDao videoDao = VideoDao.getInstance(this);
        videoBean = videoDao.getVideo(secId, secOrder);
        if(videoBean == null
                || (videoBean.getStatus() != VideoStatus.WAIT && videoBean.getSize() == videoBean.getFinish())){
            videoBean = null;
        }
        return videoBean;
    }

    /**
     * 开始下载下一个视频: 只在结束的是正在下载的视频时 (同一视频其他分段的回调、已停止的任务都不再开始下载)
     */
    private void createNewDownload(VideoBean ended){
        // Every part's task passes the same shared VideoBean, so only the first finished callback
        // while it is still loading clears loadingVideo and starts the next video; later callbacks
        // return here. Tasks cut off by stopDownloadTask also return here, because loadingVideo is
        // already null or is another object.
        if(ended != loadingVideo){
            return;
        }
        loadingVideo = null;
        VideoBean videoBean = getDownLoadBean();
        createDownloadTask(videoBean);
    }

    /**
     * 添加任务 --> 每个分段一个下载任务
     */

    private synchronized void createDownloadTask(VideoBean videoBean){
        // loadingVideo is set before the parts are loaded, so isLoading reports busy at once. With
        // no parts, the video is deleted through VideoUtil and createNewDownload moves on; this
        // repeats until a video with parts is found or the queue returns null.
        if(videoBean != null && loadingVideo == null){// 判断当前是不是有正在下载的任务
            loadingVideo = videoBean;
            VideoPartDao videoPartDao = VideoPartDao.getInstance(this);
            List<VideoPartBean> beans = videoPartDao.getVideo(videoBean.getSecId(), videoBean.getSecOrder());
            if(beans == null || beans.size() == 0){
                VideoUtil videoUtil = VideoUtil.getInstance(this);
                videoUtil.deleteVideos(videoBean);
                // 没有分段的视频不能下载， 删除后下载下一个
                createNewDownload(videoBean);
            }else{
                VideoDao videoDao = VideoDao.getInstance(this);
                // Database and bean are both set to DOWNLOADING before any task starts, so
                // getDownLoadBean and the UI see the video as in progress.
                videoDao.setVideoStatus(VideoStatus.DOWNLOADING, videoBean.getSecId(), videoBean.getSecOrder());
                videoBean.setStatus(VideoStatus.DOWNLOADING);
                notifyStatusChange(videoBean);
                for(VideoPartBean bean : beans){
                    // Parts in status 1, 2 or 3 are not restarted. DownloadTask writes 3 on
                    // completion and 2 on error, so finished and failed parts are skipped here.
                    if(bean.getStatus() != 3
                            && bean.getStatus() != 2
                            && bean.getStatus() != 1){// 每个分段独立进行下载
                        executorService
                                .execute(new DownloadTask(DownLoadServer.this, videoBean, bean, downLoadProgress));
                    }
                }
            }
        }
    }

    /**
     * shutdownNow interrupts the running tasks, and each DownloadTask checks that flag once per
     * buffer. A shut-down executor rejects new work, so a new pool is created for later downloads.
     * Clearing loadingVideo lets the next createDownloadTask proceed and makes late finish
     * callbacks no-ops in createNewDownload.
     */
    private void stopDownloadTask(){
        executorService.shutdownNow();
        executorService = Executors.newFixedThreadPool(5);
        loadingVideo = null;
    }

    /**
     * 通知视频的下载状态改变， 更新视频列表的显示
     */
    private void notifyStatusChange(VideoBean bean){
        if(daCallback != null){
            try{
                daCallback.updateUI(bean);
            }catch(RemoteException e){
                e.printStackTrace();
            }
        }

        // 发广播刷新视频列表
        Intent intent = new Intent("lu.jalvinor.download." + "notify." + bean.getCourseId());
        intent.putExtra("bean", bean);
        sendBroadcast(intent);
    }

    /**
     * 下载完成的回调
     */
    private synchronized void onTaskFinishCallBack(VideoBean videoBean){
        VideoDao videoDao = VideoDao.getInstance(this);
        if(videoBean.getStatus() == VideoStatus.ERROR){
            videoDao.setVideoStatus(VideoStatus.ERROR, videoBean.getSecId(), videoBean.getSecOrder());
            notifyStatusChange(videoBean);
            createNewDownload(videoBean);
        }else{
            VideoBean bean = videoDao.getVideo(videoBean.getSecId(), videoBean.getSecOrder());
            if(bean == null){
                createNewDownload(videoBean);
            }else{
                // A paused row is reported to the UI as paused before the completeness check
                // below.
                if(bean.getStatus() == VideoStatus.PAUSE){
                    videoBean.setStatus(VideoStatus.PAUSE);
                    notifyStatusChange(videoBean);
                }

                VideoPartDao videoPartDao = VideoPartDao.getInstance(this);
                long finish = videoDao.getVideoFinishSize(bean.getSecId(), bean.getSecOrder());
                // For type 1, a mismatch between the video's size and the finished total is only a
                // progress update. The method then waits while any part is below status 3: parts
                // at 3, 3, 0 return here, and parts at 3, 3, 3 fall through to FINISH. Other types
                // finish on the first part callback.
                if(bean.getType() == 1 && bean.getSize() != finish){
                    bean.setFinish(finish);
                    updateProgress(bean);
                    // 还有分段没有结束， 等待其他分段
                    List<VideoPartBean> beans = videoPartDao.getVideo(bean.getSecId(), bean.getSecOrder());
                    for(VideoPartBean part : beans){
                        if(part.getStatus() < 3){
                            return;
                        }
                    }
                }
                videoDao.setVideoStatus(VideoStatus.FINISH, videoBean.getSecId(), videoBean.getSecOrder());
                videoBean.setStatus(VideoStatus.FINISH);
                // 分段线程共用 videoBean, 其中的进度可能是旧值: 完成时按数据库重新取
                videoBean.setFinish(videoDao.getVideoFinishSize(videoBean.getSecId(), videoBean.getSecOrder()));
                notifyStatusChange(videoBean);
                createNewDownload(videoBean);
            }
        }
    }

    // 更新当前视屏的下载进度 接口回调
    private void updateProgress(VideoBean videoBean){
        if(daCallback != null){
            try{
                if(videoBean.getFinish() < 0){
                    //查数据库
                    VideoDao videoDao = VideoDao.getInstance(this);
                    long finish = videoDao.getVideoFinishSize(videoBean.getSecId(), videoBean.getSecOrder()); // 查当前下载进度
                    videoBean.setFinish(finish);
                }
                daCallback.updateUI(videoBean);
            }catch(RemoteException e){
                e.printStackTrace();
            }
        }
    }

    private AutoDownLoadReceiver receiver;

    /**
     * Resolves the bean the same way as changeDownload, but only when nothing is loading. The
     * "bean" extra is optional, and a missing extra means "pick the next video".
     */
    private class AutoDownLoadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent){
            if(loadingVideo == null){
                VideoBean bean = intent.getParcelableExtra("bean");
                if(bean == null){
                    bean = getDownLoadBean();
                }
                if(bean != null){
                    if(bean.getStatus() == VideoStatus.PAUSE){
                        stopDownloadTask();
                        bean = getDownLoadBean();
                    }else if(bean.getStatus() <= VideoStatus.DOWNLOADING){
                        bean = getDownLoadBean(bean.getSecId(), bean.getSecOrder());
                    }
                    createDownloadTask(bean);
                }
            }
        }
    }

    /**
     * Called from pool threads: onUpdateProgress after each buffer written, and onDownLoadFinish
     * once for each part that ends normally or with an error.
     */
    public interface DownLoadListener{
        public void onUpdateProgress(VideoBean videoBean);

        public void onDownLoadFinish(VideoBean videoBean);
    }

    /**
     * Forwards task events to the service's own methods so the tasks never touch its private state
     * directly.
     */
    private class DownLoadProgress implements DownLoadListener{

        @Override
        public void onUpdateProgress(VideoBean videoBean){
            updateProgress(videoBean);
        }

        @Override
        public void onDownLoadFinish(VideoBean videoBean){
            onTaskFinishCallBack(videoBean);
        }

    }
}
