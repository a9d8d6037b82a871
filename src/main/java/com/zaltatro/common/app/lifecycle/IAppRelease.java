package com.zaltatro.common.app.lifecycle;

/**
 * Lets go of what a module holds when the app exits, and takes it up again.
 */
public interface IAppRelease {

    void release();

    void restart();
}
