// Stand-in for the LG IR SDK's callback interface.
package com.lge.hardware.IRBlaster;

public interface IRBlasterCallback {
    void IRBlasterReady();

    void newDeviceId(int id);

    void failure(int error);

    void learnIRCompleted(int status);
}
