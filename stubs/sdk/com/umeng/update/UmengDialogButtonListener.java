// Stand-in for the Umeng update SDK's dialog button callback (com.umeng.update).
// The stand-in agent shows no dialog, so this is never called.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
