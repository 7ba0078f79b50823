package welbemex.tordelor.login;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that hands every client the same shared {@link Binder}.
 */
public class KeepAliveService extends Service {

    public static final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
