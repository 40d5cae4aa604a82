package lu.jalvinor.phone;

import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.DACallback;

// The download service's interface (DownLoadServer). The service is bound in the app's own
// process, so the callback object is handed over as it is.
interface IDownLoadAidl {
    // Starts or continues downloading bean; null (or secId 0) takes the next waiting video.
    void changeDownload(in VideoBean bean);
    // Stops the download if bean is the one being loaded; true when it was stopped.
    boolean stopDownload(in VideoBean bean);
    boolean isLoading();
    // null unregisters.
    void registerCallback(DACallback daCallback);
}
