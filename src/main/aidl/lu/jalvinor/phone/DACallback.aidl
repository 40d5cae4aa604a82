package lu.jalvinor.phone;

import lu.jalvinor.phone.bean.VideoBean;

// What the download service asks of the screen that bound it.
interface DACallback {
    // The next video to download, or null to let the service take one from the database.
    VideoBean getNextDownLoad();
    // Progress or state of bean changed.
    void updateUI(in VideoBean bean);
}
