package app.site;

import app.network.page.HelloTask;
import welbemex.tordelor.application.TordelorApplication;

/**
 * Posted to the main thread by SiteConfig.setStateHash when the modern API reports a new state hash:
 * starts the hello request (an AsyncTask, so it must start on the main thread) that reloads the site state.
 */
final class StateNotifier implements Runnable {
  static final StateNotifier instance = new StateNotifier();

  @Override
  public void run() {
    new HelloTask(TordelorApplication.instance.currentActivity).execute();
  }
}
