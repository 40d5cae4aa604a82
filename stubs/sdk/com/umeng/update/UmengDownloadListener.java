// Stand-in for the Umeng update SDK's download progress callback (com.umeng.update).
// The stand-in agent downloads nothing, so this is never called. Method names keep the
// capital "O" the app's code uses.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int status, String file);
}
