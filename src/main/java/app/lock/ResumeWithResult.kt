package app.lock

import app.splash.SplashDialogFragment
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Keeps only a weak reference to the dialog, then resumes the waiting coroutine with it
class ResumeWithResult (private val appLockUi: AppLockUi, private val cont: Continuation<SplashDialogFragment>): (SplashDialogFragment) -> Unit {
    override fun invoke(dialog: SplashDialogFragment) {
        // Set before resuming, so the code after the suspension point already sees dialogRef.
        appLockUi.dialogRef = WeakReference(dialog)
        cont.resume(dialog)
    }
}
