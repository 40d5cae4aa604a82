/*
 * An ImageButton whose icon and visibility follow a video's download status, using the constants
 * in VideoDao.VideoStatus.
 */
package lu.jalvinor.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.db.VideoDao;

public class DownLoadIB extends ImageButton{

    public DownLoadIB(Context context) {
        super(context);
    }

    public DownLoadIB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownLoadIB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /*
            视频状态 0:等待下载 1：正在下载 2：暂停下载 3：下载完成 4：未下载
             */
    public void setVideoStatus(int status) {
        // Waiting, downloading and paused show the button with the wait, pause and down icons;
        // finished and error hide it. Any other value leaves visibility and icon unchanged, so a
        // button hidden earlier stays hidden until one of the visible statuses arrives.
        switch (status) {
            case VideoDao.VideoStatus.WAIT:
                setVisibility(VISIBLE);
                setImageResource(R.drawable.icon_wait);
                break;
            case VideoDao.VideoStatus.DOWNLOADING:
                setVisibility(VISIBLE);
                setImageResource(R.drawable.btn_pause);
                break;
            case VideoDao.VideoStatus.PAUSE:
                setVisibility(VISIBLE);
                setImageResource(R.drawable.btn_down);
                break;
            case VideoDao.VideoStatus.FINISH:
                setVisibility(GONE);
                break;
            case VideoDao.VideoStatus.ERROR:
                setVisibility(GONE);
                break;
        }
    }
}
